package com.obviro.nvsi.report;

/**
 * Shared definitions of the reports area.
 */
public interface IReportDefs
{
    /**
     * The attributes of a report run shown in its history summary.
     */
    String[] RPT_HISTORY_SUMMARY_ATTRIBUTES = { "com.obviro.reports.impl.model.HistoryEntity_name",
        "com.obviro.reports.impl.model.HistoryEntity_rowCount", "com.obviro.reports.impl.model.HistoryEntity_userName",
        "com.obviro.reports.impl.model.HistoryEntity_version", "com.obviro.reports.impl.model.HistoryEntity_rundate" };
}
