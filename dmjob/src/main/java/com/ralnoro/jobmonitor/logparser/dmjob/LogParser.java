package com.ralnoro.jobmonitor.logparser.dmjob;

import com.ralnoro.jobmonitor.logparser.ILogParser;
import com.ralnoro.jobmonitor.logparser.model.ExecutionStatus;
import com.ralnoro.jobmonitor.logparser.model.IJobInfo;
import com.ralnoro.jobmonitor.logparser.model.IMessageInfo;
import com.ralnoro.jobmonitor.logparser.model.IRunnableInfo;
import com.ralnoro.jobmonitor.logparser.model.IStepInfo;
import com.ralnoro.jobmonitor.logparser.model.JobType;
import com.ralnoro.jobmonitor.logparser.model.MessageLevel;
import com.ralnoro.jobmonitor.logparser.model.impl.JobInfo;
import com.ralnoro.jobmonitor.logparser.model.impl.MessageInfo;
import com.ralnoro.jobmonitor.logparser.model.impl.StepInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This implements the DM job log parser
 * 
 */
public class LogParser implements ILogParser {

	/**
	 * The log has the user name here
	 */
	private static final String LOGSTR_DISUSRID = "DFINTL_DIS_JOBID=";

	/**
	 * The log has only job category if data
	 */
	private static final String LOGSTR_JOBCATGRY = "DATAFLOW job type";

	/**
	 * The log has this when the job pid is available
	 */
	private static final String LOGSTR_JOBPID = "Running under PID: ";

	/**
	 * The log includes this with the job path (after pid info)
	 */
	private static final String LOGSTR_JOBLOAD = "Loaded job '";

	/**
	 * The log includes this when job finishes successfully
	 */
	private static final String LOGSTR_JOBSUCCS = "[ROOT]Setting Execution State: SUCCESS";

	/**
	 * The log includes this when job finishes with error
	 */
	private static final String LOGSTR_JOBERROR = "[ROOT]Setting Execution State: ERROR";

	/**
	 * The log includes this when job is canceled
	 */
	private static final String LOGSTR_JOBCANCEL = "[ROOT]Setting Execution State: CANCELLED";

	/**
	 * this separator is between elements of other log line parts
	 */
	private static final String LOGSTR_NODELSEP = " | ";

	/**
	 * this string appears before a process node
	 */
	private static final String LOGSTR_NODEPROC = "JobMon: PROC" + LOGSTR_NODELSEP;

	/**
	 * this string appears before a data node
	 */
	private static final String LOGSTR_NODEDATA = "JobMon: DATA" + LOGSTR_NODELSEP;

	/**
	 * this string appears in the state of a successful proc node
	 */
	private static final String LOGSTR_NODESUCC = "COMPLETE";

	/**
	 * these strings appears if this is a debug log
	 */
	private static final String LOGSTR_DEBUG1 = "DEBUG";
	private static final String LOGSTR_DEBUG2 = "Reading configuration file";

	/**
	 * this string appears if this is a DMS log
	 */
	private static final String LOGSTR_DMSTUDIO = "BASE/DMSTUDIO=1";
	private static final String LOGSTR_NODELOG = "Initializing passthru pooler '";
	private static final String LOGSTR_DMSTUDIO2 = "Repository connection was successfull";

	/**
	 * this is the date/time at line start
	 */
	private static final String DTFORMAT_LINE = "yyyy-MM-dd'T'HH:mm:ss,SSS";

	/**
	 * this is the date/time in proc nodes
	 */
	private static final String DTFORMAT_NODE = "yyyy-MM-dd' 'HH:mm:ss,SSS";

	/**
	 * we should stop work by this many lines (if header items not found).
	 */
	private static final int NUMLINES_TOSTOP = 200;

	/**
	 * used for logging
	 */
	private static Logger _log = LoggerFactory.getLogger(LogParser.class);

	/**
	 * total number of times we've been later called for file update (for debug)
	 */
	private long _numCalls;
	
