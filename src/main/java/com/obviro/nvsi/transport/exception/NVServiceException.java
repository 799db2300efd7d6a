package com.obviro.nvsi.transport.exception;

/**
 * Thrown by a service of the application server when a call fails.
 */
public class NVServiceException extends RuntimeException
{
    /**
     * The class is unchecked, so service interfaces need not declare it. Callers must catch it
     * where a failure matters.
     */
    private static final long serialVersionUID = 1L;

    public NVServiceException()
    {
    }

    public NVServiceException(String message)
    {
        super(message);
    }

    public NVServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
