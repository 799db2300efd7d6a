/*
 * Checks that the Action Items menu bound to a saved open item owned by admin offers neither reply
 * nor forward once admin's authentications are taken out of the auth provider. The item is built
 * and saved through the action item service, then read back as a bean entity by the id the save
 * returns. The authentications are removed before the menu is bound and added back in a finally
 * block, so they return even when an assertion fails or a check throws.
 */
package com.obviro.netview.app.service.menu;

import static org.junit.Assert.assertFalse;

import com.obviro.netview.app.Screen;
import com.obviro.netview.service.StandInServer;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvsi.inventory.actionitem.ActionItemData;
import com.obviro.nvsi.inventory.actionitem.ActionItemStatus;
import com.obviro.nvsi.inventory.actionitem.IActionItemService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The Action Items menu of a user whom the server cannot name.
 */
public class ActionItemActionImplTest {

    @Rule
    public StandInServer server = new StandInServer();

    /** A user without credentials is offered neither reply nor forward on an open item, and its menu's checks throw nothing. */
    @Test
    public void aUserWithoutCredentialsIsOfferedNoReplyOrForward() throws Exception {
        ActionItemData data = server.service(IActionItemService.class).createActionItem();
        data.setTitle("Check the uplink");
        data.setStatus(ActionItemStatus.OPEN);
        data.setOwner("admin");
        String oid = server.service(IActionItemService.class).saveActionItem(data).getEntityId();
        // The menu is bound to the entity read back under the "RC-ActionItem" type, not to the
        // data object that was saved.
        BeanEntity item = server.service(IDSIService.class).getEntityByID("RC-ActionItem", null, oid);

        IAuthProvider provider = AdapterFactory.getAuthProvider();
        // The list is held so that the same authentication objects can be added back after the
        // checks.
        List<IAuthentication> held = provider.getAuthenticationForUser(
            AdapterFactory.getPortal().getUserByUserName("admin").getUserId());
        for (IAuthentication auth : held)
            provider.remove(auth);
        try {
            // The menu is bound only after admin holds no authentication, so its checks run
            // without credentials.
            ActionItemActionImpl actions = new Screen("RC-ActionItem").bind(new ActionItemActionImpl(), item);
            assertFalse(actions.isShowReply());
            assertFalse(actions.isShowForward());
        } finally {
            // This restores what was removed above; any later test that needs admin's credentials
            // depends on this loop.
            for (IAuthentication auth : held)
                provider.add(auth);
        }
    }
}
