package com.ralnoro.jobmonitor.hqagent.dao;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.hyperic.hq.hqapi1.HQServer;
import org.hyperic.hq.hqapi1.types.Resource;

/**
 * Talks to the HQ server on behalf of this platform (this machine).
 */
public class HypericDAO
{
	private static final String BATCH_JOB_SERVICE_TYPE = "Batch Job";

	private HQServer _server;

	public void setServer(HQServer server)
	{
		_server = server;
	}

	/**
	 * Gets this machine's fully qualified host name, which names its HQ platform.
	 * 
	 * @return the host name, or "localhost" when it cannot be found
	 */
	public String getFQDN()
	{
		try
		{
			return InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (UnknownHostException ex)
		{
			return "localhost";
		}
	}

	/**
	 * Asks the HQ server to create a batch job service under this platform.
	 * 
	 * @param name
	 * 		name of the service
	 * @param config
	 * 		the service's config
	 * @return the new service, or null when the server refuses it
	 * @throws IOException
	 * 		when the server cannot be reached
	 */
	public Resource createBatchJobService(String name, Map<String, String> config) throws IOException
	{
		return _server.createService(getFQDN(), BATCH_JOB_SERVICE_TYPE, name, config);
	}
}
