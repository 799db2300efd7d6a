// Stand-alone stand-in for the portal host: users, roles, the site and portal settings in memory.
package com.obviro.nva.standalone;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.CustomerSiteReadService;
import com.obviro.nva.portal.PortalProps;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.TranslatorService;
import com.obviro.nva.portal.events.IRoleChangeListener;
import com.obviro.nva.portal.events.UserLoginFailListener;
import com.obviro.nva.portal.events.UserLoginListener;
import com.obviro.nva.portal.events.UserProfileChangeListener;
import com.obviro.nva.branding.Branding;
import com.obviro.nva.branding.model.ColumnPos;
import com.obviro.nva.portal.model.Association;
import com.obviro.nva.portal.model.AudioFile;
import com.obviro.nva.portal.model.Group;
import com.obviro.nva.portal.model.ICustomerSiteItem;
import com.obviro.nva.portal.model.LangType;
import com.obviro.nva.portal.model.Layout;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IPortlet;
import com.obviro.nva.portlet.IPortletIdentifier;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.portlet.ISystemPortlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The portal without a portal host: one global site, the users and roles named in the settings
 * file, and the site-wide settings the application changes. A user signs in with the screen name and
 * password from the settings; the signed-in user's id is kept in the session.
 * <p>
 * Settings: {@code roles} (titles, comma-separated), {@code users} (screen names) and per user
 * {@code user.<name>.password}, {@code .first.name}, {@code .middle.name}, {@code .last.name},
 * {@code .email}, {@code .job.title}, {@code .language}, {@code .roles}; {@code portal.site.name},
 * {@code locales}, {@code audio.clips}, {@code portlet.path}.
 */
