package com.obviro.netview.app.changemgmt;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.changemgmt.view.ChangeMgmtGroupEditor;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nvsi.inventory.job.IJobService;
import com.obviro.nvsi.inventory.job.model.JobMessage;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Compliance: New Group saves a policy group with the equipment chosen as its targets, Execute runs
 * its check on each target as a job (which reaches no device here), and Delete removes the group.
 */
public class ChangeMgmtActionsTest {

    private static final String TYPE = "CMCompliancePolicy";
    private static final String NAME = "CMCompliancePolicy_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen compliance = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        compliance.baseline();
    }

    private void newGroup(ChangeMgmtActions action, String name, BeanEntity... targets) throws Exception {
        action.newGroup(null);
        ChangeMgmtGroupEditor editor = compliance.shown(ChangeMgmtGroupEditor.class);
        editor.getModel().setName(name);
        // The equipment chosen in one multi-selection becomes the group's targets.
        editor.selectionApplied(new EntitySelectionEvent("EquipmentManager", Arrays.asList(targets), EntitySelectionEvent.Type.SELECT_MULTI));
        editor.saveAction(null);
    }

    @Test
    public void aGroupIsSavedCheckedOnItsTargetsAndDeleted() throws Exception {
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        BeanEntity r2 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R2");
        ChangeMgmtActions action = compliance.bind(new ChangeMgmtActions());
        newGroup(action, "Core checks", r1, r2);
        newGroup(action, "Edge checks", r2);
        assertEquals("[Core checks, Edge checks]", compliance.listed(NAME).toString());

        compliance.bind(action, compliance.find(NAME, "Core checks")).executeCompliance(null);
        List<String> messages = new ArrayList<String>();
        // The String that Execute left shown is the job type to filter on; the job's children are
        // its messages, one per target.
        for (Object m : server.service(IJobService.class).getJobFilterbyType(compliance.shown(String.class), null).getJob().getChildren())
            messages.add(((JobMessage) m).getMsgText());
        // Both targets of Core checks are reported, in the order they were chosen.
        assertEquals("[Not checked: R1: this server reads no device configuration, "
            + "Not checked: R2: this server reads no device configuration]", messages.toString());

        // Only Edge checks is selected, so Core checks must remain.
        compliance.bind(action, compliance.find(NAME, "Edge checks")).deleteCompliances(null);
        assertEquals("[Core checks]", compliance.listed(NAME).toString());
    }
}
