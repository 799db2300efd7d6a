package com.obviro.nvsi.eventrules;

/**
 * Definitions shared by event rules.
 */
public interface IEventRuleDefs
{
    /**
     * What a member's data override replaces: a value of the rule's filter criteria or a
     * parameter of its actions.
     */
    public enum OverrideType
    {
        FILTER_CRITERIA, ACTION_PARAM
    }

    /**
     * How a northbound action forwards an event.
     */
    public enum MessageType
    {
        /**
         * getDisplayName() returns the text in parentheses; name() and valueOf() still use the
         * constant name, so renaming a constant changes that key.
         */
        SNMP_V2("SNMP v2 Trap"),
        REST_CALL("REST Call"),
        SYSLOG("Syslog");

        private final String displayName;

        private MessageType(String displayName)
        {
            this.displayName = displayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }
}
