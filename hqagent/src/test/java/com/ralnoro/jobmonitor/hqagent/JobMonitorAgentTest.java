/*
 * Runs the agent end to end on its real Spring context, pointed by a system property at a named
 * in-memory H2 database shared by every test in the class. The monitor helper feeds a sample log
 * to one monitor in two writes, refreshing after each and once more. It then checks through the
 * service that exactly one run was recorded, holding the whole log text and one start and one
 * completion event. The tests check parsed runs and step trees for two log kinds, a restart on the
 * same database, and how the log sender stores blocks.
 */
package com.ralnoro.jobmonitor.hqagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.jobmonitor.IJobMonitorService;
import com.ralnoro.svcs.jobmonitor.model.ExecutionStatus;
import com.ralnoro.svcs.jobmonitor.model.JobExecution;
import com.ralnoro.svcs.jobmonitor.model.Message;
import com.ralnoro.svcs.jobmonitor.model.StepExecution;
import com.ralnoro.svcs.jobmonitor.model.StepExecutionFilter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.sql.DataSource;

import org.hyperic.hq.product.LogTrackPluginManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The agent as its start joins it: the real context, on an in-memory database.
 */
public class JobMonitorAgentTest
{
	private static ClassPathXmlApplicationContext context;
	private static IJobMonitorService service;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startContext()
	{
		// Set before the context is built so it is in place when the context starts;
		// DB_CLOSE_DELAY=-1 keeps the in-memory data while no connection is open, so a second
		// context started later sees the same rows.
		System.setProperty("jobmonitor.jdbc.url", "jdbc:h2:mem:agent;DB_CLOSE_DELAY=-1");
		context = new ClassPathXmlApplicationContext(JobMonitorAgent.CONTEXT);
		service = context.getBean(IJobMonitorService.class);
	}

	@AfterClass
	public static void closeContext()
	{
		context.close();
		// Cleared after the context is closed so the URL does not leak into other test classes run
		// in the same JVM.
		System.clearProperty("jobmonitor.jdbc.url");
	}

