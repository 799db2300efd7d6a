// Stand-alone stand-in for the portal host: pages, portlet states and site settings in memory.
package com.obviro.nva.branding;

import com.obviro.nva.AdapterFactory;
import com.obviro.nva.branding.model.LayoutType;
import com.obviro.nva.portal.model.Layout;
import com.obviro.nva.portlet.IPortletIdentifier;
import com.obviro.nvcore.app.ActionRunnerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lays out the portal for one product branding: its pages and the portlets on them, which stock
 * portlets are active, and the look of the site. Without a portal host the pages and settings are
 * kept in memory, so every start of the application builds them afresh.
 */
public class Branding {

	private static final String LOGIN_URL = "/login";
	private static final String HOME_URL = "/home";

	/** What the portal holds, shared by every branding. */
	private static final List<Layout> PAGES = new ArrayList<Layout>();
	/**
	 * All three maps are static and guarded by the PAGES lock; any new access to them must take
	 * that lock too.
	 */
	private static final Map<String, Boolean> PORTLET_STATES = new HashMap<String, Boolean>();
	private static final Map<String, String> SITE = new HashMap<String, String>();
	/**
	 * Also under the PAGES lock; read once when a Branding is built, so previousBrandingId keeps
	 * that moment's value.
	 */
	private static String lastBrandingId;

	private final String brandingId;
	private final String previousBrandingId;
	private ActionRunnerType actionRunnerType;

	public Branding(String brandingId) {
		this.brandingId = brandingId;
		synchronized (PAGES) {
			this.previousBrandingId = lastBrandingId;
		}
	}

	public String getBrandingId() {
		return brandingId;
	}

	public ActionRunnerType getActionRunnerType() {
		return actionRunnerType;
	}

	public void setActionRunnerType(ActionRunnerType actionRunnerType) {
		this.actionRunnerType = actionRunnerType;
	}

	/** True when a branding has been run on this portal before. */
	public boolean hasImportedPreviously() {
		return previousBrandingId != null;
	}

	/** Id of the branding that ran last before this one, or null. */
	public String getPreviousBrandingId() {
		return previousBrandingId;
	}

	/** Records this branding as the one that ran last. */
	public void updateBrandingRun() {
		synchronized (PAGES) {
			// Changes only the static; this object's previousBrandingId stays, so
			// hasImportedPreviously does not change for it.
			lastBrandingId = brandingId;
		}
	}

	/** Takes the terms of use from the settings when the portal has none yet. */
	public void checkAndSeedTermsOfUseIfRequired() {
		synchronized (PAGES) {
			// Seeds only when the site has no terms, so terms set earlier are never overwritten; a
			// missing setting leaves the site without terms.
			if (SITE.get("termsOfUse") == null) {
				String terms = AdapterFactory.getProperties().get("terms.of.use");
				if (terms != null) {
					SITE.put("termsOfUse", terms);
				}
			}
		}
	}

	/** Removes every page, portlet state and site setting. */
	public void removeEverything() {
		synchronized (PAGES) {
			PAGES.clear();
			PORTLET_STATES.clear();
			SITE.clear();
		}
	}

	public void updateStateForPortlets(boolean active, IPortletIdentifier... portlets) {
		synchronized (PAGES) {
			for (IPortletIdentifier portlet : portlets) {
				// Keyed by resolved id, so a later call for the same portlet overwrites the
				// earlier state.
				PORTLET_STATES.put(portlet.getResolvedId(), active);
			}
		}
	}

	/** False only for a portlet that was made inactive. */
	public boolean isPortletActive(IPortletIdentifier portlet) {
		synchronized (PAGES) {
			// A portlet with no recorded state counts as active; only an explicit false gives
			// false.
			return !Boolean.FALSE.equals(PORTLET_STATES.get(portlet.getResolvedId()));
		}
	}

