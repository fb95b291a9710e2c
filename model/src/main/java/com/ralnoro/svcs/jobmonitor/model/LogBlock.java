/*
 * Holds a piece of log text with integer identifiers for its job, execution, block index, start
 * line and line count. It maps to the XML root element "logBlock" and to JSON with null properties
 * left out. The byte-array accessors convert the text to and from UTF-8 and are kept out of JSON.
 */
package com.ralnoro.svcs.jobmonitor.model;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement(name = "logBlock")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LogBlock {
    //---- Static Members -------------------------------------------------------------------------

    private static final int MAX_TEXT_LENGTH_FOR_TO_STRING = 80;

    //---- Private Data Members ------------------------------------------------------------------

    private int _jobID;
    private int _executionID;
    private int _blockIndex;
    private int _startLineNumber;
    private int _lineCount;

    private String _text;

    //---- Public Instance Methods ----------------------------------------------------------------

    public Integer getJobID() { return _jobID; }
    /**
     * The field is a primitive int, so a null argument throws NullPointerException on unboxing,
     * and the getter never returns null.
     */
    public void setJobID(Integer jobID) { _jobID = jobID; }

    public Integer getExecutionID() { return _executionID; }
    public void setExecutionID(Integer executionID) { _executionID = executionID; }

    public int getBlockIndex() { return _blockIndex; }
    public void setBlockIndex(int blockIndex) { _blockIndex = blockIndex; }

    public int getStartLineNumber() { return _startLineNumber; }
    public void setStartLineNumber(int startLineNumber) { _startLineNumber = startLineNumber; }

    public int getLineCount() { return _lineCount; }
    public void setLineCount(int lineCount) { _lineCount = lineCount; }

    public String getText() { return _text; }
    public void setText(String text) { _text = text; }

    @JsonIgnore
    public byte[] getTextBytes() {
        // A null text throws NullPointerException here; UTF-8 is supported on every Java platform,
        // so the empty-array fallback is not reached in practice.
        try { return _text.getBytes("UTF-8"); } catch (UnsupportedEncodingException ex) { return new byte[0]; }
    }
    @JsonIgnore
    public void setTextBytes(byte[] bytes) {
        // Falls back to the platform default charset.
        try { _text = new String(bytes, "UTF-8"); } catch (UnsupportedEncodingException ex) { _text = new String(bytes); }
    }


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
        }
        else if (_text.length() > MAX_TEXT_LENGTH_FOR_TO_STRING) {
            // Text longer than the limit keeps its first 80 characters plus "...", so a
            // 100-character text prints as 83 characters.
            sb.append(_text.substring(0, MAX_TEXT_LENGTH_FOR_TO_STRING)).append("...");
        }
        else {
            sb.append(_text);
        }
        sb.append('}');
        return sb.toString();
    }
}
