package com.obviro.netview.app.equipmentgroup;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * A static group made from the selected equipment (New Group with the selection) is saved with
 * them as its members; Delete removes the selected groups.
 */
public class ResourceGroupActionImplTest {

    /**
     * The name attribute key of the resource group entity.
     */
    private static final String NAME = "RC_EquipmentGroup_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen groups = new Screen("RC_EquipmentGroup");

    @Before
    public void baseline() throws Exception {
        // The listings assert exact lists, "[]" after the delete included, so they rely on this
        // baseline.
        groups.baseline();
    }

    private List<String> members(String group) {
        // The group's row entity id is what the group service takes as the group's id.
        String oid = groups.find(NAME, group).getEntityID();
        List<String> names = new ArrayList<String>();
        for (BeanEntity e : server.service(IEquipmentGroupService.class).getEquipmentGroup(oid).getModel().getStaticData())
            names.add(e.getValue("RedCell.Config.EquipmentManager_Name"));
        // Members are sorted so the check does not depend on the order the service returns.
        Collections.sort(names);
        return names;
    }

    @Test
    public void groupsOfTheSelectedEquipmentAreSavedAndDeleted() throws Exception {
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        BeanEntity r2 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R2");
        Screen equipment = new Screen("EquipmentManager");
        // Both devices are selected, so the new group starts with R1 and R2.
        ResourceGroupActionImpl action = equipment.bind(new ResourceGroupActionImpl(), r1, r2);
        action.newStaticGroupWithEquipment(null);
        ResourceGroupView view = equipment.shown(ResourceGroupView.class);
        view.getModel().setName("Core");
        view.getComponent();
        view.saveClicked(null);

        // The same action is bound again with only R2 selected, so Edge gets R2 alone.
        equipment.bind(action, r2).newStaticGroupWithEquipment(null);
        view = equipment.shown(ResourceGroupView.class);
        view.getModel().setName("Edge");
        view.getComponent();
        view.saveClicked(null);

        assertEquals("[Core, Edge]", groups.listed(NAME).toString());
        assertEquals("[R1, R2]", members("Core").toString());
        assertEquals("[R2]", members("Edge").toString());

        // One Delete removes both selected groups.
        groups.bind(action, groups.find(NAME, "Core"), groups.find(NAME, "Edge")).deleteGroup(null);
        assertEquals("[]", groups.listed(NAME).toString());
    }
}
