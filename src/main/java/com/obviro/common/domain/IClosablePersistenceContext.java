package com.obviro.common.domain;

/**
 * A persistence context that is closed once its work is done.
 */
public interface IClosablePersistenceContext {

    /**
     * Called once the context's work is done; what is released is up to the implementation.
     */
    void close();
}
