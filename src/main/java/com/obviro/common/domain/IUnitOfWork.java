package com.obviro.common.domain;

/**
 * The pending changes of the current persistence context.
 */
public interface IUnitOfWork {

    /**
     * Makes the pending changes durable.
     */
    void commit();
}
