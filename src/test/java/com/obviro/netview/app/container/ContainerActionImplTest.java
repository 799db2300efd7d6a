package com.obviro.netview.app.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.rc.container.AuthListEntry;
import com.obviro.netview.ui.component.rc.container.AuthPermEntry;
import com.obviro.netview.ui.component.rc.container.ContainerAuthPanel;
import com.obviro.netview.ui.component.rc.container.ContainerEditTreeView;
import com.obviro.netview.ui.component.rc.container.ContainerEditView;
import com.obviro.netview.ui.component.rc.container.ContainerMembershipPanel;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.container.ContainerAuthDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.transport.FunctionalPerm.Permission;
import com.obviro.transport.beans.BeanEntity;

import java.util.Collections;

import javax.faces.event.ActionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Containers: New Container saves a top container, a container added under it in the editor's
 * tree and one under that; Delete removes the selected container with the ones below it; a member
 * added in the editor is saved with its container.
 */
public class ContainerActionImplTest {

    private static final String TYPE = "Container";
    private static final String NAME = "com.obviro.redcell.container.Container_name";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen containers = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        containers.baseline();
    }

    private void name(String name) {
        ((ContainerEditView) ComponentRegistry.get("containerEditView")).getModel().setName(name);
    }

    @Test
    public void containersAreMadeInTheTreeAndDeleted() throws Exception {
        ContainerActionImpl action = containers.bind(new ContainerActionImpl());
        action.newContainer(null);
        ContainerEditTreeView editor = containers.shown(ContainerEditTreeView.class);
        editor.getComponent();
        name("Sites");
        editor.saveContainer(null);
        assertTrue(editor.hasSavedSuccessfully());
        editor.addContainer(null);
        name("Lab");
        editor.saveContainer(null);
        editor.addContainer(null); // under the new container, which its members' panel took up
        name("Bench");
        editor.saveContainer(null);
        assertEquals("[Bench, Lab, Sites]", containers.listed(NAME).toString());

        containers.bind(action, containers.find(NAME, "Lab")).deleteContainer(null);
        assertEquals("[Sites]", containers.listed(NAME).toString());
    }

    /**
     * A request that carries no Group by choice (ICEfaces reads a radio missing from the post as
     * nothing chosen: a form sent before the Members tab showed, handled after it) keeps the
     * members' view, and a member added then is saved with the container.
     */
    @Test
    public void aMemberAddedAfterAPostWithoutGroupByIsSaved() throws Exception {
        BeanEntity device = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "Rack switch");
        containers.bind(new ContainerActionImpl()).newContainer(null);
        ContainerEditTreeView editor = containers.shown(ContainerEditTreeView.class);
        editor.getComponent();
        name("Racks");
        ContainerMembershipPanel members = (ContainerMembershipPanel) ComponentRegistry.get("containerEditMembershipView");
        members.setSelectedViewType(null);
        members.addStaticMemberAction(null);
        members.selectionApplied(new EntitySelectionEvent("EquipmentManager", Collections.singletonList(device),
            EntitySelectionEvent.Type.SELECT_MULTI));
        members.selectionApplied(new EntitySelectionEvent("EquipmentManager", EntitySelectionEvent.Type.DONE));
        editor.saveContainer(null);
        assertEquals(device.getEntityID(), server.service(IContainerClientService.class)
            .getStaticMembers(members.getContainerData().getId()).getModel().get(0).getOid());
    }

    /**
     * A filter added after the copy-from-filter selector was cancelled becomes a member of the
     * container.
     */
    @Test
    public void aFilterAddedAfterACancelledCopyIsAMember() throws Exception {
        BeanEntity filter = Screen.save("Filter", "Filter_Name", "Routers", "Filter_EntityType", "EquipmentManager");
        containers.bind(new ContainerActionImpl()).newContainer(null);
        containers.shown(ContainerEditTreeView.class).getComponent();
        ContainerMembershipPanel members = (ContainerMembershipPanel) ComponentRegistry.get("containerEditMembershipView");
        members.createFromFilterAction((ActionEvent) null);
        members.selectionApplied(new EntitySelectionEvent("Filter", EntitySelectionEvent.Type.CANCEL));
        members.addFilterAction(null);
        members.selectionApplied(new EntitySelectionEvent("Filter", Collections.singletonList(filter),
            EntitySelectionEvent.Type.SELECT_MULTI));
        assertEquals(Collections.singleton(filter.getEntityID()), members.getContainerData().getFilterOIDs());
    }

    /**
     * A user given read and execute on a new container keeps them when the rights' list is built
     * again and when the user's row is applied unchanged: the saved container holds both.
     */
    @Test
    public void aNewContainersUserKeepsReadAndExecute() throws Exception {
        containers.bind(new ContainerActionImpl()).newContainer(null);
        ContainerEditTreeView editor = containers.shown(ContainerEditTreeView.class);
        editor.getComponent();
        name("Cabinets");
        ContainerAuthPanel rights = (ContainerAuthPanel) ComponentRegistry.get("containerEditAuthView");
        String user = ((ContainerEditView) ComponentRegistry.get("containerEditView")).getRedcellUserOids().keySet().iterator().next();
        rights.addOwnerAuthListEntry(null, user);
        AuthListEntry row = rights.getAuthList().get(0);
        for (AuthPermEntry perm : row.getPerms())
            perm.setEnabled(perm.getPerm() == Permission.READ || perm.getPerm() == Permission.EXECUTE);
        rights.invokeAction(IActionController.ACTION.UPDATE, row);
        rights.updatePanel();
        rights.invokeAction(IActionController.ACTION.UPDATE, rights.getAuthList().get(0));
        editor.saveContainer(null);
        ContainerAuthDTO saved = server.service(IContainerClientService.class)
            .getContainerAuths(rights.getContainerData().getId()).getModel().values().iterator().next();
        assertTrue(saved.canRead() && saved.canExecute());
    }
}
