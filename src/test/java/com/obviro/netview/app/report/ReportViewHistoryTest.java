package com.obviro.netview.app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.report.popup.ReportExecuteView;
import com.obviro.netview.app.schedule.ScheduleActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerExecutePopup;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.reports.api.ReportType;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateAttributeDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.transport.attributes.type.ListAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.common.IFrameViewer;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * View History of a report run opens the run's document: the table of the contacts it found.
 * Execute with Input runs the report with the input the user gives and shows the report's
 * filter; Schedule Report lists the schedule and runs the report at its start, and Schedules'
 * Execute runs it now.
 */
public class ReportViewHistoryTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Exports go to a fresh folder, so the file found there is the run's own.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A report of the contacts' ids (the template's name is the report's), with a contact of the id stored. */
    private ReportDTO report(String name, String contactId) {
        // The report's one contact is stored first; the PDF checks look for its id.
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BeanObject contact = write.createEntity("Contact", BasicBOCreateParams.create());
        contact.setWriteService(write);
        contact.getAttribute("RedCell.Config.Contact_ContactID").setValue(contactId);
        contact.save();

        IReportBridgeService reports = server.service(IReportBridgeService.class);
        TemplateDTO template = new TemplateDTO();
        template.setName(name);
        template.setEntityType("Contact");
        TemplateAttributeDTO id = new TemplateAttributeDTO();
        id.setAttributeName("RedCell.Config.Contact_ContactID");
        // "Contact ID" is the column title the PDF is searched for.
        id.setName("Contact ID");
        template.setAttributes(Collections.singletonMap(id.getAttributeName(), id));
        // The saved template is kept for its id.
        template = reports.saveReportTemplateDTO(template).getModel();
        ReportDTO report = new ReportDTO();
        report.setName(name);
        report.setType(ReportType.STANDARD);
        report.setTemplateId(template.getId());
        // The saved report is returned so its oid is set.
        return reports.saveReportDTO(report).getModel();
    }

    @Test
    public void viewHistoryOpensTheRunsDocument() throws Exception {
        ReportDTO report = report("Contact ids", "C-4711");
        IReportBridgeService reports = server.service(IReportBridgeService.class);
        // A direct run creates the history entry that View History opens; the first history row is
        // that run.
        assertTrue(reports.executeReport(report.getOid()).isSuccess());
        BeanEntity run = reports.getReportHistorySummary(report.getOid()).getResults().get(0);

        ReportActionImpl menu = new ReportActionImpl();
        final List<BeanEntity> selection = Collections.singletonList(run);
        // Only the selection and parent type carry values; the other members return null or do
        // nothing.
        menu.setDataSourceHandler(new IDataSourceHandler<List<BeanEntity>>() {
            public List<BeanEntity> getCurrentSelection() { return selection; }
            public String getParentTypeKey() { return "RPReportRun"; }
            public Filter getFilter() { return null; }
            public List<ColumnDescriptor> getColumnDefinitions() { return null; }
            public void refresh() { }
            public void updateView() { }
            public boolean rendersForm() { return true; }
        });
        final List<IPopupPanel<List<BeanEntity>, PanelPopup>> shown = new ArrayList<IPopupPanel<List<BeanEntity>, PanelPopup>>();
        // Collects the displayed popups so the one View History opens can be inspected.
        menu.setViewSource(new IPCViewSource<List<BeanEntity>, PanelPopup>() {
            public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { shown.add(popup); }
            public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) { }
            public void alert(AlertType type, String title, String message) { }
            public void alert(String icon, String title, String message, boolean displayGrowl) { }
            public void alertGrowl(AlertType type, String title, String message) { }
        });
        menu.viewHistory(null);

        assertEquals(1, shown.size());
        // The popup's body holds a frame whose URL serves the run's PDF.
        String url = frame(((GenericPopup) shown.get(0)).getBody()).getURL();
        byte[] pdf = IOUtils.toByteArray(new URL(url));
        // The single contact fits on page 1, so only that page is read.
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Contact ID") && text.contains("C-4711"));
    }

    @Test
    public void executeWithInputKeepsTheRunAndExportsItsDocument() throws Exception {
        ReportDTO report = report("Contact list", "C-0815");
        BeanEntity row = server.service(IDSIService.class).getBeanObj("RPReport", report.getOid()).getResults().get(0);
        Screen list = new Screen("RPReport");
        list.bind(new ReportActionImpl(), row).executeWithInput(null);
        ReportExecuteView view = list.shown(ReportExecuteView.class);
        view.getComponent();
        File dir = folder.newFolder();
        ((ListAttribute) view.getLoadedTask().getModel().getAttribute("RP-ReportTaskPoperties_ExportDirectories"))
            .setCollection(Collections.singletonList(dir.getPath()));
        // The export directory is set on the task model before the run, so the document lands in
        // the fresh folder.
        view.execute(null);

        assertEquals(1, server.service(IReportBridgeService.class).getReportHistorySummary(report.getOid()).getResults().size());
        // The exported file is named after the report, with .pdf added.
        String text = new PdfTextExtractor(new PdfReader(new File(dir, "Contact list.pdf").getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("C-0815"));
    }

    @Test
    public void executeWithInputShowsTheFilterWhoseLaterCriterionIsVisible() throws Exception {
        // The first criterion is hidden and the second visible; the visible later one must keep
        // the filter shown.
        FilterValueCriteria<String> id = new FilterValueCriteria<String>("RedCell.Config.Contact_ContactID", FilterOperator.EQUAL, "C-7001");
        id.setProperty(FilterCriteriaProperty.HIDDEN);
        Filter filter = new Filter("Contact", new FilterCriteriaGroup(FilterConcatOperator.AND)
            .addFilter(id).addFilter(new FilterValueCriteria<String>("RedCell.Config.Contact_Company", FilterOperator.EQUAL, "Acme")));
        filter.setName("Acme contacts");
        ReportDTO report = report("Contact filter", "C-7001");
        // The filter is saved first so its token can be the report's filter id; the report is then
        // saved again.
        report.setFilterId(server.service(IFilterService.class).saveFilter(filter).getToken());
        report = server.service(IReportBridgeService.class).saveReportDTO(report).getModel();
        BeanEntity row = server.service(IDSIService.class).getBeanObj("RPReport", report.getOid()).getResults().get(0);
        Screen list = new Screen("RPReport");
        list.bind(new ReportActionImpl(), row).executeWithInput(null);
        ReportExecuteView view = list.shown(ReportExecuteView.class);
        view.getComponent();

        assertFalse(view.isHidden());
    }

    @Test
    public void historyNamesTheUserWhoRanTheReport() throws Exception {
        ReportDTO report = report("Contact owners", "C-2211");
        BeanEntity row = server.service(IDSIService.class).getBeanObj("RPReport", report.getOid()).getResults().get(0);
        new Screen("RPReport").bind(new ReportActionImpl(), row).execute(null);

        BeanEntity run = server.service(IReportBridgeService.class).getReportHistorySummary(report.getOid()).getResults().get(0);
        // The run is expected to record admin as the user who ran it.
        assertEquals("admin", run.getValue("com.obviro.reports.impl.model.HistoryEntity_userName"));
    }

    @Test
    public void scheduleReportIsListedAndRunsAtItsStart() throws Exception {
        ReportDTO report = report("Contact schedule", "C-2001");
        // Starts in 2000 ms, so the schedule can be checked before it runs.
        Screen schedules = schedule(report, 2000);

        String count = "com.obviro.oware.core.scheduler.OWScheduleItemBean_ExecutionCount";
        // Before the start the schedule is listed with an execution count of 0.
        assertEquals(Arrays.asList("Run Report on 1 target/0"),
            schedules.listed("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description", count));
        IReportBridgeService reports = server.service(IReportBridgeService.class);
        assertEquals(0, reports.getReportHistorySummary(report.getOid()).getResults().size());
        // Waits up to 100 × 100 ms = 10 s for the scheduled run.
        for (int i = 0; i < 100 && reports.getReportHistorySummary(report.getOid()).getResults().isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(1, reports.getReportHistorySummary(report.getOid()).getResults().size());
        // One run raises the execution count to 1.
        assertEquals(Arrays.asList("1"), schedules.listed(count));
    }

    @Test
    public void aReportScheduleExecutedInSchedulesRunsTheReport() throws Exception {
        ReportDTO report = report("Contact schedule now", "C-3001");
        // Starts an hour away, so only Execute can have run it during the test.
        Screen schedules = schedule(report, 3600000);

        schedules.bind(new ScheduleActionImpl(), schedules.find("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description",
            "Run Report on 1 target")).execute(null);
        schedules.shown(SchedulerExecutePopup.class);
        // No wait: the run is expected done once the Execute popup is shown.
        assertEquals(1, server.service(IReportBridgeService.class).getReportHistorySummary(report.getOid()).getResults().size());
    }

    /** Schedule Report of the report's row, saved to start in the given milliseconds; the Schedules list. */
    private Screen schedule(ReportDTO report, long startIn) throws Exception {
        BeanEntity row = server.service(IDSIService.class).getBeanObj("RPReport", report.getOid()).getResults().get(0);
        // The baseline is taken before the schedule is saved, so listed then shows just the new
        // schedule.
        Screen schedules = new Screen("ScheduleMgr").baseline();
        Screen list = new Screen("RPReport");
        list.bind(new ReportActionImpl(), row).scheduleReport(null);
        ReportExecuteView view = list.shown(ReportExecuteView.class);
        view.getComponent();
        // The start is relative to now, so startIn is a delay in milliseconds.
        view.getScheduleView().getModel().setStartDate(new Date(System.currentTimeMillis() + startIn));
        view.save(null);
        return schedules;
    }

    /**
     * Depth-first search; returns the first frame found, or null if there is none.
     */
    private static IFrameViewer frame(UIComponent c) {
        if (c instanceof IFrameViewer)
            return (IFrameViewer) c;
        for (UIComponent child : c.getChildren()) {
            IFrameViewer f = frame(child);
            if (f != null)
                return f;
        }
        return null;
    }
}
