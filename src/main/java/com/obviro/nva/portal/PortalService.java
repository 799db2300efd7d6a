package com.obviro.nva.portal;

import com.obviro.nva.portal.model.AudioFile;
import com.obviro.nva.portal.model.Group;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IPortletIdentifier;
import com.obviro.nva.portlet.IPortletUser;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The portal that hosts the portlets: its users, roles, sites and site-wide settings.
 */
public interface PortalService {

	/** The user, or null when there is none with that id. */
	IPortletUser getUser(long userId);

	/** The user with the screen name, or null. */
	IPortletUser getUserByUserName(String screenName);

	/** The role, or null when there is none with that id. */
	Role getRole(long roleId);

	/** Every role of the portal. */
	List<Role> getSystemRoles();

	/**
	 * True when the current user holds the role with that id.
	 */
	boolean currentUserHasRole(long roleId);

	/** The site the current user is working in. */
	Group getCurrentGroupForUser();

	/** Site names by the domain id the application uses for each site (0 for the global site). */
	Map<Long, String> getSiteIdToNameMap();

	/** True when the page being shown holds the portlet with the given bare or resolved id. */
	boolean isPortletOnCurrentPage(String portletId);

	/** URL of the default page, private or public, ending with a slash. */
	String getDefaultLayoutURL(boolean privateLayout);

	/**
	 * Whether visitors may create their own portal accounts.
	 */
	void setAnonymousAccountCreation(boolean allowed);

	/** The portlets offered in the portal's application menu. */
	void setApplicationMenuPortlets(IPortletIdentifier[] portlets);

	/** Sender of the portal's e-mail notifications. */
	void updateEmailNotifications(String fromName, String fromAddress);

	/** The mail server the portal sends through; advancedProperties holds extra "key=value" lines. */
	void updateSMTPSettings(String host, int port, boolean ssl, String user, String password,
			String advancedProperties);

	/** Audio clips of the document library. */
	List<AudioFile> findDocumentLibraryAudioClips();

	/** The user's language, e.g. "en_US". */
	String getLanguageId(long userId);

	/**
	 * The locales the portal offers its users.
	 */
	List<Locale> getAvailableLocales();

	/**
	 * Country names by country code: codeType "a2" gives two-letter codes, "a3" three-letter ones.
	 */
	Map<String, String> getCountries(String codeType);
}
