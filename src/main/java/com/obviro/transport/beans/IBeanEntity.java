package com.obviro.transport.beans;

/**
 * An entity whose attribute values can be read by attribute name.
 */
public interface IBeanEntity {

    /**
     * Returns the named attribute's value; EntityType keys each attribute definition by the value
     * under its ATTR_NAME.
     */
    String getValue(String attributeName);
}
