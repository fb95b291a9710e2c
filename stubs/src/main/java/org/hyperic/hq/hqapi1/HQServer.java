// Stand-in for Hyperic HQ: the HQ server's API, reduced to the creation of a service.
package org.hyperic.hq.hqapi1;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.hyperic.hq.appdef.shared.AppdefEntityID;
import org.hyperic.hq.hqapi1.types.Resource;
import org.hyperic.hq.product.LogTrackPlugin;
import org.hyperic.hq.product.LogTrackPluginManager;

/**
 * Creates services under platforms. Like the real server, it hands a new service's config to the
 * agent, whose LogTrackPluginManager then holds a log track plugin for the service when the config
 * enables log tracking.
 */
public class HQServer
{
	private static final int SERVICE_TYPE = 3;
	private final LogTrackPluginManager _agentPlugins;
	private final Map<String, Resource> _services = new HashMap<String, Resource>();
	private int _lastInstanceId = 0;

	public HQServer(
		final LogTrackPluginManager agentPlugins)
	{
		_agentPlugins = agentPlugins;
	}

	/**
	 * @return the new service, or null when the platform already has a service of that name
	 */
	public synchronized Resource createService(
		final String platform,
		final String serviceType,
		final String name,
		final Map<String, String> config) throws IOException
	{
		String key = platform + "/" + name;
		if (_services.containsKey(key))
			return null;

		Resource service = new Resource();
		service.setInstanceId(++_lastInstanceId);
		service.setId(_lastInstanceId);
		service.setTypeId(SERVICE_TYPE);
		service.setName(name);
		service.setDescription(serviceType);
		service.setLocation(platform);
		_services.put(key, service);

		if ("true".equals(config.get("service.log_track.enable")))
			_agentPlugins.setLogTrackPlugin(new AppdefEntityID(SERVICE_TYPE, _lastInstanceId).toString(),
				new LogTrackPlugin(config.get("service.log_track.level")));
		return service;
	}
}
