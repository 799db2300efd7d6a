package com.obviro.netview.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.StandInServer;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.UserAuthentication;

import org.junit.Rule;
import org.junit.Test;

/**
 * The permissions kept for a user in a domain are that user's alone: another user and domain whose
 * ids add up to the same number get their own.
 */
public class PermissionManagerTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void keepsEachUserAndDomainApart() {
        IAuthentication admin = AdapterFactory.getAuthProvider().getAuthenticationForUser(
            NVContext.getCurrent().getUserId()).get(0);
        assertFalse(PermissionManager.getPermissions(admin).isEmpty());

        IAuthentication other = UserAuthentication.create(admin.getInstanceId() - 1, admin.getUserId() + 1,
            "nobody", "", admin.getDefaultServer(), "nobody");
        assertTrue(PermissionManager.getPermissions(other).isEmpty());
    }
}
