/*
 * Checked exception for a failed remote query, carrying only a message.
 */
package com.obviro.netview.common.exceptions;

public class RemoteQueryException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteQueryException(String message) {
        super(message);
    }
}
