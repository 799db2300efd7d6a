package com.obviro.nva;

import com.obviro.common.binder.Factory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.branding.Branding;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.events.IRoleChangeListener;
import com.obviro.nva.portal.events.UserLoginFailListener;
import com.obviro.nva.portal.events.UserLoginListener;
import com.obviro.nva.portal.events.UserProfileChangeListener;
import com.obviro.nva.portal.model.ICustomerSiteItem;
import com.obviro.nva.portlet.IPortlet;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.standalone.CurrentUser;
import com.obviro.nva.standalone.StandAloneAuthProvider;
import com.obviro.nva.standalone.StandAlonePortal;
import com.obviro.nva.standalone.StandAloneSocial;

import java.util.List;

import javax.faces.context.FacesContext;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The application's way to the portal that hosts it. Without a portal host the adapter runs
 * stand-alone: its settings come from {@value #SETTINGS} on the class path, and users, roles, the
 * site, server domains and credentials are kept in memory. Loading this class also binds the
 * adapter's services in the binder {@link Factory}; the chat service is bound by
 * {@link AdapterLoader}.
 */
public final class AdapterFactory {

	/** The settings file, on the class path. */
	public static final String SETTINGS = "nva.properties";

	/**
	 * Order matters: each constant below is built from the ones above it, and the static block
	 * calls bind(), which reads all five, so they must stay declared above that block.
	 */
	private static final PortalProps.IPortalProps PROPS = PortalProps.load(SETTINGS);
	private static final StandAlonePortal PORTAL = new StandAlonePortal(PROPS);
	private static final StandAloneAuthProvider AUTH = new StandAloneAuthProvider(PORTAL);
	private static final StandAloneSocial SOCIAL = new StandAloneSocial(PORTAL);
	private static final CurrentUser USER = new CurrentUser();

	static {
		// Runs when the class is first used, so any call into this class binds the services
		// beforehand.
		bind();
	}

	private AdapterFactory() {
	}

	/**
	 * Binds the adapter's services in the binder {@link Factory}; binding again changes nothing.
	 */
	public static void bind() {
		// A new module on each call, but always over the same five objects, so every binding
		// reaches the same state.
		Factory.loadModules(new AdapterModule(PROPS, PORTAL, AUTH, SOCIAL, USER));
	}

	public static IAuthProvider getAuthProvider() {
		return AUTH;
	}

	public static PortalService getPortal() {
		return PORTAL;
	}

	/**
	 * The same object as getPortal and getPortlet, typed as the stand-alone portal for callers
	 * that need its own methods.
	 */
	public static StandAlonePortal getStandAlonePortal() {
		return PORTAL;
	}

	public static PortalProps.IPortalProps getProperties() {
		return PROPS;
	}

	/** The current user; the guest (not signed in) when nobody is signed in. */
	public static IPortletUser getUser() {
		return USER;
	}

	/** The portlet of the current request. */
	public static IPortlet getPortlet() {
		// The portal object also serves as the portlet, so this is the object getPortal returns.
		return PORTAL;
	}

	/**
	 * The preferences of the given portlet (its view key) for the current user, kept by the portal:
	 * what a portlet request gives when the portlet runs inside a portal.
	 */
	public static PortletPreferences getPortletPreferences(String portlet) {
		return PORTAL.getPortletPreferences(portlet);
	}

	public static SocialService getSocial() {
		return SOCIAL;
	}

	static StandAloneSocial getStandAloneSocial() {
		return SOCIAL;
	}

	public static Branding getBranding(String brandingId) {
		// A new Branding on each call; its pages and settings are static, so all instances see the
		// same state.
		return new Branding(brandingId);
	}

	/** The portal's sites, in a new list the caller may change. */
	public static List<ICustomerSiteItem> findPortalSites() {
		return PORTAL.findSites();
	}

	/**
	 * True when the given session is the current request's session and its browser is a phone or
	 * tablet.
	 */
	public static boolean isMobile(String sessionId) {
		FacesContext fc = FacesContext.getCurrentInstance();
		// Gives false rather than failing when there is no faces context, as outside a request, or
		// the request is not an HTTP servlet request.
		if (sessionId == null || fc == null || !(fc.getExternalContext().getRequest() instanceof HttpServletRequest)) {
			return false;
		}
		HttpServletRequest request = (HttpServletRequest) fc.getExternalContext().getRequest();
		// getSession(false), so the check never creates a session.
		HttpSession session = request.getSession(false);
		String agent = request.getHeader("User-Agent");
		if (session == null || !sessionId.equals(session.getId()) || agent == null) {
			return false;
		}
		// Lower-cased so the four tests ignore case: an agent containing "iPad" gives true.
		agent = agent.toLowerCase();
		return agent.contains("mobile") || agent.contains("iphone") || agent.contains("ipad") || agent.contains("android");
	}

	public static void addUserLoginListener(UserLoginListener listener) {
		PORTAL.addUserLoginListener(listener);
	}

	public static void addUserLoginFailedListener(UserLoginFailListener listener) {
		PORTAL.addUserLoginFailListener(listener);
	}

	public static void addProfileChangeListener(UserProfileChangeListener listener) {
		PORTAL.addProfileChangeListener(listener);
	}

	public static void addRoleChangeListener(IRoleChangeListener listener) {
		PORTAL.addRoleChangeListener(listener);
	}
}
