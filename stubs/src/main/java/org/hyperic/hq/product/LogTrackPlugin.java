// Stand-in for Hyperic HQ: only the members the job monitor agent calls.
package org.hyperic.hq.product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log track plugin of one HQ service. Each event at or above the service's log track level is
 * written to the agent's log and kept.
 */
public class LogTrackPlugin
{
	private static final int[] LEVELS = {3, 4, 6, 7};
	private static final String[] LABELS = {"Error", "Warning", "Info", "Debug"};

	private final Logger _log = LoggerFactory.getLogger(LogTrackPlugin.class);
	private final int _maxLevel;
	private final List<String> _events = new ArrayList<String>();

	/**
	 * @param levelLabel - the least severe level reported, for example "Info"; all when unknown
	 */
	public LogTrackPlugin(
		final String levelLabel)
	{
		int maxLevel = LEVELS[LEVELS.length - 1];
		for (int i = 0; i < LABELS.length; i++)
			if (LABELS[i].equalsIgnoreCase(levelLabel))
				maxLevel = LEVELS[i];
		_maxLevel = maxLevel;
	}

	/**
	 * The label of a log track level: 3 Error, 4 Warning, 6 Info, 7 Debug; the number otherwise.
	 */
	public static String getLogLevelLabel(
		final int level)
	{
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i] == level)
				return LABELS[i];
		return String.valueOf(level);
	}

	public void reportEvent(
		final long time,
		final int level,
		final String source,
		final String message)
	{
		if (level > _maxLevel)
			return;
		_log.info("HQ event {} {} [{}] {}", new Object[]{new Date(time), getLogLevelLabel(level), source, message});
		_events.add(message);
	}

	/**
	 * The messages of the events reported so far, oldest first.
	 */
	public List<String> getEvents()
	{
		return Collections.unmodifiableList(_events);
	}
}
