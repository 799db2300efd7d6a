package com.obviro.netview.app.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/**
 * Actions > Schedule > Save: the save runs on the thread pool while the request that pressed Save
 * renders the popup, so the popup is left whole until the page's next render (the push worker's)
 * closes it; emptied on the pool's thread, the render of the request lost its form (HTTP 500).
 */
public class TaskDataEditorViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen actions = new Screen("RC-TaskDef");

    /** A render of the page: the push worker hands it the work the thread pool finished. */
    private static void render(PushWorker page) throws Exception {
        // processBrokers is private; it is called as the push worker calls it on a render.
        Method process = PushWorker.class.getDeclaredMethod("processBrokers");
        process.setAccessible(true);
        process.invoke(page);
    }

    @Test
    public void aSavedActionsPopupIsClosedInThePagesRender() throws Exception {
        // The save's pool work then runs inside onSave itself.
        Screen.inRequest();
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        BeanEntity change = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
            "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteChangeDetermination");
        PushWorker page = new PushWorker();
        // Registered under CID, this worker is the one the pool's finished work is handed to.
        FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(PushWorker.CID, page);

        actions.bind(new ActionActionImpl(), change).scheduleAction(null);
        AsyncPopup popup = (AsyncPopup) actions.popups.get(0);
        // Marks the popup shown, as the page would, so the close can be seen.
        popup.setVisible(true);
        TaskDataEditorView editor = actions.shown(TaskDataEditorView.class);
        editor.getModel().setDescription("Changes of R1");
        editor.selectionApplied(new EntitySelectionEvent("EquipmentManager", Arrays.asList(r1), EntitySelectionEvent.Type.DONE));

        editor.onSave(null);
        // Still shown after the save: closing waits for the page's render.
        assertTrue(popup.isVisible());

        // Closes the popup only if the finished save reached this worker.
        render(page);
        assertFalse(popup.isVisible());
    }
}
