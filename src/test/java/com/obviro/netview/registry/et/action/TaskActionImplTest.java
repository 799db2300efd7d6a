package com.obviro.netview.registry.et.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.action.ActionInputAction;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.task.model.LoadedTaskParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

/**
 * Tasks > Edit on a task whose action takes no target type (link discovery) opens it with the
 * action's input on the task's target, without a target chosen; Delete deletes the task.
 */
public class TaskActionImplTest {

    private static final String LINKS = "com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks";

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aTaskOpensWithItsInputAndTargetAndIsDeleted() throws Exception {
        Screen tasks = new Screen("RC-Task").baseline();
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        BeanEntity task = Screen.save("RC-Task", "RC-Task_Name", "Links of R1", "RC-Task_TaskDefOID", LINKS,
            "RC-Task_TargetOID", r1.getEntityID());

        tasks.bind(new TaskActionImpl(), task).editAction(null);
        tasks.shown(ActionInputAction.class).getComponent();
        LoadedTaskParams input = ((DefaultTaskExecutionView) ComponentRegistry.get("taskPUCntrl")).getLoadedTask();
        assertTrue(input.getModel().hasAttribute("TASKDEF-1288305844703_EthernetLinks"));
        assertEquals(Arrays.asList(r1.getEntityID()), input.getTargetIds());

        tasks.bind(new TaskActionImpl(), task).deleteAction(null);
        assertEquals(Collections.emptyList(), tasks.listed("RC-Task_Name"));
    }
}
