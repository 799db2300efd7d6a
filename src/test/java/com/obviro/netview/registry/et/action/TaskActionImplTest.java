package com.obviro.netview.registry.et.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.action.ActionInputAction;
import com.obviro.netview.app.link.LinkActionImpl;
import com.obviro.netview.app.linkdiscovery.popup.LinkDiscoveryExecuteView;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tasks > Edit on a task whose action takes no target type (link discovery) opens it with the
 * action's input on the task's target, without a target chosen; Delete deletes the task. A task
 * saved with a schedule (Discover Links > Schedule > Save) loses it by Remove Schedule, and Delete
 * deletes it with its schedule. A task whose action takes neither input nor target runs that action.
 */
public class TaskActionImplTest {

    /**
     * Task definition OID of link discovery, whose action takes no target type.
     */
    private static final String LINKS = "com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aTaskOpensWithItsInputAndTargetAndIsDeleted() throws Exception {
        Screen tasks = new Screen("RC-Task").baseline();
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        BeanEntity task = Screen.save("RC-Task", "RC-Task_Name", "Links of R1", "RC-Task_TaskDefOID", LINKS,
            "RC-Task_TargetOID", r1.getEntityID());

        // A null event is enough: editAction opens the task's input view.
        tasks.bind(new TaskActionImpl(), task).editAction(null);
        // The shown view is built before it is looked up by id in ComponentRegistry.
        tasks.shown(ActionInputAction.class).getComponent();
        LoadedTaskParams input = ((DefaultTaskExecutionView) ComponentRegistry.get("taskPUCntrl")).getLoadedTask();
        // The model carries an input attribute of the link-discovery action.
        assertTrue(input.getModel().hasAttribute("TASKDEF-1288305844703_EthernetLinks"));
        // The task's target, R1, comes through although no target was chosen in the view.
        assertEquals(Arrays.asList(r1.getEntityID()), input.getTargetIds());

        tasks.bind(new TaskActionImpl(), task).deleteAction(null);
        // An empty list means the task row is gone.
        assertEquals(Collections.emptyList(), tasks.listed("RC-Task_Name"));
    }

    @Test
    public void aTaskWithoutInputOrTargetRunsItsAction() throws Exception {
        Screen tasks = new Screen("RC-Task").baseline();
        Screen history = new Screen("AC_RunHistory").baseline();
        IAdaptiveCLIService acli = ServiceFactory.get(IAdaptiveCLIService.class);
        // createAdaptiveCLI gives a new command model. A name and a NONE target make it an action
        // with neither input nor target.
        ACLIDTO time = acli.createAdaptiveCLI(null).getModel().get(0);
        time.setName("Show Time");
        time.setTargetType(ACLITarget.NONE);
        BeanEntity task = Screen.save("RC-Task", "RC-Task_Name", "Time", "RC-Task_TaskDefOID",
            acli.saveAdaptiveCLI(null, time).getEntityId());

        tasks.bind(new TaskActionImpl(), task).editAction(null);
        tasks.shown(ActionInputAction.class).getComponent();
        ((DefaultTaskExecutionView) ComponentRegistry.get("taskPUCntrl")).execute(null);

        // Exactly one run is recorded, and its status is Failed.
        assertEquals(Arrays.asList("Failed"), history.listed("AC_RunHistory_Status"));
    }

    @Test
    public void aScheduledTaskLosesItsScheduleOrIsDeletedWithIt() throws Exception {
        Screen tasks = new Screen("RC-Task").baseline();
        Screen schedules = new Screen("ScheduleMgr").baseline();
        // Two devices, each with a scheduled discovery task. S1's task will lose its schedule and
        // S2's will be deleted.
        for (String name : Arrays.asList("S1", "S2")) {
            Screen devices = new Screen("EquipmentManager");
            devices.bind(new LinkActionImpl(), Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", name))
                .discoverLinksForDevice(null);
            LinkDiscoveryExecuteView view = devices.shown(LinkDiscoveryExecuteView.class);
            view.getComponent();
            // The start is set one hour (3,600,000 ms) ahead so the schedule lies in the future.
            view.getScheduleView().getModel().setStartDate(new Date(System.currentTimeMillis() + 3600000));
            // The schedule is saved first, then the task, so the task is saved with its schedule.
            view.saveSchedule(null);
            view.save(null);
        }
        String description = "com.obviro.oware.core.scheduler.OWScheduleItemBean_Description";
        assertEquals(Arrays.asList("Discover Links on S1", "Discover Links on S2"), schedules.listed(description));

        tasks.bind(new TaskActionImpl(), tasks.find("RC-Task_Name", "Discover Links on S1")).removeSchedule(null);
        tasks.bind(new TaskActionImpl(), tasks.find("RC-Task_Name", "Discover Links on S2")).deleteAction(null);
        // "S1/null" means S1's task is still listed with no schedule OID, and S2's task is gone.
        assertEquals(Arrays.asList("Discover Links on S1/null"), tasks.listed("RC-Task_Name", "RC-Task_ScheduleOID"));
        // Both schedules are gone: S1's by Remove Schedule, S2's together with its deleted task.
        assertEquals(Collections.emptyList(), schedules.listed(description));
    }
}
