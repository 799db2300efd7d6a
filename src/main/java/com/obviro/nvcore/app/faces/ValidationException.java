package com.obviro.nvcore.app.faces;

/**
 * A value that failed validation; the message tells the user why.
 */
public class ValidationException extends RuntimeException {
    /**
     * Unchecked, so validators can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
