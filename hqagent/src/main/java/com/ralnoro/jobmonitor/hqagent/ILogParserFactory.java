package com.ralnoro.jobmonitor.hqagent;

import com.ralnoro.jobmonitor.logparser.ILogParser;

/**
 * Makes the parser for one job log.
 */
public interface ILogParserFactory
{
	public ILogParser createParser(String logPath);
}
