package com.obviro.nva.portal.log;

/**
 * The program's log, got from {@link LogFactory#getLog(Class)}, {@link Logger#getLogger(Class)} or
 * {@link LoggerUtil#getLog(Class)}.
 */
public interface Log {

    /**
     * Check this before building a costly trace or debug message.
     */
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    void trace(Object message);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);
}
