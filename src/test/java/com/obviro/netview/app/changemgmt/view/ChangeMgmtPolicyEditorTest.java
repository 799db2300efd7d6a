package com.obviro.netview.app.changemgmt.view;

import static org.junit.Assert.assertEquals;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
import com.obviro.changemgmt.interfaces.dto.PolicyCheckType;
import com.obviro.changemgmt.interfaces.dto.PolicyCriteriaTermDTO;
import com.obviro.netview.app.Screen;
import com.obviro.netview.app.changemgmt.ChangeMgmtActions;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ViewHandlerImpl;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.Arrays;
import java.util.Map;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Open on a compliance policy: a criterion edited and then cancelled keeps, when the policy is
 * saved, the text it had before the edit.
 */
public class ChangeMgmtPolicyEditorTest {

    private static final String NAME = "CMCompliancePolicy_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen compliance = new Screen("CMCompliancePolicy");

    /**
     * A page of the signed-in admin that renders and evaluates its expressions (the criterion
     * editor builds its input source cards).
     */
    @Before
    public void page() {
        // Read before the page is made, so the application attributes can be copied onto it.
        Map<String, Object> application = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        final UIViewRoot root = new UIViewRoot();
        ComponentTest.TestContext page = new ComponentTest.TestContext() {
            // The same view root is returned on every call, so components built during the test
            // share one view.
            public RenderKit getRenderKit() { return new RenderKitImpl(); }
            public UIViewRoot getViewRoot() { return root; }
        };
        page.getApplication().setViewHandler(new ViewHandlerImpl());
        // The criterion editor evaluates expressions, so a view handler and an EL expression
        // factory are required.
        ApplicationAssociate.getInstance(page.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        page.getExternalContext().getApplicationMap().putAll(application);
        // Signs the admin in to the page's session.
        AdapterFactory.getStandAlonePortal().signIn(page.getExternalContext().getSessionMap(),
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId(), "127.0.0.1");
    }

    @Test
    public void aCancelledCriterionEditIsNotSaved() throws Exception {
        compliance.baseline();
        IChangeMgmtService cm = server.service(IChangeMgmtService.class);
        CompliancePolicyDTO policy = cm.createCompliancePolicy().getModel().get(0);
        policy.setName("No telnet on the edge");
        policy.setType(PolicyCheckType.CURRENT_LABEL);
        PolicyCriteriaTermDTO term = new PolicyCriteriaTermDTO();
        term.setOperand(115);
        term.setCriteria("transport input telnet");
        policy.getCriteria().addTerm(term);
        cm.saveCompliancePolicy(policy);

        compliance.bind(new ChangeMgmtActions(), compliance.find(NAME, "No telnet on the edge")).open(null);
        ChangeMgmtPolicyEditor editor = compliance.shown(ChangeMgmtPolicyEditor.class);
        editor.getComponent();
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        // These parameters tell criteriaTableAction to edit the first criterion row.
        request.parameters.put("actionId", "EDIT");
        request.parameters.put("rowIndex", "0");
        editor.criteriaTableAction(null);
        // The edit is changed and then cancelled before saving, so the stored text must still be
        // the original.
        editor.getEditingCriteriaTerm().setCriteria("transport input ssh");
        editor.cancelCriteriaAction(null);
        editor.saveAction(null);

        // The stored value is read and the policy deleted before the assertion, so cleanup happens
        // even if the assertion fails.
        String oid = compliance.find(NAME, "No telnet on the edge").getEntityID();
        String saved = cm.getCompliancePolicy(oid).getModel().get(0).getCriteria().getTerms().get(0).getCriteria();
        cm.deleteCompliances(Arrays.asList(oid)); // the policy pickers of the other tests list every stored policy
        assertEquals("transport input telnet", saved);
    }
}
