/*
 * Checked exception for an invalid portlet, built from a message alone or from a message and its
 * cause.
 */
package com.obviro.netview.common.exceptions;

public class InvalidPortletException extends Exception {

    private static final long serialVersionUID = 5515887877188757231L;

    public InvalidPortletException(String message) {
        super(message);
    }

    public InvalidPortletException(String message, Throwable e) {
        super(message,e);
    }
}
