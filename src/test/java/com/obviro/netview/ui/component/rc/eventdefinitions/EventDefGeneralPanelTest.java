package com.obviro.netview.ui.component.rc.eventdefinitions;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.alarms.EventDefinition;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

/**
 * The General tab of two new extended event definitions open at once (two users, each in a
 * session of their own): each builds its extension key from the key values typed into it.
 */
public class EventDefGeneralPanelTest {

    private static final String FAN = "1.3.6.1.4.1.99999.1.1";
    private static final String TRAY = "1.3.6.1.4.1.99999.1.2";

    @Rule
    public StandInServer server = new StandInServer();

    private static EventDefGeneralPanel extension(String notificationOid, String... keyBindings) {
        EventDefinition def = new EventDefinition();
        def.setName("acmeFan");
        def.setNewExtension(true);
        def.setNotificationOid(notificationOid);
        def.setParentExtensionBindings(Arrays.asList(keyBindings));
        def.getVarBindsInTrapPayload().put(FAN, "acmeFanIndex");
        def.getVarBindsInTrapPayload().put(TRAY, "acmeFanTray");
        EventDefGeneralPanel panel = EventDefGeneralPanel.create(def);
        panel.getComponent();
        return panel;
    }

    @Test
    public void eachPanelBuildsTheKeyOfItsOwnValues() {
        EventDefGeneralPanel failure = extension("1.3.6.1.4.1.99999.2.1", FAN, TRAY);
        EventDefGeneralPanel recovered = extension("1.3.6.1.4.1.99999.2.2", TRAY);

        // the key fields write into the map of their panel
        failure.getKeyValMap().put(FAN, "3");
        failure.getKeyValMap().put(TRAY, "4");
        recovered.getKeyValMap().put(TRAY, "5");

        assertEquals("3:4", failure.buildExtensionKey());
        assertEquals("5", recovered.buildExtensionKey());
    }
}
