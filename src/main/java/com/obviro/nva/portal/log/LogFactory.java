package com.obviro.nva.portal.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes the logs, backed by java.util.logging under the class name: trace is FINEST, debug FINE,
 * info INFO, warn WARNING, error SEVERE.
 */
public final class LogFactory {

    private LogFactory() {
    }

    /**
     * Gives a new wrapper on each call; java.util.logging hands back the same underlying logger
     * for the same class name.
     */
    public static Log getLog(Class<?> type) {
        return new JdkLog(type.getName());
    }

    private static final class JdkLog implements Log {

        private final String name;
        private final Logger logger;

        JdkLog(String name) {
            this.name = name;
            this.logger = Logger.getLogger(name);
        }

        /**
         * The level is checked first, so a disabled message costs no String.valueOf. A null
         * message is logged as "null".
         */
        private void log(Level level, Object message, Throwable t) {
            if (logger.isLoggable(level)) {
                // logp names the class as the source, so the record does not infer its caller,
                // which would be this wrapper.
                logger.logp(level, name, null, String.valueOf(message), t);
            }
        }

        public boolean isTraceEnabled() {
            return logger.isLoggable(Level.FINEST);
        }

        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }

        public void trace(Object message) {
            log(Level.FINEST, message, null);
        }

        public void debug(Object message) {
            log(Level.FINE, message, null);
        }

        public void debug(Object message, Throwable t) {
            log(Level.FINE, message, t);
        }

        public void info(Object message) {
            log(Level.INFO, message, null);
        }

        public void warn(Object message) {
            log(Level.WARNING, message, null);
        }

        public void warn(Object message, Throwable t) {
            log(Level.WARNING, message, t);
        }

        public void error(Object message) {
            log(Level.SEVERE, message, null);
        }

        public void error(Object message, Throwable t) {
            log(Level.SEVERE, message, t);
        }
    }
}
