package com.obviro.nvsi.traffic;

/**
 * Definitions of traffic analytics reports.
 */
public interface ITrafficDefs
{
    /**
     * Whether a report lists the highest or the lowest values; the resource key is the limit type
     * the context carries.
     */
    public enum TALimitType
    {
        TOP("Top"), BOTTOM("Bottom");

        private final String resourceKey;

        private TALimitType(String resourceKey)
        {
            this.resourceKey = resourceKey;
        }

        public String getResourceKey()
        {
            return resourceKey;
        }
    }

    /**
     * The kinds of traffic report: the top or bottom n entries, or the detail of one entry (which
     * has no limit).
     */
    public enum TARptType
    {
        TOP5(TALimitType.TOP, 5),
        TOP10(TALimitType.TOP, 10),
        TOP25(TALimitType.TOP, 25),
        BOT5(TALimitType.BOTTOM, 5),
        BOT10(TALimitType.BOTTOM, 10),
        BOT25(TALimitType.BOTTOM, 25),
        /**
         * DETAIL has neither a limit type nor a limit, so both getters return null for it. Callers
         * must check before unboxing the limit or reading the resource key.
         */
        DETAIL(null, null);

        private final TALimitType limitType;
        /**
         * This is an Integer rather than an int so that DETAIL can hold no limit; the other
         * constants hold 5, 10 or 25.
         */
        private final Integer limit;

        private TARptType(TALimitType limitType, Integer limit)
        {
            this.limitType = limitType;
            this.limit = limit;
        }

        public TALimitType getLimitType()
        {
            return limitType;
        }

        public Integer getLimit()
        {
            return limit;
        }
    }

    /**
     * The chart kinds an exported report can have.
     */
    public enum TAChartType
    {
        LINE, BAR, BAR_STACKED, PIE
    }

    /**
     * The formats a report can be exported to.
     */
    public enum TAExportType
    {
        PDF, CSV
    }
}
