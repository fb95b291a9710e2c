/*
 * Tests the DM log parser by copying a classpath sample into the parser's own temporary file and
 * parsing it. Each read rewrites the whole file, so a parser reused across reads sees one log that
 * grows. The incremental case compares that parser's result with one fresh full read, as the text
 * that describe builds.
 */
package com.ralnoro.jobmonitor.logparser.dmjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.JobType;
import com.ralnoro.jobmonitor.logparser.model.MessageLevel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Loads a sample from the classpath root; the resource must exist, or in is null and the read
	 * fails.
	 */
	private static byte[] sample(String name) throws IOException {
		try (InputStream in = LogParserTest.class.getResourceAsStream("/" + name)) {
			return in.readAllBytes();
		}
	}

	/** the bytes of the first lines of the log */
	private static byte[] firstLines(byte[] log, int count) {
		// end advances after every byte checked, so it stops just past the count-th newline: count
		// 2 on a\nb\nc gives end 4 and the bytes a\nb\n. The log must hold at least count
		// newlines, or the index runs past the array.
		int end = 0;
		for (int lines = 0; lines < count; end++)
			if (log[end] == '\n')
				lines++;
		return Arrays.copyOf(log, end);
	}

	/**
	 * Each parser gets its own new empty file, which the rule removes after the test.
	 */
	private LogParser newParser() throws IOException {
		LogParser parser = new LogParser();
		parser.setCharset(StandardCharsets.UTF_8);
		parser.setLogPath(folder.newFile().getPath());
		return parser;
	}

	/** writes the bytes as the whole log, then parses it */
	private static IJobInfo read(LogParser parser, byte[] log) throws IOException {
		// The file is rewritten whole, so a later call with a longer prefix looks to the same
		// parser like its log having grown.
		Files.write(Paths.get(parser.getLogPath()), log);
		parser.parse();
		return parser.getJobInfo();
	}

	/**
	 * Flattens a node to name|iteration|status|start|end, then its messages, then each child with
	 * more indent per level, so two trees compare as one string and a mismatch shows where.
	 */
	private static String describe(IRunnableInfo info) {
		StringBuilder sb = new StringBuilder(info.getName()).append('|').append(info.getIteration()).append('|')
				.append(info.getStatus()).append('|').append(info.getStartTime()).append('|').append(info.getEndTime());
		if (info.getStatusMessages() != null)
			for (IMessageInfo message : info.getStatusMessages())
				sb.append("\n  ").append(message.getMessageLevel()).append(message.getLineNumber()).append(' ')
						.append(message.getTimestamp()).append(' ').append(message.getMessage());
		for (IRunnableInfo child : info.getStepInfo())
			sb.append("\n").append(describe(child).replace("\n", "\n    "));
		return sb.toString();
	}

	/**
	 * Parsed in the default time zone, giving the Date that the parsed time is compared with.
	 */
	private static Date time(String text) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(text);
	}

	@Test
	public void processLogGivesItsTree() throws Exception {
		IJobInfo job = read(newParser(), sample("dm-process-success.log"));

		assertEquals("nightly_load.ddf", job.getName());
		assertEquals("/tmp/dm/jobs/batch/nightly_load.ddf", job.getPath());
		assertEquals(JobType.DMProcessJob, job.getJobType());
		assertEquals("jdoe", job.getUserName());
		assertEquals(Integer.valueOf(48213), job.getPID());
		assertEquals(ExecutionStatus.Success, job.getStatus());
		assertEquals(time("2024-03-11 09:15:02.117"), job.getStartTime());

		List<IRunnableInfo> steps = job.getStepInfo();
		// Each row is name, iteration as text or null, and status; only the step that runs twice
		// has an iteration, 1 then 2.
		String[][] expected = {{"DATAJOB:extract_sales", "1", "Success"}, {"PROCJOB:load | dims & facts", null, "Success"},
				{"2:SQL:update_stats", null, "Success"}, {"DATAJOB:extract_sales", "2", "Error"},
				{"DATAJOB:notify", null, "Success"}};
		assertEquals(expected.length, steps.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(steps.get(i).getName(),
					steps.get(i).getIteration() == null ? null : steps.get(i).getIteration().toString(),
					steps.get(i).getStatus().toString()));

		// Source, filter and target nest as the first child of the node before, not as siblings.
		IRunnableInfo source = steps.get(0).getStepInfo().get(0);
		IRunnableInfo filter = source.getStepInfo().get(0);
		assertEquals("Source: SALES_RAW", source.getName());
		assertEquals("Filter: current region", filter.getName());
		assertEquals("Target: SALES_STAGE", filter.getStepInfo().get(0).getName());
		assertEquals(2, steps.get(1).getStepInfo().size());
		// The second status message of the fourth step, the second run of the repeated step.
		IMessageInfo failure = steps.get(3).getStatusMessages().get(1);
		assertEquals("Table SALES_RAW is locked by another session", failure.getMessage());
		assertEquals(MessageLevel.Error, failure.getMessageLevel());
		assertEquals(ExecutionStatus.Error, steps.get(3).getStepInfo().get(0).getStatus());
		assertEquals(time("2024-03-11 09:15:34.000"), steps.get(4).getEndTime());
	}

	@Test
	public void dataLogMarksARunThatNeverEndedAsWarning() throws Exception {
		IJobInfo job = read(newParser(), sample("dm-data-error.log"));

		assertEquals(JobType.DMDataJob, job.getJobType());
		assertEquals("msmith", job.getUserName());
		assertEquals(ExecutionStatus.Error, job.getStatus());
		List<IRunnableInfo> steps = job.getStepInfo();
		assertEquals(3, steps.size());
		// The first step and its child never end in this log, so both read as Warning even though
		// the job is Error.
		assertEquals(ExecutionStatus.Warning, steps.get(0).getStatus());
		assertEquals(ExecutionStatus.Warning, steps.get(0).getStepInfo().get(0).getStatus());
		assertEquals(ExecutionStatus.Success, steps.get(1).getStatus());
		assertEquals(Integer.valueOf(2), steps.get(1).getIteration());
		assertEquals("DATAFLOW:write_match", steps.get(2).getName());
		assertEquals(ExecutionStatus.Error, steps.get(2).getStatus());
	}

	@Test
	public void endStateAndStartTimeOfTheJob() throws Exception {
		String success = new String(sample("dm-process-success.log"), StandardCharsets.UTF_8);
		// Only the final state text changes, so the job status comes from that line.
		byte[] error = success.replace("Execution State: SUCCESS", "Execution State: ERROR").getBytes(StandardCharsets.UTF_8);
		assertEquals(ExecutionStatus.Error, read(newParser(), error).getStatus());

		IJobInfo early = read(newParser(), sample("dm-early-error.log"));
		assertEquals(ExecutionStatus.Error, early.getStatus());
		// A job that failed before any step still has its start time and an empty step list.
		assertEquals(0, early.getStepInfo().size());
		assertEquals(time("2024-03-13 06:30:00.019"), early.getStartTime());
	}

	@Test
	public void readingInPartsGivesTheTreeOfOneRead() throws Exception {
		byte[] success = sample("dm-process-success.log");
		// line 11 cut inside its message, and inside its state
		String text = new String(success, StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each byte to one char, so these indexes are byte offsets: rows ends just
		// after 15230 and complete just after COM.
		int rows = text.indexOf("| 15230") + "| 15230".length();
		int complete = text.indexOf("| COM") + "| COM".length();
		// Parts grow within each case, so each read shows a longer prefix; the whole log is read
		// last before the comparison.
		Object[][] cases = {{"dm-process-success.log", new int[] {6, 17, 24}},
				{"dm-data-error.log", new int[] {6, 11, 20}}, {"dm-utf8.log", new int[] {6, 17}},
				{"dm-process-success.log", new int[] {-rows}}, {"dm-process-success.log", new int[] {-complete}}};
		for (Object[] c : cases) {
			byte[] log = sample((String) c[0]);
			LogParser parser = newParser();
			// a negative part is a number of bytes, cutting a line
			for (int part : (int[]) c[1])
				read(parser, part > 0 ? firstLines(log, part) : Arrays.copyOf(log, -part));
			assertEquals(c[0] + " in parts " + Arrays.toString((int[]) c[1]), describe(read(newParser(), log)),
					describe(read(parser, log)));
		}
	}

	@Test
	public void logOfAnotherKindIsUnsupportedForGood() throws Exception {
		// A log of another format is parsed first; appending a whole DM sample later must not make
		// it supported, so the job info stays null.
		byte[] other = "NOTE: Batch session started.\nNOTE: Release 9.4\n".getBytes(StandardCharsets.UTF_8);
		LogParser parser = newParser();
		read(parser, other);
		// grown is the other log followed by every byte of the sample.
		byte[] grown = Arrays.copyOf(other, other.length + sample("dm-process-success.log").length);
		System.arraycopy(sample("dm-process-success.log"), 0, grown, other.length, grown.length - other.length);

		assertNull(read(parser, grown));
	}
}
