package com.obviro.netview.app.action;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import org.junit.Rule;
import org.junit.Test;

/**
 * An action run on the entity selected in a list.
 */
public class ActionInputActionTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** An action for devices, asked to run on a selected service, is refused at once rather than opening a popup that cannot show. */
    @Test(expected = IllegalArgumentException.class)
    public void anActionForAnotherTypeIsRefused() {
        BeanEntity service = Screen.save("SC_Service", "com.obviro.redcell.service.Service_Name", "Gold VPN");
        BeanEntity change = ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null,
            "com.obviro.redcell.inventory.task.TaskDefinition::ExecuteChangeDetermination");
        ActionInputAction.executeAction(new Screen("SC_Service").select(service), change);
    }
}
