package com.ralnoro.jobmonitor.logparser.dijob;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Responsible for taking a String representing a DI job log and returning a graph of IJobInfo representing
* the job.  Each runnable within the graph includes logging information (if available) for that runnable.
*/
@SuppressWarnings("nls")
public class LogParser implements ILogParser 
{
	// localizable texts
	private static ResourceBundle bundle = PropertyBundle.getBundle();
	
	// The following tags are language-specific & used to parse the log file
    private static final String JOB_NAME_TAG = bundle.getString("LogParser.JobTag.txt");
    private static final String SERVER_TAG = bundle.getString("LogParser.MetadataServerTag.txt");
    private static final String LOCATION_TAG = bundle.getString("LogParser.LocationTag.txt");
    private static final String LAST_GENERATED_TAG = bundle.getString("LogParser.GeneratedOnTag.txt");
    private static final String PID_TAG = bundle.getString("LogParser.PIDTag.txt");
    private static final String STEP_TAG = bundle.getString("LogParser.StepTag.txt");
    private static final String TRANSFORM_TYPE_TAG = bundle.getString("LogParser.TransformTag.txt");
    private static final String JOB_END_COMMENT_TAG = "/**  Job end %s **/";
    private static final String JOB_END_MACRO_TAG = "%let etls_endTime = %sysfunc(datetime(),datetime.);";
    private static final String ARM_DELIMITER_EXPRESSION = "\\|";

    /**
     * Any line starting with a digit 1-9 counts as a numbered source line. Page headers also start
     * with a digit and are told apart by PAGE_NUMBER_EXPRESSION.
     */
    private static final String LINE_NUMBER_EXPRESSION = "[1-9].*";
    private static final String PAGE_NUMBER_EXPRESSION = "[1-9].*" + bundle.getString("LogParser.TheSASSystem.txt") + ".*"; 
    private static final String DIS_ARM_EXPRESSION = ".*_DISARM.*";
    private static final String END_DIS_ARM_EXPRESSION = ".*_ENDDISARM.*";
    private static final String PERF_ARM_EXPRESSION = ".*%perfstrt.*";
    private static final String MPRINT_EXPRESSION = ".*MPRINT.*";
    private static final String NOTE_TAG = bundle.getString("LogParser.Note.txt");
    private static final String NOTE_EXPRESSION = NOTE_TAG + ".*";
    private static final String NOTE_PROCEDURE_TAG = NOTE_TAG + ": PROCEDURE";
    private static final String MPRINT_TAG = "MPRINT";
    
    private static final String COMMENT_CONTINUING_START_TAG = "  ";
    private static final String COMMENT_ENDING_TAG = " *";
    
    private static final Pattern LINE_NUMBER_PATTERN = Pattern.compile("[0-9]*");
    
	// ERROR TAGS
    private static final String ERRORS_TAG = bundle.getString("LogParser.Error.txt");
    private static final String WARNINGS_TAG = bundle.getString("LogParser.Warning.txt");
    private static final String WARNING_LABEL = "WARNING%QUOTE(:)";
    
    // ARM TAGS
    private static final String BEGIN_DIS_ARM_TAG = "_DISARM";
    private static final String END_DIS_ARM_TAG = "_ENDDISARM"; 
    
    private static final String DIS_ARM_DISARM_TAG = bundle.getString("LogParser.Note.txt") + ": " + BEGIN_DIS_ARM_TAG;
    private static final String DIS_ARM_PROC = "PROCEDURE";
	// LOOP TRANSFORMATION TAGS
    private static final String LOOP = bundle.getString("LogParser.LoopStartName.txt");
    private static final String LOOP_END = bundle.getString("LogParser.LoopEndName.txt");
    
    private static final String LOOP_SUMMARY_TAG = "SUMM";    
    
    private static final String HEADER_LOOPTRANSFORM_TAG = LINE_NUMBER_EXPRESSION + bundle.getString("LogParser.TransformTag.txt") + "[\\s]*" + LOOP + ".*";
    private static final String END_LOOPTRANSFORM_TAG = LINE_NUMBER_EXPRESSION + bundle.getString("LogParser.TransformTag.txt") + "[\\s]*" + LOOP_END + ".*";

    // constants
    private static final long SAS_DATE_OFFSET = 315619200;
    private static final int MILLISECONDS = 1000;
    /**
     * A job or step comment ends in a 19-character ID region. Its first 17 characters are the FQID
     * and the last 2 are dropped.
     */
    private static final int FQID_LENGTH = 17;
    private static final int METADATA_ID_TAG_LENGTH = 19;
    
    // ARM constants
    /**
     * Field indexes in an ARM record split on '|'. The record needs at least 34 fields, since the
     * end time is field 33.
     */
    private static final int TOKEN_METADATA_FQID = 1;
    private static final int TOKEN_ROWS_PROCESSED = 13;
    private static final int TOKEN_CURRENT_MEMORY = 15;
    private static final int TOKEN_SYSTEM_MEMORY = 17;
    private static final int TOKEN_THREADS = 19;
    private static final int TOKEN_CURRENT_IO = 23;
    private static final int TOKEN_SYSTEM_IO = 25;
    private static final int TOKEN_CPU_TIME = 27;
    private static final int TOKEN_START_TIME = 31;
    private static final int TOKEN_END_TIME = 33;

    /**
     * A line holding any of these tags anywhere becomes a log message in parse.
     */
    private static final String[] DEFAULT_TAGS = new String[] {ERRORS_TAG, WARNINGS_TAG, BEGIN_DIS_ARM_TAG, END_DIS_ARM_TAG};

    private Logger log = LoggerFactory.getLogger(LogParser.class);
	
    // Tracks the root-node jobs and any steps that have been successfully parsed for each log file path
    private Map<String, JobState> _map = new HashMap<String, JobState>();
	
    /**
     * Builds "(?s).*(t1|t2|...).*". matches() is then true for any text containing one of the
     * tags, across line breaks, since (?s) lets '.' match them. Tags are inserted as regex, so
     * metacharacters in a localized tag change the match.
     */
    private static String getMessageExpression(List<String> tags) {
        // Expression for identifying log messages
        StringBuffer sb = new StringBuffer();
        sb.append("(?s).*(");
        for (String tag : tags) {
            sb.append(tag);
            sb.append('|');
        }
        sb.deleteCharAt(sb.length() - 1); //remove last '|'
        sb.append(").*");
        return sb.toString();
    }
    
