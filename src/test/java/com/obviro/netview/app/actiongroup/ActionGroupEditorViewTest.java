package com.obviro.netview.app.actiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.action.TaskDataEditorView;
import com.obviro.netview.app.schedule.ScheduleActionImpl;
import com.obviro.netview.registry.et.actiongroup.ActionGroupActionImpl;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.ActionGroupExecutionView;
import com.obviro.netview.ui.component.popup.panels.ActionGroupResultPanel;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.jobviewer.JobController;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.redcell.interfaces.common.action.dto.ExecutionMode;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.faces.component.html.HtmlInputText;
import javax.faces.event.ValueChangeEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * An action group made in its editor is saved with the actions added to it and its schedule; opened
 * again it holds them, and saved without its schedule it is no longer scheduled. Run, each of its
 * actions is run on its targets. A scheduled group is listed in Schedules, opens there in its
 * editor and runs at its start; deleted, its schedule goes with it.
 */
public class ActionGroupEditorViewTest {

    private static final String NAME = "com.obviro.redcell.common.action.ActionGroup_name";
    private static final String DEVICE = "RedCell.Config.EquipmentManager_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen groups = new Screen("ActionGroup");

    /**
     * Groups that exist before each test are left out of listed and find.
     */
    @Before
    public void baseline() throws Exception {
        groups.baseline();
    }

