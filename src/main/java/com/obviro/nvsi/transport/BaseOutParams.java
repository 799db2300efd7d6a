package com.obviro.nvsi.transport;

import com.obviro.transport.error.NVSError;

import java.io.Serializable;

/**
 * Base of every result the application server returns: whether the call succeeded and, when it
 * did not (or when it has something to warn about), the error it reports.
 */
public class BaseOutParams implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * This starts true, so a result built with the no-argument constructor counts as a success
     * until an error is set.
     */
    private boolean success = true;
    private NVSError response;

    public BaseOutParams()
    {
    }

    public BaseOutParams(NVSError error)
    {
        setError(error);
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public boolean hasError()
    {
        return !success;
    }

    public NVSError getResponse()
    {
        return response;
    }

    /**
     * Setting the response alone leaves the success flag as it is, which lets a warning ride on a
     * successful result. Use setError to mark a failure.
     */
    public void setResponse(NVSError response)
    {
        this.response = response;
    }

    /**
     * Marks the call as failed with the given error.
     */
    public void setError(NVSError error)
    {
        this.response = error;
        this.success = false;
    }
}