	/**
	 * if it was determined that this is not a DM log, we will not be valid
	 */
	private boolean _unsupported;
	
	/**
	 * this is the current job info object (set in findJobStart call)
	 */
	private IJobInfo _jobInfo;
	
	/**
	 * this points to current open (last) proc step
	 */
	private IStepInfo _lastStep;
	
	/**
	 * this is the path to the log file
	 */
	private String _logPath;
	
	/**
	 * we continue reading file here
	 */
	private long _nextByte;
	
	/**
	 * this is our current line number (starts at zero, which we call 1)
	 */
	private long _curLine;
	
	/**
	 * the number of times proc nodes have been found (does not re-set)
	 */
	private long _numProcNodes;
	
	/**
	 * the number of times data nodes have been found (does not re-set)
	 */
	private long _numDataNodes;
	
	/**
	 * true when basic log features are found (empty, or whatever, until then)
	 */
	private boolean _haveValidLog;
	
	/**
	 * the user and time info can be read before anything else is found.
	 * this is the user.
	 * we write the JobInfo object only when we know path.
	 */
	private String _userName;
	
	/**
	 * used like userid
	 */
	private String _jobPath;
	
	/**
	 * ditto
	 */
	private String _jobPID;
	
	/**
	 * ditto: default process job
	 */
	private JobType _jobCat;
	
	/**
	 * ditto
	 */
	private Date _startTime;
	
	/**
	 * ditto: default in progress
	 */
	private ExecutionStatus _jobStatus;

	/**
	 * the specified character encoding for the logs
	 */
	private Charset _charset;

	/**
	 * initialize class settings
	 */
	private void init() {
		// This also runs from dispose. It leaves _charset and _lastStep as they were.
		_numCalls = 0;
		_unsupported = false;
		_jobInfo = null;
		_logPath = null;
		_nextByte = 0;
		_curLine = 0;
		_numProcNodes = 0;
		_numDataNodes = 0;
		_haveValidLog = false;
		_userName = null;
		_jobPath = null;
		_jobPID = null;
		_jobCat = JobType.DMProcessJob;
		_startTime = null;
		_jobStatus = ExecutionStatus.InProgress;
	}

	@Override
	public void setCharset(Charset charset) {
		_charset = charset;
	}

	@Override
	public Charset getCharset() {
		return _charset;
	}

	/**
	 * constructor
	 */
	public LogParser() {
		init();
	}

	@Override
	public void setLogPath(String logPath) {
		_logPath = logPath;
	}

	@Override
	public String getLogPath() {
		return _logPath;
	}

	/**
	 * clean up (re-init)
	 */
	@Override
	public void dispose() {
		init();
	}

	@Override
	/**
	 * get the info for what this parser finds
	 */
	public IJobInfo getJobInfo() {
		return _jobInfo;
	}

