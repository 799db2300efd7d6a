/*
 * Checks that an entry the maintenance log service does not save leaves the add popup open and the
 * table empty: the device is deleted after the log is loaded, so the new entry names a device that
 * no longer exists.
 */
package com.obviro.netview.app.maintenancelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;

import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;

/**
 * An entry that the maintenance log service does not save stays in the open editor of the device's
 * maintenance log, and the log lists no entry for it.
 */
public class MaintenanceLogViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void anEntryTheServiceDoesNotSaveLeavesTheEditorOpen() {
        String device = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Gone router").getEntityID();
        MaintenanceLogView log = new MaintenanceLogView(device, null);
        log.initDataModel();
        // Deleting after initDataModel lets the log load while the device still exists.
        server.service(IDSIService.class).deleteEntities("EquipmentManager", Collections.singletonList(device));

        MaintenanceLogData entry = new MaintenanceLogData();
        entry.setEquipmentOID(device);
        entry.setServiceDate(new Date());
        entry.setTechnician("Ann");
        entry.setComments("Fan replaced");
        // The popup is marked open as if the editor were showing, so the assertion can tell
        // whether the add closed it.
        log.popupPanelVisible = true;
        log.invokeAction(IActionController.ACTION.ADD, entry);

        assertTrue(log.isPopupPanelVisible());
        // The table must gain no row for the entry that was not saved.
        assertEquals(0, log.tableModel.size());
    }
}