	/** Makes every page private (true) or public (false). */
	public void convertLayoutToPublicPrivate(boolean toPrivate) {
		synchronized (PAGES) {
			for (Layout page : PAGES) {
				page.setPrivateLayout(toPrivate);
			}
		}
	}

	public boolean hasLoginPage() {
		return getPage(LOGIN_URL) != null;
	}

	public Layout addPageLayout(String name, Map<Locale, String> names, boolean privateLayout, String friendlyURL,
			LayoutType type) {
		return addPageLayout(name, names, privateLayout, friendlyURL, type, false);
	}

	public Layout addPageLayout(String name, Map<Locale, String> names, boolean privateLayout, String friendlyURL,
			LayoutType type, boolean hidden) {
		// This only builds the Layout; the page list changes only through store, which
		// Layout.commit calls.
		return new Layout(this, null, name, names, privateLayout, friendlyURL, type, hidden);
	}

	public Layout addChildPageLayout(Layout parent, String name, Map<Locale, String> names, boolean privateLayout,
			String friendlyURL, LayoutType type) {
		return new Layout(this, parent, name, names, privateLayout, friendlyURL, type, false);
	}

	/** The home page, made when the portal has none yet. */
	public Layout getDefaultHomePage(String name, Map<Locale, String> names) {
		Layout home = getPage(HOME_URL);
		// Looks only at HOME_URL, so a home page under another URL is not found; the page made
		// here is private with one column.
		return home != null ? home : new Layout(this, null, name, names, true, HOME_URL, LayoutType.COLUMN_1, false);
	}

	/**
	 * Stores a committed page; called by {@link Layout#commit()}.
	 *
	 * @throws IllegalStateException when another page already uses its friendly URL.
	 */
	public void store(Layout page) {
		synchronized (PAGES) {
			// Lookup and add run under one hold of the lock, so two pages with the same URL can't
			// both get in; getPage takes the same lock again, which Java monitors allow.
			Layout existing = getPage(page.getFriendlyURL());
			if (existing != null && existing != page) {
				throw new IllegalStateException("Another page already uses the URL " + page.getFriendlyURL());
			}
			// Storing the same page again changes nothing, so a page can be committed more than
			// once.
			if (existing == null) {
				PAGES.add(page);
			}
		}
	}

	public Layout getPage(String friendlyURL) {
		synchronized (PAGES) {
			for (Layout page : PAGES) {
				// A page with a null friendly URL is never found, and a null argument finds
				// nothing.
				if (page.getFriendlyURL() != null && page.getFriendlyURL().equals(friendlyURL)) {
					return page;
				}
			}
			return null;
		}
	}

	public List<Layout> getPages() {
		synchronized (PAGES) {
			// A copy of the list, so callers can iterate without the lock; the Layout objects
			// themselves are shared.
			return new ArrayList<Layout>(PAGES);
		}
	}

	public void updateDefaultCommunityName(String name) {
		putSite("communityName", name);
	}

	public void deletePortalLogo() {
		putSite("logo", null);
	}

	public void updateVirtualHost(String hostname) {
		putSite("virtualHost", hostname);
	}

	public void setThemeSettings(String themeId, String colorSchemeId, String css, String settings) {
		putSite("themeId", themeId);
		putSite("colorSchemeId", colorSchemeId);
		putSite("css", css);
		putSite("themeSettings", settings);
	}

	public void setBrandingCSSBodyTag(String cssClass) {
		putSite("bodyCssClass", cssClass);
	}

	/** A site setting (communityName, virtualHost, themeId, bodyCssClass, ...), or null. */
	public String getSiteSetting(String key) {
		synchronized (PAGES) {
			return SITE.get(key);
		}
	}

	private void putSite(String key, String value) {
		synchronized (PAGES) {
			// Null removes the key, so getSiteSetting gives null both for a setting never made and
			// one cleared, as deletePortalLogo does.
			if (value == null) {
				SITE.remove(key);
			} else {
				SITE.put(key, value);
			}
		}
	}
}