public class StandAlonePortal implements PortalService, ISystemPortlet, CustomerSiteReadService,
		TranslatorService, IPortlet {

	/** Session attribute holding the id of the signed-in user. */
	public static final String SESSION_USER_ID = "com.obviro.nva.userId";
	/** Request attribute holding the portlet whose preferences the request scope uses. */
	static final String REQUEST_PORTLET = "com.obviro.nva.portlet";
	/**
	 * Request attribute holding the browser's request of the page, which a portal hands to its
	 * portlets (ContextUtil.getUserAgent reads it).
	 */
	static final String ORIGINAL_REQUEST = "com.icesoft.faces.portlet.originalRequest";
	/** The request parameter naming the placed portlet (its resolved id) a page is opened for. */
	public static final String PORTLET_PARAM = "portlet";
	/** The web application's file of the preferences each portlet starts with. */
	static final String DEFINED_PREFERENCES = "/WEB-INF/portlet-preferences.properties";
	/** The web application's file of the view each portlet shows (portlet id = view key). */
	static final String DEFINED_VIEWS = "/WEB-INF/portlets.properties";
	/** Domain id of the global site. */
	public static final long GLOBAL_SITE_ID = 0L;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final PortalProps.IPortalProps props;
	/**
	 * Users and roles keep the settings order, and their ids are handed out from 1 in that order.
	 * Neither map changes after the constructor.
	 */
	private final Map<Long, StandAloneUser> users = new LinkedHashMap<Long, StandAloneUser>();
	/**
	 * Passwords as UTF-8 bytes by user id, so checkPassword compares bytes directly.
	 */
	private final Map<Long, byte[]> passwords = new HashMap<Long, byte[]>();
	private final Map<Long, Role> roles = new LinkedHashMap<Long, Role>();
	private final Group globalSite;
	private final Date created = new Date();
	private final String portletPath;

	/** Site-wide settings changed by the application. */
	private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<String, Object>());
	private final Map<String, Boolean> systemPortlets = Collections.synchronizedMap(new HashMap<String, Boolean>());
	private final Map<String, String> portletTitles = Collections.synchronizedMap(new HashMap<String, String>());
	/** Preferences per user id and portlet, keyed "userId/portlet". */
	private final Map<String, StandAlonePreferences> preferences = new HashMap<String, StandAlonePreferences>();
	/** Number of sessions each user is signed in to. */
	private final Map<Long, Integer> sessionsPerUser = new HashMap<Long, Integer>();

	private final List<UserLoginListener> loginListeners = new CopyOnWriteArrayList<UserLoginListener>();
	private final List<UserLoginFailListener> loginFailListeners = new CopyOnWriteArrayList<UserLoginFailListener>();
	private final List<UserProfileChangeListener> profileListeners = new CopyOnWriteArrayList<UserProfileChangeListener>();
	private final List<IRoleChangeListener> roleListeners = new CopyOnWriteArrayList<IRoleChangeListener>();
	/** Ids of the users whose roles the listeners heard of; -1 once they heard of the roles. */
	private final Set<Long> announced = new HashSet<Long>();

	public StandAlonePortal(PortalProps.IPortalProps props) {
		this.props = props;
		this.globalSite = new Group(GLOBAL_SITE_ID, props.get("portal.site.name", "Global"), true, true, false);
		String path = props.get("portlet.path", "/portlet/");
		// A trailing slash is added if missing: "/p" becomes "/p/", so a URL is always the path
		// followed by the portlet id.
		this.portletPath = path.endsWith("/") ? path : path + "/";
		long roleId = 1;
		// With no "roles" setting, the only role is the administrator's title.
		for (String title : split(props.get("roles", Role.ADMINISTRATOR.getTitle()))) {
			roles.put(roleId, new Role(roleId, title, props.get("role." + title + ".description", title),
					Role.Type.REGULAR));
			roleId++;
		}
		long userId = 1;
		// With no "users" setting there are no users, and nobody can sign in.
		for (String screenName : split(props.get("users", ""))) {
			String key = "user." + screenName + ".";
			StandAloneUser user = new StandAloneUser(userId, screenName);
			user.setFirstName(props.get(key + "first.name"));
			user.setMiddleName(props.get(key + "middle.name"));
			user.setLastName(props.get(key + "last.name"));
			user.setEmailAddress(props.get(key + "email"));
			user.setJobTitle(props.get(key + "job.title"));
			user.setLanguageId(props.get(key + "language", "en_US"));
			user.setPrimaryGroupId(GLOBAL_SITE_ID);
			List<Role> userRoles = new ArrayList<Role>();
			for (String title : split(props.get(key + "roles", ""))) {
				Role role = findRole(title);
				if (role == null) {
					// A typo in a user's roles stops start-up instead of silently leaving the role
					// out.
					throw new IllegalStateException("User " + screenName + " has the unknown role " + title);
				}
				userRoles.add(role);
			}
			user.setRoles(userRoles);
			users.put(userId, user);
			// A user with no password setting gets an empty one.
			passwords.put(userId, props.get(key + "password", "").getBytes(UTF8));
			userId++;
		}
	}

	// ---------------------------------------------------------------- sign-in

	/**
	 * True when the password is the user's and the user may sign in.
	 */
	public boolean checkPassword(StandAloneUser user, String password) {
		// A null password, an inactive user or a locked-out user fails before any comparison.
		// MessageDigest.isEqual does not stop at the first differing byte.
		return password != null && user.isActive() && !user.isLockout()
				&& MessageDigest.isEqual(passwords.get(user.getUserId()), password.getBytes(UTF8));
	}

	/** Tells the login-fail listeners about a failed sign-in of a known user. */
	public void loginFailed(long userId, Serializable event) {
		for (UserLoginFailListener listener : loginFailListeners) {
			listener.onUserLoginFailed(userId, event);
		}
	}

	/**
	 * Signs the user in, keeping the user's id in the session map, and tells the login listeners.
	 * The caller has checked the user's password or token.
	 *
	 * @return the user, or null when there is no such user or the user may not sign in
	 */
	public StandAloneUser signIn(Map<String, Object> session, long userId, String ip) {
		StandAloneUser user = users.get(userId);
		// The same active and lockout checks as checkPassword, so a user who may not sign in is
		// refused here even with a valid token.
		return user == null || !user.isActive() || user.isLockout() ? null : signedIn(session, user, ip);
	}

	private StandAloneUser signedIn(Map<String, Object> session, StandAloneUser user, String ip) {
		user.signedIn(ip, new Date());
		// put returns the id this session held before. That id leaves first, so signing in again
		// in the same session does not count the session twice.
		Object previous = session.put(SESSION_USER_ID, Long.valueOf(user.getUserId()));
		synchronized (sessionsPerUser) {
			if (previous instanceof Long) {
				leave((Long) previous);
			}
			Integer count = sessionsPerUser.get(user.getUserId());
			sessionsPerUser.put(user.getUserId(), count == null ? 1 : count + 1);
		}
		// The order matters. Roles come first so that memberships name roles the listeners know,
		// and the profile comes before the login listeners, who set the user up. Memberships come
		// last, once the user exists on the application server.
		announceRoles();
		announceProfile(user);
		for (UserLoginListener listener : loginListeners) {
			listener.userSignedOn(user.getUserId(), true);
		}
		announceMemberships(user);
		return user;
	}

	/**
	 * The roles and memberships of the settings file exist from the start, with no portal event
	 * that created them. The role listeners hear of every role at the first sign-in, once the
	 * application server is reachable.
	 */
	private void announceRoles() {
		synchronized (announced) {
			// add returns false when -1 is already in the set, so the roles are announced only
			// once per portal.
			if (!announced.add(Long.valueOf(-1))) {
				return;
			}
		}
		for (Role role : roles.values()) {
			for (IRoleChangeListener listener : roleListeners) {
				listener.onRoleCreate(role.getTitle(), role.getDescription());
			}
		}
	}

	/**
	 * The profile listeners hear of the user's roles at the user's first sign-in, after the login
	 * listeners have had the user set up on the application server.
	 */
	private void announceMemberships(StandAloneUser user) {
		synchronized (announced) {
			if (!announced.add(Long.valueOf(user.getUserId()))) {
				return;
			}
		}
		for (Role role : user.getRoles()) {
			for (UserProfileChangeListener listener : profileListeners) {
				listener.userAddAssociation(Association.ROLE, role.getRoleId(), user.getUserId());
			}
		}
	}

	/**
	 * A user of the settings file exists from the start, with no portal event that created the
	 * profile. While the user holds no credentials for the application server, the profile
	 * listeners hear of the profile at the user's sign-in, so that the user is set up as one the
	 * portal made (the administrator gets credentials at start-up).
	 */
	private void announceProfile(StandAloneUser user) {
		// Once a user holds credentials, later sign-ins no longer announce the profile.
		if (AdapterFactory.getAuthProvider().hasAuthentication(user.getUserId())) {
			return;
		}
		for (UserProfileChangeListener listener : profileListeners) {
			listener.userCreatedProfile(user.getUserId(), null);
		}
	}

	public void signOut(Map<String, Object> session) {
		// A session with no user id signs out nothing and tells no listener.
		Object id = session.remove(SESSION_USER_ID);
		if (id instanceof Long) {
			synchronized (sessionsPerUser) {
				leave((Long) id);
			}
			for (UserLoginListener listener : loginListeners) {
				listener.userSignedOff((Long) id, true);
			}
		}
	}

	private void leave(long userId) {
		Integer count = sessionsPerUser.get(userId);
		// At one remaining session the user is removed, so isOnline turns false when the last
		// session leaves.
		if (count != null && count > 1) {
			sessionsPerUser.put(userId, count - 1);
		} else {
			sessionsPerUser.remove(userId);
		}
	}

	/** True while the user is signed in to a session that did not sign out. */
	public boolean isOnline(long userId) {
		synchronized (sessionsPerUser) {
			return sessionsPerUser.containsKey(userId);
		}
	}

	/** The user signed in to the current session, or null. */
	public StandAloneUser getCurrentUser() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null || fc.getExternalContext() == null) {
			return null;
		}
		Object id = fc.getExternalContext().getSessionMap().get(SESSION_USER_ID);
		// Outside a faces request, or when the session holds no user id, this is null.
		return id instanceof Long ? users.get(id) : null;
	}

	public void addUserLoginListener(UserLoginListener listener) {
		loginListeners.add(listener);
	}

	public void addUserLoginFailListener(UserLoginFailListener listener) {
		loginFailListeners.add(listener);
	}

	/**
	 * The stand-alone portal has no user or role editing: these listeners hear only of the roles
	 * and role memberships of the settings file (at the first sign-in).
	 */
	public void addProfileChangeListener(UserProfileChangeListener listener) {
		profileListeners.add(listener);
	}

	public void addRoleChangeListener(IRoleChangeListener listener) {
		roleListeners.add(listener);
	}

	// ---------------------------------------------------------------- users and roles

	public IPortletUser getUser(long userId) {
		return users.get(userId);
	}

	public IPortletUser getUserByUserName(String screenName) {
		for (StandAloneUser user : users.values()) {
			// Screen names are matched ignoring case. When two differ only in case, the first in
			// the settings wins.
			if (user.getScreenName().equalsIgnoreCase(screenName)) {
				return user;
			}
		}
		return null;
	}

	public List<StandAloneUser> getUsers() {
		return new ArrayList<StandAloneUser>(users.values());
	}

	public Role getRole(long roleId) {
		return roles.get(roleId);
	}

	public List<Role> getSystemRoles() {
		return new ArrayList<Role>(roles.values());
	}

	private Role findRole(String title) {
		for (Role role : roles.values()) {
			if (role.getTitle().equalsIgnoreCase(title)) {
				return role;
			}
		}
		return null;
	}

	public boolean currentUserHasRole(long roleId) {
		StandAloneUser user = getCurrentUser();
		Role role = roles.get(roleId);
		return user != null && role != null && user.getRoles().contains(role);
	}

	public String getLanguageId(long userId) {
		StandAloneUser user = users.get(userId);
		// An unknown user gets the first listed locale: "en_US,de_DE" gives "en_US".
		return user != null ? user.getLanguageId() : props.get("locales", "en_US").split(",")[0].trim();
	}

	// ---------------------------------------------------------------- sites

	public Group getCurrentGroupForUser() {
		return globalSite;
	}

	public Map<Long, String> getSiteIdToNameMap() {
		Map<Long, String> map = new HashMap<Long, String>();
		map.put(GLOBAL_SITE_ID, globalSite.getName());
		return map;
	}

	public List<ICustomerSiteItem> findSites() {
		List<ICustomerSiteItem> sites = new ArrayList<ICustomerSiteItem>();
		sites.add(new ICustomerSiteItem() {
			public long getSiteDomainId() {
				return GLOBAL_SITE_ID;
			}

			public String getForeignId() {
				return null;
			}

			public String getSiteName() {
				return globalSite.getName();
			}

			public Date getCreated() {
				return created;
			}
		});
		return sites;
	}

	// ---------------------------------------------------------------- pages and portlets

	/**
	 * Each portlet opens on a page of its own at {@code <portlet.path><resolved id>}, so the page
	 * being shown holds the portlet named in the request path.
	 */
	public boolean isPortletOnCurrentPage(String portletId) {
		String current = getCurrentPortletId();
		// The bare id matches its resolved forms: "42" matches "42_WAR_netview".
		return current != null && (current.equals(portletId) || current.startsWith(portletId + "_"));
	}

	/** Resolved id of the portlet the current request shows, or null. */
	String getCurrentPortletId() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc == null || !(fc.getExternalContext().getRequest() instanceof HttpServletRequest)) {
			return null;
		}
		HttpServletRequest request = (HttpServletRequest) fc.getExternalContext().getRequest();
		// After a forward, getRequestURI gives the target of the forward. The standard forward
		// attribute keeps the path the browser asked for.
		Object forwarded = request.getAttribute("javax.servlet.forward.request_uri");
		String uri = forwarded != null ? forwarded.toString() : request.getRequestURI();
		String path = request.getContextPath() + portletPath;
		// A URI equal to the path names no portlet. With context "/app" and path "/portlet/",
		// "/app/portlet/42_WAR_netview/view" gives "42_WAR_netview".
		if (uri == null || !uri.startsWith(path) || uri.length() == path.length()) {
			return null;
		}
		String id = uri.substring(path.length());
		int slash = id.indexOf('/');
		return slash > -1 ? id.substring(0, slash) : id;
	}

	public String getDefaultLayoutURL(boolean privateLayout) {
		String address = props.getComputerAddress() != null ? props.getComputerAddress() : "127.0.0.1";
		int port = props.getServerPort();
		// A port of 0 or less is left out of the URL.
		return "http://" + address + (port > 0 ? ":" + port : "") + portletPath;
	}

	public void registerPortlet(String resolvedId, boolean visible) {
		systemPortlets.put(resolvedId, visible);
	}

	public String getPortletURL(int portletId) {
		return getPortletURL(portletId, new String[0]);
	}

	public String getPortletURL(int portletId, String[] params) {
		// 42 gives "42_WAR_netview", the resolved form used elsewhere in this class.
		return getPortletURL(portletId + "_WAR_netview", params);
	}

	public String getPortletURL(String portletId) {
		return getPortletURL(portletId, new String[0]);
	}

	/** {@code <portlet.path><resolved id>?<params joined by &>}. */
	public String getPortletURL(String portletId, String[] params) {
		// Parameters are joined as given: ["a=1","b=2"] gives "/portlet/42_WAR_netview?a=1&b=2".
		StringBuilder url = new StringBuilder(portletPath).append(portletId);
		if (params != null && params.length > 0) {
			url.append('?');
			for (int i = 0; i < params.length; i++) {
				url.append(i > 0 ? "&" : "").append(params[i]);
			}
		}
		return url.toString();
	}

	/** Administrators and owners may change every page. */
	public boolean isOwner() {
		StandAloneUser user = getCurrentUser();
		return user != null && (user.isAdmin() || user.getRoles().contains(Role.get("Owner")));
	}

	/** Keeps the title for the portlet of the current request. */
	public void setPortletTitle(String title) {
		String portletId = getCurrentPortletId();
		// Outside a portlet page there is no portlet id, and the title is dropped.
		if (portletId != null) {
			portletTitles.put(portletId, title);
		}
	}

	public String getPortletTitle(String resolvedId) {
		return portletTitles.get(resolvedId);
	}

	/**
	 * The portlet the page of the current request shows: the placed portlet the request names in
	 * {@link #PORTLET_PARAM} (its resolved id), or the one portlet that shows the view (the given view
	 * key), else the view key. A page shows one portlet, and the later requests of the page (its
	 * postbacks, in the page's request scope) do not name it: the portlet named first in the request
	 * scope stays the page's. The request scope also keeps the browser's request of the page
	 * ({@link #ORIGINAL_REQUEST}).
	 */
	public String getPagePortlet(String portlet) {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc != null && fc.getExternalContext() != null) {
			Map<String, Object> requestMap = fc.getExternalContext().getRequestMap();
			Object named = requestMap.get(REQUEST_PORTLET);
			if (named instanceof String) {
				portlet = (String) named;
			} else {
				// a page opened for a portlet placed on the pages (PORTLET_PARAM, its resolved id)
				// has that placement's preferences
				String placed = fc.getExternalContext().getRequestParameterMap().get(PORTLET_PARAM);
				if (placed == null || placed.length() == 0) {
					// a view that one portlet alone shows is that portlet's
					placed = soleDefinedPortlet(portlet);
				}
				if (placed != null && placed.length() > 0) {
					portlet = placed;
				}
				// A null portlet is not stored, so a later call in the same request looks again.
				if (portlet != null) {
					requestMap.put(REQUEST_PORTLET, portlet);
				}
				// Stored only on the first call of the request, so a later call cannot replace it.
				requestMap.put(ORIGINAL_REQUEST, fc.getExternalContext().getRequest());
			}
		}
		return portlet;
	}

	/**
	 * The preferences of the given portlet (its view key, or the page's portlet: {@link #getPagePortlet})
	 * for the user of the current session (the guest's when nobody is signed in), made on first use
	 * with the preferences the portlet is defined and placed with.
	 */
	public StandAlonePreferences getPortletPreferences(String portlet) {
		portlet = getPagePortlet(portlet);
		StandAloneUser user = getCurrentUser();
		// Keyed by user and portlet, e.g. "3/42_WAR_netview", or "-1/42_WAR_netview" for a guest.
		String key = (user != null ? user.getUserId() : -1) + "/" + portlet;
		synchronized (preferences) {
			StandAlonePreferences prefs = preferences.get(key);
			if (prefs == null) {
				prefs = new StandAlonePreferences();
				for (Map.Entry<String, String> e : definedPreferences(portlet).entrySet()) {
					prefs.setValue(e.getKey(), e.getValue());
				}
				// Placement values are applied after the defined ones, so a placement overrides
				// the definition for the same name.
				for (Map.Entry<String, Object> e : placedPreferences(portlet).entrySet()) {
					prefs.setValue(e.getKey(), e.getValue() != null ? String.valueOf(e.getValue()) : null);
				}
				preferences.put(key, prefs);
			}
			return prefs;
		}
	}

	/**
	 * The resolved id of the one portlet the web application's portlet definitions
	 * ({@link #DEFINED_VIEWS}) show with the view key; null when none or several do.
	 */
	static String soleDefinedPortlet(String viewKey) {
		// The file is read on every call.
		Properties views = definitions(DEFINED_VIEWS);
		String sole = null;
		for (String id : views.stringPropertyNames()) {
			if (viewKey != null && viewKey.equals(views.getProperty(id).trim())) {
				if (sole != null) {
					return null;
				}
				// Resolved form, so the result compares with the ids of placed portlets.
				sole = id + "_WAR_netview";
			}
		}
		return sole;
	}

	/**
	 * A properties file of the web application; empty when it cannot be read.
	 */
	private static Properties definitions(String path) {
		Properties props = new Properties();
		FacesContext fc = FacesContext.getCurrentInstance();
		InputStream in = fc != null ? fc.getExternalContext().getResourceAsStream(path) : null;
		if (in != null) {
			try {
				props.load(in);
			} catch (IOException e) {
				// no definitions can be read
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					// read already
				}
			}
		}
		return props;
	}

	/**
	 * The preferences the portlet of the resolved id starts with, as its definition in
	 * {@link #DEFINED_PREFERENCES} gives them (by the bare portlet id); none when it has none.
	 */
	static Map<String, String> definedPreferences(String resolvedId) {
		Map<String, String> defined = new HashMap<String, String>();
		if (resolvedId == null) {
			return defined;
		}
		int cut = resolvedId.indexOf('_');
		// "42_WAR_netview" gives the prefix "42.", so "42.height=300" becomes "height" = "300". An
		// id starting with '_' is used whole.
		String prefix = (cut > 0 ? resolvedId.substring(0, cut) : resolvedId) + ".";
		Properties props = definitions(DEFINED_PREFERENCES);
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				defined.put(name.substring(prefix.length()), props.getProperty(name).trim());
			}
		}
		return defined;
	}

	/**
	 * The preferences the portlet of the resolved id was placed with on the pages of the
	 * branding (its first placement); none when it is on no page.
	 */
	static Map<String, Object> placedPreferences(String resolvedId) {
		if (resolvedId != null) {
			// Pages are searched in order and, on each page, columns in ColumnPos order; the first
			// match wins.
			for (Layout page : new Branding(null).getPages()) {
				for (ColumnPos column : ColumnPos.values()) {
					for (Layout.Placement p : page.getPortlets(column)) {
						if (resolvedId.equals(p.getPortlet().getResolvedId())) {
							return p.getPreferences();
						}
					}
				}
			}
		}
		return Collections.emptyMap();
	}

	// ---------------------------------------------------------------- site-wide settings

	public void setAnonymousAccountCreation(boolean allowed) {
		settings.put("anonymousAccountCreation", allowed);
	}

	public void setApplicationMenuPortlets(IPortletIdentifier[] portlets) {
		// The array is cloned, so later changes to the caller's array do not show. The list has a
		// fixed size.
		settings.put("applicationMenuPortlets", Arrays.asList(portlets.clone()));
	}

	public void updateEmailNotifications(String fromName, String fromAddress) {
		// A null leaves the current value unchanged.
		if (fromName != null) {
			settings.put("mail.from.name", fromName);
		}
		if (fromAddress != null) {
			settings.put("mail.from.address", fromAddress);
		}
	}

	public void updateSMTPSettings(String host, int port, boolean ssl, String user, String password,
			String advancedProperties) {
		settings.put("mail.smtp.host", host);
		settings.put("mail.smtp.port", port);
		settings.put("mail.smtp.ssl", ssl);
		settings.put("mail.smtp.user", user);
		settings.put("mail.smtp.password", password);
		settings.put("mail.smtp.advanced", advancedProperties);
	}

	/** A site-wide setting the application changed, or null. */
	public Object getSetting(String key) {
		return settings.get(key);
	}

	/** The clips listed by URL in the setting {@code audio.clips}, labelled by file name. */
	public List<AudioFile> findDocumentLibraryAudioClips() {
		List<AudioFile> clips = new ArrayList<AudioFile>();
		for (String url : split(props.get("audio.clips", ""))) {
			// "/clips/bell.wav" gives "bell". A name whose only dot is its first character, like
			// ".wav", is kept whole.
			String label = url.substring(url.lastIndexOf('/') + 1);
			int dot = label.lastIndexOf('.');
			clips.add(new AudioFile(url, dot > 0 ? label.substring(0, dot) : label));
		}
		return clips;
	}

	/** The locales listed in the setting {@code locales}, e.g. "en_US,de_DE". */
	public List<Locale> getAvailableLocales() {
		List<Locale> locales = new ArrayList<Locale>();
		for (String id : split(props.get("locales", "en_US"))) {
			String[] parts = id.split("_");
			// "de_DE" gives language and country. A third part, such as a variant, is dropped.
			locales.add(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		}
		return locales;
	}

	public Map<String, String> getCountries(String codeType) {
		Map<String, String> countries = new HashMap<String, String>();
		for (String code : Locale.getISOCountries()) {
			Locale locale = new Locale("", code);
			try {
				// "a3" gives three-letter keys; any other code type gives two-letter keys. Names
				// are always in English.
				countries.put("a3".equals(codeType) ? locale.getISO3Country() : code, locale.getDisplayCountry(Locale.ENGLISH));
			} catch (MissingResourceException e) {
				// a country without a three-letter code is left out
			}
		}
		return countries;
	}

	/**
	 * @throws UnsupportedOperationException always: the translator is a service of the portal host,
	 *             which is not there.
	 */
	public String translate(LangType target, String text) {
		throw new UnsupportedOperationException("No translator is available without the portal host");
	}

	private static List<String> split(String list) {
		List<String> items = new ArrayList<String>();
		// Items are trimmed and empty ones dropped: " a, ,b " gives ["a", "b"].
		for (String item : list.split(",")) {
			if (item.trim().length() > 0) {
				items.add(item.trim());
			}
		}
		return items;
	}
}
