package com.obviro.netview.app.auth;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.app.eqmgr.view.EqAuthView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.auth.AuthEntityView;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.transport.beans.BeanEntity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Equipment credentials: New Authentication saves the record the user names, Open edits the selected
 * one and Delete removes the selected ones from the server's list.
 */
public class AuthActionImplTest {

    private static final String TYPE = "RC-Authentication";
    private static final String ID = "RC-Authentication_ID";

    @Rule
    public StandInServer server = new StandInServer();

    private final Screen list = new Screen(TYPE);

    @Before
    public void baseline() throws Exception {
        list.baseline();
    }

    private AuthEntityView save(String id) throws Exception {
        // The editor is the one that the preceding newAuth or openAuth put in the registry, so
        // save must follow one of them.
        AuthEntityView editor = (AuthEntityView) ComponentRegistry.get("authEntityEditView");
        editor.getAuthDTO().setId(id);
        editor.saveAuthentication(null);
        return editor;
    }

    @Test
    public void credentialsAreSavedEditedAndDeleted() throws Exception {
        AuthActionImpl action = list.bind(new AuthActionImpl());
        action.newAuth(null);
        save("Lab");
        action.newAuth(null);
        save("Core");
        // Core is listed before Lab though it was saved after it, so the list is not in save
        // order.
        assertEquals("[Core/ASCII, Lab/ASCII]", list.listed(ID, "RC-Authentication_Type").toString());

        // Opening Core and saving it under the id Edge renames that record rather than adding one;
        // two entries remain.
        list.bind(action, list.find(ID, "Core")).openAuth(null);
        save("Edge");
        assertEquals("[Edge, Lab]", list.listed(ID).toString());

        // Both selected records go in one Delete, which must leave the list empty.
        list.bind(action, list.find(ID, "Lab"), list.find(ID, "Edge")).deleteAuth(null);
        assertEquals("[]", list.listed(ID).toString());
    }

    /**
     * Edit Authentications of two devices adds the credentials to both: the credentials' editor lists
     * them as its equipment; saved there with one of them, the other device's authentications are none.
     */
    @Test
    public void credentialsOfDevicesAreTheEquipmentOfTheCredentials() throws Exception {
        list.bind(new AuthActionImpl()).newAuth(null);
        save("cli-auth");
        BeanEntity auth = list.find(ID, "cli-auth");
        String name = "RedCell.Config.EquipmentManager_Name";
        Screen equipment = new Screen("EquipmentManager");
        // Two devices, so that removing one from the credential can be seen to leave the other
        // untouched.
        BeanEntity r1 = Screen.save(equipment.type, name, "R1"), r2 = Screen.save(equipment.type, name, "R2");
        for (BeanEntity r : new BeanEntity[] { r1, r2 }) {
            equipment.bind(new EqMgrActionImpl(), r).editAuths(null);
            EqAuthView auths = equipment.shown(EqAuthView.class);
            // Each device's authentication view gets the credential as a single selection and
            // saves it, linking that device to the credential.
            auths.selectionApplied(new EntitySelectionEvent(TYPE, Arrays.asList(auth), EntitySelectionEvent.Type.SELECT_SINGLE));
            auths.saveAction(null);
        }

        list.bind(new AuthActionImpl(), auth).openAuth(null);
        AuthEntityView editor = list.shown(AuthEntityView.class);
        // The credential's equipment comes back in the order the devices were edited, r1 then r2.
        assertEquals(Arrays.asList(r1.getEntityID(), r2.getEntityID()), EntityFunctions.toOid().each(editor.getEquipmentModel()));
        // Removing index 0 (r1) and saving must drop the credential from r1 only; r2 keeps its one
        // authentication.
        editor.getEquipmentModel().remove(0);
        editor.saveAuthentication(null);
        IResourceService resources = server.service(IResourceService.class);
        assertEquals(0, resources.getResourceAuths(r1.getEntityID()).getModel().size());
        assertEquals(1, resources.getResourceAuths(r2.getEntityID()).getModel().size());
    }
}
