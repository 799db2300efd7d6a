package com.obviro.synergy.persistence;

import com.obviro.common.domain.IClosablePersistenceContext;

/**
 * The persistence context of the current thread: opened by the first lookup of the context or of
 * the unit of work on the thread, and ended by {@link #close()}, e.g. once a request is answered.
 */
public class PersistenceContext implements IClosablePersistenceContext {

    /**
     * One context per thread. A pooled thread keeps its context until close is called, so a
     * request that never closes it leaves it to the next request on that thread.
     */
    private static final ThreadLocal<PersistenceContext> CURRENT = new ThreadLocal<PersistenceContext>();

    private final UnitOfWork unitOfWork = new UnitOfWork();

    private PersistenceContext() {
    }

    /**
     * @return the context open on this thread, or null
     */
    public static PersistenceContext get() {
        return CURRENT.get();
    }

    /**
     * @return the context open on this thread, opening one when there is none
     */
    static PersistenceContext open() {
        PersistenceContext context = CURRENT.get();
        if (context == null) {
            context = new PersistenceContext();
            CURRENT.set(context);
        }
        return context;
    }

    UnitOfWork getUnitOfWork() {
        return unitOfWork;
    }

    /**
     * Ends the context; the thread's next lookup opens a new one.
     */
    @Override
    public void close() {
        // The binding is removed only when this is the thread's current context. Closing a context
        // from another thread, or one already replaced, does nothing.
        if (CURRENT.get() == this) {
            CURRENT.remove();
        }
    }
}
