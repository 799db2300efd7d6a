// Stand-in for the application server's report service (IReportBridgeService): report templates, reports and their runs kept in the stand-in's store.
package com.obviro.standin.appserver;

import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.PDFPayload;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.ReportActivityInfo;
import com.obviro.nvsi.report.ReportParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateAttributeDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.reports.api.ReportType;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.CodedValueAttribute;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.attributes.type.StringAttribute;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.transport.filter.Filter;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A template is an RPReportTemplate entity, a report an RPReport entity and each run of a report an
 * RPReportRun entity of {@link StandInInventory} (so the DSI services list them), with the template
 * and report as saved kept beside them. A run counts the entities of the template's entity type
 * that meet the report's filter and keeps them as a PDF document (a table of the template's
 * attributes, one row for each entity), a file handed out at the server's resource path
 * ({@code ?type=report&name=<file>}). No entity type keeps trend data here.
 */
public class StandInReportBridgeService implements IReportBridgeService
{
    static final String TEMPLATE = "RPReportTemplate";
    static final String REPORT = "RPReport";
    static final String RUN = "RPReportRun";
    static final String T = "com.obviro.reports.impl.model.TemplateEntity_";
    static final String R = "com.obviro.reports.impl.model.ReportEntity_";
    static final String H = "com.obviro.reports.impl.model.HistoryEntity_";
    /** The input attributes of the report tasks (the misspelling is the server's). */
    static final String INPUT = "RP-ReportTaskPoperties_";
    /** The oids of templates and reports end in their numeric ids. */
    static final String TEMPLATE_OID = "RPReportTemplate:TemplateEntity";
    static final String REPORT_OID = "RPReport:ReportEntity";

    private final StandInInventory store;
    private final StandInJobs jobs;
    private final StandInAuditService audit;
    private final Map<String, TemplateDTO> templates = new HashMap<String, TemplateDTO>();
    private final Map<String, ReportDTO> reports = new HashMap<String, ReportDTO>();
    /** The file name of the document of each run, by the run's oid. */
    private final Map<String, String> documents = new HashMap<String, String>();

    StandInReportBridgeService(StandInInventory store, StandInJobs jobs, StandInAuditService audit)
    {
        this.store = store;
        this.jobs = jobs;
        this.audit = audit;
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
        return run(reportOid, info);
    }

    /**
     * Runs the report (of the run, when a run's oid is given) with the filter given; the document of
     * the run is told by the message that it is made.
     */
    public ReturnParams getReportURLWithInput(String reportOid, ReportActivityInfo info)
    {
        return run(reportOf(reportOid), info);
    }

    /**
     * The document of the run, when a run's oid is given; else the report is run and its new
     * document given. Null when there is no such report or run.
     */
    public synchronized String getReportURL(String reportOid)
    {
        if (documents.containsKey(reportOid))
            return documents.get(reportOid);
        ReturnParams run = run(reportOid, null);
        return run.isSuccess() ? documents.get(run.getResults().get(0).getEntityID()) : null;
    }

    /**
     * The file name of the run's document, null when the run has none.
     */
    public synchronized String getHistoricalReport(String historyOid)
    {
        return documents.get(historyOid);
    }

