package com.ralnoro.jobmonitor.hqagent;

import com.ralnoro.jobmonitor.logparser.ILogParser;
import com.ralnoro.jobmonitor.logparser.dijob.LogParser;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Makes the parser for one kind of job log: DI or DM.
 */
public class LogParserFactory implements ILogParserFactory
{
	private String _logKind;
	private Charset _charset;
	private Locale _locale;

	/**
	 * Sets the kind of log: "DI" or "DM".
	 */
	public void setLogKind(String logKind)
	{
		_logKind = logKind;
	}

	public void setCharset(Charset charset)
	{
		_charset = charset;
	}

	/**
	 * Sets the locale a DI log is written in.
	 */
	public void setLocale(Locale locale)
	{
		_locale = locale;
	}

	public ILogParser createParser(String logPath)
	{
		ILogParser parser;
		if ("DM".equals(_logKind))
			parser = new com.ralnoro.jobmonitor.logparser.dmjob.LogParser();
		else
		{
			LogParser diParser = new LogParser();
			diParser.setLocale(_locale);
			parser = diParser;
		}
		parser.setCharset(_charset);
		parser.setLogPath(logPath);
		return parser;
	}
}
