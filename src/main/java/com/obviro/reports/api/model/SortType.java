package com.obviro.reports.api.model;

/**
 * The sort direction of a report column.
 */
public enum SortType {
    /**
     * Only names tell entries apart; renaming one changes name() and valueOf.
     */
    ASCENDING,
    DESCENDING
}
