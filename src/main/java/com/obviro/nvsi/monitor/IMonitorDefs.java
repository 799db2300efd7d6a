package com.obviro.nvsi.monitor;

/**
 * Definitions shared by monitors and their attributes.
 */
public interface IMonitorDefs
{
    /**
     * How a monitored value behaves; {@link #value()} is the type's code in metric definitions.
     */
    public enum MetricType
    {
        /**
         * Persist value(), not ordinal(): codes are stored in metric definitions, so a constant's
         * code must never change or be reused, even if constants are reordered.
         */
        UNDEFINED(0),
        GAUGE(1),
        COUNTER(2),
        BOOL(3),
        RAW_SYSUPTIME(4);

        private final int value;

        private MetricType(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }
}
