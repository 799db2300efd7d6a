/*
 * Checks that cancelling an edit of a configuration file sub-policy leaves the row as it was: a
 * policy is added with a target and applied, opened for editing by row, changed, then cancelled.
 */
package com.obviro.netview.app.dap.view.type;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.dap.model.type.ConfigFileDAP;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/** The configuration file sub-policies of an aging policy, as its Options tab edits them. */
public class ConfigFileDAPTypeViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aCancelledEditLeavesTheSubPolicyAsItWas() {
        ConfigFileDAPTypeView files = new ConfigFileDAPTypeView();
        files.initialize("files", new IDAPViewController() {
            public void showPanel(String stackedPanelId, String title) {
            }
        }, true, new ConfigFileDAP());
        files.addPolicy(null);
        // The row is applied with a target entity set.
        files.getModelForEdit().setTargetOid("EquipmentManager::1");
        files.applyAction(null);

        // tableAction takes the action and row from the current request's parameters; row 0 is the
        // applied policy.
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", "0");
        files.tableAction(null);
        files.getModelForEdit().setRetainCount(90);
        files.cancelAction(null);
        // 30 is the count the row held before the edit; the cancelled 90 must be dropped.
        assertEquals(30, files.getModel().get(0).getRetainCount());
    }
}
