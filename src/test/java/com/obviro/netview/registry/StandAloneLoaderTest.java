package com.obviro.netview.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ActionRunnerType;

import java.util.List;

import org.junit.Test;

/**
 * The stand-alone start sets up the domain of the configured application server and the admin's
 * credentials for it, once.
 */
public class StandAloneLoaderTest {

	@Test
	public void setsUpDomainAndAdminCredentialsOnce() {
		IAuthProvider provider = AdapterFactory.getAuthProvider();
		// If this fails, the setup is not stand-alone; it does not mean the loader failed.
		assertTrue(provider.isStandAlone());

		// Runs twice. The counts of one below show that the second run adds no domain, credential
		// or user.
		assertTrue(new StandAloneLoader().run(ActionRunnerType.STARTUP));
		assertTrue(new StandAloneLoader().run(ActionRunnerType.STARTUP));

		// the application server the settings name (each working tree names its own port)
		String server = AdapterFactory.getProperties().get("oware.appserver.ip") + ":"
				+ AdapterFactory.getProperties().get("oware.appserver.port");
		List<ServerDomain> domains = provider.getSystemDomains();
		assertEquals(1, domains.size());
		ServerDomain domain = domains.get(0);
		assertEquals("LOCAL", domain.getDomainName());
		assertEquals(server, domain.getDefaultAddress());

		IPortletUser admin = AdapterFactory.getPortal().getUserByUserName("admin");
		assertNotNull(admin);
		List<IAuthentication> auths = provider.getAuthenticationForUser(admin.getUserId());
		assertEquals(1, auths.size());
		IAuthentication auth = auths.get(0);
		// The credential belongs to the domain created above, through its instance id.
		assertEquals(domain.getDomainId(), auth.getInstanceId());
		assertEquals("admin", auth.getUser());
		assertEquals(server, auth.getDefaultServer());
		// Exactly one user is tied to the domain: the admin.
		assertEquals(1, provider.getUsersForDomain(domain.getDomainId()).size());
	}
}
