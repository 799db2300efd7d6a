package com.obviro.netview.app.dap.view;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.dap.view.type.ConfigFileDAPTypeView;
import com.obviro.netview.app.dap.view.type.ReportsDAPTypeView;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dap.IDAPService;
import com.obviro.nvsi.inventory.dap.model.DAP;
import com.obviro.nvsi.inventory.dap.model.DAPType;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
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
        // Every test runs inside a request.
        Screen.inRequest();
    }

    /**
     * Add opens the editor registered as "DAPViewEditor"; applying it saves the named policy.
     */
    private static void add(DAPTable list, String name) throws Exception {
        list.addPolicy(null);
        DAPPolicyEditor<?> editor = (DAPPolicyEditor<?>) ComponentRegistry.get("DAPViewEditor");
        editor.getModel().setName(name);
        editor.applyAction(null);
    }

    @Test
    public void addedPoliciesAreSavedAndRemoved() throws Exception {
        DAPTable list = new DAPTable(DAPType.AUDIT_TRAIL);
        // The data model and view are built before Add is used.
        list.initDataModel();
        list.getComponent();
        add(list, "Old audit records");
        add(list, "Kept audit records");

        // Policies are saved in the order they were added, and the list shows both.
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
        // The editor's current view is the options tab for the given type.
        return ((DAPPolicyEditor<?>) ComponentRegistry.get("DAPViewEditor")).getCurrentView();
    }

    /** A configuration file sub-policy applied before its target was chosen does not stop the next one. */
    @Test
    public void aSubPolicyIsAddedAfterOneWithoutATarget() throws Exception {
        ConfigFileDAPTypeView files = (ConfigFileDAPTypeView) options(DAPType.CONFIG_FILE);
        files.addPolicy(null);
        // Applied before any target was chosen; this must not block the next sub-policy.
        files.applyAction(null);
        files.addPolicy(null);
        files.getModelForEdit().setTargetOid("EquipmentManager::1");
        files.applyAction(null);
        assertEquals(2, files.getModel().size());
    }

    /** Reports chosen again in the picker (it opens with the listed ones chosen) are listed once. */
    @Test
    public void reportsChosenAgainAreListedOnce() throws Exception {
        BeanEntity daily = Screen.save("RPReport", "com.obviro.reports.impl.model.ReportEntity_name", "Daily");
        BeanEntity weekly = Screen.save("RPReport", "com.obviro.reports.impl.model.ReportEntity_name", "Weekly");
        ReportsDAPTypeView reports = (ReportsDAPTypeView) options(DAPType.HISTORICAL_REPORTS);
        reports.selectTarget(null);
        reports.selectionApplied(new EntitySelectionEvent("RPReport", Arrays.asList(daily), EntitySelectionEvent.Type.SELECT_MULTI));
        // The picker is opened again, and Daily is chosen a second time alongside Weekly.
        reports.selectTarget(null);
        reports.selectionApplied(new EntitySelectionEvent("RPReport", Arrays.asList(daily, weekly), EntitySelectionEvent.Type.SELECT_MULTI));
        // Each report is listed once, in the order first chosen.
        assertEquals(Arrays.asList(daily.getEntityID(), weekly.getEntityID()), reports.getData().getTargetOids());
    }

    private List<String> saved() {
        List<String> saved = new ArrayList<String>();
        // Only audit-trail policies are read, the type the list test works on.
        for (DAP d : server.service(IDAPService.class).getAgingPoliciesForType(DAPType.AUDIT_TRAIL).getModel())
            saved.add(d.getName());
        return saved;
    }
}
