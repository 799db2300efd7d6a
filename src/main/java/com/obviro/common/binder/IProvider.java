package com.obviro.common.binder;

/**
 * Supplies the instance for a binding made with {@code toProvider}; asked again on every lookup.
 */
public interface IProvider<T> {

    /**
     * Called on every lookup, outside the binding's lock, possibly concurrently.
     */
    T get();
}
