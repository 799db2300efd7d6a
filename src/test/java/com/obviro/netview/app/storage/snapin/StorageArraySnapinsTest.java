package com.obviro.netview.app.storage.snapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eqmgr.portlet.EquipmentDetailsPortlet;
import com.obviro.netview.app.storage.snapin.DiskGroupsSnap.DiskGroupsTableEntry;
import com.obviro.netview.app.storage.snapin.StorageCapacitySnap.CapacityPieInfo;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;

import org.junit.Rule;
import org.junit.Test;

/**
 * Storage arrays: the capacity snap-in shows the selected arrays' capacity by level and the disk
 * group snap-in their disk groups with the virtual disks in each.
 */
public class StorageArraySnapinsTest {

    private static final String ARRAY = "STORAGE-StorageArray";
    private static final String G = "STORAGE-StorageRaidGroup_";
    private static final String D = "STORAGE-StorageVirtualDisk_";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen arrays = new Screen(ARRAY);

    /** An array of the total capacity with one disk group and its virtual disks (name, GB, mapped, masked, ...). */
    private static BeanEntity array(String name, String total, String group, String raid, String size, String... disks) {
        // The array's name is stored through the "$$" path to the equipment manager name
        // attribute.
        BeanEntity array = Screen.save(ARRAY, ARRAY + "$$RedCell.Config.EquipmentManager_Name", name, ARRAY + "_TotalCapacity", total);
        BeanEntity g = Screen.save("STORAGE-StorageRaidGroup", G + "Name", group, G + "RAIDType", raid, G + "Capacity", size,
            G + "StorageArrayOID", array.getEntityID());
        for (int i = 0; i < disks.length; i += 4)
            Screen.save("STORAGE-StorageVirtualDisk", D + "Name", disks[i], D + "Capacity", disks[i + 1], D + "Mapped", disks[i + 2],
                D + "Masked", disks[i + 3], D + "RaidGroupOID", g.getEntityID());
        return array;
    }

    /**
     * Renders the pie as "category value" strings so the whole model is compared in one assertion.
     */
    private static String slices(StorageCapacitySnap capacity) {
        List<String> slices = new ArrayList<String>();
        for (CapacityPieInfo slice : capacity.getModel())
            slices.add(slice.getCategory() + " " + slice.getValue());
        return slices.toString();
    }

    @Test
    public void capacityAndDiskGroupsOfTheSelectedArrays() throws Exception {
        arrays.baseline();
        BeanEntity a = array("MD-A", "1000", "DG-1", "RAID 5", "600", "vd-db", "300", "true", "true", "vd-log", "100", "true", "false");
        BeanEntity b = array("MD-B", "2000", "DG-2", "RAID 10", "800", "vd-web", "500", "false", "false");

        StorageCapacitySnap capacity = new StorageCapacitySnap();
        capacity.create("capacitySnap", null, arrays.select(a));
        capacity.refresh();
        assertEquals("1000.0 GB", capacity.getTotalCapacity());
        // MD-A has 1000 GB total, of which its 600 GB disk group is assigned, leaving 400 GB
        // unassigned.
        assertEquals("[Pie Assigned 600.0, Pie Unassigned 400.0]", slices(capacity));

        arrays.select(a, b);
        capacity.refresh();
        // Both arrays are summed: 1000 + 2000 = 3000 GB.
        assertEquals("3000.0 GB", capacity.getTotalCapacity());
        capacity.levelChanged(new ValueChangeEvent(new UIInput(), "Total", "Unexposed"));
        // The slices are split by virtual disk state. vd-db (mapped and masked) gives Exposed 300,
        // vd-web (unmapped) gives Unmapped 500, and vd-log (mapped, unmasked) gives Unmasked 100.
        assertEquals("[Pie Exposed 300.0, Pie Unmapped 500.0, Pie Unmasked 100.0]", slices(capacity));

        DiskGroupsSnap groups = new DiskGroupsSnap();
        // The screen still has both arrays selected, so both disk groups are listed.
        groups.create("diskGroupsSnap", null, arrays);
        groups.refresh();
        List<String> rows = new ArrayList<String>();
        for (DiskGroupsTableEntry row : groups.getTableEntries())
            rows.add(row.getGroupName() + "/" + row.getRaidType() + "/" + row.getVirtualDisks());
        // Sorted so the check does not depend on the order of the rows.
        Collections.sort(rows);
        assertEquals("[DG-1/RAID 5/vd-db, vd-log, DG-2/RAID 10/vd-web]", rows.toString());
    }

    /** Show Details of a row opens the details page of the array, looked up as managed equipment. */
    @Test
    public void detailsPageOfAnArray() throws Exception {
        BeanEntity a = array("MD-C", "500", "DG-3", "RAID 1", "200", "vd-c", "200", "true", "true");
        // The current FacesContext is the test context, whose parameters stand for the request's
        // oid and entity type.
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("oid", a.getEntityID());
        request.parameters.put("eType", ARRAY);
        EquipmentDetailsPortlet details = new EquipmentDetailsPortlet();
        details.initialize(null);
        assertNotNull(details.getView());
    }

    /** An array the server no longer holds shows no capacity, not that of the array shown before. */
    @Test
    public void noCapacityForAnArrayTheServerNoLongerHolds() throws Exception {
        BeanEntity a = array("MD-D", "1000", "DG-4", "RAID 5", "600", "vd-d", "300", "true", "true");
        BeanEntity b = array("MD-E", "2000", "DG-5", "RAID 1", "800", "vd-e", "500", "false", "false");
        StorageCapacitySnap capacity = new StorageCapacitySnap();
        capacity.create("capacitySnap", null, arrays.select(a));
        capacity.refresh();
        assertEquals("1000.0 GB", capacity.getTotalCapacity());

        // MD-E is deleted on the server before it is selected. Refresh then finds no array and
        // must clear MD-A's figures instead of keeping them.
        ServiceFactory.get(IDSIService.class).deleteEntities(ARRAY, Collections.singletonList(b.getEntityID()));
        arrays.select(b);
        capacity.refresh();
        assertEquals("", capacity.getTotalCapacity());
        assertEquals("[]", slices(capacity));
    }
}
