package com.obviro.redcell.interfaces.common.coordinate.exceptions;

/**
 * A coordinate could not be stored or removed; the message says why.
 */
public class CoordinateException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * A checked exception that carries only a message, with no cause.
     */
    public CoordinateException(String message) {
        super(message);
    }
}
