/*
 * Service contract for switching the technical console on or off, optionally with a restart, and
 * for checking whether the watchdog is running.
 */
package com.ge.dspmicro.device.api.techconsole;

public interface ITechconsole {
	
	public final static String SERVICE_PID = "com.ge.dspmicro.device.techconsole";

	public boolean isConsoleEnabled();
	
	public void enableConsole(boolean bRestart);
	
	public void disableConsole(boolean bRestart);

	public boolean isWatchdogActive();
	
	@Deprecated
	public boolean isMbsaActive();
}
