package com.obviro.nvsi.adaptivecli.model;

import java.io.Serializable;

/**
 * Output of a script that counts as an error (0), a warning (1) or is ignored (2), and how many
 * lines of output are checked for it: 0 none, -1 all, 1 the number in noLinesToCheck.
 */
public class ACLIErrorPattern implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String errorPattern;
    /**
     * 0 error, 1 warning, 2 ignored. Defaults to error.
     */
    private Integer errorType = Integer.valueOf(0);
    /**
     * Defaults to -1, so all lines are checked.
     */
    private int lineCheckOption = -1;
    /**
     * Only entered when lineCheckOption is 1 (see isLineEntryEnabled); -1 until then.
     */
    private int noLinesToCheck = -1;

    /**
     * A field-by-field copy of immutable values and ints, so the two objects stay independent.
     */
    public ACLIErrorPattern copy()
    {
        ACLIErrorPattern c = new ACLIErrorPattern();
        c.errorPattern = errorPattern;
        c.errorType = errorType;
        c.lineCheckOption = lineCheckOption;
        c.noLinesToCheck = noLinesToCheck;
        return c;
    }

    public String getErrorPattern()
    {
        return errorPattern;
    }

    public void setErrorPattern(String errorPattern)
    {
        this.errorPattern = errorPattern;
    }

    public Integer getErrorType()
    {
        return errorType;
    }

    public void setErrorType(Integer errorType)
    {
        this.errorType = errorType;
    }

    public int getLineCheckOption()
    {
        return lineCheckOption;
    }

    public void setLineCheckOption(int lineCheckOption)
    {
        this.lineCheckOption = lineCheckOption;
    }

    public int getNoLinesToCheck()
    {
        return noLinesToCheck;
    }

    public void setNoLinesToCheck(int noLinesToCheck)
    {
        this.noLinesToCheck = noLinesToCheck;
    }

    /**
     * The number of lines is only entered when a given number of lines is checked.
     */
    public boolean isLineEntryEnabled()
    {
        return lineCheckOption == 1;
    }
}
