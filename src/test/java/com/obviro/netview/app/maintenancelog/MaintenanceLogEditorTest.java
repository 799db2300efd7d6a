package com.obviro.netview.app.maintenancelog;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceCategoryData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;

import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Entries added in the maintenance log editor of a device are listed in the device's maintenance
 * log, and an entry edited there keeps the new comments.
 */
public class MaintenanceLogEditorTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Saves an entry through the editor's create view. The comments name the technician, and the
     * date is in milliseconds since the epoch.
     */
    private void add(String device, List<MaintenanceCategoryData> categories, String technician, long date) {
        MaintenanceLogData entry = new MaintenanceLogData();
        entry.setEquipmentOID(device);
        entry.setServiceDate(new Date(date));
        entry.setTechnician(technician);
        entry.setComments("Fan replaced by " + technician);
        // The first category of the device type is used, so the list of categories must not be
        // empty.
        entry.setServiceCategoryCode(categories.get(0).getCategoryCode());
        MaintenanceLogEditor.createView(categories, entry, null).onSave(null);
    }

    @Test
    public void addedEntriesAreListedAndAnEditedEntryKeepsItsComments() {
        String device = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Log router").getEntityID();
        List<MaintenanceCategoryData> categories = server.service(IMaintenanceLogManagement.class)
            .getMaintenanceLogCategories("EquipmentManager");

        // Ann's entry is dated 1,000,000 ms and saved first, and Bob's is dated 2,000,000 ms. The
        // list shows them in that order.
        add(device, categories, "Ann", 1000000L);
        add(device, categories, "Bob", 2000000L);
        MaintenanceLogView log = new MaintenanceLogView(device, null);
        log.initDataModel();
        assertEquals(2, log.tableModel.size());
        assertEquals("Ann", log.tableModel.get(0).getTechnician());
        assertEquals("Bob", log.tableModel.get(1).getTechnician());

        // The listed entry itself is changed and saved through the edit view. The stored comments
        // are then read back by its OID.
        MaintenanceLogData bob = log.tableModel.get(1);
        bob.setComments("Fan and power supply replaced");
        MaintenanceLogEditor.editView(bob, null).onSave(null);
        assertEquals("Fan and power supply replaced",
            server.service(IMaintenanceLogManagement.class).getMaintenanceLogData(bob.getOid()).getComments());
    }
}
