package com.obviro.nvcore.listener;

/**
 * Work done when the web application stops (see {@link ContextListener#registerShutdown}).
 */
public interface ShutdownHook {

    /**
     * Declared to throw Throwable, so an implementation need not catch its own failures.
     */
    void shutdown() throws Throwable;
}