    /**
     * Must stay after DEFAULT_TAGS, and CONTINUE_EXPRESSION must stay after this field, because
     * static initializers run in declaration order and a field read earlier is still null.
     */
    private static final String PARSE_EXPRESSION = getMessageExpression(Arrays.asList(DEFAULT_TAGS));
    
    /**
     * Every alternative is tested with matches(), so each must cover the whole line; each one does
     * so by ending in ".*".
     */
    private static String getContinueExpression() {

		StringBuffer continueExpression = new StringBuffer();

		// lines starting with a line number are not grouped with the previous message
		continueExpression.append(LINE_NUMBER_EXPRESSION);
		continueExpression.append('|');
		
		// messages which match the parse expression should be separated
		continueExpression.append(PARSE_EXPRESSION);
		continueExpression.append('|');
		
		// MPRINT messages are separated from previous messages
		continueExpression.append(MPRINT_EXPRESSION);
		continueExpression.append('|');

		// Page numbers are not grouped with the previous message
		continueExpression.append(PAGE_NUMBER_EXPRESSION);
		continueExpression.append('|');
		
		// NOTE: messages are always on their own lines
		continueExpression.append(NOTE_EXPRESSION);
		
		return continueExpression.toString();
    }

    // a line matching this expression starts a new message instead of continuing the previous one
    private static final String CONTINUE_EXPRESSION = getContinueExpression();

    // the arm page number expression is more lenient in that it is intended to accommodate _DISARM immediately
    // followed by page number
    private static final String ARM_PAGE_NUMBER_EXPRESSION = DIS_ARM_EXPRESSION + "|" + PAGE_NUMBER_EXPRESSION;
	
    // The input log file
    private String _sLogPath;

    // the root-level job associated with the active log file
    private IJobInfo _jobRoot;

    // Considered the "owner" of step();  a job or loop transformation.
    private IRunnableInfo _runActiveParent;

	// the relative marker in the graph which separates portions of the hierarchy which have changed from those which have not
    private IRunnableInfo _runCheckpoint;

	// This is the current step whose information is being evaluated
    private IStepInfo _stepCurrent;
	
	// The number of steps (in the order in which they appear in the log) that have been successfully parsed and attached to the graph
    private int _iStepsParsed = 0;

    // The charset the log is read with; UTF-8 when none is set
    private Charset _charset;

    /**
    * Creates a parser without a log path.
    */
    public LogParser()
    {
    }

    /**
     * Returns the path to the log file that is currently being parsed.  A <code>null</code> value
     * means that a log file has not yet been identified.
     * @return String the path to the log
     * @see setLogPath(String sPath)
     * @see parse()
     */
    public String getLogPath()
    {
        return _sLogPath;
    }

    /**
     * Defines the path to the log file which will be parsed upon invocation of the parse() method.
     * @param path String the path to the log file
     * @see getLogPath()
     * @see parse()
     */
    public void setLogPath(String path)
    {
        _sLogPath = path;
    }

    public void setCharset(Charset charset)
    {
        _charset = charset;
    }

    public Charset getCharset()
    {
        return _charset;
    }

    /**
     * Every job node, root or inner, is typed as a DI job.
     */
    private IJobInfo createNewJobInfo()
    {
    	IJobInfo job = new JobInfo();
        job.setJobType(JobType.DIJob);
    	
        return job;
    }

    private IStepInfo createNewStepInfo()
    {
        return new StepInfo();
    }

    /**
    * Parse the log named by setLogPath and identify the root ILogRunnable, including all information provided by the log.
    * @see getJobInfo()
    */
    @Override
    @SuppressWarnings("nls")
    public void parse()
    {
        // retrieve log lines
    	File logFile = new File(_sLogPath);
    	List<String[]> logLists = readFile(logFile);

        // identify new root node
        _jobRoot = createNewJobInfo();
        _runActiveParent = _jobRoot;
        _runCheckpoint = _jobRoot;
        _iStepsParsed = 0;
        
        for (int i = 0; i < logLists.size(); i++)
        {
        	// no step is current at the start of a block
        	_stepCurrent = null;
        	
        	// blocks of steps that were already parsed are skipped (the first block is always read)
    		if (i > 0 && i < _iStepsParsed) continue;

        	// The first block is parsed even when already counted, because its header comments set
        	// the job name, path and PID. The PID line is what restores the saved step count. For
        	// a counted first block, the messages feed only the header handling.
        	List<Message> messages = parse(logLists.get(i));
        	
        	if (i >= _iStepsParsed)
        	{
            	boolean bStepFinished = false;
            	
            	// A loop end step means the block holds a whole loop transformation. Its messages
            	// are parsed only once the last message is the summary ARM carrying the loop end's
            	// FQID; otherwise the block is read again on the next parse.
            	if (_stepCurrent != null && LOOP_END.equals(_stepCurrent.getStepType()))
                {
            		// the loop summary hasn't been appended yet
                	
            		if (messages.size() > 0)
            		{
            			String lastMessage = messages.get(messages.size() - 1).getText();
	            		String fqid = parseFQID(lastMessage);
	    				// if the ending ARM message for this step is present, it means the preceeding summary is complete as well
	            		bStepFinished = lastMessage.contains(LOOP_SUMMARY_TAG) && fqid != null && fqid.equals(_stepCurrent.getID()); 
            		}

                	if (bStepFinished)
                	{
                    	// parse the loop messages now that its summary has completed
                		IStepInfo loop = (IStepInfo) _runActiveParent.getStepInfo().get(_runActiveParent.getStepInfo().size() - 1);
                    	// After the loop end tag the active parent is the loop's parent, so its
                    	// last child is the loop itself. The loop is the parent while its
                    	// iterations are parsed, and parseMessagesForStep hands control back to
                    	// the loop's parent.
                    	_runActiveParent = loop;
                    	
                    	parseMessagesForStep(messages, loop, true, _stepCurrent.getID(), true);
                    	
                    	// remove unnecessary iterations created by the loop
                    	List<IRunnableInfo> loopSteps = loop.getStepInfo();
                    	for (int j = 0; j < loopSteps.size(); j++) removeLastIteration(loopSteps.get(j));
                	}
                }
            	else
            	{
            		bStepFinished = parseMessagesForStep(messages, _stepCurrent, false, null, false);
            	}
            	
            	if (bStepFinished)
            	{
        			// do not process this step again, if it's encountered again (i.e., because it was previously inside a loop transformation)
            		if (_iStepsParsed <= i) _iStepsParsed = (i + 1);
            	}        		
        	}
        }
        
        // remove any unstarted steps within the graph
        if (_jobRoot.getPath() != null)
        {
        	// Only a job whose location comment was read has a path, and the path keys the saved
        	// state. Jobs without a path are neither pruned nor saved.
        	removeUnstartedChildren(_jobRoot);
        	
        	if (!ExecutionStatus.InProgress.equals(_jobRoot.getStatus()))
        	{
        		updateNonterminalStatus(_jobRoot);
        	}
            
        	// update saved state for the job log (and provide the checkpoint for next re-parsing, if applicable)
        	_map.put(_jobRoot.getPath(), new JobState(_jobRoot, _runCheckpoint, _iStepsParsed));
        }
    }

