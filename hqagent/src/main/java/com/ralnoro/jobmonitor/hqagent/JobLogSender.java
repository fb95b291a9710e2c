package com.ralnoro.jobmonitor.hqagent;

import com.ralnoro.jobmonitor.common.spring.annotations.Log;
import com.ralnoro.jobmonitor.hqagent.dao.IJobLogDAO;
import com.ralnoro.svcs.jobmonitor.model.LogBlock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementation of interface IJobLogSender.
 * Responsible for sending log content trimmed to line break.
 */
public class JobLogSender implements IJobLogSender
{
	/**
	 * Read chunk size in chars, capped by the bytes left: 1,000 new bytes give a 1,000-char
	 * buffer, and the maximum is 4,194,304.
	 */
	private static final int BUFFER_LENGTH = 4 * 1024 * 1024;
	private static final int BUFFER_ROUND_SIZE = 16 * 1024;
	private static final char BOM = 0xfeff;
	
	@Log
	private Logger _log;
	/**
	 * The setters unbox Integer into these int fields, so a null ID throws NullPointerException.
	 */
	private int _jobID;
	private int _executionID;
	private String _logPath;
	private Charset _charset;
	/**
	 * Byte offset already read; the next send starts here.
	 */
	private long _nOldFileLength = 0;
	private int _startLineNumber = 1;
	private int _blockIndex = 1;
	private int _sendLength = 0;
	private char[] _sendBuffer = null;
	@Autowired
	private IJobLogDAO _logDAO;
	
