package com.obviro.netview.app.dap.view;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.nvsi.inventory.dap.IDAPService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

/**
 * Schedules made in the schedule editor for aging policies are offered to the aging policy editor
 * by the descriptions given to them.
 */
public class DAPScheduleViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    private void schedule(String description) {
        SchedulerView<String> editor = new SchedulerView<String>("Redcell-RC:DAP", null);
        // The editor's component is built before its parameters view is fetched and given a
        // description.
        editor.getComponent();
        ((DAPScheduleView) editor.getParamsView()).setDescription(description);
        editor.saveClicked(null);
    }

    @Test
    public void agingPolicySchedulesAreListedByTheirDescriptions() {
        schedule("Nightly aging");
        schedule("Weekly aging");
        // The check relies on the schedules map giving its values in save order: Nightly first,
        // then Weekly.
        assertEquals(Arrays.asList("Nightly aging", "Weekly aging"),
            new ArrayList<String>(server.service(IDAPService.class).getAgingPolicySchedules().values()));
    }
}