    private void removeUnstartedChildren(IRunnableInfo info)
    {
		List<IRunnableInfo> steps = info.getStepInfo();
		
		// Runs from the end so that removing a child does not shift the ones still to be visited.
		for (int i = steps.size() - 1; i >= 0; i--)
		{
			if (steps.get(i).getStartTime() == null)
			{
				steps.remove(i);
			}
			else
			{
				removeUnstartedChildren(steps.get(i));
			}
		}
    }
    
    private void removeLastIteration(IRunnableInfo step)
    {
    	if (step instanceof IStepInfo && LOOP.equals(((IStepInfo) step).getStepType()))
    	{
    		List<IRunnableInfo> loopSteps = step.getStepInfo();
    		
    		int loopLength = ((IStepInfo) step).getLoopLength();
    		// The last loopLength children form the final iteration and are removed from the end.
    		// With 9 children and a loop length of 3, index 6 is removed three times, dropping
    		// children 6 to 8.
    		int removeIndex = loopSteps.size() - loopLength;
    		
    		for (int i = 0; i < loopLength; i++)
    		{
    			loopSteps.remove(removeIndex);
    		}
    		
            for (int i = 0; i < loopSteps.size(); i++) removeLastIteration(loopSteps.get(i));
    	}
    }
    
    /**
     * The FQID is the last word of field 1 of the ARM record, or null when the text has no field 1
     * (it is not an ARM record).
     */
    private String parseFQID(String arm)
    {
        String[] tokens = arm.split(ARM_DELIMITER_EXPRESSION);
        
        return tokens.length > TOKEN_METADATA_FQID ? parseToken(tokens[TOKEN_METADATA_FQID]) : null;
    }
    
    private void fixLoopIDs(IRunnableInfo step)
    {
    	// loop end steps pass their ID to the step before them and are then removed
    	List<IRunnableInfo> children = step.getStepInfo();
    	
    	for (int i = 0; i < children.size(); i++)
    	{
    		IRunnableInfo child = children.get(i);
    		
    		if (child.getStepInfo().size() > 0) fixLoopIDs(child);
    		
    		if (child instanceof IStepInfo && LOOP_END.equals(((IStepInfo) child).getStepType()))
    		{
    			// The loop end's ID moves to the sibling before it and the loop end is removed. i
    			// is decremented so the child that slides into the removed index is not skipped. A
    			// loop end that is the first child is kept.
    			int index = children.indexOf(child);
    			
    			if (index > 0)
    			{
    				children.get(index - 1).setID(child.getID());
    				children.remove(index);
    				i--;
    			}
    		}
    	}
    }
    
