/*
 * Mutable holder for one parsed log message, with its text, severity, timestamp and line number.
 */
package com.ralnoro.jobmonitor.logparser.model.impl;

import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.MessageLevel;

import java.util.Date;

public class MessageInfo implements IMessageInfo
{
	private String _sMessage;
	private MessageLevel _level;
	private Date _date;
	private Integer _iLineNumber;

	@Override
	public String getMessage()
	{
		return _sMessage;
	}

	@Override
	public void setMessage(
		final String message)
	{
		_sMessage = message;
	}

	@Override
	public MessageLevel getMessageLevel()
	{
		return _level;
	}

	@Override
	public void setMessageLevel(
		final MessageLevel level)
	{
		_level = level;
	}

	@Override
	public Date getTimestamp()
	{
		// The timestamp is copied both on the way in and on the way out, so neither the caller's
		// Date nor the returned Date can change the stored time.
		return _date != null ? new Date(_date.getTime()) : null;
	}

	@Override
	public void setTimestamp(
		final Date date)
	{
		_date = date != null ? new Date(date.getTime()) : null;
	}

	@Override
	public Integer getLineNumber()
	{
		return _iLineNumber;
	}

	@Override
	public void setLineNumber(
		final Integer lineNumber)
	{
		_iLineNumber = lineNumber;
	}
}
