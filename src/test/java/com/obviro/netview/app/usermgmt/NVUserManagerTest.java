package com.obviro.netview.app.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.registry.StandAloneLoader;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.nva.standalone.StandAloneUser;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvsi.inventory.usermgmt.IUserService;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * When the application server lacks the user at sign-on, the user is created there with the
 * credentials the portal holds, and those credentials are stored again with what the creation set.
 */
public class NVUserManagerTest {

    /**
     * Each test gets a fresh StandInServer through the rule, and the portal's admin user is used
     * as the user being signed on.
     */
    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void creatingTheServerUserStoresTheGivenCredentialsAgain() {
        IAuthProvider provider = AdapterFactory.getAuthProvider();
        assertTrue(new StandAloneLoader().run(ActionRunnerType.STARTUP));
        IPortletUser admin = AdapterFactory.getPortal().getUserByUserName("admin");
        IAuthentication stored = provider.getAuthenticationForUser(admin.getUserId()).get(0);
        // The new password differs from the one loaded at startup, so the checks below can tell
        // that the given credentials were the ones stored.
        stored.setPassword("changed");

        NVUserManager.getInstance().userCreatedProfile(admin.getUserId(), null, stored);

        List<IAuthentication> auths = provider.getAuthenticationForUser(admin.getUserId());
        // One entry, not two: storing the credentials again must not leave an earlier set beside
        // them.
        assertEquals(1, auths.size());
        assertEquals("changed", auths.get(0).getPassword());
    }

    /** A portal user made inactive is expired on the server, though nothing else of the user changed. */
    @Test
    public void deactivatingThePortalUserExpiresTheServerUser() {
        assertTrue(new StandAloneLoader().run(ActionRunnerType.STARTUP));
        StandAloneUser admin = (StandAloneUser) AdapterFactory.getPortal().getUserByUserName("admin");
        // This first call brings the server user in line with the active portal user, so any
        // expiration seen later comes from the deactivation alone.
        NVUserManager.getInstance().userModifiedProfile(admin.getUserId(), null);
        admin.setActive(false);
        try {
            NVUserManager.getInstance().userModifiedProfile(admin.getUserId(), null);
            assertNotNull(ServiceFactory.get(IUserService.class).findUser(admin.getUserId(), "admin").getExpirationDate());
        } finally {
            // Reactivate and sync again so admin is not left inactive and expired on the server
            // after this test.
            admin.setActive(true);
            NVUserManager.getInstance().userModifiedProfile(admin.getUserId(), null);
        }
    }
}