	// parses the messages of one step, or of a loop transformation iteration by iteration
    // returns true if step parsed successfully
    @SuppressWarnings("nls")
    private boolean parseMessagesForStep(List<Message> messages, IStepInfo step, boolean bLoop, String loopEndID, boolean bTopLevel) 
    {
    	if (step != null && LOOP.equals(step.getStepType()))
    	{
    		fixLoopIDs(step);
    		
    		// loops are parsed iteratively
    		List<IStepInfo> loopDescendants = step.getARMDescendantSteps();
    		List<IRunnableInfo> loopSteps = step.getStepInfo();

    		// further iterations are appended as copies of the first one, so only the original counts per iteration are kept
    		int originalDescendantCount = loopDescendants.size();
    		int originalStepCount = loopSteps.size();
    		int iteration = 1;
    		
    		// The loop length is fixed at the first parse as the child count of one iteration,
    		// before any copies are appended.
    		if (step.getLoopLength() == null) step.setLoopLength(originalStepCount);
    		
    		// Without ARM descendants, or with a single message, there is nothing to split into
    		// iterations, and the children are dropped.
    		if (originalDescendantCount == 0 || messages.size() == 1)
    		{
    			loopSteps.clear();
    		}
    		else
    		{
    			int startMessage = 0;
    			int descendantIndex = 0;

        		// steps of the first iteration without an iteration number belong to iteration 1
        		for (int i = 0; i < originalStepCount; i++)
        		{
        			IRunnableInfo info = loopSteps.get(i);
        			if (info.getIteration() == null) info.setIteration(iteration);
        		}
    			
        		for (int i = 0; i < messages.size(); i++)
        		{
        			if (messages.get(i).getText().contains(DIS_ARM_DISARM_TAG))
        			{
                		String currentStepID = parseFQID(messages.get(i).getText());
        				
        				// the ending ARM of the loop itself stops the iteration parsing
        				if (loopEndID != null && loopEndID.equals(currentStepID)) break;
        				
        				// The first ARM of each iteration after the first appends one copy of
        				// every original child, stamped with the iteration number.
        				if (iteration > 1 && descendantIndex == 0)
        				{
        					// the steplist only contains the information from the first iteration at this point;
        					// copies of those steps are added to represent the additional iteration
        					
        					for (int j = 0; j < originalStepCount; j++)
        					{
                				IRunnableInfo copyStep = loopSteps.get(j).copy();
                				copyStep.setIteration(iteration);
            			
                				loopSteps.add(copyStep);
        					}
        					
        		    		// new steps were added to the loop transformation, so the descendant list is refreshed
        		    		loopDescendants = step.getARMDescendantSteps();
        				}
        				
        				// Descendants are laid out iteration after iteration. With 4 original
        				// descendants, the second descendant of iteration 3 is at 1 + 2 * 4 = 9.
        				IStepInfo currentStep = loopDescendants.get(descendantIndex + ((iteration - 1) * originalDescendantCount));
        				
        				if (currentStep != null && LOOP.equals(currentStep.getStepType()))
        				{
        					// update loopend ID for this nested step
        					currentStepID = currentStep.getID();
        					
        					// a nested loop takes all messages up to the ARM statement carrying its own ID
        					boolean bFound = false;
        					String id = "";
        					
        					// Advances i to the ARM message carrying the nested loop's own FQID,
        					// so the nested loop receives every message up to and including it.
        					while (true)
        					{
        	        			if (messages.get(i).getText().contains(DIS_ARM_DISARM_TAG))
        	        			{
        	        				id = parseFQID(messages.get(i).getText());
        	        				bFound = currentStepID.equals(id);
        	        			}
        	        			
        	        			if (!bFound)
        	        			{
        	        				i++;        	        				
        	        			}
        	        			
        	        			if (i >= messages.size() || bFound) break;
            				}
        					
                			parseMessagesForStep(messages.subList(startMessage, (i + 1)), currentStep, true, currentStepID, false);
                			updateNonterminalStatus(currentStep);
            			}
            			else
            			{
            				parseMessagesForStep(messages.subList(startMessage, (i + 1)), currentStep, true, null, false);
            			}
        				
        				// The next step's messages start after the ARM that closed this one. Once
        				// every original descendant has been seen, the next ARM belongs to the
        				// next iteration.
        				startMessage = (i + 1);
        				descendantIndex++;
        				
        				if (descendantIndex == originalDescendantCount)
        				{
        					iteration++;
        					descendantIndex = 0;
        				}
        			}
        		}
    		}
    		
            if (bTopLevel)
            {
        		// Only the outermost call releases the loop: its status is cleared and its parent
        		// becomes the active parent again, and the checkpoint with it.
        		_runActiveParent.setStatus(null);
            	_runActiveParent = step.getParent();
            	_runCheckpoint = _runActiveParent;
            }
        	
            return true;
    	}
	
    	List<IMessageInfo> stepErrorsList = new ArrayList<IMessageInfo>();
    	List<IMessageInfo> stepWarningsList = new ArrayList<IMessageInfo>();
    	List<IMessageInfo> stepWarningsAndErrorsList = new ArrayList<IMessageInfo>();
    	List<IMessageInfo> jobWarningsAndErrorsList = new ArrayList<IMessageInfo>();
    	List<String> armList = new ArrayList<String>();
    	
    	boolean bJobEnd = false;
    	// Inside a loop iteration every message belongs to the step, so grouping starts
    	// immediately. Otherwise it starts at the first message holding the step tag, which parse
    	// keeps for this purpose.
    	boolean bStepStarted = bLoop;
    	
    	for (int j = 0; j < messages.size(); j++)
    	{
    		String text = messages.get(j).getText();
    		
	    	// parse keeps this macro line only while the root job is the active parent, so an
	    	// inner job's end does not stop the block.
	    	if (text.indexOf(JOB_END_MACRO_TAG) >= 0)
	    	{
	    		// every job/transformation ends with this tag, so it's a sentinel
	    		bJobEnd = true;
	    		break;
	    	}

	    	// ensures errors and warnings for steps are grouped between the lines containing the step name
    		if (bStepStarted || text.indexOf(STEP_TAG) >= 0) bStepStarted = true;

	    	// Only messages that begin with the error tag count; those starting with ERRORCHECK or
	    	// ERRORS= are skipped.
	    	if (text.indexOf(ERRORS_TAG) == 0 && text.indexOf("ERRORCHECK") != 0 && text.indexOf("ERRORS=") != 0)
	    	{
	    		// errors are grouped by step, or added to the root job before any step has started
		    	IMessageInfo messageInfo = createMessage(text, messages.get(j).getLineNumber(), MessageLevel.Error);

		    	if (bStepStarted)
		    	{
		    		stepErrorsList.add(messageInfo);
		    		stepWarningsAndErrorsList.add(messageInfo);
		    	}
		    	else
		    	{
			    	jobWarningsAndErrorsList.add(messageInfo);
		    	}
	    	}	    	
	    	else if (text.indexOf(WARNINGS_TAG) == 0 && text.indexOf(WARNING_LABEL) != 0)
			{
		    	IMessageInfo messageInfo = createMessage(text, messages.get(j).getLineNumber(), MessageLevel.Warning);

		    	if (bStepStarted)
		    	{
			    	stepWarningsList.add(messageInfo);
		    		stepWarningsAndErrorsList.add(messageInfo);
		    	}
		    	else
		    	{
			    	jobWarningsAndErrorsList.add(messageInfo);
		    	}
			}
	    	else if (text.indexOf(BEGIN_DIS_ARM_TAG) >= 0)
	    	{
	    		// attributes for this step are summarized by checkpoint ARM statements that appear throughout the messages block
	    		if (text.indexOf(DIS_ARM_PROC) < 0)
	    		{
	    			if (text.indexOf(DIS_ARM_DISARM_TAG) >= 0)
	    			{
	    				armList.add(text);
	    			}
	    		}
	    	}
	    	else if (text.indexOf(END_DIS_ARM_TAG) >= 0)
	    	{
				armList.add(text);
	    	}
    	}

    	// A block that reaches the job end attaches no step. Its job-level messages are added to the
    	// job, and it is taken whole, so it is not parsed again.
    	if (bJobEnd)
    	{
    		if (ExecutionStatus.InProgress.equals(_runActiveParent.getStatus()))
    		{
    			// no further ARMs will be encountered
        		_runActiveParent.setStatus(null);
    		}
    		addJobMessages(jobWarningsAndErrorsList);
    		return true;
    	}
    	else if (step == null || step.getName() == null)
    	{
    		// no step started yet, or step tags not yet encountered to provide step name
    		return false;
    	}
    	
    	// the first ARM statement of the block provides the step's statistics
    	if (armList.size() > 0 && !bJobEnd)
    	{
    		// Only the first ARM of the block sets the statistics. The step counts as finished
    		// only when that ARM gave it a start time.
    		processARMTags(armList.get(0), step);
    		
        	if (step.getStartTime() != null)
    		{
        		updateMessageTimestamps(stepWarningsAndErrorsList, step);
        		updateMessageTimestamps(jobWarningsAndErrorsList, step);
        		// job-level messages of this block are added to the job now that the block is taken
        		addJobMessages(jobWarningsAndErrorsList);

    			step.setStatusMessages(stepWarningsAndErrorsList);
    			
    			step.setErrors(stepErrorsList);
    			step.setWarnings(stepWarningsList);
    			
    			updateTerminalStatus(step);

    			// Loop iteration steps already sit among the loop's children, so only steps
    			// outside a loop are attached here.
    			if (!bLoop) _runActiveParent.addStepInfo(step);

    			// required for graph updating - when a change occurs *anywhere*, the job needs to be updated
    			_jobRoot.setUpdated(true);
    			
    			// updates after this position within the graph start from the active parent
                _runCheckpoint = _runActiveParent;

            	return true;
    		}
    	}
    	
    	return false;
	}
    
