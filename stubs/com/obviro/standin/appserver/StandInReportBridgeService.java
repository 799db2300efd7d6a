// Stand-in for the application server's report service (IReportBridgeService): report templates, reports and their runs kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.ReportActivityInfo;
import com.obviro.nvsi.report.ReportParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.reports.api.ReportType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A template is an RPReportTemplate entity, a report an RPReport entity and each run of a report an
 * RPReportRun entity of {@link StandInInventory} (so the DSI services list them), with the template
 * and report as saved kept beside them. A run counts the entities of the template's entity type
 * that meet the report's filter; the stand-in renders no document, so a run has no file to show.
 * No entity type keeps trend data here.
 */
public class StandInReportBridgeService implements IReportBridgeService
{
    static final String TEMPLATE = "RPReportTemplate";
    static final String REPORT = "RPReport";
    static final String RUN = "RPReportRun";
    static final String T = "com.obviro.reports.impl.model.TemplateEntity_";
    static final String R = "com.obviro.reports.impl.model.ReportEntity_";
    static final String H = "com.obviro.reports.impl.model.HistoryEntity_";
    /** The oids of templates and reports end in their numeric ids. */
    static final String TEMPLATE_OID = "RPReportTemplate:TemplateEntity";
    static final String REPORT_OID = "RPReport:ReportEntity";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final Map<String, TemplateDTO> templates = new HashMap<String, TemplateDTO>();
    private final Map<String, ReportDTO> reports = new HashMap<String, ReportDTO>();

    StandInReportBridgeService(StandInInventory store, StandInJobs jobs)
    {
        this.store = store;
        this.jobs = jobs;
    }

    public synchronized ReportParams<TemplateDTO, ReportDTO> getReportTemplateDTOForEdit(String templateOid)
    {
        TemplateDTO t = templateOid != null && store.get(TEMPLATE, templateOid) != null ? templates.get(templateOid) : null;
        ReportParams<TemplateDTO, ReportDTO> p = new ReportParams<TemplateDTO, ReportDTO>(t, null);
        if (t == null)
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no report template " + templateOid));
        return p;
    }

