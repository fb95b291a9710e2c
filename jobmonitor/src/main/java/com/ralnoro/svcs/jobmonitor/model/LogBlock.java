package com.ralnoro.svcs.jobmonitor.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Represents a persisted segment of log messages.
 */
@XmlRootElement(name = "logBlock")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LogBlock {
    /**
     * Text longer than this many characters is cut in toString so log lines stay short.
     */
    private static final int MAX_TEXT_LENGTH_FOR_TO_STRING = 80;

    /**
     * These fields are primitives, so an unset ID or count reads as 0, and NON_NULL inclusion
     * never drops them from JSON.
     */
    private int _jobID;
    private int _executionID;
    private int _blockIndex;
    private int _startLineNumber;
    private int _lineCount;
    private String _text;

    /**
     * Gets the unique identifier for the job.
     *
     * @return The job identifier.
     */
    public Integer getJobID() {
        // Auto-boxed from the int field, so this never returns null.
        return _jobID;
    }

    /**
     * Sets the unique identifier for the job.
     *
     * @param jobID
     *            The job identifier.
     */
    public void setJobID(Integer jobID) {
        // Unboxing into the int field means a null argument throws NullPointerException.
        _jobID = jobID;
    }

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
        // The same null-unboxing rule applies as in setJobID.
        _executionID = executionID;
    }

    /**
     * Gets the index for this block within all of the blocks for the execution.
     *
     * @return The block index.
     */
    public int getBlockIndex() {
        return _blockIndex;
    }

    /**
     * Sets the index for this block within all of the blocks for the execution.
     *
     * @param blockIndex
     *            The block index.
     */
    public void setBlockIndex(int blockIndex) {
        _blockIndex = blockIndex;
    }

    /**
     * Gets the starting line number for this block.
     *
     * @return The starting line number.
     */
    public int getStartLineNumber() {
        return _startLineNumber;
    }

    /**
     * Sets the starting line number for this block.
     *
     * @param startLineNumber
     *            The starting line number.
     */
    public void setStartLineNumber(int startLineNumber) {
        _startLineNumber = startLineNumber;
    }

    /**
     * Gets the number of lines contained in this block.
     *
     * @return The line count.
     */
    public int getLineCount() {
        return _lineCount;
    }

    /**
     * Sets the number of lines contained in this block.
     *
     * @param lineCount
     *            The line count.
     */
    public void setLineCount(int lineCount) {
        _lineCount = lineCount;
    }

    /**
     * Gets the text for this block.
     *
     * @return The text.
     */
    public String getText() {
        return _text;
    }

    /**
     * Sets the text for this block.
     *
     * @param text
     *            The text.
     */
    public void setText(String text) {
        _text = text;
    }

    /**
     * Gets the text for this block as the system default encoded byte array.
     *
     * @return The text.
     */
    @JsonIgnore
    public byte[] getTextBytes() {
        // Uses the platform default charset, so bytes read back with setTextBytes under another
        // default charset may not round-trip. A null text throws NullPointerException.
        return _text.getBytes();
    }

    /**
     * Sets the text for this block from the system default encoded byte array.
     *
     * @param bytes
     *            The text as bytes.
     */
    @JsonIgnore
    public void setTextBytes(byte[] bytes) {
        // Decodes with the platform default charset, the counterpart of getTextBytes.
        _text = new String(bytes);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return A string containing key field values.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("logblock={");
        sb.append("jobID=").append(_jobID);
        sb.append(",executionID=").append(_executionID);
        sb.append(",blockIndex=").append(_blockIndex);
        sb.append(",startLineNumber=").append(_startLineNumber);
        sb.append(",lineCount=").append(_lineCount);
        sb.append(",text=");
        if (_text == null) {
            sb.append("null");
        } else if (_text.length() > MAX_TEXT_LENGTH_FOR_TO_STRING) {
            sb.append(_text.substring(0, MAX_TEXT_LENGTH_FOR_TO_STRING)).append("...");
        } else {
            sb.append(_text);
        }

        return sb.append('}').toString();
    }
}
