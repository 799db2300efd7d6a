package com.obviro.nvsi.alarms;

/**
 * Definitions of events and alarms.
 */
public interface IEventDefs
{
    /**
     * The severities of events, in the order of their codes, from cleared (0) to critical (6).
     */
    public enum EventSeverity
    {
        /**
         * The ordinal is the severity code and the index into SEVERITY_TABLE_TEXT. Reordering or
         * inserting constants changes both the codes and the names shown, and a constant after
         * CRITICAL would display as "Total".
         */
        CLEARED, INFORMATIONAL, INDETERMINATE, WARNING, MINOR, MAJOR, CRITICAL;

        public String getDisplayName()
        {
            // The table has eight entries and the ordinals run 0 to 6, so the index is always in
            // range.
            return IEventService.SEVERITY_TABLE_TEXT[ordinal()];
        }
    }

    /**
     * What becomes of an event of a definition: it raises an alarm, is only logged (suppressed)
     * or is dropped (rejected).
     */
    public enum EventBehavior
    {
        /**
         * SUPPRESS still keeps the event, while REJECT drops it.
         */
        ALARM("Alarm"), SUPPRESS("Suppress"), REJECT("Reject");

        private final String displayName;

        private EventBehavior(String displayName)
        {
            this.displayName = displayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }

    /**
     * How an alarm affects the state of its resource or of the services that use it.
     */
    public enum ImpactPropagation
    {
        NONE("None"), DEGRADED("Degraded"), DOWN("Down");

        private final String displayName;

        private ImpactPropagation(String displayName)
        {
            this.displayName = displayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }

    /**
     * What the value of the lookup varbind of an event identifies its entity by.
     */
    public enum EntityLookupType
    {
        /**
         * This names what the value of varBindForLookup is matched against when the entity is
         * found.
         */
        IP_ADDRESS("IP Address"), HOST_NAME("Host Name"), MAC_ADDRESS("MAC Address");

        private final String displayName;

        private EntityLookupType(String displayName)
        {
            this.displayName = displayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }

    /**
     * How the value of a binding object takes part in the correlation of events.
     */
    public enum BindObjectCorrelationType
    {
        NONE("None"), CORRELATION_KEY("Correlation Key"), ENTITY_KEY("Entity Key");

        private final String displayName;

        private BindObjectCorrelationType(String displayName)
        {
            this.displayName = displayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }
    }

    /**
     * How a varbind comes to an event: in the trap's payload, or mined (looked up) from the
     * device when the event arrives (critical) or later (latent). {@link #getValue()} is the
     * association's key.
     */
    public enum NotificationVarBindAssocType
    {
        /**
         * The values are one-letter keys, one per association type. They must stay distinct, and
         * changing one changes the key of that association.
         */
        IN_TRAP_PAYLOAD("I"), CRITICAL_MINED("C"), LATENT_MINED("L");

        private final String value;

        private NotificationVarBindAssocType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }
    }
}
