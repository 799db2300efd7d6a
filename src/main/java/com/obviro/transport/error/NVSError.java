package com.obviro.transport.error;

import java.io.Serializable;

/**
 * A failure reported by the application server, or met while calling it: its type, a message,
 * a user type (1 marks an error the user can't confirm past) and the cause, when there is one.
 */
public class NVSError implements Serializable {

    private static final long serialVersionUID = 1L;

    private NVSErrorType type;
    private String message;
    private int userType;
    private Integer errorCode;
    private String messageSummary;
    private Throwable cause;

    public NVSError() {
    }

    public NVSError(NVSErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public static NVSError create(NVSErrorType type, String message) {
        return new NVSError(type, message);
    }

    public NVSErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The server's code of the error, or null.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * A short form of the message: the summary given, else the message's first line.
     */
    public String getMessageSummary() {
        // A summary that was set wins, even an empty one. With neither a summary nor a message,
        // the result is null.
        if (messageSummary != null || message == null) {
            return messageSummary;
        }
        int nl = message.indexOf('\n');
        // For example, "Save failed\nat step 2" gives "Save failed"; a message with no newline
        // comes back whole.
        return nl > -1 ? message.substring(0, nl) : message;
    }

    public void setMessageSummary(String messageSummary) {
        this.messageSummary = messageSummary;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        // Prints the full message, not the summary; an unset type or message prints as "null".
        return type + ": " + message;
    }
}
