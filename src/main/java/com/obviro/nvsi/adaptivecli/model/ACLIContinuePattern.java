package com.obviro.nvsi.adaptivecli.model;

import java.io.Serializable;

/**
 * A prompt the device may show while a script runs, and what to answer to it.
 */
public class ACLIContinuePattern implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String continuePattern;
    private String answer;
    /**
     * Defaults to true, so a new pattern sends a newline unless it is turned off.
     */
    private boolean sendNewLine = true;
    /**
     * Null until set; no default limit is given here.
     */
    private Integer maxOccurs;

    /**
     * A field-by-field copy of immutable values and a boolean, so changes to either object do not
     * reach the other.
     */
    public ACLIContinuePattern copy()
    {
        ACLIContinuePattern c = new ACLIContinuePattern();
        c.continuePattern = continuePattern;
        c.answer = answer;
        c.sendNewLine = sendNewLine;
        c.maxOccurs = maxOccurs;
        return c;
    }

    public String getContinuePattern()
    {
        return continuePattern;
    }

    public void setContinuePattern(String continuePattern)
    {
        this.continuePattern = continuePattern;
    }

    public String getAnswer()
    {
        return answer;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public boolean isSendNewLine()
    {
        return sendNewLine;
    }

    public void setSendNewLine(boolean sendNewLine)
    {
        this.sendNewLine = sendNewLine;
    }

    public Integer getMaxOccurs()
    {
        return maxOccurs;
    }

    public void setMaxOccurs(Integer maxOccurs)
    {
        this.maxOccurs = maxOccurs;
    }
}
