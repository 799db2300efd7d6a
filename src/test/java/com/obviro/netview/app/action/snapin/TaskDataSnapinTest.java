package com.obviro.netview.app.action.snapin;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.action.TaskDataActionImpl;
import com.obviro.netview.app.action.TaskDataEditorView;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/**
 * Actions (70), an action selected in the list, its Saved Actions widget > New: the saved action
 * editor opens for that action (New read a request context that only a details page set).
 */
public class TaskDataSnapinTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void newInTheWidgetOfTheListIsASavedActionOfTheActionSelected() throws Exception {
        // Work the widget hands to the pool runs before each call returns.
        Screen.inRequest();
        BeanEntity change = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
            "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteChangeDetermination");
        Screen actions = new Screen("RC-TaskDef").select(change);
        TaskDataSnapin widget = new TaskDataSnapin();
        // The widget is created on the list screen, with no details page behind it.
        widget.create("savedActions", NVManager.getInstance().getBeanInfo("RC-TaskDef"), actions);
        widget.refresh(); // the row selected in the list

        Screen saved = new Screen("RC-TaskData");
        // Bound with no rows selected, so the action can only come from the widget.
        saved.bind(new TaskDataActionImpl()).newAction(null);

        assertEquals(change.getEntityID(), saved.shown(TaskDataEditorView.class).getModel().getActionDefId());
    }
}
