package com.obviro.nvsi.eventrules.model;

/**
 * The types of event rule, each in its category. {@link #getName()} is the type as a rule records
 * it.
 */
public enum EventRuleType
{
    /**
     * category() ties each type to one category; EventRule keeps its own category field, set apart
     * from this.
     */
    Automation(EventRuleCategory.AUTOMATION),
    RejectEvent(EventRuleCategory.DEFINITION_OVERRIDE),
    SetSeverity(EventRuleCategory.DEFINITION_OVERRIDE),
    SuppressAlarm(EventRuleCategory.DEFINITION_OVERRIDE),
    SetServiceAffecting(EventRuleCategory.DEFINITION_OVERRIDE),
    DeviceAccess(EventRuleCategory.STREAM_BASED_CORRELATION),
    FrequencyThreshold(EventRuleCategory.STREAM_BASED_CORRELATION),
    StateFlutter(EventRuleCategory.STREAM_BASED_CORRELATION),
    SyslogEscalation(EventRuleCategory.PROTOCOL_TRANSLATION);

    private final EventRuleCategory category;

    private EventRuleType(EventRuleCategory category)
    {
        this.category = category;
    }

    /**
     * Returns the constant name, so renaming a constant changes the type a rule records.
     */
    public String getName()
    {
        return name();
    }

    public EventRuleCategory category()
    {
        return category;
    }
}
