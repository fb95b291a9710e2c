package com.ralnoro.svcs.jobmonitor.model;

import java.text.ParseException;

/**
 * Defines the execution trends.
 */
public enum Trend {
    /**
     * parse and its error message list these names one by one, so a new constant must be added to
     * both.
     */
    NotCalculated, None, Down, Up;

    /**
     * Parses a string representation of the trend.
     *
     * @param value
     *            A string representation of the trend.
     * @return The trend representation.
     */
    public static Trend parse(String value) throws ParseException {
        // Matching ignores case. A null value matches nothing and falls through to the
        // ParseException with offset 0.
        if (NotCalculated.toString().equalsIgnoreCase(value)) {
            return NotCalculated;
        } else if (None.toString().equalsIgnoreCase(value)) {
            return None;
        } else if (Down.toString().equalsIgnoreCase(value)) {
            return Down;
        } else if (Up.toString().equalsIgnoreCase(value)) {
            return Up;
        }

        StringBuffer buffer = new StringBuffer("ExecutionStatus must be one of ");
        buffer.append(NotCalculated.toString()).append(", ");
        buffer.append(None.toString()).append(", ");
        buffer.append(Down.toString()).append(", or ");
        buffer.append(Up.toString());
        throw new ParseException(buffer.toString(), 0);
    }
}
