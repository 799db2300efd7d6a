package com.obviro.transport.beans;

/**
 * Finds the description of an entity type.
 */
public interface IBeanInfoResolver {

    /**
     * Looks up the description of the entity type with the given name.
     */
    BeanInfo getBeanInfo(String entityType);
}
