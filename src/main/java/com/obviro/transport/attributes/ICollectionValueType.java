package com.obviro.transport.attributes;

import java.util.Collection;

/**
 * A value that is a collection of values.
 */
public interface ICollectionValueType<V, C extends Collection<V>> {

    /**
     * C fixes the collection class, so the getter returns the same kind of collection the setter
     * takes.
     */
    C getCollection();

    void setCollection(C collection);
}
