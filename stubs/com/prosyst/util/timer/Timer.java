/*
 * Stand-in for the outside com.prosyst.util.timer library, which no registry serves: only the
 * members this project calls, written from its callers.
 */
package com.prosyst.util.timer;

public interface Timer {

	/**
	 * Calls listener.timer(event) once after periodMilliseconds (timer type 0).
	 */
	void addNotifyListener(TimerListener listener, int priority, int timerType, long periodMilliseconds, int event);

	void removeListener(TimerListener listener, int event);
}
