package com.obviro.nvsi.transport;

/**
 * The result of a validation on the server: its outcome and the message that explains it.
 */
public class ValidationParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to SUCCESS, so a result built without arguments passes.
     */
    private ValidationResultType result = ValidationResultType.SUCCESS;
    private String message;

    public ValidationParams()
    {
    }

    public ValidationParams(ValidationResultType result, String message)
    {
        this.result = result;
        this.message = message;
    }

    public ValidationResultType getResult()
    {
        return result;
    }

    public void setResult(ValidationResultType result)
    {
        this.result = result;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * This is independent of the inherited success flag: a call can succeed and still carry an
     * ERROR outcome.
     */
    public boolean isError()
    {
        return result == ValidationResultType.ERROR;
    }

    public boolean isWarning()
    {
        return result == ValidationResultType.WARNING;
    }
}
