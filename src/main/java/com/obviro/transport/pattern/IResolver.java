package com.obviro.transport.pattern;

/**
 * Works out a value from an object.
 */
public interface IResolver<K, V> {

    /**
     * Returns the value worked out from obj.
     */
    V resolve(K obj);
}
