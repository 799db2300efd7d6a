package com.obviro.nva.portal.log;

/**
 * Gives the log of a class; the same as {@link LogFactory#getLog(Class)}.
 */
public final class LoggerUtil {

    private LoggerUtil() {
    }

    /**
     * Gives a new Log object on each call, like LogFactory.getLog.
     */
    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }
}
