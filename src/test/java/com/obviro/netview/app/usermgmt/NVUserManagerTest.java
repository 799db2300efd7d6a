package com.obviro.netview.app.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ActionRunnerType;

import java.util.List;

import org.junit.Test;

/**
 * When the application server lacks the user at sign-on, the user is created there with the
 * credentials the portal holds, and those credentials are stored again with what the creation set.
 */
public class NVUserManagerTest {

    @Test
    public void creatingTheServerUserStoresTheGivenCredentialsAgain() {
        IAuthProvider provider = AdapterFactory.getAuthProvider();
        // Startup creates the admin user and the authentication stored for it.
        assertTrue(new StandAloneLoader().run(ActionRunnerType.STARTUP));
        IPortletUser admin = AdapterFactory.getPortal().getUserByUserName("admin");
        IAuthentication stored = provider.getAuthenticationForUser(admin.getUserId()).get(0);
        // The password is changed on the stored object, which is then passed as the credentials
        // the portal holds.
        stored.setPassword("changed");

        NVUserManager.getInstance().userCreatedProfile(admin.getUserId(), null, stored);

        List<IAuthentication> auths = provider.getAuthenticationForUser(admin.getUserId());
        // A single authentication shows it was stored again, replacing the old one rather than
        // being added beside it.
        assertEquals(1, auths.size());
        assertEquals("changed", auths.get(0).getPassword());
    }
}
