/*
 * Checks that cancelling an edit of an audit trail sub-policy leaves the row as it was: a policy
 * is added and applied, opened for editing by row, changed, then cancelled.
 */
package com.obviro.netview.app.dap.view.type;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nvsi.inventory.dap.model.type.AuditTrailDAP;

import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/** The audit trail sub-policies of an aging policy, as its Options tab edits them. */
public class AuditTrailDAPTypeViewTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aCancelledEditLeavesTheSubPolicyAsItWas() {
        AuditTrailDAPTypeView audits = new AuditTrailDAPTypeView();
        // The controller shows no panel, since only the view's model is read here.
        audits.initialize("audits", new IDAPViewController() {
            public void showPanel(String stackedPanelId, String title) {
            }
        }, true, new AuditTrailDAP());
        audits.getEditPanels();
        audits.addPolicy(null);
        audits.applyAction(null);

        // tableAction reads the action and row from the current request's parameters, so they are
        // put there first; row 0 is the policy just applied.
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", "0");
        audits.tableAction(null);
        audits.getModelForEdit().setRetainPeriod(90L);
        audits.cancelAction(null);
        // 30 is the period the row was added with; the 90 set on the edit copy must not reach it.
        assertEquals(30L, audits.getModel().get(0).getRetainPeriod());
    }
}
