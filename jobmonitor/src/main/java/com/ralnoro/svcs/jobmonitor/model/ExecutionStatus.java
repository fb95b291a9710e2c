/*
 * Lists the states a job execution can be in and turns text into one of them.
 */
package com.ralnoro.svcs.jobmonitor.model;

import java.text.ParseException;

public enum ExecutionStatus {
	InProgress,
	Success,
	Warning,
	Error,
	Canceled;

	/**
	 * Matches ignoring case, so "success" gives Success; null or any other text throws a
	 * ParseException at offset 0 whose message lists all five accepted names.
	 */
	public static ExecutionStatus parse(String value) throws ParseException {
		if (InProgress.toString().equalsIgnoreCase(value)) return InProgress;
		if (Success.toString().equalsIgnoreCase(value)) return Success;
		if (Warning.toString().equalsIgnoreCase(value)) return Warning;
		if (Error.toString().equalsIgnoreCase(value)) return Error;
		if (Canceled.toString().equalsIgnoreCase(value)) return Canceled;
		StringBuffer buffer = new StringBuffer("ExecutionStatus must be one of ")
			.append(InProgress.toString()).append(", ").append(Success.toString()).append(", ")
			.append(Warning.toString()).append(", ").append(Error.toString()).append(", or ")
			.append(Canceled.toString());
		throw new ParseException(buffer.toString(), 0);
	}

}
