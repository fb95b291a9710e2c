// Stand-in for Hyperic HQ: only the members the job monitor agent calls.
package org.hyperic.hq.product;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's log track plugins, one per HQ service id ("3:12").
 */
public class LogTrackPluginManager
{
	private final Map<String, LogTrackPlugin> _plugins = new ConcurrentHashMap<String, LogTrackPlugin>();

	public void setLogTrackPlugin(
		final String id,
		final LogTrackPlugin plugin)
	{
		_plugins.put(id, plugin);
	}

	/**
	 * Like a real agent, which keeps a plugin for each service the server has configured, across
	 * restarts: a service without a plugin in this process gets an Info-level one, kept from then on.
	 * @return the plugin of the service
	 */
	public LogTrackPlugin getLogTrackPlugin(
		final String id)
	{
		return _plugins.computeIfAbsent(id, key -> new LogTrackPlugin("Info"));
	}
}
