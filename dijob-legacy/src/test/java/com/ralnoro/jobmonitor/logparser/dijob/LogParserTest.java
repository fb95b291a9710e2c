/*
 * Checks that reading a log in two passes, first a shorter text and then the full one, gives the
 * same job tree as one read of the full text. Each case uses two parsers, each with its own
 * temporary file. One reads only the full text; the other reads the first text and is then reused
 * on the full text, so whatever it kept from the first pass shapes the second. The trees are
 * compared as indented text.
 */
package com.ralnoro.jobmonitor.logparser.dijob;

import static org.junit.Assert.assertEquals;

import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The older DI parser, read as a monitor reads a log that is still being written.
 */
public class LogParserTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String sample(String name) throws IOException
	{
		try (InputStream in = LogParserTest.class.getResourceAsStream("/" + name))
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns the text up to and including the count-th newline; for example, count 2 on "a\nb\nc"
	 * gives "a\nb\n".
	 */
	private static String firstLines(String text, int count)
	{
		int end = 0;
		for (int i = 0; i < count; i++)
			end = text.indexOf('\n', end) + 1;
		return text.substring(0, end);
	}

	private static String tree(LogParser parser, String text) throws IOException
	{
		// Overwriting the parser's own file keeps the path, so a reused parser sees the new text
		// under the same path.
		Files.write(new File(parser.getLogPath()).toPath(), text.getBytes(StandardCharsets.UTF_8));
		parser.parse();
		return tree(parser.getJobInfo());
	}

	private static String tree(IRunnableInfo info)
	{
		String text = info.getName() + " " + info.getIteration() + " " + info.getStatus() + " " + info.getStartTime()
			+ " " + info.getEndTime();
		for (IMessageInfo message : info.getStatusMessages())
			text += "\n! " + message.getLineNumber() + " " + message.getMessage();
		for (IRunnableInfo child : info.getStepInfo())
			text += "\n" + tree(child).replace("\n", "\n  ");
		return text;
	}

	@Test
	public void readsInPartsGiveTheTreeOfOneRead() throws IOException
	{
		String job = sample("di-job.log");
		String loop = sample("di-loop.log");
		// The warning goes just before the end-time line, so it lands in the job-end block.
		String finalWarning = job.replace("107        %let etls_endTime",
			"WARNING: Apparent symbolic reference not resolved.\n107        %let etls_endTime");
		// cut before a step's record, in a loop before and after its summary; a job-level message in
		// the job-end block, read twice; a new run in the same file
		String[][] reads = {{firstLines(job, 82), job}, {firstLines(loop, 173), loop}, {firstLines(loop, 229), loop},
			{firstLines(loop, 282), loop}, {finalWarning, finalWarning},
			{job.replace("Process ID: 4242", "Process ID: 5151"), job}};
		for (int i = 0; i < reads.length; i++)
		{
			LogParser one = new LogParser();
			one.setLogPath(folder.newFile().getPath());
			LogParser parts = new LogParser();
			parts.setLogPath(folder.newFile().getPath());
			// The tree from this first read is discarded; only the state kept inside parts
			// matters.
			tree(parts, reads[i][0]);
			assertEquals("read " + i, tree(one, reads[i][1]), tree(parts, reads[i][1]));
		}
	}
}