    private IMessageInfo createMessage(String text, Integer lineNumber, MessageLevel level)
    {
    	IMessageInfo messageInfo = new MessageInfo();
    	messageInfo.setMessage(text);
    	messageInfo.setLineNumber(lineNumber);
    	messageInfo.setMessageLevel(level);
    	
    	return messageInfo;
    }
    
    private void updateMessageTimestamps(List<IMessageInfo> messages, IStepInfo step)
    {
    	for (IMessageInfo msg : messages) msg.setTimestamp(step.getStartTime());
    }

    private void addJobMessages(List<IMessageInfo> messages)
    {
    	for (IMessageInfo msg : messages)
    	{
    		(MessageLevel.Error.equals(msg.getMessageLevel()) ? _jobRoot.getErrors() : _jobRoot.getWarnings()).add(msg);
    		_jobRoot.getStatusMessages().add(msg);
    	}
    }

    private void updateTerminalStatus(IRunnableInfo step)
    {
		// if one or more errors occurs, consider the step error; otherwise, if a warning occurs, consider the step warning;
		// otherwise, set it to success

		if (step.getErrors().size() > 0)
		{
    		step.setStatus(ExecutionStatus.Error);
		}
		else if (step.getWarnings().size() > 0)
		{
    		step.setStatus(ExecutionStatus.Warning);
		}
		else
		{
			step.setStatus(ExecutionStatus.Success);
		}    	
    }

    private void updateNonterminalStatus(IRunnableInfo runnable)
    {
    	// without errors, the status is only set to warning when all children succeeded; otherwise it stays unset
    	
		if (runnable.getErrors().size() > 0)
		{
    		runnable.setStatus(ExecutionStatus.Error);
		}
		else if (runnable.getWarnings().size() > 0)
		{
			boolean bAllChildrenSuccessful = true;
			// Every child must carry a status here, since it is compared directly.
			for (IRunnableInfo step : runnable.getStepInfo()) if (!step.getStatus().equals(ExecutionStatus.Success)) bAllChildrenSuccessful = false;
			runnable.setStatus(bAllChildrenSuccessful ? ExecutionStatus.Warning : null); 
		}
		else
		{
			runnable.setStatus(null);
		}
    }
    
    /**
     * Retrieves the <code>IJobInfo</code> information parsed from the log via a prior-invoked call to <code>parse</code>.
     * A <code>null</code> value indicates that a log has not been parsed.
     * @return IJobInfo the job info model retrieved from a parsed log
     */
    @Override
    public IJobInfo getJobInfo()
    {
        return _jobRoot;
    }

    /**
    * Disposes the parser.
    */
    @Override
    public void dispose()
    {
    }

    // Read through the log file & split its lines into blocks, one per step
    // multi-line ARM messages are joined into one line
    private List<String[]> readFile(File logFile)
    {
    	List<String[]> logLists = new ArrayList<String[]>();
        List<String> stringList = new ArrayList<String>();
    	
        // read file in the set charset, UTF-8 when none is set; it is closed also when reading fails
        try (InputStream fileIn = new FileInputStream(logFile);
        	Reader fileReader = new InputStreamReader(fileIn, _charset != null ? _charset : Charset.forName("UTF-8"));
            BufferedReader in = new BufferedReader(fileReader))
        {
            // read in file line by line
            String str;
            
            // summLoop marks that the outermost loop transformation has ended. The block then
            // stays open until the ARM line with the loop summary, so a whole loop and its summary
            // land in one block.
            boolean summLoop = false;
            int inLoopCount = 0;
            
            while ((str = in.readLine()) != null)
            {
            	StringBuffer curLine = new StringBuffer(str);

            	// track the nesting of loop transformations
    			if (curLine.toString().matches(END_LOOPTRANSFORM_TAG))
    			{
    				inLoopCount--;

    				if (inLoopCount == 0) summLoop = true;
    			}
    			else if (curLine.toString().matches(HEADER_LOOPTRANSFORM_TAG))
    			{
    				inLoopCount++;
    			}
    			    			
    			// Outside loops, every line holding the begin ARM note closes a block, which gives
    			// one block per step.
    			boolean transformEnding = curLine.toString().contains(DIS_ARM_DISARM_TAG);
    			
            	// keep ARM messages together
            	if (curLine.toString().matches(DIS_ARM_EXPRESSION) && curLine.toString().contains(NOTE_TAG))
            	{
            		boolean insideARMBlock = true;

            		// no need to check if this is a single-line ARM if all the parts are already present
                	if (!curLine.toString().matches(END_DIS_ARM_EXPRESSION))
                	{
                		// collect all lines up to "_ENDDISARM"
                    	while (true)
                    	{
                        	String nextLine = in.readLine();
                        	// Continuation lines are appended with no separator, so a record
                        	// wrapped mid-field is rejoined. Reading stops at the line that
                        	// completes _ENDDISARM or at end of file.
                        	if (nextLine == null) break;
                        	curLine.append(nextLine);
                        	
                        	if (curLine.toString().matches(END_DIS_ARM_EXPRESSION)) insideARMBlock = false;
                        	if (!insideARMBlock) break;
                    	}
                    	// a record the file ends inside is left for the next read
                    	if (insideARMBlock) break;
                	}
                	
                	insideARMBlock = false;
            	}
            	
            	// add current line to matching filelist
            	stringList.add(curLine.toString());

            	// after a loop ends, its block is closed by the ARM line holding the loop summary
    			if (transformEnding && summLoop)
    			{
    				if (stringList.get(stringList.size() - 1).contains(LOOP_SUMMARY_TAG))
    				{
        				summLoop = false;

        				// copy assembled lines to array & store it
                        addMessage(logLists, stringList);
                        // reset the loglines as a new list
                        stringList = new ArrayList<String>();
    				}    				
    			}
    			else if (transformEnding && inLoopCount == 0)
    			{
                    // copy assembled lines to array & store it
                    addMessage(logLists, stringList);
                    // reset the loglines as a new list
                    stringList = new ArrayList<String>();
    			}
            }

            // store the remaining lines as the last block
            addMessage(logLists, stringList);
        } catch (IOException e)
        {
            log.error("IOException while parsing log named " + logFile.getAbsolutePath(), e);
        }
        
    	return logLists;
    }
    
