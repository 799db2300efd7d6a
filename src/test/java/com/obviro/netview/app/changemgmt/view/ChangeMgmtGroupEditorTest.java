package com.obviro.netview.app.changemgmt.view;

import static org.junit.Assert.assertEquals;

import com.obviro.changemgmt.interfaces.dto.CompliancePolicyDTO;
import com.obviro.changemgmt.interfaces.dto.CompliancePolicyGroupDTO;
import com.obviro.changemgmt.interfaces.dto.PolicyCheckType;
import com.obviro.netview.app.Screen;
import com.obviro.netview.app.changemgmt.ChangeMgmtActions;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.changemgmt.IChangeMgmtService;
import com.obviro.transport.beans.BeanEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * New Group's policy picker lists the stored policies (not the groups), and the list shows what
 * each one is.
 */
public class ChangeMgmtGroupEditorTest {

    private static final String NAME = "CMCompliancePolicy_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen compliance = new Screen("CMCompliancePolicy");

    /** What the object holds in its field, which it gives to no caller. */
    private static Object held(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void policyPickerListsPoliciesAndTheListShowsTheirType() throws Exception {
        compliance.baseline();
        IChangeMgmtService cm = server.service(IChangeMgmtService.class);
        // The first entry of the created model is the new policy that gets filled in.
        CompliancePolicyDTO policy = cm.createCompliancePolicy().getModel().get(0);
        policy.setName("No telnet");
        policy.setType(PolicyCheckType.CURRENT_LABEL);
        cm.saveCompliancePolicy(policy);
        CompliancePolicyGroupDTO group = cm.createCompliancePolicyGroup().getModel().get(0);
        group.setName("Edge routers");
        cm.saveCompliancePolicyGroup(group);

        compliance.bind(new ChangeMgmtActions()).newGroup(null);
        ChangeMgmtGroupEditor editor = compliance.shown(ChangeMgmtGroupEditor.class);
        // The editor's components are built before its picker is opened.
        editor.getComponent();
        editor.addProscanAction(null);
        List<String> offered = new ArrayList<String>();
        // The picker's list sits in entitySelector, then reference, then model; the group Edge
        // routers must not be offered.
        for (BeanEntity e : (List<BeanEntity>) held(held(held(editor, "entitySelector"), "reference"), "model"))
            offered.add(e.getValue(NAME));
        assertEquals("[No telnet]", offered.toString());
        // The list holds both records; its type column tells a Group from a Policy.
        assertEquals("[Edge routers/Group, No telnet/Policy]", compliance.listed(NAME, "CMCompliancePolicy_ProscanType").toString());
    }
}
