package com.obviro.nvsi.eventrules.model;

import com.obviro.transport.beans.AttributeListValue;

import java.io.Serializable;

/**
 * When a syslog message escalates to an event: it matches the keywords (any or all of them) or
 * the message pattern; the event gets the category, severity and message template, and may
 * suppress the alarm. messageTest is a sample message to try the criteria on.
 */
public class SyslogEscalationCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String category;
    private int severity;
    /**
     * Null until set.
     */
    private AttributeListValue matchText;
    /**
     * False by default, so every keyword must match unless this is set to match any of them.
     */
    private boolean matchAny;
    private String messagePattern;
    private String messageTemplate;
    /**
     * False by default, so an escalated event keeps its alarm unless this is set.
     */
    private boolean suppressAlarm;
    /**
     * Held with the criteria and sent along with them to doSyslogMessageTest; it is null until
     * set.
     */
    private String messageTest;

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public int getSeverity()
    {
        return severity;
    }

    public void setSeverity(int severity)
    {
        this.severity = severity;
    }

    public AttributeListValue getMatchText()
    {
        return matchText;
    }

    public void setMatchText(AttributeListValue matchText)
    {
        this.matchText = matchText;
    }

    public boolean isMatchAny()
    {
        return matchAny;
    }

    public void setMatchAny(boolean matchAny)
    {
        this.matchAny = matchAny;
    }

    public String getMessagePattern()
    {
        return messagePattern;
    }

    public void setMessagePattern(String messagePattern)
    {
        this.messagePattern = messagePattern;
    }

    public String getMessageTemplate()
    {
        return messageTemplate;
    }

    public void setMessageTemplate(String messageTemplate)
    {
        this.messageTemplate = messageTemplate;
    }

    public boolean isSuppressAlarm()
    {
        return suppressAlarm;
    }

    public void setSuppressAlarm(boolean suppressAlarm)
    {
        this.suppressAlarm = suppressAlarm;
    }

    public String getMessageTest()
    {
        return messageTest;
    }

    public void setMessageTest(String messageTest)
    {
        this.messageTest = messageTest;
    }
}