	private static String sample(String name) throws IOException
	{
		// Samples are read from the root of the test classpath and decoded as UTF-8.
		try (InputStream in = JobMonitorAgentTest.class.getResourceAsStream("/" + name))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void write(File log, String text) throws IOException
	{
		Files.write(log.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the log in two parts with a refresh after each, then refreshes once more, and gives the
	 * one recorded run of it.
	 */
	private JobExecution monitor(String kind, String sample, int firstPartLines) throws IOException
	{
		String log = sample(sample);
		File file = folder.newFile();
		// Builds monitors from a kind and path argument pair as the agent's start does, and uses
		// the first one built.
		IJobLogMonitor monitor = JobMonitorAgent.createMonitors(context, new String[]{kind, file.getPath()}).get(0);
		// end moves just past each newline in turn: for firstPartLines 3 and text "a\nb\nc\nd",
		// end goes 2, 4, 6, so the first write holds "a\nb\nc\n".
		int end = 0;
		for (int i = 0; i < firstPartLines; i++)
			end = log.indexOf('\n', end) + 1;
		write(file, log.substring(0, end));
		// The first refresh sees only part of the log and the second sees the rest. The third
		// finds nothing new, so the counts below also show that it neither repeats events nor
		// starts a second run.
		monitor.refresh();
		write(file, log);
		monitor.refresh();
		monitor.refresh();

		List<JobExecution> runs = new ArrayList<JobExecution>();
		// A null filter returns every run in the shared database, so this test's run is picked out
		// by its log path.
		for (JobExecution run : service.getJobExecutions(null))
			if (file.getPath().equals(run.getLogPath()))
				runs.add(run);
		assertEquals(1, runs.size());
		JobExecution run = runs.get(0);
		assertEquals(log, service.getLogLinesToEnd(run.getExecutionID(), 1).getText());
		List<String> events = context.getBean(LogTrackPluginManager.class).getLogTrackPlugin(run.getHQServiceID())
			.getEvents();
		assertEquals(1, Collections.frequency(events, "Job started"));
		assertEquals(1, Collections.frequency(events, "Job completed"));
		return run;
	}

	private static List<String> names(List<StepExecution> steps)
	{
		List<String> names = new ArrayList<String>();
		for (StepExecution step : steps)
			names.add(step.getStepName());
		return names;
	}

	private static List<StepExecution> rootSteps(JobExecution run)
	{
		StepExecutionFilter filter = new StepExecutionFilter();
		filter.setExecutionID(run.getExecutionID());
		filter.setRootLevelOnly(true);
		return service.getStepExecutions(filter);
	}

	private static void assertEachMessageOnce(JobExecution run, int count)
	{
		// Keying each message by step execution, line number and text, and comparing the set's
		// size with the list's, shows that no message was stored twice by the repeated refreshes.
		HashSet<String> distinct = new HashSet<String>();
		List<Message> messages = service.getMessagesForJobExecution(run.getExecutionID(), true);
		for (Message message : messages)
			distinct.add(message.getStepExecutionID() + " " + message.getLineNumber() + " " + message.getText());
		assertEquals(count, messages.size());
		assertEquals(count, distinct.size());
	}

	@Test
	public void monitorsADILog() throws IOException
	{
		JobExecution run = monitor("DI", "di-job.log", 93);

		assertEquals("Load Customers", run.getJobName());
		assertEquals(ExecutionStatus.Error, run.getStatus());
		assertEquals(java.time.Instant.parse("2024-03-05T02:00:05.210Z").toEpochMilli(), run.getStartDate().getTime());
		assertEquals(java.time.Instant.parse("2024-03-05T02:00:37.440Z").toEpochMilli(), run.getEndDate().getTime());
		List<StepExecution> steps = rootSteps(run);
		assertEquals(List.of("Extract Customers", "Join Segments", "Load DIM_CUSTOMER"), names(steps));
		assertEquals(ExecutionStatus.Warning, steps.get(1).getStatus());
		// Without detail only messages tied to no step are returned, so one of the three belongs
		// to the run itself.
		assertEquals(1, service.getMessagesForJobExecution(run.getExecutionID(), false).size());
		assertEachMessageOnce(run, 3);

		// an agent restarted on the same database still reports the events of the job it knows
		try (ClassPathXmlApplicationContext restarted = new ClassPathXmlApplicationContext(JobMonitorAgent.CONTEXT))
		{
			File file = folder.newFile();
			// The copy differs from the first log only in its process ID text.
			write(file, sample("di-job.log").replace("Process ID: 4242", "Process ID: 4343"));
			JobMonitorAgent.createMonitors(restarted, new String[]{"DI", file.getPath()}).get(0).refresh();
			// The event is looked up under the first run's HQ service ID, so the new context must
			// reach that service's plugin.
			assertTrue(restarted.getBean(LogTrackPluginManager.class).getLogTrackPlugin(run.getHQServiceID())
				.getEvents().contains("Job started"));
		}
	}

	@Test
	public void monitorsADMLog() throws IOException
	{
		JobExecution run = monitor("DM", "dm-process-success.log", 17);

		assertEquals("nightly_load.ddf", run.getJobName());
		assertEquals(ExecutionStatus.Success, run.getStatus());
		// The remainder of a minute keeps only the seconds of the end time (34 s), which a
		// whole-minute time zone offset cannot change.
		assertEquals(34000, run.getEndDate().getTime() % 60000);
		List<StepExecution> steps = rootSteps(run);
		// The same step name appears twice at root level as two separate step executions; the
		// second one, at index 3, is the failed one.
		assertEquals(List.of("DATAJOB:extract_sales", "PROCJOB:load | dims & facts", "2:SQL:update_stats",
			"DATAJOB:extract_sales", "DATAJOB:notify"), names(steps));
		assertEquals(ExecutionStatus.Error, steps.get(3).getStatus());
		// Descendants come depth first, each node followed by its own subtree; ancestors run from
		// the root down and leave out the node itself.
		List<StepExecution> nodes = service.getDescendantsForStepExecution(steps.get(0).getStepExecutionID());
		assertEquals(List.of("Source: SALES_RAW", "Filter: current region", "Target: SALES_STAGE"), names(nodes));
		assertEquals(List.of("DATAJOB:extract_sales", "Source: SALES_RAW", "Filter: current region"),
			names(service.getAncestorsForStepExecution(nodes.get(2).getStepExecutionID())));
		assertEachMessageOnce(run, 22);
	}

	@Test
	public void senderStoresWholeLinesAsNumberedBlocks() throws Exception
	{
		File file = folder.newFile();
		JobLogSender sender = context.getBean(JobLogSender.class);
		// Fixed job and execution IDs let the stored blocks be read back under execution 900.
		sender.setJobLogPath(file.getPath());
		sender.setJobID(900);
		sender.setExecutionID(900);

		// a partial last line is stored, then completed under the same block index
		write(file, "\uFEFFa\nb");
		sender.send();
		// The unfinished "b" sits in block 2, apart from the complete first line.
		assertEquals("b", service.getLogBlock(900, 2).getText());
		write(file, "\uFEFFa\nbc\nd\n");
		// a send that fails while the store is down is made again by the next one
		try (Connection connection = context.getBean(DataSource.class).getConnection())
		{
			// Renaming the table makes the next block write fail inside the service, which raises
			// it as an IllegalStateException.
			connection.createStatement().execute("ALTER TABLE log_block RENAME TO log_block_down");
			try
			{
				sender.send();
				fail();
			}
			catch (IllegalStateException expected)
			{
			}
			// The table is restored before the connection closes, so the retry below writes to it
			// again.
			connection.createStatement().execute("ALTER TABLE log_block_down RENAME TO log_block");
		}
		sender.send();
		// Block 2 is rewritten in place with the completed line and the new one, rather than
		// gaining a second block.
		assertEquals("bc\nd\n", service.getLogBlock(900, 2).getText());
		// the byte order mark is dropped
		assertEquals("a\nbc\nd\n", service.getLogLinesToEnd(900, 1).getText());

		// a file that shrank sends nothing
		write(file, "z\n");
		sender.send();
		// No block 3 appears, and the stored text stays as before, so the shorter content was
		// neither appended nor written over the old blocks.
		assertNull(service.getLogBlock(900, 3));
		assertEquals("a\nbc\nd\n", service.getLogLinesToEnd(900, 1).getText());
	}
}