	@Override
	/**
	 * start or continue parsing this job log file, based on last activity
	 */
	public void parse() throws IOException {
		FileInputStream lfis = null;
		BufferedReader lbr = null;
		String line;
		FileChannel lfc;

		_log.debug("DM: parser called {} times", ++_numCalls);

		// not necessary, but...
		if (_jobInfo != null)
			_jobInfo.setUpdated(false);

		// stop if it was not a log that we support (observed or deduced)
		if (_unsupported) {
			_log.warn("DM: exit; log unsupported");
			return;
		}
		
		
		// stop if job was already marked as finished
		if (_jobStatus != ExecutionStatus.InProgress) {
			// After an end state is recorded, later calls return here, so nothing written after
			// the end line is ever read.
			_log.warn("DM: exit; job already finished");
			return;
		}

		try {
			lfis = new FileInputStream(_logPath);
			lfc = lfis.getChannel();

			long fSize = lfc.size();

			// if file got smaller, stop and mark unsupported
			if (fSize < _nextByte) {
				// A smaller file makes the saved offset meaningless. The parser is marked
				// unsupported, and every later call returns at once.
				_log.warn("DM: exit; log was truncated (marking unsupported)");
				_log.debug("DM: file had {} and now has {} Bytes", _nextByte, fSize);
				_unsupported = true;
				return;
			}

			// stop if no changes
			if (fSize == _nextByte) {
				if (fSize == 0) {
					_log.warn("DM: exit; log file empty");
					return;
				}
				_log.warn("DM: exit; log size has not changed");
				return;
			}

			_log.info("DM: current log size: " + fSize);
			_log.info("DM: set current byte: " + _nextByte);

			// at this point, we know we are ready to read
			lfc.position(_nextByte);
			// The platform default is stored, so later calls keep using it.
			if (_charset == null)
				_charset = Charset.defaultCharset();
			long startLine = _curLine;

			// loop through the whole lines
			lbr = new BufferedReader(new InputStreamReader(lfis, _charset));
			while ((line = readLine(lbr)) != null) {
				++_curLine;

				// first, we have to find the necessary tags
				// (log format is super arbitrary, so anything seems possible)
				if (_jobInfo == null) {
					// Until the job header is complete, each line goes only to findJobStart, and
					// no end or node records are looked for.
					findJobStart(line);
					if (_unsupported)
						break;
					continue;
				}

				// we keep looking to find end-of-job
				if (_jobStatus == ExecutionStatus.InProgress) {
					findJobEnd(line);

					// if we found one, update job info
					if (_jobStatus != ExecutionStatus.InProgress) {
						// The end line itself is not scanned for nodes. Later lines in the same
						// call still are, because this block is then skipped.
						_jobInfo.setStatus(_jobStatus);
						_jobInfo.setUpdated(true);
						continue;
					}
				}

				// parse proc node info
				if (line.contains(LOGSTR_NODEPROC)) {
					setProcNode(line);
				}

				// parse data node info
				else if (line.contains(LOGSTR_NODEDATA)) {
					setDataNode(line);
				}

				// if we just exhausted the current source, stop reading
				if (lfc.position() > fSize)
					break;
			}

			// see why we stopped (ugly structure...)
			if (_unsupported)
				_log.warn("DM: exit; log marked unsupported");
			else if (line == null)
				_log.info("DM: exit; read until EOF");
			else
				_log.info("DM: exit; read until original EOF (file grew)");

			_log.debug("DM: current lines read: {}", _curLine - startLine);
			_log.info("DM: total lines / bytes read: " + _curLine + " / " + _nextByte);
			_log.debug("DM: total Proc / Data nodes: {} / {}", _numProcNodes, _numDataNodes);

		} finally {
			// close file if opened
			if (lfis != null) {
				if (lbr != null) {
					lbr.close();
				}
				lfis.close();
			}
		}

	}

	/**
	 * read the next whole line, and move the next byte past it by the bytes it took in the charset
	 * 
	 * @param lbr
	 *            - reader positioned at the next byte
	 * @return the line without its line end, or null at the end of the file (a last line without
	 *         its line end is still being written, and is read by the next call)
	 */
	private String readLine(BufferedReader lbr) throws IOException {
		StringBuilder sb = new StringBuilder();
		int ch;
		while ((ch = lbr.read()) != -1) {
			sb.append((char) ch);
			if (ch == '\n') {
				_nextByte += sb.toString().getBytes(_charset).length;
				int end = sb.length() - 1;
				if (end > 0 && sb.charAt(end - 1) == '\r')
					end--;
				return sb.substring(0, end);
			}
		}
		return null;
	}

	/**
	 * get date from log line
	 * 
	 * @param line
	 *            - log text line
	 * @return date if found
	 */
	private Date getLineTime(String line) {
		// the date/time is the start of the line, up to the first space
		int idx = line.indexOf(' ');
		if (idx == -1) {
			logErr("no 'space' separator after date/time");
			return null;
		}

		String dts = line.substring(0, idx);

		SimpleDateFormat sdf = new SimpleDateFormat(DTFORMAT_LINE);

		try {
			return sdf.parse(dts);
		} catch (ParseException e) {
			logErr("failed to parse line date/time string: " + dts);
			_log.debug("DM: ", e);
			return null;
		}

	}