    public synchronized ReportParams<TemplateDTO, ReportDTO> saveReportTemplateDTO(TemplateDTO template)
    {
        ReportParams<TemplateDTO, ReportDTO> p = new ReportParams<TemplateDTO, ReportDTO>(template, null);
        String message = null;
        if (template == null || StringUtils.isBlank(template.getName()))
            message = "A report template needs a name";
        else if (isTemplateNameInUse(template.getName(), template.getId()).isError())
            message = "The name " + template.getName() + " is in use";
        else if (StringUtils.isBlank(template.getEntityType()))
            message = "A report template needs an entity type";
        if (message != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, message));
            return p;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(TEMPLATE);
        e.setEntityID(template.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, T + "name", template.getName());
        put(e, T + "description", template.getDescription());
        put(e, T + "type", template.getType() != null ? template.getType().name() : null);
        put(e, T + "entityType", template.getEntityType());
        try
        {
            // the web tier reads a template's id from the end of its oid
            template.setOid(store.save(e, TEMPLATE_OID).getEntityID());
            template.setId(idOf(template.getOid()));
            templates.put(template.getOid(), template);
        }
        catch (IllegalArgumentException x)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return p;
    }

    public synchronized ValidationParams isTemplateNameInUse(String name, Long templateId)
    {
        for (TemplateDTO t : templates.values())
        {
            if (name != null && name.equalsIgnoreCase(t.getName()) && !t.getId().equals(templateId))
                return invalid("A report template named " + name + " exists");
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    /**
     * An error that tells of the reports that depend on the template, when there are any.
     */
    public synchronized ValidationParams isTemplateIdInUse(String templateOid)
    {
        TemplateDTO t = templates.get(templateOid);
        if (t != null)
        {
            for (ReportDTO r : reports.values())
            {
                if (t.getId().equals(r.getTemplateId()))
                    return invalid("Report " + r.getName() + " depends on template " + t.getName());
            }
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    public synchronized ReportParams<ReportDTO, TemplateDTO> getReportDTOForEdit(String reportOid)
    {
        ReportDTO r = reportOid != null && store.get(REPORT, reportOid) != null ? reports.get(reportOid) : null;
        ReportParams<ReportDTO, TemplateDTO> p = new ReportParams<ReportDTO, TemplateDTO>(r, r != null ? templateOf(r) : null);
        if (r == null)
            p.setError(NVSError.create(NVSErrorType.BOM, "There is no report " + reportOid));
        return p;
    }

    public synchronized ReportParams<ReportDTO, TemplateDTO> saveReportDTO(ReportDTO report)
    {
        ReportParams<ReportDTO, TemplateDTO> p = new ReportParams<ReportDTO, TemplateDTO>(report, null);
        String message = null;
        if (report == null || StringUtils.isBlank(report.getName()))
            message = "A report needs a name";
        else if (isReportNameInUse(report.getName(), report.getId(), REPORT).isError())
            message = "The name " + report.getName() + " is in use";
        else if (templateOf(report) == null)
            message = "A report needs a template";
        if (message != null)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, message));
            return p;
        }
        BeanEntity e = new BeanEntity();
        e.setEntityType(REPORT);
        e.setEntityID(report.getOid());
        e.setDomainId(StandInCall.domainId());
        put(e, R + "name", report.getName());
        put(e, R + "title", report.getTitle());
        e.getAttributes().put(R + "templateId", StandInInventory.attribute(R + "templateId", DataType.LONG, report.getTemplateId()));
        // 0 a standard report, 1 a group report
        e.getAttributes().put(R + "type", StandInInventory.attribute(R + "type", DataType.INT,
            report.getType() == ReportType.GROUP ? 1 : 0));
        try
        {
            report.setOid(store.save(e, REPORT_OID).getEntityID());
            report.setId(idOf(report.getOid()));
            reports.put(report.getOid(), report);
            p.setInfo(templateOf(report));
        }
        catch (IllegalArgumentException x)
        {
            p.setError(NVSError.create(NVSErrorType.SAVE_FAILED, x.getMessage()));
        }
        return p;
    }

    public synchronized ValidationParams isReportNameInUse(String name, Long reportId, String entityType)
    {
        for (ReportDTO r : reports.values())
        {
            if (name != null && name.equalsIgnoreCase(r.getName()) && !r.getId().equals(reportId))
                return invalid("A report named " + name + " exists");
        }
        return new ValidationParams(ValidationResultType.SUCCESS, null);
    }

    public ReturnParams executeReport(String reportOid)
    {
        return run(reportOid, null);
    }

    public ReturnParams executeReportWithInput(String reportOid, ReportActivityInfo info)
    {
        return run(reportOid, info != null ? info.getFilter() : null);
    }

    /**
     * The report is run (its run recorded) but no document is made, so there is no URL to give.
     */
    public ReturnParams getReportURLWithInput(String reportOid, ReportActivityInfo info)
    {
        ReturnParams result = run(reportOid, info != null ? info.getFilter() : null);
        if (result.isSuccess())
            result.setError(NVSError.create(NVSErrorType.BOM, "This server renders no report documents"));
        return result;
    }

    public String getReportURL(String reportOid)
    {
        return null;
    }

    /**
     * No run keeps a document here.
     */
    public String getHistoricalReport(String historyOid)
    {
        return null;
    }

    public synchronized ReturnParams getReportHistorySummary(String reportOid)
    {
        List<BeanEntity> runs = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(RUN))
        {
            if (reportOid != null && reportOid.equals(e.getValue(H + "reportOid")))
                runs.add(e);
        }
        return new ReturnParams(runs);
    }

    /**
     * Every entity type the stand-in knows, in its one category; none keeps trend data.
     */
    public SimpleMapModelParams<String, TreeMap<String, String>> getReportEntityTypes(boolean trend)
    {
        Map<String, TreeMap<String, String>> byCategory = new TreeMap<String, TreeMap<String, String>>();
        if (!trend)
        {
            TreeMap<String, String> types = new TreeMap<String, String>();
            for (String type : store.types().typeNames())
                types.put(store.types().typeLabel(type), type);
            byCategory.put(StandInEntityTypes.CATEGORY, types);
        }
        return new SimpleMapModelParams<String, TreeMap<String, String>>(byCategory);
    }

    public SimpleModelParams<String> getReportableEntityTypes(boolean trend)
    {
        return new SimpleModelParams<String>(trend ? new ArrayList<String>() : store.types().typeNames());
    }

    /**
     * Counts the entities of the template's type that meet the filter (the given one, else the
     * report's saved one) and records the run; the token is the id of the finished job.
     */
    private synchronized ReturnParams run(String reportOid, Filter given)
    {
        ReturnParams result = new ReturnParams();
        ReportDTO report = reportOid != null && store.get(REPORT, reportOid) != null ? reports.get(reportOid) : null;
        TemplateDTO template = report != null ? templateOf(report) : null;
        if (template == null)
        {
            result.setError(NVSError.create(NVSErrorType.BOM, "There is no report " + reportOid));
            return result;
        }
        Filter filter = given != null ? given : store.filter(report.getFilterId());
        long now = System.currentTimeMillis();
        int rows = 0;
        for (BeanEntity e : store.list(template.getEntityType()))
        {
            if (filter == null || StandInFilters.matches(e, filter.getFilterCriteria(), now))
                rows++;
        }
        int version = getReportHistorySummary(reportOid).getResults().size() + 1;
        BeanEntity run = new BeanEntity();
        run.setEntityType(RUN);
        run.setDomainId(StandInCall.domainId());
        put(run, H + "name", report.getName());
        run.getAttributes().put(H + "rowCount", StandInInventory.attribute(H + "rowCount", DataType.INT, rows));
        put(run, H + "userName", String.valueOf(StandInCall.userId()));
        put(run, H + "version", String.valueOf(version));
        run.getAttributes().put(H + "rundate", StandInInventory.attribute(H + "rundate", DataType.DATETIME, new Date(now)));
        put(run, H + "reportOid", reportOid);
        String runOid = store.save(run).getEntityID();
        BeanEntity change = new BeanEntity();
        change.setEntityType(REPORT);
        change.setEntityID(reportOid);
        change.getAttributes().put(R + "lastExecution", StandInInventory.attribute(R + "lastExecution", DataType.DATETIME, new Date(now)));
        store.save(change);
        List<Object[]> messages = new ArrayList<Object[]>();
        messages.add(new Object[] { StandInJobs.INFO, "Report " + report.getName() + ": " + rows + " "
            + store.types().typeLabel(template.getEntityType()) + " row(s)" });
        messages.add(new Object[] { StandInJobs.WARNING, "No document was made: this server renders no reports" });
        result.setToken(jobs.finish("Run report " + report.getName(), messages));
        result.setResults(new ArrayList<BeanEntity>());
        result.getResults().add(store.get(RUN, runOid));
        return result;
    }

    /**
     * Deletes reports, templates or runs, as the delete tasks ask; a template that reports depend
     * on stays.
     * 
     * @return the messages of the job
     */
    synchronized List<Object[]> delete(String entityType, List<String> oids)
    {
        List<Object[]> messages = new ArrayList<Object[]>();
        for (String oid : oids)
        {
            if (TEMPLATE.equals(entityType) && isTemplateIdInUse(oid).isError())
            {
                messages.add(new Object[] { StandInJobs.ERROR, isTemplateIdInUse(oid).getMessage() });
                continue;
            }
            BeanEntity e = store.get(entityType, oid);
            if (e == null || !store.delete(entityType, oid))
            {
                messages.add(new Object[] { StandInJobs.ERROR, "There is no " + store.types().typeLabel(entityType) + " " + oid });
                continue;
            }
            templates.remove(oid);
            reports.remove(oid);
            if (REPORT.equals(entityType))
            {
                for (BeanEntity run : getReportHistorySummary(oid).getResults())
                    store.delete(RUN, run.getEntityID());
            }
            messages.add(new Object[] { StandInJobs.INFO, "Deleted " + store.types().typeLabel(entityType) + " " + oid });
        }
        return messages;
    }

    private TemplateDTO templateOf(ReportDTO report)
    {
        for (TemplateDTO t : templates.values())
        {
            if (t.getId().equals(report.getTemplateId()))
                return t;
        }
        return null;
    }

    /**
     * The number at the end of the oid.
     */
    static Long idOf(String oid)
    {
        return Long.valueOf(oid.substring(oid.lastIndexOf("::") + 2));
    }

    private static ValidationParams invalid(String message)
    {
        ValidationParams p = new ValidationParams(ValidationResultType.ERROR, message);
        p.setError(NVSError.create(NVSErrorType.VALIDATION, message));
        return p;
    }

    private static void put(BeanEntity e, String name, String value)
    {
        e.getAttributes().put(name, StandInInventory.attribute(name, DataType.STRING, value));
    }
}
