package com.obviro.netview.app.eventmgmt.component;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/**
 * Active Suppressions lists the suppressed resources; a row's Delete stops its suppression and the
 * row goes when the server reports the stop done.
 */
public class ActiveSuppressionPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theRowsDeletedOneAfterTheOtherGo() throws Exception {
        List<String> names = Arrays.asList("R1", "R2", "R3");
        List<String> oids = new ArrayList<String>();
        // Three resources are suppressed together so that two can be deleted and one must remain.
        for (String name : names)
            oids.add(Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", name).getEntityID());
        server.service(IEventService.class).startAlarmSuppression(oids, "Maintenance window");

        ActiveSuppressionPanel panel = new ActiveSuppressionPanel();
        panel.initDataModel();
        // Row indices are looked up in the model's own order, not assumed from the order of oids.
        List<String> rows = new ArrayList<String>();
        for (SuppressionItem item : panel.getModel())
            rows.add(item.getEntityId());
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        // Both indices come from the list as it was before any delete.
        request.parameters.put("rowIndex", String.valueOf(rows.indexOf(oids.get(0))));
        panel.onTableAction(null);
        request.parameters.put("rowIndex", String.valueOf(rows.indexOf(oids.get(1))));
        panel.onTableAction(null);
        // Deletes complete in the background; waits up to 50 × 100 ms = 5 s until at least two
        // rows have gone.
        for (int i = 0; i < 50 && panel.getModel().size() > rows.size() - 2; i++)
            Thread.sleep(100);

        List<String> left = new ArrayList<String>();
        for (SuppressionItem item : panel.getModel())
            left.add(item.getEntityId());
        // Other suppressions may be listed, so only the test's three resources are compared; just
        // the third may be left.
        left.retainAll(oids);
        assertEquals(Collections.singletonList(oids.get(2)), left);
    }
}