	/**
	 * get date from node record
	 * 
	 * @param text
	 *            - date text from a node record
	 * @return date if found
	 */
	private Date getNodeTime(String text) {
		SimpleDateFormat sdf = new SimpleDateFormat(DTFORMAT_NODE);

		// add milliseconds if missing
		if (text.indexOf(',') == -1)
			text += ",000";

		try {
			return sdf.parse(text);
		} catch (ParseException e) {
			logErr("failed to parse node date/time string: " + text);
			_log.debug("DM: ", e);
			return null;
		}
	}

	/**
	 * read initial content looking for pid and job name
	 * 
	 * @param line
	 *            - log text line
	 */
	private void findJobStart(String line) {

		// These rejections are checked only until a PID, data-category or job-load line is seen.
		// After that, the line limit no longer applies.
		if (!_haveValidLog) {
			if (line.contains(LOGSTR_DMSTUDIO) || line.contains(LOGSTR_NODELOG)
					|| line.contains(LOGSTR_DMSTUDIO2)) {
				logErr("this is a DMStudio log");
				_unsupported = true;
			}

			else if (line.contains(LOGSTR_DEBUG1) && line.contains(LOGSTR_DEBUG2)) {
				logErr("this is a Debug log");
				_unsupported = true;
			}

			else if (_curLine == NUMLINES_TOSTOP) {
				// Giving up happens exactly at line 200, and only if none of the header tags has
				// made the log valid by then.
				logErr("log not recognized");
				_unsupported = true;
			}

			if (_unsupported)
				return;
		}

		// The start time comes only from the second line, since _curLine is already incremented.
		// If that line has no parseable timestamp, the log is rejected.
		if (_startTime == null && _curLine == 2) {
			_startTime = getLineTime(line);
			if (_startTime == null) {
				_unsupported = true;
				return;
			}
		}

		if (_userName == null && line.contains(LOGSTR_DISUSRID)) {

			int idx = line.indexOf(LOGSTR_DISUSRID);
			// The user name is the text after the tag, then after its last ':'.
			// "DFINTL_DIS_JOBID=a:b:c" gives "c". With no ':' the whole remainder is kept.
			_userName = line.substring(idx + LOGSTR_DISUSRID.length());

			// keep only the part after the last ':'
			idx = _userName.lastIndexOf(':');
			_userName = _userName.substring(idx + 1);

			return;
		}

		// The data-job category counts only if it appears before the PID line.
		if (_jobPID == null && line.contains(LOGSTR_JOBCATGRY)) {
			_jobCat = JobType.DMDataJob;
			_haveValidLog = true;
			return;
		}

		if (_jobPID == null && line.contains(LOGSTR_JOBPID)) {
			int idx = line.indexOf(LOGSTR_JOBPID);
			_jobPID = line.substring(idx + LOGSTR_JOBPID.length());
			_haveValidLog = true;

			// default user name if none was found
			if (_userName == null)
				_userName = "[unknown]";

			return;
		}

		if (line.contains(LOGSTR_JOBLOAD)) {

			// A job-load line before any PID line rejects the log.
			if (_jobPID == null) {
				logErr("required tag not found " + "(pre-2.5 log?): " + LOGSTR_JOBPID);
				_unsupported = true;
				return;
			}

			int idx = line.indexOf(LOGSTR_JOBLOAD);
			_jobPath = line.substring(idx + LOGSTR_JOBLOAD.length());

			// "Loaded job 'x/y.ddf'." leaves "x/y.ddf". A path without a closing "'." rejects the
			// log.
			idx = _jobPath.lastIndexOf("'.");
			if (idx == -1) {
				logErr("no trailing ' after job name in: " + line);
				_unsupported = true;
				return;
			}

			// truncate the "'." after the job name
			_jobPath = _jobPath.substring(0, idx);

			_haveValidLog = true;
		}

		// Job info is created once, when the path is known. Until then parse keeps sending lines
		// here.
		if (_jobPath == null)
			return;

		// store job info now that we've found everything we need.
		_jobInfo = new JobInfo();
		_jobInfo.setPath(_jobPath);
		_jobInfo.setJobType(_jobCat);
		
		// update filesystem date/time info
		File f = new File(_jobPath);
		// File.lastModified returns 0 when the file cannot be read, which gives the epoch time.
		_jobInfo.setLastGeneratedTime(new Date(f.lastModified()));

		// The text after the PID tag must be a plain integer, or Integer.valueOf throws
		// NumberFormatException.
		_jobInfo.setPID(Integer.valueOf(_jobPID));

		// get from path name
		line = _jobPath.substring(_jobPath.lastIndexOf('\\') + 1);
		// Both '\' and '/' count as separators, so "a\b/c.ddf" gives the name "c.ddf".
		line = line.substring(line.lastIndexOf('/') + 1);

		_jobInfo.setName(line);

		_jobInfo.setServerName(null);
		_jobInfo.setStartTime(_startTime);
		_jobInfo.setUpdated(true);

		// (now values that may change)
		_jobInfo.setStatus(_jobStatus);
		_jobInfo.setUserName(_userName);
		_jobInfo.setStatusMessages(null);
		_jobInfo.setErrors(null);
		_jobInfo.setWarnings(null);

		logInfo("job run: " + _jobPath);
	}

