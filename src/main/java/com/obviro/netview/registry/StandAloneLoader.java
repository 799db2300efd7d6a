/*
 * After startup, and only when the auth provider reports stand-alone mode, makes sure the portal's
 * "admin" user is found and a single server domain exists that points at this application server.
 * run resolves the server as "host:port" with getServerIP, looks up the admin user with initAdmin,
 * then passes both to initDomain. initDomain either creates a domain named LOCAL with admin and
 * optional branding super-user authentications, or points the first existing domain at the current
 * address. Two static flags record progress across runs, and run reports success only once both
 * are set.
 */
package com.obviro.netview.registry;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.ApplicationServer;
import com.obviro.nva.auth.DomainException;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.auth.UserAuthentication;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ActionRunnerType;
import com.obviro.nvcore.app.BrandingInfo;
import com.obviro.nvcore.app.IActionRunner;
import com.obviro.nvcore.config.annotations.OnAfterStartup;
import com.obviro.nvcore.registry.Registry;

import java.util.List;

/**
 * Initializes the admin user and the single server domain after startup when running stand-alone.
 */
@OnAfterStartup
public class StandAloneLoader implements IActionRunner, IRegistryDefs {
	private static final Log LOG = LogFactory.getLog(StandAloneLoader.class);
	/**
	 * Set only when the portal returns a non-null "admin" user; static, so it is shared by every
	 * instance and every later run.
	 */
	private static boolean ADMIN_INITIALIZED = false;
	/**
	 * Set once a domain has been created or the existing one checked; while no domain exists and
	 * no admin user is found it stays false, so a later run tries again.
	 */
	private static boolean DOMAIN_INITIALIZED = false;
	long lastCheck;

	@Override
	public boolean run(ActionRunnerType type) {
		IAuthProvider provider;
		boolean isStandAlone = AdapterFactory.getAuthProvider().isStandAlone();
		String appserverIp = null;
		// Outside stand-alone mode nothing is done and true is returned, so the caller treats the
		// work as finished.
		if (!isStandAlone || (ADMIN_INITIALIZED && DOMAIN_INITIALIZED)) {
			return true; // everything is initialized.
		}
		try {
			provider = AdapterFactory.getAuthProvider();
			// TRUE keeps a loopback address such as "localhost" as configured instead of swapping
			// in the computer's address.
			appserverIp = getServerIP(Boolean.TRUE);

			// With no configured server address nothing is initialized and the flags keep their
			// state, so run returns false unless both were set earlier.
			if ((provider != null) && appserverIp != null && appserverIp.length() > 0) {
				LOG.debug("Appserver = " + appserverIp);
				// initialize admin props....
				IPortletUser adminUser = initAdmin();
				// initialize Portal Domain Settings.
				initDomain(provider, adminUser, appserverIp);
			}
		} catch (Exception e) {
			// Failures are only logged; the return value still reflects whichever flags were set
			// before the exception.
			LOG.error("Error initializing domains.", e);
			e.printStackTrace();
		}
		LOG.info("Deployment Mode is: " + (isStandAlone ? "Stand-Alone [" + appserverIp + "]" : "Multi-Domain"));
		// False until both the admin user and the domain are done.
		return ADMIN_INITIALIZED && DOMAIN_INITIALIZED;
	}

	/**
	 * Public form for other callers: a loopback host is replaced by the computer's address.
	 */
	public static String getServerIP() {
		return getServerIP(false);
	}

	/**
	 * Example: ip "localhost" with no port property gives "localhost:8089" when returnLocal is
	 * true, otherwise "<computer address>:8089". A null or empty ip is returned unchanged, with no
	 * port appended.
	 */
	private static String getServerIP(boolean returnLocal) {
		PortalProps.IPortalProps portalProps = AdapterFactory.getProperties();
		String appserverIp = portalProps != null ? portalProps.get ("oware.appserver.ip") : "";
		// Without properties the ip is "", so the branch below is skipped and portalProps is never
		// dereferenced there.
		String appserverPort = portalProps != null ? portalProps.get ("oware.appserver.port") : "8089";

		if (appserverIp != null && appserverIp.length() > 0) {
			if (!returnLocal && (appserverIp.equals("127.0.0.1") || appserverIp.equals("localhost"))) {
				appserverIp = portalProps.getComputerAddress();
			}
			// Covers properties that exist but lack a port entry.
			if (appserverPort == null) {
				appserverPort = "8089";
			}
			appserverIp = String.format ("%s:%s", appserverIp, appserverPort);
		}
		return appserverIp;
	}

