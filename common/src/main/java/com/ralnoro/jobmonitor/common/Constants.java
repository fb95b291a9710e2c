package com.ralnoro.jobmonitor.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Constants shared by the job monitor's parts.
 */
public final class Constants
{
	/**
	 * The date-time format the model's toString methods use. A DateFormat is not thread safe, so
	 * each thread gets its own.
	 */
	public static final ThreadLocal<DateFormat> DATETIME_FORMAT = ThreadLocal.withInitial(
		() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));

	private Constants()
	{
	}
}
