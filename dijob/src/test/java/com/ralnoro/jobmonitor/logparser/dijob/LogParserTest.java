/*
 * Tests the log parser by writing sample logs into a temporary file, parsing them, and checking
 * the job tree it returns. Helpers load a resource as text, cut text to a number of lines, and
 * render a runnable tree as one string with describe, so trees from separate parsers can be
 * compared whole. Several tests parse a growing file over repeated calls on one parser and require
 * the final tree to equal the tree from one fresh read.
 */
package com.ralnoro.jobmonitor.logparser.dijob;

import static org.junit.Assert.assertEquals;

import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;
import com.ralnoro.jobmonitor.logparser.model.MessageLevel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogParserTest
{
	/**
	 * The rule gives each test its own temporary folder, deleted afterwards, so every parser
	 * writes to a separate file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String sample(String name) throws IOException
	{
		// getResourceAsStream returns null for a missing resource, so a missing sample fails here
		// with a NullPointerException.
		try (InputStream in = LogParserTest.class.getResourceAsStream("/" + name))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String firstLines(String text, int count)
	{
		// Each pass moves end just past the next '\n'. For "a\nb\nc" and count 2, end goes 0 to 2
		// to 4, giving "a\nb\n". With too few line ends, indexOf gives -1 and end falls back to 0.
		int end = 0;
		for (int i = 0; i < count; i++)
			end = text.indexOf('\n', end) + 1;
		return text.substring(0, end);
	}

	private LogParser newParser() throws IOException
	{
		LogParser parser = new LogParser();
		// Fixing the locale and charset keeps results independent of the platform defaults.
		parser.setLocale(Locale.US);
		parser.setCharset(StandardCharsets.UTF_8);
		parser.setLogPath(folder.newFile().getPath());
		return parser;
	}

	/** Writes the text as the whole log, then parses it. */
	private static IJobInfo read(LogParser parser, String text) throws IOException
	{
		// Files.write replaces the whole content, so writing a longer prefix of the same log looks
		// to the parser like the file has grown.
		Files.write(new File(parser.getLogPath()).toPath(), text.getBytes(StandardCharsets.UTF_8));
		parser.parse();
		return parser.getJobInfo();
	}

	private static String describe(IRunnableInfo info)
	{
		// The name, ID, iteration, status, times, step type, rows, messages and children all go
		// into one string, so a single assertEquals compares two whole trees and shows where they
		// differ.
		StringBuilder sb = new StringBuilder(info.getName()).append('|').append(info.getID()).append('|')
			.append(info.getIteration()).append('|').append(info.getStatus()).append('|').append(info.getStartTime())
			.append('|').append(info.getEndTime());
		if (info instanceof IStepInfo)
			sb.append('|').append(((IStepInfo)info).getStepType()).append('|').append(((IStepInfo)info).getRowsProcessed());
		for (IMessageInfo message : info.getStatusMessages())
			sb.append("\n  ").append(message.getMessageLevel()).append(message.getLineNumber()).append(' ')
				.append(message.getTimestamp()).append(' ').append(message.getMessage());
		for (IRunnableInfo child : info.getStepInfo())
			sb.append("\n").append(describe(child).replace("\n", "\n    "));
		return sb.toString();
	}

	private static long utc(String time)
	{
		// For example, utc("02:00:05.210") gives the epoch milliseconds of that time on the
		// samples' date in UTC.
		return java.time.Instant.parse("2024-03-05T" + time + "Z").toEpochMilli();
	}

	@Test
	public void oneReadGivesTheJobTree() throws IOException
	{
		IJobInfo job = read(newParser(), sample("di-job.log"));

		assertEquals("/Shared Data/Jobs/Customer/Load Customers", job.getPath());
		assertEquals(Integer.valueOf(4242), job.getPID());
		assertEquals(ExecutionStatus.Error, job.getStatus());
		assertEquals(utc("02:00:05.210"), job.getStartTime().getTime());
		assertEquals(utc("02:00:37.440"), job.getEndTime().getTime());
		assertEquals(1, job.getStatusMessages().size());
		assertEquals(MessageLevel.Warning, job.getWarnings().get(0).getMessageLevel());

		List<IRunnableInfo> steps = job.getStepInfo();
		assertEquals(3, steps.size());
		// Each row holds the name, ID, type, status, rows processed, CPU time and thread count,
		// compared as strings.
		String[][] expected = {
			{"Extract Customers", "A5DQ4R5V.AZ00000E", "Extract", "Success", "1250", "120", "1"},
			{"Join Segments", "A5DQ4R5V.AZ00000H", "SQL Join", "Warning", "1250", "930", "2"},
			{"Load DIM_CUSTOMER", "A5DQ4R5V.AZ00000K", "Table Loader", "Error", "0", "10", "1"}};
		for (int i = 0; i < expected.length; i++)
		{
			IStepInfo step = (IStepInfo)steps.get(i);
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(step.getName(), step.getID(), step.getStepType(),
				step.getStatus().toString(), step.getRowsProcessed().toString(), step.getCPUTime().toString(),
				step.getThreadCount().toString()));
		}
		assertEquals(utc("02:00:05.600"), steps.get(1).getStartTime().getTime());
		assertEquals(utc("02:00:07.350"), steps.get(1).getEndTime().getTime());
		// These line numbers refer to the sample resource, so editing the sample changes them.
		assertEquals(Integer.valueOf(75), steps.get(1).getStatusMessages().get(0).getLineNumber());
		assertEquals(Integer.valueOf(99), steps.get(2).getErrors().get(0).getLineNumber());
		assertEquals(0, steps.get(0).getStatusMessages().size());
	}

	@Test
	public void loopGivesOneCopyOfItsInnerJobPerIteration() throws IOException
	{
		IJobInfo job = read(newParser(), sample("di-loop.log"));

		assertEquals(ExecutionStatus.Warning, job.getStatus());
		List<IRunnableInfo> steps = job.getStepInfo();
		assertEquals(3, steps.size());
		assertEquals("Extract Region List", steps.get(0).getName());
		assertEquals("Update Load Stats", steps.get(2).getName());
		IStepInfo loop = (IStepInfo)steps.get(1);
		assertEquals("Loop", loop.getStepType());
		assertEquals(ExecutionStatus.Warning, loop.getStatus());
		ExecutionStatus[] statuses = {ExecutionStatus.Success, ExecutionStatus.Warning, ExecutionStatus.Success};
		assertEquals(3, loop.getStepInfo().size());
		for (int i = 0; i < 3; i++)
		{
			IRunnableInfo iteration = loop.getStepInfo().get(i);
			assertEquals("Load Region Sales", iteration.getName());
			// Iterations are numbered from 1.
			assertEquals(Integer.valueOf(i + 1), iteration.getIteration());
			assertEquals(statuses[i], iteration.getStatus());
			assertEquals("Extract Region Sales", iteration.getStepInfo().get(0).getName());
			assertEquals("Load Region Mart", iteration.getStepInfo().get(1).getName());
		}
		IRunnableInfo mart = loop.getStepInfo().get(1).getStepInfo().get(1);
		assertEquals(ExecutionStatus.Warning, mart.getStatus());
		assertEquals(Integer.valueOf(144), mart.getWarnings().get(0).getLineNumber());
	}

	@Test
	public void readsThatStopPartWayEndInTheTreeOfOneRead() throws IOException
	{
		// Each case names a sample and the line counts where successive partial reads stop. {82,
		// 84, 93} reads three growing prefixes before the full log.
		Object[][] cases = {{"di-job.log", new int[]{82}}, {"di-job.log", new int[]{88}},
			{"di-job.log", new int[]{82, 84, 93}}, {"di-loop.log", new int[]{173}}, {"di-loop.log", new int[]{229}},
			{"di-loop.log", new int[]{282}}};
		for (Object[] c : cases)
		{
			String log = sample((String)c[0]);
			LogParser parser = newParser();
			for (int lines : (int[])c[1])
				read(parser, firstLines(log, lines));
			// The message names the sample and cut points. The tree after partial reads must equal
			// the tree from one fresh read.
			assertEquals(c[0] + " cut at " + Arrays.toString((int[])c[1]), describe(read(newParser(), log)),
				describe(read(parser, log)));
		}
	}

	@Test
	public void messageBetweenLastStepAndJobEndIsAddedOnceWithTheJobEnd() throws IOException
	{
		String log = sample("di-job.log");
		// The warning goes just before the line starting with this text. If the text were absent,
		// indexOf would give -1 and substring would throw.
		int macro = log.indexOf("107        %let etls_endTime");
		String finalWarning = log.substring(0, macro) + "WARNING: Apparent symbolic reference not resolved.\n"
			+ log.substring(macro);
		LogParser parser = newParser();
		// This is a partial read, then the whole log, then the whole log again with no growth. The
		// warning must still be recorded only once.
		read(parser, firstLines(finalWarning, 170));
		read(parser, finalWarning);
		IJobInfo job = read(parser, finalWarning);

		assertEquals(describe(read(newParser(), finalWarning)), describe(job));
		assertEquals(2, job.getWarnings().size());
		// The inserted warning is the second one and carries the job's end time.
		assertEquals(job.getEndTime(), job.getWarnings().get(1).getTimestamp());
	}

	@Test
	public void newRunInTheSameFileStartsAFreshTree() throws IOException
	{
		String log = sample("di-job.log");
		LogParser parser = newParser();
		read(parser, log);
		read(parser, log);
		// Both PIDs have four digits, so the file keeps its length. describe leaves out the PID,
		// so the tree is compared with the original log's tree and the PID is checked on its own.
		IJobInfo rerun = read(parser, log.replace("Process ID: 4242", "Process ID: 5151"));

		assertEquals(Integer.valueOf(5151), rerun.getPID());
		assertEquals(describe(read(newParser(), log)), describe(rerun));
	}
}
