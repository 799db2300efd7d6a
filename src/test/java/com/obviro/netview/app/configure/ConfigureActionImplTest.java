package com.obviro.netview.app.configure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.icesoft.faces.application.D2DViewHandler;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.netview.app.Screen;
import com.obviro.netview.app.configure.wizard.ConfigureWizard;
import com.obviro.netview.app.configure.wizard.ConfigureWizardOptions;
import com.obviro.netview.app.configure.wizard.ConfigureWizardResults;
import com.obviro.netview.app.configure.wizard.component.ServiceTable;
import com.obviro.netview.service.StandInServer;
import com.sun.faces.application.ViewHandlerImpl;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.Collections;

import javax.faces.component.UIViewRoot;
import javax.swing.tree.TreeNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Configure on a device of the generic SNMP driver: the wizard offers the driver's services, and
 * a service chosen, its options filled in and executed runs a job that tells what was asked of the
 * device and that no device was reached.
 */
public class ConfigureActionImplTest {

    private static final String TYPE = "EquipmentManager";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen equipment = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        equipment.baseline();
    }

    private BeanEntity device(String name, String ip) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BasicBOCreateParams params = BasicBOCreateParams.create();
        // The class identifier is given at creation; it picks the Generic SNMP driver whose
        // services the wizard offers.
        params.setInitValues(Collections.<String, Serializable>singletonMap("ClassIdentifier", "ClassIdentifier::Generic/Router/SNMP Router"));
        BeanObject device = write.createEntity(TYPE, params);
        // The entity must be given the write service before save is called.
        device.setWriteService(write);
        device.getAttribute("RedCell.Config.EquipmentManager_Name").setValue(name);
        device.getAttribute("RedCell.Config.EquipmentManager_IPAddress").setValue(ip);
        device.save();
        // The device is read back by its name from the list, so names must be unique within a
        // test.
        return equipment.find("RedCell.Config.EquipmentManager_Name", name);
    }

    /** Runs the wizard on the device with the first service of the category and the options' values (attribute, value, ...). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private String configure(BeanEntity device, String category, String... values) throws Exception {
        equipment.bind(new ConfigureActionImpl(), device).configure(null);
        ConfigureWizard<?> wizard = equipment.shown(ConfigureWizard.class);
        // Building the wizard registers its service tables as "ServiceTable" plus the category,
        // which the next line looks up.
        wizard.getComponent();
        ((ServiceTable) ComponentRegistry.get("ServiceTable" + category)).rowSelectionChange(new SelectionEvent(0, null));
        wizard.nextAction(null);
        FormPresentation options = (FormPresentation) step(wizard, ConfigureWizardOptions.class).getOptions();
        // Values come in attribute/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at values[i + 1].
        for (int i = 0; i < values.length; i += 2)
            ((AbstractFormElement) options.getAttribute(values[i])).setValue(values[i + 1]);
        wizard.executeAction(null);
        TreeNode job = (TreeNode) step(wizard, ConfigureWizardResults.class).getJobViewer().getController().getModel().getRoot();
        // The first message of the job's root is the one checked.
        return ((JobMessage) job.getChildAt(0)).getMsgText();
    }

    /** The wizard's last step of the type (each start-up of the registries in a test run adds the steps again). */
    private static <V> V step(ConfigureWizard<?> wizard, Class<V> type) {
        // The last match wins, so the steps added by a later start-up of the registries are the
        // ones used.
        V found = null;
        for (Object view : wizard.getViews())
            if (type.isInstance(view))
                found = type.cast(view);
        return found;
    }

    @Test
    public void theChosenServiceRunsAsAJobThatReachesNoDevice() throws Exception {
        // sysName is given by the wizard as the device's name and trapPort as 162, though neither
        // is among the values passed.
        assertEquals("R1 (192.0.2.1) was not configured with System Identity (sysName = R1, sysLocation = Lab rack 4)"
            + " by the driver Generic SNMP: this server reaches no device",
            configure(device("R1", "192.0.2.1"), "System", "sysLocation", "Lab rack 4"));
        assertEquals("R2 (192.0.2.2) was not configured with Trap Destination (trapAddress = 192.0.2.200, trapPort = 162,"
            + " trapCommunity = public) by the driver Generic SNMP: this server reaches no device",
            configure(device("R2", "192.0.2.2"), "Notifications", "trapAddress", "192.0.2.200", "trapCommunity", "public"));

        // the Results tab's job viewer in a page: its push render looks components up by id through the viewer,
        // whose job tree is shown only once the job has loaded
        new ComponentTest.TestContext() {
            // The context's own view root gives the application a view to which the JSF view
            // handler is attached.
            final UIViewRoot view = new UIViewRoot();
            public UIViewRoot getViewRoot() { return view; }
        }.getApplication().setViewHandler(new ViewHandlerImpl());
        assertNull(D2DViewHandler.findComponent("jobMessage", new JobViewer().getComponent()));
    }
}