    private void addMessage(List<String[]> logLists, List<String> stringList)
    {
        // Empty lists add no block, so the final call adds nothing when the last line already
        // closed a block.
        if (stringList.size() == 0) return;
            
        String[] lines = new String[stringList.size()];
    	stringList.toArray(lines);
    	logLists.add(lines);
    }
    
    // a line number starts the line, unless the line is a page header
    private boolean isContainsLineNumber(String line)
    {
    	// A line starting with a space is never numbered. charAt(0) is reached only after the line
    	// matched [1-9].*, so the line is not empty.
    	return !line.matches(PAGE_NUMBER_EXPRESSION) && line.matches(LINE_NUMBER_EXPRESSION) && line.charAt(0) != ' ';
    }
    
    // Attempts to extract significant details from the provided message lines.
    // Lines belonging to one message are grouped together.
	private List<Message> parse(String[] logLines)
	{
		List<Message> list = new ArrayList<Message>();
		boolean armLineEncountered = false;
		// Stays 0 until the first numbered line; each message gets the highest line number seen
		// before it.
		Integer iLineNumber = 0;
		
		for (int i = 0; i < logLines.length; i++)
		{
			if (isContainsLineNumber(logLines[i]))
			{
                // keep the highest source line number seen so far
                Matcher matcher = LINE_NUMBER_PATTERN.matcher(logLines[i]);
                // find() from the start picks the leading digits, e.g. "123 data x" gives 123. A
                // digit run too long for an int lands in the catch.
                matcher.find();
                
                try
                {
                	int newLineNumber = Integer.parseInt(matcher.group(0));
                	
                	if (newLineNumber > iLineNumber)
                	{
                		iLineNumber = newLineNumber;
                	}
                }
                catch (NumberFormatException nfe)
                {
                	// the line number could not be read
                }
			}
			
			String currentLine = logLines[i].trim();

			// the job location, job name and step comments may span multiple lines and are joined here
			if ((currentLine.contains(LOCATION_TAG) || currentLine.contains(JOB_NAME_TAG) || currentLine.contains(STEP_TAG)) && (i < (logLines.length - 1)))
			{
				// contatentate the remaining details implied by the comment over multiple lines
				// simplifies state machine for parsing details since it can be done iteratively
				
				String suffix;
				
				// metadata ids are the last 19 characters of the comment, every comment ends with "*"
				if (currentLine.contains(LOCATION_TAG))
				{
					// The location is rejoined with " *" at the end, so the reassembled line ends
					// in the comment ending tag and reaches processJobCommentTags.
					suffix = "*";
					
					// remove the trailing "*" from the job path
					currentLine = currentLine.substring(0, currentLine.length() - 1).trim();
				}
				else
				{
					// The trailing ID region is cut off here and reattached after the continuation
					// text.
					suffix = currentLine.substring(currentLine.length() - METADATA_ID_TAG_LENGTH);
					currentLine = currentLine.substring(0, currentLine.length() - METADATA_ID_TAG_LENGTH).trim();
				}
				
				while (i < (logLines.length - 1))
				{
					// A continuation line has '*' followed by two spaces; its last character is
					// dropped before joining.
					int start = logLines[i + 1].indexOf('*');
					
					// lines without a comment marker are skipped
					if (start == -1 || start == logLines[i + 1].length())
					{
						i++;
					}
					else if (!logLines[i + 1].substring(start + 1).startsWith(COMMENT_CONTINUING_START_TAG))
					{
						// end of section
						currentLine = currentLine.concat(" " + suffix);
						break;
					}
					else
					{
						// continuation
						String nextLine = logLines[i + 1].substring(start + 1);
						currentLine = currentLine.concat(nextLine.substring(0, nextLine.length() - 1).trim());
						i++;
					}
				}
			}
			
			// Header and step tags are read only from lines ending in " *", which is why
			// multi-line comments are joined above first.
			if (currentLine.endsWith(COMMENT_ENDING_TAG))
			{
				processJobCommentTags(currentLine);
				processStepTags(currentLine);
			}
			
			processJobRuntimeTags(currentLine);
			
			// keep the step tag so that the step can be identified by the messages that follow
			if (currentLine.contains(STEP_TAG)) list.add(new Message(currentLine, iLineNumber));

			// keep the root job's end tag
			if (currentLine.contains(JOB_END_MACRO_TAG) && _jobRoot.equals(_runActiveParent)) list.add(new Message(currentLine, iLineNumber));
			
			// PERF ARM lines are not treated as ARM records, so their messages use the plain
			// grouping below.
			armLineEncountered = currentLine.matches(DIS_ARM_EXPRESSION) && !currentLine.matches(PERF_ARM_EXPRESSION);
			
			// group the remaining log messages together
			if (!currentLine.matches(LINE_NUMBER_EXPRESSION) && currentLine.matches(PARSE_EXPRESSION))
			{
				// Lines starting with a source line number echo code and are not messages, even if
				// they contain a tag.
				StringBuffer message = new StringBuffer(currentLine);

				// Ordinary messages take following lines until a blank line or a line that starts
				// a new message. Page headers inside are dropped.
				if (!armLineEncountered)
				{
					// paste the next lines into a buffer, until one matches the continue pattern or the end is reached
					while (i < (logLines.length - 1) && (!logLines[i + 1].matches(CONTINUE_EXPRESSION) && logLines[i + 1].trim().length() != 0))
					{
						if (!logLines[i + 1].matches(PAGE_NUMBER_EXPRESSION) && logLines[i + 1].trim().length() > 0)
						{
							message.append(' ').append(logLines[i + 1].trim());
						}
						
						i++;
					}
				}
				else
				{
					// disarms are multi-line.
					// stop at ENDDISARM; only ARM lines, page numbers and blank lines are appended
					while (i < (logLines.length - 1) && !logLines[i].matches(END_DIS_ARM_EXPRESSION) && (logLines[i + 1].matches(ARM_PAGE_NUMBER_EXPRESSION) || logLines[i + 1].trim().length() == 0))
					{
						// ARM records take only following ARM lines, page headers and blank lines,
						// and stop once the current line completes _ENDDISARM. Headers and blanks
						// are consumed but not appended.
						if (!logLines[i + 1].matches(PAGE_NUMBER_EXPRESSION) && logLines[i + 1].trim().length() > 0)
						{
							message.append(' ').append(logLines[i + 1].trim());
						}
						
						i++;
					}
				}
				
				// PROCEDURE notes and MPRINT lines are not kept as messages
				String text = message.toString();
				
				if (text.startsWith(NOTE_PROCEDURE_TAG) || text.startsWith(MPRINT_TAG))
				{
					// i has already moved past the lines joined into the skipped message.
					continue;
				}
				
				list.add(new Message(text, iLineNumber));
			}
		}
		
		return list;
	}
	