	/**
	 * check to see if this is an end of job record
	 * 
	 * @param line
	 *            from the log
	 */
	private void findJobEnd(String line) {

		// parse job success info
		if (line.contains(LOGSTR_JOBSUCCS)) {
			_jobStatus = ExecutionStatus.Success;
			logInfo("job ended: success");
		}

		// parse job error info
		else if (line.contains(LOGSTR_JOBERROR)) {
			_jobStatus = ExecutionStatus.Error;
			logInfo("job ended: error");
		}

		// parse job cancel info
		else if (line.contains(LOGSTR_JOBCANCEL)) {
			_jobStatus = ExecutionStatus.Canceled;
			logInfo("job ended: canceled");
		}
	}

	/**
	 * find the latest proc node with this name
	 * 
	 * @param name
	 *            node name
	 * @return matching step, or null
	 */
	private IStepInfo findProcNode(String name) {
		// find the matching node of the same name from last to first
		List<IRunnableInfo> sl = _jobInfo.getStepInfo();
		int idx = sl.size() - 1;
		while (idx >= 0) {
			// The search runs from the end, so the most recent instance of a repeated node name is
			// found.
			IStepInfo step = (IStepInfo) sl.get(idx--);

			if (step.getName().contentEquals(name))
				return step;
		}

		return null;
	}

	/**
	 * this gets the two appropriate components from the rest of the proc node
	 * string: name has len prefix; and then rest is msg (note that name could be
	 * empty, which is fine)
	 * 
	 * @param text
	 *            - up-to text
	 * @return new string array
	 */
	private String[] getProcNodeNameAndMsg(String text) {
		// the name length comes before the first ':'
		int idx = text.indexOf(':');
		String tmp = text.substring(0, idx);
		text = text.substring(idx + 1);

		// The text is "<len>:<name> | <msg>", so "3:a|b | done" gives the name "a|b" and the
		// message "done". The length prefix lets the name contain the separator, and the message
		// must follow a full separator.
		idx = Integer.parseInt(tmp);
		String name = text.substring(0, idx);
		String msg = text.substring(idx + LOGSTR_NODELSEP.length());

		return new String[] { name, msg };
	}

	/**
	 * recursively set all child nodes to warning
	 * 
	 * @param step
	 *            to check children of (will be for current step)
	 */
	private void setChildNodesEnd(IStepInfo step) {
		// we assume that all children of an un-ended step must be warnings.
		List<IRunnableInfo> sl = step.getStepInfo();
		// Every child must be an IStepInfo for the recursive cast to hold.
		for (IRunnableInfo tmp : sl) {
			tmp.setStatus(ExecutionStatus.Warning);
			tmp.setUpdated(true);
			setChildNodesEnd((IStepInfo) tmp);
		}
	}

