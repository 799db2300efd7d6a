package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.IAttribute;

/**
 * A text attribute, optionally held to a pattern.
 */
public interface IStringAttribute extends IAttribute {

    /**
     * Holds the value to a regular expression; the description tells the user what it allows.
     */
    void addConstraint(String description, String constraint);
}
