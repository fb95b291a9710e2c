package com.ralnoro.jobmonitor.hqagent.dao;

import com.ralnoro.svcs.jobmonitor.model.Message;

import java.util.List;

public interface IMessageDAO
{
	/**
	 * Creates or updates each of the messages.
	 */
	public void updateMessages(List<Message> messages);
}
