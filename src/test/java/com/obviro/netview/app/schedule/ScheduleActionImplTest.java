package com.obviro.netview.app.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.dap.view.DAPScheduleView;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.transport.beans.BeanEntity;

import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;

/** The Schedules menu disables the selected schedules, and deletes them; a schedule opened and saved with a new description is listed with it. */
public class ScheduleActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Saves an enabled DAP schedule that starts now, with the description also as the third
     * argument. It returns the stored ScheduleMgr entity.
     */
    private BeanEntity schedule(String description) {
        ScheduleData s = new ScheduleData();
        s.setDescription(description);
        s.setStartDate(new Date());
        s.setEnabled(true);
        String oid = server.service(IScheduleService.class).saveScheduleData("Redcell-RC:DAP", s, description).getEntityId();
        return server.service(IDSIService.class).getEntityByID("ScheduleMgr", null, oid);
    }

    @Test
    public void selectedSchedulesAreDisabledThenDeleted() {
        BeanEntity nightly = schedule("Nightly"), weekly = schedule("Weekly");
        IScheduleService schedules = server.service(IScheduleService.class);
        // Checks first that the schedule is enabled, so the assertions after disable show a
        // change.
        assertTrue(schedules.isScheduleEnabled(weekly.getEntityID()));
        ScheduleActionImpl menu = new ScheduleActionImpl();
        // Both schedules are selected, so each menu call must act on both of them.
        menu.setDataSourceHandler(new Screen("ScheduleMgr").select(nightly, weekly));

        menu.disable(null);
        assertFalse(schedules.isScheduleEnabled(nightly.getEntityID()));
        assertFalse(schedules.isScheduleEnabled(weekly.getEntityID()));

        // Deleting follows disabling. A null lookup by id afterwards shows that the schedule is
        // gone.
        menu.delete(null);
        IDSIService dsi = server.service(IDSIService.class);
        assertNull(dsi.getEntityByID("ScheduleMgr", null, nightly.getEntityID()));
        assertNull(dsi.getEntityByID("ScheduleMgr", null, weekly.getEntityID()));
    }

    @Test
    public void anOpenedScheduleIsListedWithItsNewDescription() throws Exception {
        // Baselined before the schedule is saved.
        Screen schedules = new Screen("ScheduleMgr").baseline();
        schedules.bind(new ScheduleActionImpl(), schedule("Monthly")).open(null);
        SchedulerView<?> editor = schedules.shown(SchedulerView.class);
        // Builds the editor, so its params view exists before it is changed.
        editor.getComponent();
        ((DAPScheduleView) editor.getParamsView()).setDescription("Monthly cleanup");
        editor.saveClicked(null);
        // The listing holds only the edited schedule, under its new description.
        assertEquals(Arrays.asList("Monthly cleanup"), schedules.listed("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description"));
    }
}
