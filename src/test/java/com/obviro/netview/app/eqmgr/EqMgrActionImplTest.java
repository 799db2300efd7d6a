package com.obviro.netview.app.eqmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.app.eqmgr.view.EqMgmtInterfaceEditor;
import com.obviro.netview.app.eqmgr.view.EqMgmtInterfaceView;
import com.obviro.netview.app.eqmgr.view.EqpMgrEditor;
import com.obviro.netview.app.equipment.EquipmentActionImpl;
import com.obviro.netview.registry.et.EqMgr.EqMgrMenuLocator;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItemDescriptor;
import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.transport.beans.BeanEntity;

import javax.faces.event.ActionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Equipment: New Equipment saves a device of the model chosen with the name and address given,
 * Edit saves the selected device's changes, and Delete removes the selected devices.
 */
public class EqMgrActionImplTest {

    /**
     * These are the equipment entity type and the keys of its name and IP address attributes.
     */
    private static final String TYPE = "EquipmentManager";
    private static final String NAME = "RedCell.Config.EquipmentManager_Name";
    private static final String IP = "RedCell.Config.EquipmentManager_IPAddress";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen equipment = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        // Later checks expect exact lists, down to "[]" after the deletes, so they rely on this
        // baseline.
        equipment.baseline();
    }

    private void save(EqpMgrEditor editor, String name, String ip) throws Exception {
        editor.getModelAttribute(NAME).setValue(name);
        editor.getModelAttribute(IP).setValue(ip);
        editor.save();
    }

    @Test
    public void devicesAreMadeEditedAndDeleted() throws Exception {
        // The hierarchy is nested by vendor, then type, then model.
        ClassIdentifierDTO router = (ClassIdentifierDTO) server.service(IClassIdentifierService.class)
            .getVendorModelHierarchy().get("Generic").get("Router").get("SNMP Router");
        EqMgrActionImpl action = equipment.bind(new EqMgrActionImpl());
        for (String name : new String[] { "R1", "R2" }) {
            action.onNewEquipment(null);
            EqpMgrEditor editor = equipment.shown(EqpMgrEditor.class);
            // The model must be chosen before the fields are set, because choosing it replaces the
            // model chooser with that model's form.
            editor.selectionApplied(router);
            save(editor, name, name.equals("R1") ? "192.0.2.1" : "192.0.2.2");
        }
        // Each entry is name/IP/model, in save order.
        assertEquals("[R1/192.0.2.1/SNMP Router, R2/192.0.2.2/SNMP Router]",
            equipment.listed(NAME, IP, "RedCell.Config.EquipmentManager_Model").toString());

        // The same action is reused with R2's row as the selection.
        equipment.bind(action, equipment.find(NAME, "R2")).editGeneral(null);
        EqpMgrEditor editor = equipment.shown(EqpMgrEditor.class);
        editor.getComponent();
        save(editor, "R2-edge", "192.0.2.22");
        // The edit changes R2 in place, so there are still two rows and no third.
        assertEquals("[R1/192.0.2.1, R2-edge/192.0.2.22]", equipment.listed(NAME, IP).toString());

        // Delete acts on every selected row, here both devices at once.
        equipment.bind(new DefaultActionImpl(), equipment.find(NAME, "R1"), equipment.find(NAME, "R2-edge")).onEntityDelete(null);
        assertEquals("[]", equipment.listed(NAME).toString());
    }

    /** EquipmentActionImpl: Edit on a card or an interface of a device saves its changes. */
    @Test
    public void partsOfADeviceAreEdited() throws Exception {
        for (String type : new String[] { "Card", "Interface" }) {
            // Each part type gets its own screen and baseline, so its listing holds only the part
            // saved here.
            Screen parts = new Screen(type).baseline();
            // The saved part is the selection that Edit opens.
            parts.bind(new EquipmentActionImpl(), Screen.save(type, "RedCell.Config." + type + "_Name", type + " 1")).onEdit(null);
            BeanObjectEditor editor = parts.shown(BeanObjectEditor.class);
            editor.getModelAttribute("RedCell.Config." + type + "_Name").setValue(type + " 1/uplink");
            editor.save();
                // One row, renamed, shows that Edit saved over the part rather than adding a new
                // one.
                assertEquals("[" + type + " 1/uplink]", parts.listed("RedCell.Config." + type + "_Name").toString());
        }
    }

    /**
     * Edit Mgmt Interfaces (its menu item's action) adds a Telnet interface to a device in its
     * editor; then the device's Direct Access offers the terminal.
     */
    @Test
    public void aTelnetInterfaceAddedInItsEditorOffersTheTerminal() throws Exception {
        BeanEntity r1 = Screen.save(TYPE, NAME, "R1", IP, "192.0.2.1");
        // The action is looked up from the menu item's own action name and run by reflection, so
        // the test follows whatever method that item names. If no item has this id, nothing runs
        // and the shown() below fails.
        for (BaseMenuDescriptor<?> item : new EqMgrMenuLocator().locate())
            if (EqMgrMenuLocator.OPEN_MGMT_INTERFACE_ID.equals(item.getId()))
                EqMgrActionImpl.class.getMethod(((MenuItemDescriptor<?>) item).getAction(), ActionEvent.class)
                    .invoke(equipment.bind(new EqMgrActionImpl(), r1), (ActionEvent) null);
        EqMgmtInterfaceView interfaces = equipment.shown(EqMgmtInterfaceView.class);
        interfaces.getComponent();
        // The Telnet filter is applied before the interface editor's apply, so the interface it
        // adds is a Telnet one.
        interfaces.setSelectedAgingType("Telnet");
        interfaces.applyFilterClicked(null);
        ((EqMgmtInterfaceEditor<?>) ComponentRegistry.get("MgmtInterfaceEditor")).applyAction(null);
        interfaces.saveAction(null);

        // A fresh action bound to R1 reads the flags from the saved interfaces.
        EqMgrActionImpl directAccess = equipment.bind(new EqMgrActionImpl(), r1);
        assertTrue(directAccess.isShowCutThru() && directAccess.isShowCLI());
    }
}
