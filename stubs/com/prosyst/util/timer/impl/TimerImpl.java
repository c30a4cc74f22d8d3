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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Component(name = "com.prosyst.util.timer", provide = Timer.class)
public class TimerImpl implements Timer {

	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private final Map<SimpleEntry<TimerListener, Integer>, Future<?>> pending = new ConcurrentHashMap<SimpleEntry<TimerListener, Integer>, Future<?>>();

	@Override
	public void addNotifyListener(final TimerListener listener, int priority, int timerType, long periodMilliseconds, final int event) {
		final SimpleEntry<TimerListener, Integer> key = new SimpleEntry<TimerListener, Integer>(listener, event);
		Future<?> old = pending.put(key, executor.schedule(new Runnable() {
			public void run() {
				pending.remove(key);
				listener.timer(event);
			}
		}, periodMilliseconds, TimeUnit.MILLISECONDS));
		if (old != null) {
			old.cancel(false);
		}
	}

	@Override
	public void removeListener(TimerListener listener, int event) {
		Future<?> future = pending.remove(new SimpleEntry<TimerListener, Integer>(listener, event));
		if (future != null) {
			future.cancel(false);
		}
	}

	@Deactivate
	public void deactivate() {
		executor.shutdownNow();
	}
}