	/**
	 * update this proc-type node (addding new one if necessary) do so if needed
	 * 
	 * @param line
	 *            log line
	 */
	private void setProcNode(String line) {
		// if not already, init helper vars
		Integer loopCnt = null;
		boolean created = false;
		boolean updated = false;

		// entry indexes
		int pinst = 0;
		int stime = 1;
		int etime = 2;
		int state = 3;
		int type = 4;

		// scan node fields for parts
		String tmp = line.substring(line.indexOf(LOGSTR_NODEPROC) + LOGSTR_NODEPROC.length());
		String elms[] = tmp.split(Pattern.quote(LOGSTR_NODELSEP));

		// get start dt
		Date tm = getNodeTime(elms[stime]);
		if (tm == null) {
			logErr("error parsing node start time: " + elms[stime]);
			return;
		}

		// skip the fixed fields
		tmp = tmp.substring(elms[pinst].length() + elms[stime].length() + elms[etime].length()
				+ elms[state].length() + elms[type].length() + (5 * LOGSTR_NODELSEP.length()));
		// The five fixed fields and their five separators are skipped in the raw text, because
		// splitting would break a name that contains " | ".
		String nameMsg[] = getProcNodeNameAndMsg(tmp);

		// NOTE: we make type a prefix to the parented child names
		String name;
		// The composed name is the key findProcNode matches on. Nodes under instance "0" get only
		// the type prefix.
		if (elms[pinst].equals("0"))
			name = elms[type] + ':' + nameMsg[0];
		else
			name = elms[pinst] + ':' + elms[type] + ':' + nameMsg[0];

		String message = nameMsg[1];

		// see if node already exists
		IStepInfo step = findProcNode(name);

		if (step != null) {
			// The same name with the same start time is a repeat record of the same instance, not
			// a new run.
			if (tm.equals(step.getStartTime())) {
				// this is an old record
				// if it already ended, ignore
				if (step.getEndTime() != null) {
					_lastStep = step;
					return;
				}
				// else was started, but not done (continue)
			}

			else {
				// this is a new instance (if old never ended, mark it)
				if (step.getEndTime() == null) {
					// A restart of a node that never ended marks the old instance, and recursively
					// all its children, as Warning.
					step.setStatus(ExecutionStatus.Warning);
					step.setUpdated(true);
					setChildNodesEnd(step);
				}

				// On the first repeat the old instance gets iteration 1 and the new one 2. Later
				// repeats count up from the latest instance's number.
				loopCnt = step.getIteration();
				if (loopCnt == null) {
					loopCnt = 1;
					step.setIteration(loopCnt);
					step.setUpdated(true);
				}

				// start a new step for this iteration
				++loopCnt;
				step = null;
			}
		}

		if (step == null) {
			step = new StepInfo();

			// a lot of this is unknown til end...
			step.setRowsProcessed(null);
			step.setCPUTime(null);
			step.setSystemMemory(null);
			step.setCurrentMemory(null);
			step.setCurrentIO(null);
			step.setSystemIO(null);
			step.setThreadCount(null);

			// unknown in log
			step.setServerName(null);

			step.setWarnings(null);
			step.setErrors(null);

			// populate below when msg found.
			step.setStatusMessages(null);

			step.setStepType("Process");
			step.setName(name);
			step.setID(name);

			step.setStartTime(tm);
			step.setStatus(ExecutionStatus.InProgress);

			// add count if any, which OK to do.
			if (loopCnt != null)
				step.setIteration(loopCnt);

			created = true;
			updated = true;
		}

		MessageLevel msgLev = MessageLevel.Info;

		// see if this is stop record
		// (empty end dt means not ended yet)
		if (!elms[etime].startsWith(" ")) {
			// The end-time field starts with a space while the node is still running.
			tm = getNodeTime(elms[etime]);
			if (tm == null) {
				// An unreadable end time still marks the node ended, by reusing its start time.
				logErr("error parsing node end time: " + elms[etime]);

				// use this to mean not empty date
				step.setEndTime(step.getStartTime());
			} else
				step.setEndTime(tm);

			// Any end state other than one containing COMPLETE counts as Error, and the message is
			// logged at Error level.
			if (elms[state].contains(LOGSTR_NODESUCC))
				step.setStatus(ExecutionStatus.Success);
			else {
				step.setStatus(ExecutionStatus.Error);
				msgLev = MessageLevel.Error;
			}

			updated = true;
		}

		// timed messages from the rest of line
		if (message.length() > 0) {
			// Only the most recent message is compared, so a message that repeats after a
			// different one is stored again.
			List<IMessageInfo> lst = step.getStatusMessages();

			// skip if same as the last message
			if (lst == null || !lst.get(lst.size() - 1).getMessage().contentEquals(message)) {
				tm = getLineTime(line);
				step.setStatusMessages(msgToList(lst, message, msgLev, tm));
				updated = true;
			}
		}

		// update for next time
		_lastStep = step;

		// if no change, ignore
		if (!updated)
			return;

		// indicate diffs
		step.setUpdated(true);

		// New proc steps are always added at the job's top level, never under another step.
		if (created) {
			_jobInfo.addStepInfo(step);
			++_numProcNodes;
			
			if (loopCnt != null)
				name += "     [loop " + loopCnt + "]";
			logInfo("proc node: " + name);
		}

		_jobInfo.setUpdated(true);
	}

