/*
 * Stand-in for the vendor's timer service of com.prosyst.util.timer, which no registry serves:
 * calls a listener once after its period, the one form this project uses.
 */
package com.prosyst.util.timer.impl;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Deactivate;

import com.prosyst.util.timer.Timer;
import com.prosyst.util.timer.TimerListener;

import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Component(name = "com.prosyst.util.timer", provide = Timer.class)
public class TimerImpl implements Timer {

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	// Each add is a registration of its own, kept until removeListener cancels them all.
	private final Map<SimpleEntry<TimerListener, Integer>, List<Future<?>>> pending = new ConcurrentHashMap<SimpleEntry<TimerListener, Integer>, List<Future<?>>>();

	@Override
	public void addNotifyListener(final TimerListener listener, int priority, int timerType, long periodMilliseconds, final int event) {
		List<Future<?>> futures = pending.computeIfAbsent(new SimpleEntry<TimerListener, Integer>(listener, event), key -> new CopyOnWriteArrayList<Future<?>>());
		futures.removeIf(Future::isDone);
		futures.add(executor.schedule(() -> listener.timer(event), periodMilliseconds, TimeUnit.MILLISECONDS));
	}

	@Override
	public void removeListener(TimerListener listener, int event) {
		List<Future<?>> futures = pending.remove(new SimpleEntry<TimerListener, Integer>(listener, event));
		if (futures != null) {
			for (Future<?> future : futures) {
				future.cancel(false);
			}
		}
	}

	@Deactivate
	public void deactivate() {
		executor.shutdownNow();
	}
}