	/**
	 * Exceptions from the portal lookup are swallowed and yield null, which leaves
	 * ADMIN_INITIALIZED false.
	 */
	private synchronized IPortletUser initAdmin() {
		IPortletUser adminUser = null;
		try {
			adminUser = AdapterFactory.getPortal().getUserByUserName("admin");
			if (adminUser != null) {
				ADMIN_INITIALIZED = true;
			}
		} catch (Exception e) {}
		return adminUser;
	}
	/**
	 * Returns the created or existing domain, or null when no domain exists and the admin user is
	 * not yet available.
	 */
	private synchronized ServerDomain initDomain(IAuthProvider provider, IPortletUser adminUser, String appserverIp) {
		List<ServerDomain> domains = provider.getSystemDomains();
		BrandingInfo bi;
		ServerDomain singleDomain = null;
		if (domains == null || domains.size() == 0) {
			LOG.debug("Domain does not exist.");
			// Creating the domain needs the admin user for its first authentication, so the whole
			// creation waits for a later run.
			if (adminUser == null) {
				LOG.debug("Admin user not available yet.");
				return null;
			}
			singleDomain = new ServerDomain ("LOCAL");
			final ApplicationServer singleAppServer = new ApplicationServer (appserverIp);
			singleDomain.addServer (singleAppServer);
			try {
				// The provider's new domain id is stored before the authentications below are
				// built, because they are keyed by it.
				singleDomain.setDomainId (provider.addDomain (singleDomain));
				// The admin authentication uses an empty password string and the server address
				// for both address arguments.
				IAuthentication auth = UserAuthentication.create (
					singleDomain.getDomainId(),
					adminUser.getUserId(),
					adminUser.getScreenName(),
					"",
					singleAppServer.getIpAddress(),
					singleAppServer.getIpAddress()
				);
				provider.add (auth);

				// A branding super user is optional and gets its own authentication in the new
				// domain.
				if (Registry.hasBrandingInfo()) {
					bi = Registry.getBrandingInfo();
					if (bi.hasSuperUser()) {
						auth = UserAuthentication.create(
							singleDomain.getDomainId(),
							bi.getSuperUser().userId,
							bi.getSuperUser().screenName,
							bi.getSuperUser().password,
							singleAppServer.getIpAddress(),
							singleAppServer.getIpAddress()
						);
						provider.add (auth);
					}
				}
			} catch (DomainException de) {
				de.printStackTrace();
			}
			// Placed after the catch, so the flag is also set when a DomainException was caught.
			DOMAIN_INITIALIZED = true;
		} else {
			LOG.debug("Domain Already exists. BrandingInfo = " + Registry.hasBrandingInfo());
			try {
				// Only the first system domain is used.
				singleDomain = domains.get (0);
				if (singleDomain.getDefaultAddress() == null || !singleDomain.getDefaultAddress() .equals(appserverIp)) {
					if (singleDomain.getServers() != null) {
						singleDomain.getServers().clear();
					}
					singleDomain.addServer (new ApplicationServer(appserverIp));
					provider.updateDomain (singleDomain);
				}
				// Set before the branding step, so a failure there does not block it; a Throwable
				// raised earlier leaves the flag false.
				DOMAIN_INITIALIZED = true;
				if (Registry.hasBrandingInfo()) {
					bi = Registry.getBrandingInfo();
					LOG.debug("Has Branding info.");
					if (bi.hasSuperUser()) {
						LOG.debug("Getting Branding super user....");
						// The super user is added only when the provider has no authentication for
						// that id, so repeated runs do not add it twice.
						if (!provider.hasAuthentication(bi.getSuperUser().userId)) {
							LOG.debug("Creating Branding super user domain.... " + singleDomain.getDomainId() + " name: " + bi.getSuperUser().screenName);
							IAuthentication auth = UserAuthentication.create(
								singleDomain.getDomainId(),
								bi.getSuperUser().userId,
								bi.getSuperUser().screenName,
								bi.getSuperUser().password,
								singleDomain.getDefaultAddress(),
								singleDomain.getDefaultAddress()
							);
							provider.add (auth);
						}
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return singleDomain;
	}
}
