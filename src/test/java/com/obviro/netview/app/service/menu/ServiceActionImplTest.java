package com.obviro.netview.app.service.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Selection;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanEntity;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Services menu previews the deploy of the selected services (as Deploy does where deploys
 * are to be previewed), and deploys them.
 */
public class ServiceActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    private Selection services(String... names) {
        return Selection.saved(server, "SC_Service", "com.obviro.redcell.service.Service_Name", names);
    }

    /** What the popup holds, which it gives to no caller. */
    private static Object held(Object popup, Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(popup);
    }

    private ServiceActionImpl menu(Selection selection) {
        ServiceActionImpl menu = new ServiceActionImpl();
        menu.setDataSourceHandler(selection);
        menu.setViewSource(selection);
        return menu;
    }

    @Test
    public void previewDeployShowsEachServicesPreview() throws Exception {
        Selection selection = services("Gold VPN", "Silver VPN");
        BeanEntity gold = selection.row(0), silver = selection.row(1);

        menu(selection).onServicePreviewDeploy(null);
        AsyncPopup popup = (AsyncPopup) selection.shown.get(0);
        popup.onAsyncExecute(null); // as the opened popup loads its view
        DefaultTaskExecutionView view = (DefaultTaskExecutionView) held(popup, AsyncPopup.class, "component");
        Map<String, ActionExecResult> previews = server.service(ITaskExecutionService.class)
            .getExecutionResults(view.loadedTask.getJobID());
        assertTrue(previews.get(gold.getEntityID()).getResult().contains("Gold VPN"));
        assertTrue(previews.get(silver.getEntityID()).getResult().contains("Silver VPN"));
    }

    @Test
    public void deployRunsAJobForEachService() throws Exception {
        Selection selection = services("Gold IPTV", "Silver IPTV");

        menu(selection).onServiceDeploy(null);
        StringBuilder text = new StringBuilder();
        for (Object m : server.service(IJobService.class).getJobFilterbyType((String) held(selection.shown.get(0), JobPopup.class, "jobID"), null)
            .getJob().getChildren())
            text.append(((JobMessage) m).getMsgText()).append('\n');
        assertEquals("Service Gold IPTV was not deployed: this server commands no device\n"
            + "Service Silver IPTV was not deployed: this server commands no device\n", text.toString());
    }
}