	/**
	 * get list to add message object to
	 * 
	 * @param lst
	 *            - old list (may be null)
	 * @param msg
	 *            - new msg to convert and add
	 * @param level
	 *            to add message at
	 * @param tm
	 *            - time of message
	 * @return list to add to
	 */
	private List<IMessageInfo> msgToList(List<IMessageInfo> lst, String msg, MessageLevel level,
			Date tm) {
		// create list if necessary
		if (lst == null)
			lst = new ArrayList<IMessageInfo>();

		// create message to add
		IMessageInfo msgInfo = new MessageInfo();
		msgInfo.setMessage(msg);
		// The line counter is a long and is cast to int here.
		msgInfo.setLineNumber((int) _curLine);
		msgInfo.setMessageLevel(level);
		msgInfo.setTimestamp(tm);

		// add it
		lst.add(msgInfo);

		return lst;
	}

	/**
	 * find an existing data node by name and id under its parent
	 * 
	 * @param name
	 *            node name
	 * @param id
	 *            node id
	 * @return matching step, or null
	 */
	private IStepInfo findDataNode(String name, String id) {
		// set up for a search
		IStepInfo step = new StepInfo();
		step.setName(name);
		step.setData(id);

		IStepInfo par = findParentNode(step);

		// Only the resolved parent's direct children are searched.
		List<IRunnableInfo> sl = par.getStepInfo();
		for (IRunnableInfo tmp : sl) {
			step = (IStepInfo) tmp;
			if (((String) step.getData()).contentEquals(id) && step.getName().contentEquals(name))
				return step;
		}

		return null;
	}

