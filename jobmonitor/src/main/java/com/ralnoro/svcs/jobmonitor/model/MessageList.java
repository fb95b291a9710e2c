package com.ralnoro.svcs.jobmonitor.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a collection of messages.
 */
@XmlRootElement(name = "messages")
public class MessageList {
    private List<Message> _messages;

    /**
     * Creates an empty collection with no messages.
     */
    public MessageList() {
        // Starts empty, so getMessages returns a non-null list after the no-argument constructor.
        _messages = new ArrayList<Message>(0);
    }

    /**
     * Creates an collection based on the given list of messages.
     *
     * @param messages
     *            The list of messages.
     */
    public MessageList(List<Message> messages) {
        // Stores the caller's list itself, so later changes to it show through. A null list is
        // kept as null.
        _messages = messages;
    }

    /**
     * Gets the messages.
     *
     * @return The list of messages.
     */
    @XmlElement(name = "message")
    public List<Message> getMessages() {
        // Each entry is marshalled as a repeated "message" element.
        return _messages;
    }

    /**
     * Sets the messages.
     *
     * @param messages
     *            The list of messages.
     */
    public void setMessages(List<Message> messages) {
        _messages = messages;
    }
}
