/*
 * Checks that the arguments are DI or DM kinds each followed by a log path. It then builds the
 * Spring context and makes one monitor per pair. Every monitor is refreshed in turn, with the
 * configured interval between passes, until the process ends.
 */
package com.ralnoro.jobmonitor.hqagent;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The start of the agent: watches the job logs named on the command line and refreshes each one
 * every interval until stopped.
 */
public final class JobMonitorAgent
{
	public static final String CONTEXT = "jobmonitor-context.xml";
	private static final String USAGE = "usage: java -jar hqagent.jar DI|DM <log file> [DI|DM <log file> ...]";
	private static final Logger log = LoggerFactory.getLogger(JobMonitorAgent.class);

	private JobMonitorAgent()
	{
	}

	public static void main(String[] args) throws InterruptedException
	{
		if (!isValid(args))
		{
			System.err.println(USAGE);
			// Exits with code 2 before any context is built.
			System.exit(2);
		}

		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
		// The loop never returns, so this hook is what closes the context on JVM shutdown.
		context.registerShutdownHook();
		List<IJobLogMonitor> monitors = createMonitors(context, args);
		// refreshSeconds is in seconds: 30 gives a 30000 ms sleep.
		long intervalMillis = context.getBean("refreshSeconds", Long.class) * 1000;
		while (true)
		{
			for (IJobLogMonitor monitor : monitors)
			{
				// A runtime failure in one monitor is logged, and the other monitors are still
				// refreshed.
				try
				{
					monitor.refresh();
				}
				catch (RuntimeException ex)
				{
					log.error("Refresh failed", ex);
				}
			}
			Thread.sleep(intervalMillis);
		}
	}

	/**
	 * Makes one monitor for each "DI|DM log" pair, from the context's prototype of that kind.
	 */
	public static List<IJobLogMonitor> createMonitors(BeanFactory context, String[] args)
	{
		List<IJobLogMonitor> monitors = new ArrayList<IJobLogMonitor>();
		for (int i = 0; i < args.length; i += 2)
		{
			// For example, the bean DMJobLogMonitor. Each call must give a new instance, or a
			// later pair would reset an earlier monitor's path.
			JobLogMonitor monitor = context.getBean(args[i] + "JobLogMonitor", JobLogMonitor.class);
			monitor.setLogPath(args[i + 1]);
			monitors.add(monitor);
		}
		return monitors;
	}

	private static boolean isValid(String[] args)
	{
		// An odd count would make args[i + 1] run past the array in createMonitors.
		if (args.length == 0 || args.length % 2 != 0)
			return false;
		for (int i = 0; i < args.length; i += 2)
			if (!"DI".equals(args[i]) && !"DM".equals(args[i]))
				return false;
		return true;
	}
}
