package com.obviro.reports.api;

/**
 * The kinds of report template: a table of the attributes, a trend over time, or a comparison of
 * the targets.
 */
public enum ReportTemplateType {
    /**
     * Only names tell entries apart; renaming one changes name() and valueOf.
     */
    TABLE,
    TREND,
    COMPARISON
}