	/**
	 * update this data-type node (addding new one if necessary) do so if needed
	 * 
	 * @param line
	 *            log line
	 */
	private void setDataNode(String line) {
		// helpers
		boolean created = false;
		boolean updated = false;

		// entry indexes
		int seid = 0;
		int stat = 1;
		int name = 2;

		// scan node fields for parts
		String tmp = line.substring(line.indexOf(LOGSTR_NODEDATA) + LOGSTR_NODEDATA.length());
		String elms[] = tmp.split(Pattern.quote(LOGSTR_NODELSEP));

		// see if node already exists
		IStepInfo step = findDataNode(elms[name], elms[seid]);

		if (step == null) {
			step = new StepInfo();

			// a lot of this is unknown til end...
			step.setRowsProcessed(null);
			step.setCPUTime(null);
			step.setSystemMemory(null);
			step.setCurrentMemory(null);
			step.setCurrentIO(null);
			step.setSystemIO(null);
			step.setThreadCount(null);

			// unknown in log
			step.setServerName(null);

			step.setWarnings(null);
			step.setErrors(null);

			// populate below when msg found.
			step.setStatusMessages(null);

			step.setStepType("Data");
			step.setName(elms[name]);
			step.setID(elms[name]);

			// A data node takes its start time from the last proc step. A PROC line must come
			// before the first DATA line, since _lastStep is unset until then.
			step.setStartTime(_lastStep.getStartTime());
			step.setStatus(ExecutionStatus.InProgress);

			// access path as 'data', which is used as key elsewhere...
			step.setData(elms[seid]);

			created = true;
			updated = true;
		} else if (step.getEndTime() != null)
			return;
			// must be running

		MessageLevel msgLev = MessageLevel.Info;

		// the data node ends with the last proc node
		Date tm = _lastStep.getEndTime();
		// A data node ends when the last proc step has ended, and copies its success or failure
		// from it.
		if (tm != null) {
			step.setEndTime(tm);

			if (_lastStep.getStatus() == ExecutionStatus.Success)
				step.setStatus(ExecutionStatus.Success);
			else {
				step.setStatus(ExecutionStatus.Error);
				msgLev = MessageLevel.Error;
			}

			updated = true;
		}

		// timed messages from the status field
		List<IMessageInfo> lst = step.getStatusMessages();

		// skip if same as the last message
		if (lst == null || !lst.get(lst.size() - 1).getMessage().contentEquals(elms[stat])) {
			tm = getLineTime(line);
			step.setStatusMessages(msgToList(lst, elms[stat], msgLev, tm));
			updated = true;
		}

		// if no change, ignore
		if (!updated)
			return;

		// indicate diffs
		step.setUpdated(true);
		
		// add new node to its parent
		if (created) {

			IStepInfo parStep = findParentNode(step);
			parStep.addStepInfo(step);
			parStep.setUpdated(true);
			++_numDataNodes;

			// log the new node.
			if (parStep.getStepType().equals("Data"))
				tmp = parStep.getData() + ":" + parStep.getName();
			else
				tmp = parStep.getName();
			logInfo("data node  '" + elms[seid] + ":" + elms[name] + "'  under  '" + tmp + "'");
		}

		_jobInfo.setUpdated(true);
	}

	/**
	 * find the parent to attach a data object to
	 * 
	 * @param step
	 *            - object to find parent for
	 * @return parent
	 */
	private IStepInfo findParentNode(IStepInfo step) {
		// loop over each '.'-separated prefix of the id
		String newId = (String) step.getData();
		IStepInfo oldStep = _lastStep;
		int idx = -1;
		// For the id "3.1.2" the prefixes "3" and then "3.1" are followed downward from the last
		// proc step. An id with no '.' attaches straight to _lastStep, and a prefix with no
		// matching child leaves the parent where it is.
		while ((idx = newId.indexOf('.', idx + 1)) != -1) {
			String parId = newId.substring(0, idx);

			// search the current step for children
			// (we're concerned with ID's, which we assume are unique ancestors)
			List<IRunnableInfo> sl = oldStep.getStepInfo();
			for (IRunnableInfo tmp : sl) {
				if (parId.equals(tmp.getData())) {
					oldStep = (IStepInfo) tmp;
					break;
				}
			}
		}

		return oldStep;
	}

	/**
	 * write a short info log message
	 * 
	 * @param message
	 *            text to print
	 */
	private void logInfo(String message) {
		_log.info("DM: " + message + "     (line " + _curLine + ")");
	}

	/**
	 * write a short error log message
	 * 
	 * @param message
	 *            text to print
	 */
	private void logErr(String message) {
		_log.error("DM: " + message + "     (line " + _curLine + ")");
	}

}
