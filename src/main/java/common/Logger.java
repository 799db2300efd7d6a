package common;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;

/**
 * Gives the log of a class; the same as {@link LogFactory#getLog(Class)}.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Each call goes straight to LogFactory; nothing is cached here.
     */
    public static Log getLogger(Class<?> type) {
        return LogFactory.getLog(type);
    }
}
