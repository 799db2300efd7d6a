package com.obviro.netview.app.action;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ACLITarget;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.redcell.interfaces.common.action.IActionGroupService;
import com.obviro.redcell.interfaces.common.action.dto.ActionDataDTO;
import com.obviro.redcell.interfaces.common.action.dto.ActionGroupDTO;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Add to Action Group on the Actions list: the selected action, with the description and targets
 * given in its editor, is added to the action group chosen, after the actions it already holds.
 */
public class AddToActionGroupTest {

    private static final String NAME = "RedCell.Config.EquipmentManager_Name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen actions = new Screen("RC-TaskDef");

    /**
     * Saves an action and reads it back as the RC-TaskDef entity that the Actions list holds.
     */
    private BeanEntity action(String name) {
        IAdaptiveCLIService acli = ServiceFactory.get(IAdaptiveCLIService.class);
        ACLIDTO show = acli.createAdaptiveCLI(null).getModel().get(0);
        show.setName(name);
        show.setTargetType(ACLITarget.EQUIPMENT_MGR);
        return ServiceFactory.get(IDSIService.class).getEntityByID("RC-TaskDef", null, acli.saveAdaptiveCLI(null, show).getEntityId());
    }

    /**
     * Runs the whole Add to Action Group flow in order: bind the action, open the dialog, pick the
     * group, then fill and apply the task editor.
     */
    private void addToGroup(BeanEntity action, BeanEntity group, String description, BeanEntity... targets) throws Exception {
        actions.bind(new ActionActionImpl(), action).addToActionGroupAction(null);
        AddToActionGroup add = actions.shown(AddToActionGroup.class);
        add.getComponent();
        add.selectionApplied(new EntitySelectionEvent("ActionGroup", Arrays.asList(group), EntitySelectionEvent.Type.SELECT_SINGLE));
        // The task editor is looked up only after the group has been picked.
        TaskDataEditorView editor = (TaskDataEditorView) ComponentRegistry.get("acliEditorPnlViewerId");
        editor.getModel().setDescription(description);
        // DONE carries the targets; the target count checked later equals the number passed here.
        editor.selectionApplied(new EntitySelectionEvent("EquipmentManager", Arrays.asList(targets), EntitySelectionEvent.Type.DONE));
        editor.onApply(null);
    }

    @Test
    public void selectedActionsAreAddedToTheChosenGroup() throws Exception {
        Screen listed = new Screen("ActionGroup").baseline();
        BeanEntity r1 = Screen.save("EquipmentManager", NAME, "R1");
        BeanEntity r2 = Screen.save("EquipmentManager", NAME, "R2");
        BeanEntity clock = action("Show Clock"), users = action("Show Users");
        ActionGroupDTO nightly = new ActionGroupDTO();
        nightly.setName("Nightly");
        IActionGroupService groups = ServiceFactory.get(IActionGroupService.class);
        groups.save(nightly);
        BeanEntity group = listed.find("com.obviro.redcell.common.action.ActionGroup_name", "Nightly");

        addToGroup(clock, group, "Clock of R1", r1);
        // Added second, so it must come after the first action in the group's list.
        addToGroup(users, group, "Users of R1 and R2", r1, r2);

        List<String> added = new ArrayList<String>();
        for (ActionDataDTO a : groups.findById(group.getEntityID()).getActions())
            added.add(a.getActionDefId() + "/" + a.getDescription() + "/" + a.getTargetCount());
        assertEquals(Arrays.asList(clock.getEntityID() + "/Clock of R1/1",
            users.getEntityID() + "/Users of R1 and R2/2"), added);
    }

    @Test
    public void anActionIsAddedToAGroupStoredWithoutAnActionList() throws Exception {
        Screen listed = new Screen("ActionGroup").baseline();
        BeanEntity r1 = Screen.save("EquipmentManager", NAME, "R3");
        BeanEntity clock = action("Show Clock of R3");
        ActionGroupDTO weekly = new ActionGroupDTO();
        weekly.setName("Weekly");
        // The group is stored with no action list at all; adding must still work and give a list
        // holding just the new action.
        weekly.setActions(null);
        IActionGroupService groups = ServiceFactory.get(IActionGroupService.class);
        groups.save(weekly);
        BeanEntity group = listed.find("com.obviro.redcell.common.action.ActionGroup_name", "Weekly");

        addToGroup(clock, group, "Clock of R3", r1);

        List<String> added = new ArrayList<String>();
        for (ActionDataDTO a : groups.findById(group.getEntityID()).getActions())
            added.add(a.getActionDefId() + "/" + a.getDescription());
        assertEquals(Arrays.asList(clock.getEntityID() + "/Clock of R3"), added);
    }
}
