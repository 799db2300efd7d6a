package com.obviro.netview.app.service.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.popup.panels.JobPopup;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.inventory.job.model.JobNode;
import com.obviro.nvsi.inventory.task.ITaskExecutionService;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanEntity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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

    private final Screen list = new Screen("SC_Service");

    private static BeanEntity service(String name) {
        return Screen.save("SC_Service", "com.obviro.redcell.service.Service_Name", name);
    }

    /** What the popup holds, which it gives to no caller. */
    private static Object held(Object popup, Class<?> type, String field) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, so
        // callers name the class that declares the field. setAccessible lets a private field be
        // read.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(popup);
    }

    @Test
    public void previewDeployShowsEachServicesPreview() throws Exception {
        BeanEntity gold = service("Gold VPN"), silver = service("Silver VPN");

        // The action takes the services bound to the screen as its selection; the null event is
        // not read for them.
        list.bind(new ServiceActionImpl(), gold, silver).onServicePreviewDeploy(null);
        DefaultTaskExecutionView view = list.shown(DefaultTaskExecutionView.class);
        Map<String, ActionExecResult> previews = server.service(ITaskExecutionService.class)
            .getExecutionResults(view.loadedTask.getJobID());
        // Previews are keyed by entity id, one per selected service, and each preview's text names
        // its service.
        assertTrue(previews.get(gold.getEntityID()).getResult().contains("Gold VPN"));
        assertTrue(previews.get(silver.getEntityID()).getResult().contains("Silver VPN"));
    }

    @Test
    public void deployRunsAJobForEachService() throws Exception {
        list.bind(new ServiceActionImpl(), service("Gold IPTV"), service("Silver IPTV")).onServiceDeploy(null);
        StringBuilder text = new StringBuilder();
        // The first popup shown is the JobPopup, and its job id is read from its field because the
        // popup gives it to no caller.
        JobNode job = server.service(IJobService.class).getJobFilterbyType((String) held(list.popups.get(0), JobPopup.class, "jobID"), null)
            .getJob();
        for (Object m : job.getChildren())
            text.append(((JobMessage) m).getMsgText()).append('\n');
        assertEquals("Service Gold IPTV was not deployed: this server commands no device\n"
            + "Service Silver IPTV was not deployed: this server commands no device\n", text.toString());
        assertEquals("admin", job.getUserID()); // the job's details name the user who ran it
    }

    /** A list that still shows a service deleted elsewhere asks of it as its menu renders: no error is printed. */
    @Test
    public void aDeletedServiceIsNoLongerSubmittable() throws Exception {
        BeanEntity copper = service("Copper VPN");
        // The service is deleted through a separate screen, so list still holds the stale entity
        // when its menu is asked.
        new Screen("SC_Service").bind(new ServiceActionImpl(), copper).onServiceDelete(null);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured with autoflush and restored in finally, so a failed assertion
        // cannot leave later tests writing to the buffer.
        PrintStream err = System.err;
        System.setErr(new PrintStream(printed, true));
        try {
            assertFalse(list.bind(new ServiceActionImpl(), copper).isSubmittableService());
        } finally {
            System.setErr(err);
        }
        // An empty capture means the check of the deleted service printed nothing at all.
        assertEquals("", printed.toString());
    }
}
