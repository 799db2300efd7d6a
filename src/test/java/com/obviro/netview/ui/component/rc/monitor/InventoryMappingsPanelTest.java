/*
 * Makes a new SNMP scalar monitor through the server's monitor edit service and hands it to the
 * mappings panel through a proxy editor controller. An ADD action is then invoked with a mapping
 * from the CPU metric to an attribute the monitor does not have. The panel's table must stay empty
 * afterwards.
 */
package com.obviro.netview.ui.component.rc.monitor;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.performance.BasicMetricType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;

/**
 * A mapping the service refuses to store stays out of the monitor's mappings table.
 */
public class InventoryMappingsPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aMappingTheServiceRefusesStaysOutOfTheTable() {
        final IMonitorEditService service = server.service(IMonitorEditService.class);
        // newMonitor returns a model list, and its first element is the new monitor; the session
        // id comes from NVManager.
        final Monitor monitor = service.newMonitor(NVManager.getSessionId(), "PM:SNMPScalarMonitor").getModel().get(0);
        IMonitorEditController editor = (IMonitorEditController) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IMonitorEditController.class }, new InvocationHandler() {
                // Only getModel and getEditService answer; every other controller method returns
                // null.
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getModel"))
                        return monitor;
                    return method.getName().equals("getEditService") ? service : null;
                }
            });
        InventoryMappingsPanel panel = InventoryMappingsPanel.create(editor);
        // getComponent is called before the action, so the panel's view exists when the mapping is
        // added.
        panel.getComponent();

        // the monitor has no attributes yet, so the service refuses a mapping to one
        InventoryMapping mapping = new InventoryMapping();
        mapping.setMetricID(BasicMetricType.CPU.id());
        mapping.setAttributeID("ifInOctets");
        panel.invokeAction(ACTION.ADD, mapping);
        // A size of zero means the refused mapping never reached the table's data model.
        assertEquals(0, panel.getDataModel().size());
    }
}
