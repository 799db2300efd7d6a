package com.obviro.transport.error;

/**
 * What kind of failure (or warning) an {@link NVSError} reports.
 */
public enum NVSErrorType {
    /**
     * Only the constant names carry meaning; no code or text is attached to any of them.
     */
    ERROR,
    WARN,
    VALIDATION,
    TIMEOUT,
    AUTHENTICATION,
    NORESULTS,
    ATTRIBUTE_NOT_DEFINED,
    PERMISSION_ERROR,
    BOM,
    TASK,
    TRANSPORT_FAILED,
    DELETE_FAILED,
    SAVE_FAILED,
    CREATE_FAILED,
    GET_FAILED,
    NOT_SUPPORTED,
    IMPORT,
    EXPORT
}
