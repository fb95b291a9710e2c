/*
 * Names the kinds of job the monitor knows and parses text into one of them.
 */
package com.ralnoro.svcs.jobmonitor.model;

import java.text.ParseException;

public enum JobType {
	DIJob,
	DMDataJob,
	DMProcessJob;

	/**
	 * Matches the constant names ignoring case; null or unknown text throws a ParseException at
	 * offset 0 that lists all three names.
	 */
	public static JobType parse(String value) throws ParseException {
		if (DIJob.toString().equalsIgnoreCase(value)) return DIJob;
		if (DMDataJob.toString().equalsIgnoreCase(value)) return DMDataJob;
		if (DMProcessJob.toString().equalsIgnoreCase(value)) return DMProcessJob;
		StringBuffer buffer = new StringBuffer("JobType must be one of ")
			.append(DIJob.toString()).append(", ").append(DMDataJob.toString()).append(", or ").append(DMProcessJob.toString());
		throw new ParseException(buffer.toString(), 0);
	}

}
