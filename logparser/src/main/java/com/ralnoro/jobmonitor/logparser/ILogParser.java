package com.ralnoro.jobmonitor.logparser;

import com.ralnoro.jobmonitor.logparser.model.IJobInfo;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Parses one log into an IJobInfo tree. Set the log path before calling parse, then read the
 * result through getJobInfo; dispose releases the parser's resources.
 */
public interface ILogParser
{
	/**
	 * Set the location of the file to be processed.
	 * @param location - location of file to be processed
	 */
	public void setLogPath(String location);

	/**
	 * Return the location of the file that was processed.
	 * @return the location of the file that was processed
	 */
	public String getLogPath();

	/**
	 * Set the charset the log file is written in.
	 * @param charset - charset of the log file
	 */
	public void setCharset(Charset charset);

	/**
	 * Return the charset the log file is read with.
	 * @return the charset of the log file
	 */
	public Charset getCharset();

	/**
	 * Parse the log file. This will set all updateable fields.
	 */
	public void parse() throws IOException;

	/** 
	 * Cleanup all resources.
	 */
	public void dispose();

	/**
	 * Get a container representing all relavent info parsed from the log file. 
	 * @return JobInfo representation for the log
	 */
	public IJobInfo getJobInfo();
}
