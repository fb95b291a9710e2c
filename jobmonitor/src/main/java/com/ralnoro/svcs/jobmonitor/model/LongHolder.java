package com.ralnoro.svcs.jobmonitor.model;

import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Serializable Long
 */
@XmlRootElement(name = "LongHolder")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LongHolder {
    /**
     * Wraps a single Long so it can be sent as an XML root element or JSON object. A null value is
     * left out of JSON by NON_NULL inclusion.
     */
    private Long _value;

    /**
     * Creates a new holder instance with default values.
     */
    public LongHolder() {
    }

    /**
     * Creates a new holder instance.
     *
     * @param value
     *            The Long value to hold.
     */
    public LongHolder(Long value) {
        _value = value;
    }

    /**
     * Gets the Long value.
     *
     * @return The Long value.
     */
    public Long getValue() {
        return _value;
    }

    /**
     * Sets the Long value.
     *
     * @param value
     *            The Long value.
     */
    public void setValue(Long value) {
        _value = value;
    }
}
