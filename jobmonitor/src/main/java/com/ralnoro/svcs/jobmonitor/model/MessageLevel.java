package com.ralnoro.svcs.jobmonitor.model;

import java.text.ParseException;

/**
 * Defines levels for messages.
 */
public enum MessageLevel {
    /**
     * parse and its error message list these names one by one, so a new constant must be added
     * there too.
     */
    Debug, Info, Warning, Error, Fatal;

    /**
     * Parses a string representation of the message level.
     *
     * @param value
     *            A string representation of the message level.
     * @return The message level.
     */
    public static MessageLevel parse(String value) throws ParseException {
        // Matching ignores case, so "warning" and "WARNING" both give Warning. A null value
        // matches nothing.
        if (Debug.toString().equalsIgnoreCase(value)) {
            return Debug;
        } else if (Info.toString().equalsIgnoreCase(value)) {
            return Info;
        } else if (Warning.toString().equalsIgnoreCase(value)) {
            return Warning;
        } else if (Error.toString().equalsIgnoreCase(value)) {
            return Error;
        } else if (Fatal.toString().equalsIgnoreCase(value)) {
            return Fatal;
        }

        StringBuffer buffer = new StringBuffer("MessageLevel must be one of ");
        buffer.append(Debug.toString()).append(", ");
        buffer.append(Info.toString()).append(", ");
        buffer.append(Warning.toString()).append(", ");
        buffer.append(Error.toString()).append(", or ");
        buffer.append(Fatal.toString());
        // Any unmatched value, including null, ends here with error offset 0.
        throw new ParseException(buffer.toString(), 0);
    }
}
