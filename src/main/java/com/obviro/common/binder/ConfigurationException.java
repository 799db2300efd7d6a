package com.obviro.common.binder;

/**
 * Thrown by {@link Factory} when a type has no binding it can serve, or when building, providing or
 * injecting an instance fails.
 */
public class ConfigurationException extends RuntimeException {

    /**
     * Fixed, so serialized exceptions stay readable across compatible changes.
     */
    private static final long serialVersionUID = 4376512897356309941L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