	/**
	 * Sets the charset used to encode the log file.
	 * 
	 * @param charset The charset.  If null then UTF-8 encoding will be assumed.
	 */
	public void setCharset(Charset charset) 
	{
		_charset = charset;
	}

	
	/**
	 * Gets the charset used to encode the log file.
	 * 
	 * @return The charset.  If null then UTF-8 encoding will be assumed.
	 */
	public Charset getCharset() 
	{
		return _charset;
	}
	
	
	/**
	 * Gets the JobID identifying the job to which the log belongs.
	 * 
	 * @return 
	 * 		The JobID identifying the job to which the log belongs.
	 */
	public Integer getJobID() 
	{
		return _jobID;
	}
	
	
	/**
	 * Sets the JobID identifying the job to which the job log should be associated.
	 * 
	 * @param jobID
	 * 		The JobID identifying the job to which the log should be associated. 
	 */
	public void setJobID(Integer jobID) 
	{
		_jobID = jobID;
	}
	
	
	/**
	 * Gets the ExecutionID identifying the job or step execution to which the log belongs.
	 * 
	 * @return 
	 * 		The ExecutionID identifying the job or step execution to which the log belongs.
	 */
	public Integer getExecutionID() 
	{
		return _executionID;
	}
	
	
	/**
	 * Sets the ExecutionID identifying the job or step execution to which the job log should be associated.
	 * 
	 * @param executionID
	 * 		The ExecutionID identifying the job or step execution to which the log should be associated. 
	 */
	public void setExecutionID(Integer executionID) 
	{
		_executionID = executionID;
	}
	
	
	/**
	 * Gets the physical path of the job log.
	 * 
	 * @return 
	 * 		The physical path of the log being monitored.
	 */
	public String getJobLogPath() 
	{
		return _logPath;
	}
	
	
	/**
	 * Sets the physical path of the job log being monitored.
	 * 
	 * @param logPath
	 * 		The physical path of the log being monitored.
	 */
	public void setJobLogPath(String logPath) 
	{
		_logPath = logPath;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralnoro.jobmonitor.hqagent.IJobLogSender#reset()
	 */
	public void reset()
	{
		_nOldFileLength = 0;
		_startLineNumber = 1;
		_blockIndex = 1;
		_sendLength = 0;
		_sendBuffer = null;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralnoro.jobmonitor.hqagent.IJobLogSender#send()
	 */
	public void send() throws IOException 
	{
		Charset utf8 = Charset.forName("UTF-8");
		// A null charset is replaced by UTF-8 and stays set for later sends.
		if (_charset == null)
			_charset = utf8;

		boolean isUTF8 = utf8.equals(_charset);
		// The reader is built before the channel is positioned. A FileInputStream shares its file
		// position with its channel, and the reader reads nothing before its first read.
		FileInputStream fs = new FileInputStream(_logPath);
		FileChannel channel = fs.getChannel();
		Reader reader = new InputStreamReader(fs, _charset);

		try
		{
			long nBytes = channel.size();
			// A shorter file is skipped without resetting the offset, so nothing is sent until the
			// file grows past the old length.
			if (nBytes < _nOldFileLength)
			{
				_log.warn("Log file {} is now shorter than it was.  Previous length={} bytes.  Current length={} bytes.",
						new Object[]{_logPath, _nOldFileLength, nBytes});
				return;
			}
			else if (nBytes == _nOldFileLength)
				return;

			channel.position(_nOldFileLength);
			long nBytesLeft = nBytes - _nOldFileLength;
			_log.debug("Bytes old={},  new={}", _nOldFileLength, nBytes);
			int startLineNumber = _startLineNumber;
			int blockIndex = _blockIndex;
			char[] pendingText = _sendBuffer == null ? new char[0] : Arrays.copyOf(_sendBuffer, _sendLength);

			try
			{
				char[] readBuffer = new char[(int)Math.min(BUFFER_LENGTH, nBytesLeft)];
				int nCharsRead = reader.read(readBuffer);
				while(nCharsRead > 0)
				{
					int startIndex = 0;
					// A UTF-8 byte order mark is dropped only while still on the file's first
					// line.
					if(_startLineNumber == 1 && isUTF8 && readBuffer[0] == BOM)
						startIndex = 1;
					int lineCount = 0;
					int lengthOfCompleteLines = 0;
					// Finds the last newline in the chunk. Example: a\nbc\nd gives lineCount 2 and
					// lengthOfCompleteLines 5, and d is kept as a partial line.
					int endOfLineIndex = indexOf('\n', readBuffer, nCharsRead, startIndex);
					while(endOfLineIndex != -1)
					{
						++lineCount;
						lengthOfCompleteLines = endOfLineIndex + 1;
						endOfLineIndex = indexOf('\n', readBuffer, nCharsRead, lengthOfCompleteLines);
					}

					if (lengthOfCompleteLines > 0)
					{
						String sendText;
						// With no pending partial line, the complete lines are sent straight from
						// the read buffer. Otherwise they are joined to the pending text.
						if (_sendLength == 0)
							sendText = new String(readBuffer, startIndex, lengthOfCompleteLines - startIndex);
						else
						{
							appendToSendBuffer(readBuffer, startIndex, lengthOfCompleteLines - startIndex);
							sendText = new String(_sendBuffer, 0, _sendLength);
							_sendLength = 0;
						}

						sendLogBlock(sendText, lineCount);
						// The block index and start line advance only when complete lines are
						// sent.
						++_blockIndex; 
						_startLineNumber += lineCount;
					}

					// keep the trailing partial line, without a leading BOM
					int tailStart = Math.max(lengthOfCompleteLines, startIndex);
					if (tailStart < nCharsRead)
						appendToSendBuffer(readBuffer, tailStart, nCharsRead - tailStart);

					nCharsRead = reader.read(readBuffer);
				}

				// The partial last line is sent as a one-line block but stays in _sendBuffer, and
				// the counters do not move. The next send therefore resends it, joined to what
				// follows, under the same block index and start line.
				if (_sendLength > 0)
					sendLogBlock(new String(_sendBuffer, 0, _sendLength), 1);
			}
			catch (IOException | RuntimeException ex)
			{
				// A read or send that throws leaves the offset, the counters and the partial line as
				// they were, so the next send reads the same text again and sends it under the same
				// block indexes.
				_startLineNumber = startLineNumber;
				_blockIndex = blockIndex;
				_sendBuffer = pendingText;
				_sendLength = pendingText.length;
				throw ex;
			}
			// The offset is where the reader stopped, at the end of the text it has sent or kept.
			_nOldFileLength = channel.position();
			_log.debug("Bytes now={}", _nOldFileLength);
		}
		finally
		{
			fs.close();
			channel.close();
			reader.close();
		}
	}

	
	/**
	 * Sends a log block to the hq manager.
	 */
	private void sendLogBlock(String text, int lineCount)
	{
		LogBlock block = new LogBlock();
		block.setJobID(_jobID);
		block.setExecutionID(_executionID);
		block.setBlockIndex(_blockIndex);
		block.setStartLineNumber(_startLineNumber);
		block.setLineCount(lineCount);
		block.setText(text);
		_log.info(block.toString());
		
		_logDAO.updateJobLog(block);
	}
	
	
	/**
	 * Finds the index of the indicated character exclusively before indicated exclusive end.
	 * 
	 * @param ch
	 * 		The character to search for.
	 * @param buffer
	 * 		The buffered to be searched.
	 * @param length
	 * 		The exclusive end of the region to be search.
	 * @param offset
	 * 		The inclusive beginning of the region to be searched.
	 * @return
	 * 		The index of the indicated character or -1 if the character is not found exclusively before the given length.
	 */
	private int indexOf(char ch, char[] buffer, int length, int offset)
	{
		for(int i = offset; i < length; ++i)
		{
			if (buffer[i] == ch)
				return i;
		}
		
		return -1;
	}
	
	
	/**
	 * Appends the characters to the '_sendBuffer'.  If necessary the '_sendBuffer' is reallocated.
	 * 
	 * @param source 
	 * 		Source buffer to be appended
	 * @param offset 
	 * 		Inclusive position of first source character to be appended
	 * @param length 
	 * 		Number of characters to be appended
	 */
	private void appendToSendBuffer(char[] source, int offset, int length)
	{
		int newSendLength = length + _sendLength;
		if (_sendBuffer == null)
			_sendBuffer = createBuffer(newSendLength);
		else if (newSendLength > _sendBuffer.length)
		{
			char[] newBuffer = createBuffer(newSendLength);
			// Only the _sendLength chars in use are copied.
			System.arraycopy(_sendBuffer, 0, newBuffer, 0, _sendLength);
			_sendBuffer = newBuffer;
		}
		
		System.arraycopy(source, offset, _sendBuffer, _sendLength, length);
		_sendLength = newSendLength;
	}
	
	
	/**
	 * Creates a log line buffer of the given length.  The length is rounded up to the nearest buffer round size. 
	 * 
	 * @param length
	 * 		The desired length of the buffer.
	 * @return
	 * 		The log line buffer 
	 */
	private char[] createBuffer(int length)
	{
		// Always rounds past the requested length: 100 gives 16,384, and 16,384 gives 32,768.
		int roundedLength = length + BUFFER_ROUND_SIZE - length % BUFFER_ROUND_SIZE;
		return new char[roundedLength];
	}
}
