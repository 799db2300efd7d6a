package com.obviro.nvsi.report;

import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateDTO;

import java.util.TreeMap;

/**
 * Reports and report templates: editing them, running them and their history.
 */
public interface IReportBridgeService
{
    /**
     * The template for editing, with a report of it as the related object.
     */
    ReportParams<TemplateDTO, ReportDTO> getReportTemplateDTOForEdit(String templateOid);

    /**
     * Returns the template as saved, with its related report.
     */
    ReportParams<TemplateDTO, ReportDTO> saveReportTemplateDTO(TemplateDTO template);

    /**
     * Whether a template already uses the name. The id is a Long and may be null.
     */
    ValidationParams isTemplateNameInUse(String name, Long templateId);

    /**
     * Whether reports still use the template.
     */
    ValidationParams isTemplateIdInUse(String templateOid);

    /**
     * A report with its template.
     */
    ReportParams<ReportDTO, TemplateDTO> getReportDTOForEdit(String reportOid);

    /**
     * Returns the report as saved, with its template.
     */
    ReportParams<ReportDTO, TemplateDTO> saveReportDTO(ReportDTO report);

    /**
     * Like isTemplateNameInUse, but the check also takes the entity type the report covers.
     */
    ValidationParams isReportNameInUse(String name, Long reportId, String entityType);

    /**
     * Runs the report with its own settings.
     */
    ReturnParams executeReport(String reportOid);

    /**
     * Runs the report with the given settings; the token is the job's id.
     */
    ReturnParams executeReportWithInput(String reportOid, ReportActivityInfo info);

    /**
     * Makes the report's document with the given settings; the token is the job's id.
     */
    ReturnParams getReportURLWithInput(String reportOid, ReportActivityInfo info);

    /**
     * The URL of the report's document.
     */
    String getReportURL(String reportOid);

    /**
     * The file name of the document of a past run, or null when it must be made again.
     */
    String getHistoricalReport(String historyOid);

    /**
     * The past runs of a report.
     */
    ReturnParams getReportHistorySummary(String reportOid);

    /**
     * The entity types a template can report on, by category: category to (label to entity type),
     * only those that keep trend data when trend is set.
     */
    SimpleMapModelParams<String, TreeMap<String, String>> getReportEntityTypes(boolean trend);

    /**
     * The names of the entity types that can be reported on (that keep trend data when trend is set).
     */
    SimpleModelParams<String> getReportableEntityTypes(boolean trend);
}
