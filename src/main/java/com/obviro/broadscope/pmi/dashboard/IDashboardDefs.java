package com.obviro.broadscope.pmi.dashboard;

/**
 * The kinds of performance dashboard and of dashboard component.
 */
public interface IDashboardDefs {

    /**
     * Enums nested in an interface are public and static without declaring it.
     */
    enum ComponentType {
        NONE,
        LINE,
        BAR,
        PIE,
        DIAL,
        TOP_TABLE,
        AT_RISK,
        AT_RISK_CHILDREN
    }

    enum DashboardViewType {
        STANDARD,
        TOP_TALKERS
    }
}