    /**
     * Hands out the run's document again, as an export of the run: the web tier is told of it.
     * 
     * @return the message of the job
     */
    synchronized Object[] export(String runOid)
    {
        String file = documents.get(runOid);
        if (file == null)
            return new Object[] { StandInJobs.ERROR, "There is no document of report run " + runOid };
        StandInMessages.send(DestinationTopics.REPORT_PDF_GENERATED, "Report run " + runOid, new PDFPayload(runOid, true, null, file));
        return new Object[] { StandInJobs.INFO, "Exported report run " + runOid + ": " + file };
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
     * The input of a report run as the report tasks take it (the attributes of a
     * ReportActivityInfo): the kind of document (the stand-in writes PDF only), whether the run is
     * kept in the report's history, the addresses to mail it to and whether they are told of it,
     * and the directories it is copied to and whether a copy there is overwritten.
     */
    static BeanObject input()
    {
        Map<String, IAttribute> attributes = new LinkedHashMap<String, IAttribute>();
        CodedValueAttribute type = new CodedValueAttribute();
        type.setName(INPUT + "ReportType");
        type.setValidValuesMap(Collections.singletonMap("0", "PDF"));
        // the form offers the labels; the web tier sends the code of the label chosen
        type.setValidValues(new ArrayList<Serializable>(type.getValidValuesMap().values()));
        type.setValue("PDF");
        type.setProperty(AttributeProp.REQUIRED, true);
        attributes.put(type.getName(), type);
        attributes.put(INPUT + "Save", new Attribute(INPUT + "Save", DataType.BOOL));
        attributes.get(INPUT + "Save").setValue(Boolean.TRUE);
        for (String list : new String[] { "EmailAddresses", "ExportDirectories" })
        {
            ListAttribute l = new ListAttribute(INPUT + list, DataType.STRING);
            StringAttribute element = new StringAttribute(l.getName());
            if (list.startsWith("Email"))
                element.addConstraint("Enter an e-mail address", "[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            l.setTemplate(element);
            l.setValue(new ArrayList<Serializable>());
            attributes.put(l.getName(), l);
        }
        for (String flag : new String[] { "Notify", "Overwrite" })
        {
            attributes.put(INPUT + flag, new Attribute(INPUT + flag, DataType.BOOL));
            attributes.get(INPUT + flag).setValue(Boolean.FALSE);
        }
        for (IAttribute a : attributes.values())
            ((Attribute) a).setDisplayName(StandInEntityTypes.label(a.getName()));
        BeanObject model = new BeanObject();
        model.setEntityType(INPUT.substring(0, INPUT.length() - 1));
        model.setAttributes(attributes);
        model.setEditAttributeNames(new ArrayList<String>(attributes.keySet()));
        return model;
    }

    /**
     * The input of a report run as the report tasks' model ({@link #input()}) holds it: whether the
     * run is kept, whether a copy is overwritten, the addresses and directories it goes to.
     */
    static ReportActivityInfo activity(BeanObject model)
    {
        ReportActivityInfo info = new ReportActivityInfo();
        info.setSaveToDB(flag(model, "Save"));
        info.setNotify(flag(model, "Notify"));
        info.setOverwrite(flag(model, "Overwrite"));
        info.setEmailAddresses(list(model, "EmailAddresses"));
        info.setExportDirectories(list(model, "ExportDirectories"));
        return info;
    }

    private static Boolean flag(BeanObject model, String name)
    {
        String value = model.getValue(INPUT + name);
        return value != null ? Boolean.valueOf(value) : null;
    }

    private static AttributeListValue list(BeanObject model, String name)
    {
        AttributeListValue list = new AttributeListValue();
        Object value = model.getTypedValue(INPUT + name);
        if (value instanceof Collection)
        {
            for (Object v : (Collection<?>) value)
                list.add(String.valueOf(v));
        }
        return list;
    }

    /**
     * Lists the entities of the template's type that meet the filter (the input's, else the
     * report's saved one), records the run (unless the input says not to keep it) and keeps its
     * document, copied to the input's export directories; the token is the id of the finished job,
     * and the web tier is told of the document.
     */
    private synchronized ReturnParams run(String reportOid, ReportActivityInfo input)
    {
        Filter given = input != null ? input.getFilter() : null;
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
        List<BeanEntity> found = new ArrayList<BeanEntity>();
        for (BeanEntity e : store.list(template.getEntityType()))
        {
            if (filter == null || StandInFilters.matches(e, filter.getFilterCriteria(), now))
                found.add(e);
        }
        int rows = found.size();
        int version = getReportHistorySummary(reportOid).getResults().size() + 1;
        BeanEntity run = new BeanEntity();
        run.setEntityType(RUN);
        run.setDomainId(StandInCall.domainId());
        put(run, H + "name", report.getName());
        run.getAttributes().put(H + "rowCount", StandInInventory.attribute(H + "rowCount", DataType.INT, rows));
        put(run, H + "userName", audit.userName());
        put(run, H + "version", String.valueOf(version));
        run.getAttributes().put(H + "rundate", StandInInventory.attribute(H + "rundate", DataType.DATETIME, new Date(now)));
        put(run, H + "reportOid", reportOid);
        String file;
        try
        {
            file = document(report, template, found, new Date(now));
        }
        catch (Exception x)
        {
            result.setError(NVSError.create(NVSErrorType.BOM, "The document of report " + report.getName() + " cannot be made: " + x));
            return result;
        }
        List<Object[]> messages = new ArrayList<Object[]>();
        messages.add(new Object[] { StandInJobs.INFO, "Report " + report.getName() + ": " + rows + " "
            + store.types().typeLabel(template.getEntityType()) + " row(s)" });
        messages.add(new Object[] { StandInJobs.INFO, "Document " + file });
        String runOid = null;
        if (input == null || !Boolean.FALSE.equals(input.getSaveToDB()))
        {
            runOid = store.save(run).getEntityID();
            documents.put(runOid, file);
        }
        else
            messages.add(new Object[] { StandInJobs.INFO, "The run is not kept in the report's history" });
        BeanEntity change = new BeanEntity();
        change.setEntityType(REPORT);
        change.setEntityID(reportOid);
        change.getAttributes().put(R + "lastExecution", StandInInventory.attribute(R + "lastExecution", DataType.DATETIME, new Date(now)));
        store.save(change);
        if (input != null)
            deliver(report, file, input, messages);
        result.setToken(jobs.finish("Run report " + report.getName(), messages));
        StandInMessages.send(DestinationTopics.REPORT_PDF_GENERATED, "Report " + report.getName(),
            new PDFPayload(result.getToken(), true, null, file));
        result.setResults(new ArrayList<BeanEntity>());
        if (runOid != null)
            result.getResults().add(store.get(RUN, runOid));
        return result;
    }

    /**
     * Copies the document to the export directories (as the report's name; one there already is
     * kept unless the input says to overwrite it) and tells that no mail is sent: the stand-in
     * has no mail server.
     */
    private static void deliver(ReportDTO report, String file, ReportActivityInfo input, List<Object[]> messages)
    {
        if (input.getExportDirectories() != null)
        {
            for (Object d : input.getExportDirectories())
            {
                File copy = new File(String.valueOf(d), report.getName() + ".pdf");
                try
                {
                    if (!copy.getParentFile().isDirectory())
                        messages.add(new Object[] { StandInJobs.ERROR, "There is no directory " + d });
                    else if (copy.exists() && !Boolean.TRUE.equals(input.getOverwrite()))
                        messages.add(new Object[] { StandInJobs.WARNING, copy + " exists and is not overwritten" });
                    else
                    {
                        Files.copy(new File(StandInExports.directory(), file).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        messages.add(new Object[] { StandInJobs.INFO, "Exported to " + copy });
                    }
                }
                catch (IOException x)
                {
                    messages.add(new Object[] { StandInJobs.ERROR, "Not exported to " + d + ": " + x });
                }
            }
        }
        if (input.getEmailAddresses() != null && !input.getEmailAddresses().isEmpty())
            messages.add(new Object[] { StandInJobs.WARNING, "Not mailed to " + StringUtils.join(input.getEmailAddresses(), ", ")
                + (Boolean.TRUE.equals(input.getNotify()) ? ", nor were they notified" : "") + ": the stand-in sends no mail" });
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
            documents.remove(oid);
            if (REPORT.equals(entityType))
            {
                for (BeanEntity run : getReportHistorySummary(oid).getResults())
                    store.delete(RUN, run.getEntityID());
            }
            messages.add(new Object[] { StandInJobs.INFO, "Deleted " + store.types().typeLabel(entityType) + " " + oid });
        }
        return messages;
    }

    /**
     * The report of the run, when a run's oid is given; else the oid itself.
     */
    private String reportOf(String oid)
    {
        BeanEntity run = oid != null ? store.get(RUN, oid) : null;
        return run != null ? run.getValue(H + "reportOid") : oid;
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
     * Writes the run's document: the report's title (else its name), when it ran, and a table with
     * a column for each of the template's attributes (in their order; the entity's id when the
     * template names none) and a row for each entity.
     * 
     * @return the name of the file, in the export directory
     */
    static String document(ReportDTO report, TemplateDTO template, List<BeanEntity> rows, Date ran) throws Exception
    {
        List<TemplateAttributeDTO> columns = new ArrayList<TemplateAttributeDTO>();
        if (template.getAttributes() != null)
            columns.addAll(template.getAttributes().values());
        Collections.sort(columns, new Comparator<TemplateAttributeDTO>()
        {
            public int compare(TemplateAttributeDTO a, TemplateAttributeDTO b)
            {
                return a.getOrdinal() - b.getOrdinal();
            }
        });
        File dir = StandInExports.directory();
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("Cannot make " + dir);
        File file = File.createTempFile("report-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(ran) + "-", ".pdf", dir);
        Document pdf = new Document(PageSize.A4.rotate());
        OutputStream out = new FileOutputStream(file);
        try
        {
            PdfWriter.getInstance(pdf, out);
            pdf.open();
            pdf.add(new Paragraph(StringUtils.defaultIfEmpty(report.getTitle(), report.getName()), FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            pdf.add(new Paragraph(StringUtils.defaultString(report.getSubTitle())));
            pdf.add(new Paragraph(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ran) + ", " + rows.size() + " row(s)"));
            PdfPTable table = new PdfPTable(Math.max(columns.size(), 1));
            table.setWidthPercentage(100);
            table.setSpacingBefore(8);
            Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 9);
            Font plain = FontFactory.getFont(FontFactory.HELVETICA, 9);
            if (columns.isEmpty())
                table.addCell(new Phrase("Id", bold));
            for (TemplateAttributeDTO c : columns)
            {
                String text = c.getProperties() != null ? c.getProperties().getColumnText() : null;
                table.addCell(new Phrase(StringUtils.defaultIfEmpty(text, StringUtils.defaultIfEmpty(c.getName(), StandInEntityTypes.label(c.getAttributeName()))), bold));
            }
            for (BeanEntity e : rows)
            {
                if (columns.isEmpty())
                    table.addCell(new Phrase(e.getEntityID(), plain));
                for (TemplateAttributeDTO c : columns)
                    table.addCell(new Phrase(StringUtils.defaultString(e.getValue(c.getAttributeName())), plain));
            }
            pdf.add(table);
        }
        finally
        {
            pdf.close();
            out.close();
        }
        return file.getName();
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
