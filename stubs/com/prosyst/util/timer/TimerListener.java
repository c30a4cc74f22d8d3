/*
 * Stand-in for the outside com.prosyst.util.timer library, which no registry serves: only the
 * members this project calls, written from its callers.
 */
package com.prosyst.util.timer;

public interface TimerListener {

	void timer(int event);
}
