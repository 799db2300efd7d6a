package com.obviro.transport.attributes;

/**
 * A flag of an attribute; its value is the bit it takes in the attribute's flag mask.
 */
public interface IAttributeProperty {

    /**
     * Boxed, and one bit per flag, e.g. 0x01 for REQUIRED.
     */
    Long value();
}
