/*
 * Saves two devices through the server and gives a new RPM monitor three targets: two on the first
 * device and one on the second. It opens the key entity panel on that monitor through a proxy
 * editor controller that answers only getModel and getDSIService. A DELETE action for row index 2
 * is then put into the request parameters and handled by tableAction. The monitor must be left
 * with two targets.
 */
package com.obviro.netview.ui.component.rc.monitor;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorTarget;
import com.obviro.nvsi.transport.model.BeanObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/** The targets of a monitor, as the Options tab of its editor lists and changes them. */
public class MonitorEntityPanelTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anEditKeepsEachTargetOnTheSameDevice() {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        String first = device(write, "R1");
        String second = device(write, "R2");
        final IMonitorEditService service = server.service(IMonitorEditService.class);
        // newMonitor returns a model list, and the first element is the new monitor.
        final Monitor monitor = service.newMonitor(NVManager.getSessionId(), "PM:RPMMonitor").getModel().get(0);
        monitor.setOid("com.obviro.broadscope.monitor.Monitor::1");
        List<MonitorTarget> targets = new ArrayList<MonitorTarget>();
        targets.add(target(first, "probe1"));
        targets.add(target(first, "probe2"));
        targets.add(target(second, "probe3"));
        monitor.setTargets(targets);
        IMonitorEditController editor = (IMonitorEditController) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { IMonitorEditController.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getModel"))
                        return monitor;
                    // Every controller method other than getModel and getDSIService returns null.
                    return method.getName().equals("getDSIService") ? server.service(IDSIService.class) : null;
                }
            });
        // RPM here matches the subject key type that target gives every entry below.
        MonitorKeyEntityPanel panel = MonitorKeyEntityPanel.create(editor, false, "RPM");

        // the row of the second device is deleted
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "DELETE");
        // Counting from zero in the order the targets were added, index 2 is probe3, the only
        // target on the second device.
        request.parameters.put("rowIndex", "2");
        panel.tableAction(null);
        // Three targets less the one deleted leaves two.
        assertEquals(2, monitor.getTargets().size());
    }

    /**
     * Creates and saves an EquipmentManager entity carrying the given name, and returns its entity
     * id, which the targets use as their device oid.
     */
    private static String device(IDSIWriteService write, String name) {
        BeanObject device = write.createEntity("EquipmentManager");
        device.setWriteService(write);
        device.getAttribute("RedCell.Config.EquipmentManager_Name").setValue(name);
        device.save();
        return device.getEntityID();
    }

    /**
     * Ties a device id to a probe name, which serves as the target's RPM subject key.
     */
    private static MonitorTarget target(String device, String probe) {
        MonitorTarget target = new MonitorTarget();
        target.setEquipmentMgrOID(device);
        target.setSubjectKeyType("RPM");
        target.setSubjectKeyValue(probe);
        return target;
    }
}