    /**
     * Makes an Adaptive CLI action aimed at equipment managers and gives it as stored.
     */
    private BeanEntity action(String name) {
        IAdaptiveCLIService acli = ServiceFactory.get(IAdaptiveCLIService.class);
        ACLIDTO show = acli.createAdaptiveCLI(null).getModel().get(0);
        show.setName(name);
        show.setTargetType(ACLITarget.EQUIPMENT_MGR);
        return ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null, acli.saveAdaptiveCLI(null, show).getEntityId());
    }

    /** Add in the editor: the action chosen, its description and targets, applied. */
    private void add(ActionGroupEditorView editor, BeanEntity action, String description, BeanEntity... targets) {
        // Opens the add editor, registered as acliEditorPnlViewerId. The action is chosen first,
        // then the description is set, then the targets are applied with DONE.
        editor.onActionAdd(null);
        TaskDataEditorView added = (TaskDataEditorView) ComponentRegistry.get("acliEditorPnlViewerId");
        added.selectionApplied(new EntitySelectionEvent("RC-TaskDef", Arrays.asList(action), EntitySelectionEvent.Type.SELECT_SINGLE));
        added.getModel().setDescription(description);
        added.selectionApplied(new EntitySelectionEvent("EquipmentManager", Arrays.asList(targets), EntitySelectionEvent.Type.DONE));
        added.onApply(null);
    }

    /**
     * Results are read in the panel model's order.
     */
    private List<String> run(ActionGroupResultPanel results) {
        List<String> texts = new ArrayList<String>();
        for (ActionExecResult r : results.getModel())
            texts.add(r.getResult());
        return texts;
    }

    @Test
    public void aGroupIsSavedWithItsActionsAndScheduleEditedAndRun() throws Exception {
        BeanEntity r1 = Screen.save("EquipmentManager", DEVICE, "R1");
        BeanEntity r2 = Screen.save("EquipmentManager", DEVICE, "R2");
        BeanEntity inventory = action("Show Inventory"), routes = action("Show Routes");
        ActionGroupActionImpl menu = groups.bind(new ActionGroupActionImpl());

        menu.newActionGroup(null);
        ActionGroupEditorView editor = groups.shown(ActionGroupEditorView.class);
        // The view is built before its DTO is edited, as on the page.
        editor.getComponent();
        editor.getActionGroupDTO().setName("Checks");
        editor.getActionGroupDTO().setExecutionMode(ExecutionMode.SEQUENTIAL_BE.value());
        add(editor, inventory, "Inventory of R1", r1);
        add(editor, routes, "Routes of R1 and R2", r1, r2);
        // Schedule then apply, with the schedule view's defaults, gives the group a schedule.
        editor.schedule(null);
        editor.applySchedule(null);
        editor.onSave(null);
        assertEquals(Arrays.asList("Checks/" + ExecutionMode.SEQUENTIAL_BE.value()), groups.listed(NAME,
            "com.obviro.redcell.common.action.ActionGroup_executionMode"));
        BeanEntity checks = groups.find(NAME, "Checks");
        String schedule = ServiceFactory.get(IActionGroupService.class).findById(checks.getEntityID()).getScheduleId();
        // The group's schedule id must resolve at the schedule service.
        assertTrue(ServiceFactory.get(IScheduleService.class).getScheduleData(schedule).isSuccess());

        // The same menu is rebound with the saved group as the selection.
        groups.bind(menu, checks).editActionGroup(null);
        editor = groups.shown(ActionGroupEditorView.class);
        editor.getComponent();
        // The actions come back in the order they were added.
        assertEquals(Arrays.asList("Inventory of R1", "Routes of R1 and R2"),
            Arrays.asList(editor.getActionsList().get(0).getDescription(), editor.getActionsList().get(1).getDescription()));
        editor.deleteSchedule(null);
        editor.onSave(null);
        // Saved after deleteSchedule, the group holds no schedule id.
        assertNull(ServiceFactory.get(IActionGroupService.class).findById(checks.getEntityID()).getScheduleId());

        // Still bound with the group selected.
        menu.executeActionGroup(null);
        ActionGroupExecutionView execution = groups.shown(ActionGroupExecutionView.class);
        execution.getComponent();
        JobNode job = (JobNode) ((JobController) ComponentRegistry.get("jobController")).getModel().getRoot();
        assertEquals("Action group: Checks", job.getDescription());
        execution.jobComplete(job.getId(), true); // as its job viewer tells it on the page, once it is shown
        ActionGroupResultPanel results = (ActionGroupResultPanel) ComponentRegistry.get("ActionGroupResPnlView");
        // At first only the first action's results show: one target, R1.
        assertEquals(Arrays.asList("Run on R1: this server commands no device"), run(results));
        // Switching from Show Inventory to Show Routes shows that action's two targets.
        results.actionSelectionChanged(new ValueChangeEvent(new HtmlInputText(), "Show Inventory", "Show Routes"));
        assertEquals(Arrays.asList("Run on R1: this server commands no device", "Run on R2: this server commands no device"),
            run(results));
    }

    @Test
    public void aScheduledGroupIsListedInSchedulesOpensThereAndRunsAtItsStart() throws Exception {
        BeanEntity r3 = Screen.save("EquipmentManager", DEVICE, "R3");
        // Taken after R3 is saved but before the group, so only the group's schedule is listed.
        Screen schedules = new Screen("ScheduleMgr").baseline();
        groups.bind(new ActionGroupActionImpl()).newActionGroup(null);
        ActionGroupEditorView editor = groups.shown(ActionGroupEditorView.class);
        editor.getComponent();
        editor.getActionGroupDTO().setName("Nightly");
        add(editor, action("Show Uptime"), "Uptime of R3", r3);
        editor.schedule(null);
        // Starts 3 s ahead, so it is still in the future when saved and runs within the wait
        // below.
        editor.getScheduleView().getModel().setStartDate(new Date(System.currentTimeMillis() + 3000));
        editor.applySchedule(null);
        editor.onSave(null);

        String type = "com.obviro.oware.core.scheduler.OWScheduleItemBean_SchedType";
        String count = "com.obviro.oware.core.scheduler.OWScheduleItemBean_ExecutionCount";
        // One schedule of type Action Group, not yet run (count 0).
        assertEquals(Arrays.asList("Action Group/0"), schedules.listed(type, count));
        schedules.bind(new ScheduleActionImpl(), schedules.find(type, "Action Group")).open(null);
        schedules.shown(SchedulerView.class).getComponent();
        assertEquals("Nightly", ((ActionGroupEditorView) ComponentRegistry.get("actionGroupEditorViewId")).getActionGroupDTO().getName());
        // Polls every 100 ms for up to 100 rounds (10 s) while the count is still "0".
        for (int i = 0; i < 100 && schedules.listed(count).equals(Arrays.asList("0")); i++)
            Thread.sleep(100);
        // Exactly one run after its start.
        assertEquals(Arrays.asList("1"), schedules.listed(count));

        groups.bind(new ActionGroupActionImpl(), groups.find(NAME, "Nightly")).deleteActionGroup(null);
        assertEquals(Arrays.asList(), schedules.listed(type)); // its schedule goes with it
    }
}