	private void processJobCommentTags(String currentLine)
	{
		if (currentLine.contains(JOB_NAME_TAG))
		{
			String[] tokens = currentLine.split(JOB_NAME_TAG);
			// The name is what follows the job tag, up to the ID region. With 30 characters after
			// the tag, the name is the first 11 before trimming and the FQID is characters 11 to
			// 27.
			String name = tokens[1].substring(0, tokens[1].length() - METADATA_ID_TAG_LENGTH).trim();
			String id = tokens[1].substring(tokens[1].length() - METADATA_ID_TAG_LENGTH, tokens[1].length() - METADATA_ID_TAG_LENGTH + FQID_LENGTH);
			
			if (_runActiveParent.getName() == null)
			{
				_runActiveParent.setName(name);
				_runActiveParent.setID(id);
			}
			else
			{
				// A second job tag opens an inner job. A pending step is first attached to the
				// outer parent, then the inner job is the active parent until its end comment.
				if (_stepCurrent != null)
				{
					_runActiveParent.addStepInfo(_stepCurrent);
					_stepCurrent = null;
				}
				
				// the active parent already has a name, so this is an inner job which needs to be added
				IJobInfo inner = createNewJobInfo();
				inner.setName(name);
				inner.setID(id);
				
				_runActiveParent.addStepInfo(inner);

				_runActiveParent = inner;
			}
			
		}
		else if (currentLine.contains(SERVER_TAG) && _runActiveParent.getServerName() == null)
		{
			// Server, location and generated time are taken once per runnable. The last character
			// of each value is dropped.
			String[] tokens = currentLine.split(SERVER_TAG);
			String server = tokens[1].substring(0, tokens[1].length() - 1).trim();

			_runActiveParent.setServerName(server);
		}
		else if (currentLine.contains(LOCATION_TAG) && _runActiveParent instanceof IJobInfo
				&& ((IJobInfo)_runActiveParent).getPath() == null)
		{
			String[] tokens = currentLine.split(LOCATION_TAG);
			// The path is the location plus "/" plus the job name, e.g. "/Jobs" and "Load" give
			// "/Jobs/Load", so the name comment must come first. The path also keys the saved
			// state.
			String location = tokens[1].substring(0, tokens[1].length() - 1).trim();
					
			// update the path property of the job
			((IJobInfo)_runActiveParent).setPath(location + "/" + _runActiveParent.getName());	
		}
		else if (currentLine.contains(LAST_GENERATED_TAG) && _runActiveParent instanceof IJobInfo
				&& ((IJobInfo)_runActiveParent).getLastGeneratedTime() == null)
		{
			String[] tokens = currentLine.split(LAST_GENERATED_TAG);
			String time = tokens[1].substring(0, tokens[1].length() - 1).trim();
					
			try
			{
				// Uses the default locale, so day and month names must match it. A value that does
				// not parse leaves the time unset.
				DateFormat format = new SimpleDateFormat("EEEE, MMMM dd, yyyy h:mm:ss a z");
		        Date date = format.parse(time);
				((IJobInfo)_runActiveParent).setLastGeneratedTime(date);
			}
	        catch (ParseException e)
	        {
	        	// do nothing
	        }
		}
	}
	
	@SuppressWarnings("nls")
    private void processJobRuntimeTags(String currentLine)
	{
		// Compared with the active parent's name, so only the end comment of the current inner job
		// matches. The root has no parent and is never left here.
		if (currentLine.contains(String.format(JOB_END_COMMENT_TAG, _runActiveParent.getName())))
		{
			// the end of an inner job is detected by its end comment
			// (i.e., "/**  Job end {name} **/")

			if (_runActiveParent.getParent() != null)
			{				
				if (ExecutionStatus.InProgress.equals(_runActiveParent.getStatus()))
				{
					_runActiveParent.setStatus(null);
				}
				
				if (_stepCurrent != null)
				{
					// the last step of the inner job has not been added yet
					_runActiveParent.addStepInfo(_stepCurrent);
					_stepCurrent = null;
				}
				
				// continue with the parent of the inner job
				_runActiveParent = _runActiveParent.getParent();
			}
		}
		
		else if (currentLine.startsWith(PID_TAG))
		{
			// the PID is read once per parse
			if (_jobRoot.getPID() == null)
			{
				// Everything after the tag must parse as an integer. The first PID line of a parse
				// wins, and after a restore the root already has its PID, so later PID lines are
				// ignored.
				String token = currentLine.substring(PID_TAG.length()).trim();
				Integer pid = Integer.parseInt(token);
				
				// Check to see if a log with the same path and PID is being re-parsed
				JobState state = _map.get(_jobRoot.getPath());
				
				// Same path and same PID means the same run is being read again. The saved graph,
				// checkpoint and step count replace the fresh root, so blocks before the saved
				// count are skipped. A different PID keeps the fresh root.
				if (state != null && pid.equals(state.getRootJob().getPID()))
				{
					// load data from previous parsing of this log file
					_jobRoot = state.getRootJob();
					_runActiveParent = state.getActiveRunnable();
					// The saved runnable was the checkpoint of the previous pass, so it serves as
					// both active parent and checkpoint.
					_runCheckpoint = _runActiveParent;
                    _iStepsParsed = state.getStepsParsed();
					
					// Both flags are cleared so that only steps attached during this pass mark the
					// graph as updated.
					_jobRoot.setUpdated(false);
					_runActiveParent.setUpdated(false);
				}
				else
				{
					_jobRoot.setPID(pid);
				}
			}
		}
	}
	
