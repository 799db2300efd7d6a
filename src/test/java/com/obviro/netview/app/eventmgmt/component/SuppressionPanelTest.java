package com.obviro.netview.app.eventmgmt.component;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.registry.et.eventmgmt.ConfigurationAlarmActionImpl;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.alarms.model.SuppressionItem;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Start Suppression (a configuration alarm's row menu) suppresses the selected alarm with the
 * description given in its popup.
 */
public class SuppressionPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void startSuppressionOnAConfigurationAlarmSuppressesIt() throws Exception {
        Screen alarms = new Screen("EM_ConfigurationManagementAlarm").baseline();
        BeanEntity alarm = Screen.save(alarms.type, "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName", "Configuration changed");
        // Start Suppression acts on the bound alarm; its popup is then taken from the screen.
        alarms.bind(new ConfigurationAlarmActionImpl(), alarm).startSuppression(null);
        SuppressionPanel panel = alarms.shown(SuppressionPanel.class);
        panel.setDescription("Maintenance window");
        panel.onApply(null);

        List<String> suppressed = new ArrayList<String>();
        // Other suppressions may be current, so only this alarm's entries are kept, each as
        // id/description; a duplicate or a wrong description fails the comparison.
        for (SuppressionItem item : server.service(IEventService.class).fetchCurrentSuppression())
            if (item.getEntityId().equals(alarm.getEntityID()))
                suppressed.add(item.getEntityId() + "/" + item.getDescription());
        assertEquals("[" + alarm.getEntityID() + "/Maintenance window]", suppressed.toString());
    }
}
