package com.obviro.transport.error;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error on a whole that also reports errors of its parts, keyed by the part (an entity id or a
 * group name).
 */
public class NVSNestedError extends NVSError {

    private static final long serialVersionUID = 1L;

    /**
     * Insertion-ordered, so child errors come back in the order they were added. A second error
     * for the same key replaces the first.
     */
    private Map<String, NVSError> childErrors = new LinkedHashMap<String, NVSError>();

    public NVSNestedError() {
    }

    public NVSNestedError(NVSErrorType type, String message) {
        super(type, message);
    }

    public Map<String, NVSError> getChildErrors() {
        return childErrors;
    }

    public void addChildError(String key, NVSError error) {
        childErrors.put(key, error);
    }
}
