package com.ralnoro.jobmonitor.hqagent;

/**
 * Watches one job log and records what is new in it on each refresh.
 */
public interface IJobLogMonitor
{
	/**
	 * Reads what is new in the log and records it.
	 */
	public void refresh();

	/**
	 * Forgets all state, so the next refresh reads the log from its start.
	 */
	public void reset();

	/**
	 * Releases the monitor's resources.
	 */
	public void dispose();
}
