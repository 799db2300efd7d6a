package com.obviro.netview.app.dap.view;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.dap.view.type.ConfigFileDAPTypeView;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Database aging policies: Add in the policy list saves the policy made in its editor, and Remove
 * All deletes the listed policies.
 */
public class DAPTableTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Before
    public void inRequest() throws Exception {
        Screen.inRequest();
    }

    private static void add(DAPTable list, String name) throws Exception {
        list.addPolicy(null);
        DAPPolicyEditor<?> editor = (DAPPolicyEditor<?>) ComponentRegistry.get("DAPViewEditor");
        editor.getModel().setName(name);
        editor.applyAction(null);
    }

    @Test
    public void addedPoliciesAreSavedAndRemoved() throws Exception {
        DAPTable list = new DAPTable(DAPType.AUDIT_TRAIL);
        list.initDataModel();
        list.getComponent();
        add(list, "Old audit records");
        add(list, "Kept audit records");

        assertEquals("[Old audit records, Kept audit records]", saved().toString());
        assertEquals(2, list.getModel().size());

        list.doDeleteAllPolicies(null);
        assertEquals("[]", saved().toString());
    }

    /** The options tab of a new policy's editor (Add in the policy list of the type). */
    private static Object options(DAPType type) throws Exception {
        DAPTable list = new DAPTable(type);
        list.initDataModel();
        list.getComponent();
        list.addPolicy(null);
        return ((DAPPolicyEditor<?>) ComponentRegistry.get("DAPViewEditor")).getCurrentView();
    }

    /** A configuration file sub-policy applied before its target was chosen does not stop the next one. */
    @Test
    public void aSubPolicyIsAddedAfterOneWithoutATarget() throws Exception {
        ConfigFileDAPTypeView files = (ConfigFileDAPTypeView) options(DAPType.CONFIG_FILE);
        files.addPolicy(null);
        files.applyAction(null);
        files.addPolicy(null);
        files.getModelForEdit().setTargetOid("EquipmentManager::1");
        files.applyAction(null);
        assertEquals(2, files.getModel().size());
    }

    private List<String> saved() {
        List<String> saved = new ArrayList<String>();
        for (DAP d : server.service(IDAPService.class).getAgingPoliciesForType(DAPType.AUDIT_TRAIL).getModel())
            saved.add(d.getName());
        return saved;
    }
}
