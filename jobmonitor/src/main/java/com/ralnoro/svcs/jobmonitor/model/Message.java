package com.ralnoro.svcs.jobmonitor.model;

import com.ralnoro.jobmonitor.common.Constants;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents a log message that is extracted from the job execution log.
 */
@XmlRootElement(name = "message")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Message {
    /**
     * The IDs are Integer, so they may be null and are then left out of JSON. Index and line
     * number are int and are always written.
     */
    private Integer _executionID;
    private Integer _stepExecutionID;
    private int _index;
    private Date _date;
    private int _lineNumber;
    private MessageLevel _level;
    private String _text;

    /**
     * Gets the unique identifier for the execution.
     *
     * @return The execution identifier.
     */
    public Integer getExecutionID() {
        return _executionID;
    }

    /**
     * Sets the unique identifier for the execution.
     *
     * @param executionID
     *            The execution identifier.
     */
    public void setExecutionID(Integer executionID) {
        _executionID = executionID;
    }

    /**
     * Gets the unique identifier for the step execution.
     *
     * @return The step execution identifier.
     */
    public Integer getStepExecutionID() {
        return _stepExecutionID;
    }

    /**
     * Sets the unique identifier for the step execution.
     *
     * @param stepExecutionID
     *            The step execution identifier.
     */
    public void setStepExecutionID(Integer stepExecutionID) {
        _stepExecutionID = stepExecutionID;
    }

    /**
     * Gets the index for this message in relation to all of the messages.
     *
     * @return The message index.
     */
    public int getIndex() {
        return _index;
    }

    /**
     * Sets the index for this message in relation to all of the messages.
     *
     * @param index
     *            The message index.
     */
    public void setIndex(int index) {
        _index = index;
    }

    /**
     * Gets the date and time that this message was extracted from the job
     * execution log.
     *
     * @return The message date.
     */
    public Date getDate() {
        // Returns a copy so callers cannot change the stored date through the returned object.
        return (_date != null) ? (Date) _date.clone() : null;
    }

    /**
     * Sets the date and time that this message was extracted from the job
     * execution log.
     *
     * @param date
     *            The message date.
     */
    public void setDate(Date date) {
        // Stores a copy so later changes to the caller's Date do not alter this message.
        _date = (date != null) ? (Date) date.clone() : null;
    }

    /**
     * Gets the line number in the job execution log that this message was
     * extracted from.
     *
     * @return The line number.
     */
    public int getLineNumber() {
        return _lineNumber;
    }

    /**
     * Sets the line number in the job execution log that this message was
     * extracted from.
     *
     * @param lineNumber
     *            The line number.
     */
    public void setLineNumber(int lineNumber) {
        _lineNumber = lineNumber;
    }

    /**
     * Gets the level (severity) of this message.
     *
     * @return The level (severity).
     */
    public MessageLevel getLevel() {
        return _level;
    }

    /**
     * Sets the level (severity) of this message.
     *
     * @param level
     *            The level (severity).
     */
    public void setLevel(MessageLevel level) {
        _level = level;
    }

    /**
     * Gets the text for this message.
     *
     * @return The text.
     */
    public String getText() {
        return _text;
    }

    /**
     * Sets the text for this message.
     *
     * @param text
     *            The text.
     */
    public void setText(String text) {
        _text = text;
    }

    /**
     * Gets the text for this message as the system default encoded byte array.
     *
     * @return The text.
     */
    @JsonIgnore
    public byte[] getTextBytes() {
        // Encodes with the platform default charset. A null text throws NullPointerException.
        return _text.getBytes();
    }

    /**
     * Sets the text for this message from the system default encoded byte
     * array.
     *
     * @param textBytes
     *            The text as bytes.
     */
    @JsonIgnore
    public void setTextBytes(byte[] textBytes) {
        // Decodes with the platform default charset, matching getTextBytes.
        _text = new String(textBytes);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("message={");
        sb.append("executionID=").append(_executionID);
        sb.append(",stepExecutionID=").append(_stepExecutionID);
        sb.append(",index=").append(_index);
        // A null date prints as "null". Otherwise it is formatted with the shared date-time format
        // from Constants.
        sb.append(",date=").append((_date != null) ? Constants.DATETIME_FORMAT.get().format(_date) : null);
        sb.append(",lineNumber=").append(_lineNumber);
        sb.append(",level=").append(_level);
        // The text is printed in full, unlike LogBlock.toString, which truncates it.
        sb.append(",text=").append(_text);
        return sb.append("}").toString();
    }
}
