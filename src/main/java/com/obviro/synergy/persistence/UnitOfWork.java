package com.obviro.synergy.persistence;

import com.obviro.common.domain.IUnitOfWork;

/**
 * The unit of work of a persistence context. The services write to the {@link Store} at once, so
 * by the time of a commit every change is already durable and the commit has nothing to flush.
 */
public class UnitOfWork implements IUnitOfWork {

    UnitOfWork() {
    }

    /**
     * @return the unit of work of the context open on this thread, or null when none is open
     */
    public static IUnitOfWork get() {
        PersistenceContext context = PersistenceContext.get();
        return context == null ? null : context.getUnitOfWork();
    }

    /**
     * Store writes are immediate, so a request that fails halfway keeps everything it wrote before
     * the failure.
     */
    @Override
    public void commit() {
        // The changes were written when they were made.
    }
}
