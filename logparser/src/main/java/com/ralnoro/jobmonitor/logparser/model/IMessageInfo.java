package com.ralnoro.jobmonitor.logparser.model;

import java.util.Date;

/**
 * One message from the log. It is stored in a runnable's info, warning or error list. Line numbers
 * only order messages from the same log.
 */
public interface IMessageInfo
{
	/**
	 * Get the text of the message.
	 * @return the text
	 */
	public abstract String getMessage();

	/**
	 * Set the text of the message.
	 * @param messages - text to be set
	 */
	public abstract void setMessage(String messages);

	/**
	 * Get the message level for the message. This is used to store/organize the messages based on their losgs severity.
	 * @return - the level
	 */
	public abstract MessageLevel getMessageLevel();

	/**
	 * Set the level of the message.
	 * @param level - the level
	 */
	public abstract void setMessageLevel(MessageLevel level);

	/**
	 * Get the timestamp of the message.
	 * @return - the timestamp
	 */
	public abstract Date getTimestamp();

	/**
	 * Set the timestamp of the message.
	 * @param timestamp - the timestamp
	 */
	public abstract void setTimestamp(Date timestamp);

	/**
	 * Get the line number in the log that contains the message. Useful for ordering messages from within the same job only.
	 * @return - line number
	 */
	public Integer getLineNumber();

	/**
	 * Set the line number in the log that contains the message.
	 * @param line - line number
	 */
	public void setLineNumber(Integer line);
}
