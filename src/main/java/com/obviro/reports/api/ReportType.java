package com.obviro.reports.api;

/**
 * The kinds of report: one made from a template, or a group of other reports.
 */
public enum ReportType {
    STANDARD,
    /**
     * A GROUP report has templateId -1 and is made of other reports.
     */
    GROUP
}
