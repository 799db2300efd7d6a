package com.obviro.nvsi.eventrules.model;

/**
 * The categories of event rule. {@link #getName()} is the category as a rule records it (and
 * {@link #key()} the same key, for filters on the rule type of automation rules).
 */
public enum EventRuleCategory
{
    /**
     * getName() and key() both return the text in parentheses, which differs from name():
     * AUTOMATION against Automation.
     */
    AUTOMATION("Automation"),
    DEFINITION_OVERRIDE("DefinitionOverride"),
    STREAM_BASED_CORRELATION("StreamBasedCorrelation"),
    PROTOCOL_TRANSLATION("ProtocolTranslation");

    private final String name;

    private EventRuleCategory(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String key()
    {
        return name;
    }
}
