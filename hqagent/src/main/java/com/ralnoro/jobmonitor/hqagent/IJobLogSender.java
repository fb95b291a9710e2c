package com.ralnoro.jobmonitor.hqagent;

import java.io.IOException;

/**
 * Sends the text of a job log, as numbered blocks of whole lines, for the job execution it belongs
 * to.
 */
public interface IJobLogSender
{
	public void setJobLogPath(String logPath);

	public void setJobID(Integer jobID);

	public void setExecutionID(Integer executionID);

	/**
	 * Forgets what was sent, so the next send starts again at the log's first line.
	 */
	public void reset();

	/**
	 * Sends the log text written since the last send.
	 */
	public void send() throws IOException;
}