	private void processStepTags(String currentLine)
	{
		if (currentLine.contains(STEP_TAG))
		{
			// The previous step is attached to the active parent only when the next step tag
			// arrives.
			String[] tokens = currentLine.split(STEP_TAG);
			String name = tokens[1].substring(0, tokens[1].length() - METADATA_ID_TAG_LENGTH).trim();
			String id = tokens[1].substring(tokens[1].length() - METADATA_ID_TAG_LENGTH, tokens[1].length() - METADATA_ID_TAG_LENGTH + FQID_LENGTH);
						
			// add new step if necessary
			if (_stepCurrent != null) _runActiveParent.addStepInfo(_stepCurrent);
			
			// create new step information to store new data
			_stepCurrent = createNewStepInfo();
			_stepCurrent.setName(name);
			_stepCurrent.setID(id);
		}
		else if (currentLine.contains(TRANSFORM_TYPE_TAG))
		{
			// the types of steps are assumed to appear after the step-start tag.
			
			String[] tokens = currentLine.split(TRANSFORM_TYPE_TAG);
			String type = tokens[1].substring(0, tokens[1].length() - 1).trim();

			_stepCurrent.setStepType(type);

			// A loop becomes the active parent, so the steps up to its loop end become its
			// children. The loop end step itself stays current.
			if (LOOP.equals(type))
			{
				_runActiveParent.addStepInfo(_stepCurrent);
				_runActiveParent = _stepCurrent;
				_stepCurrent = null;
			}
			else if (LOOP_END.equals(type))
			{
				// a loop transformation end marks the end of its parent's children (its steps)
				_runActiveParent = _runActiveParent.getParent();
			}
		}
	}
	
	private void processARMTags(String arm, IStepInfo step)
	{
        // process the ARM statement and use it to set all of the step's statistics
        String[] tokens = arm.split(ARM_DELIMITER_EXPRESSION);
        
        // After the offset the value is seconds since the Date epoch; 315619201.5 becomes 1.5 s,
        // which is 1500 ms.
        Double start = Double.parseDouble(parseToken(tokens[TOKEN_START_TIME])) - SAS_DATE_OFFSET;
        step.setStartTime(new Date(Math.round(start * MILLISECONDS)));

        Double end = Double.parseDouble(parseToken(tokens[TOKEN_END_TIME])) - SAS_DATE_OFFSET;
        step.setEndTime(new Date(Math.round(end * MILLISECONDS)));
        
        // measured in seconds
        Double cpu = Double.parseDouble(parseToken(tokens[TOKEN_CPU_TIME]));
        // 1.25 s becomes 1250 ms.
        step.setCPUTime(Math.round(cpu * MILLISECONDS));
        
        step.setCurrentMemory(Long.parseLong(parseToken(tokens[TOKEN_CURRENT_MEMORY])));
        step.setSystemMemory(Long.parseLong(parseToken(tokens[TOKEN_SYSTEM_MEMORY])));
        step.setCurrentIO(Long.parseLong(parseToken(tokens[TOKEN_CURRENT_IO])));
        step.setSystemIO(Long.parseLong(parseToken(tokens[TOKEN_SYSTEM_IO])));
        step.setThreadCount(Integer.parseInt(parseToken(tokens[TOKEN_THREADS])));
        
        // the rows-processed value may be empty
        String rows = parseToken(tokens[TOKEN_ROWS_PROCESSED]);

        if (rows.length() > 0)
        {
        	long rowCount = Long.parseLong(rows);
        	
        	// negative row counts are reported as zero
        	if (rowCount < 0) rowCount = 0;
        	
        	step.setRowsProcessed(rowCount);	
        }        
	}
	
	private String parseToken(String token)
	{
		// A field's value is its last whitespace-separated word, e.g. " label  42 " gives "42". An
		// empty field gives an empty string.
		String[] tokens = token.trim().split("\\s+");
		
		return tokens[tokens.length - 1];
	}
	
	/**
	 * A message's text paired with the highest source line number seen before it.
	 */
	private static class Message
	{
		private Integer _iLineNumber;
		private String _sText;
		
		public Message(String text, Integer lineNumber)
		{
			_iLineNumber = lineNumber;
			_sText = text;
		}
		
		public Integer getLineNumber()
		{
			return _iLineNumber;
		}
		
		public String getText()
		{
			return _sText;
		}

		@Override
		public String toString()
		{
			return _iLineNumber + " " + _sText;
		}		
	}

	// This object maintains state for a log file in order to support re-parsing of logs
	private static class JobState
	{
		// the root-level job associated with the active log file
		private IJobInfo _jobRoot;

		// Considered the "owner" of step();  a job or loop transformation.
		private IRunnableInfo _runActiveParent;

		// The number of steps (in the order in which they appear in the log) that have been successfully parsed and attached to the graph
		private int _iStepsParsed;
		
		/**
		 * Snapshot saved per job path after each parse. The stored runnable is the checkpoint, and
		 * it is restored as both active parent and checkpoint.
		 */
		public JobState(IJobInfo root, IRunnableInfo active, int steps)
		{
			_jobRoot = root;
			_runActiveParent = active;
			_iStepsParsed = steps;
		}
		
		public IJobInfo getRootJob()
		{
			return _jobRoot;
		}
		
		public IRunnableInfo getActiveRunnable()
		{
			return _runActiveParent;
		}
		
		public int getStepsParsed()
		{
			return _iStepsParsed;
		}
	}

}
