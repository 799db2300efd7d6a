package com.obviro.nva.portal.model;

import com.obviro.nva.branding.Branding;
import com.obviro.nva.branding.model.ColumnPos;
import com.obviro.nva.branding.model.LayoutType;
import com.obviro.nva.portlet.IPortletIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A portal page and the portlets placed in its columns. The branding hands out pages to be filled
 * with the chained methods; commit() stores the page with the branding that made it.
 */
public class Layout {

	/**
	 * One portlet on a page, with its own copy of the preferences it was placed with.
	 */
	public static class Placement {
		private final IPortletIdentifier portlet;
		private final Map<String, Object> preferences;
		private final boolean global;

		/**
		 * The preferences are copied, so later changes by the caller do not reach the page; null
		 * gives an empty map.
		 */
		Placement(IPortletIdentifier portlet, Map<String, ?> preferences, boolean global) {
			this.portlet = portlet;
			this.preferences = preferences == null ? new HashMap<String, Object>()
					: new HashMap<String, Object>(preferences);
			this.global = global;
		}

		public IPortletIdentifier getPortlet() {
			return portlet;
		}

		/**
		 * This is the placement's own map, not a copy, so changes to it change the placement.
		 */
		public Map<String, Object> getPreferences() {
			return preferences;
		}

		/** True when the portlet shows the data of the global site. */
		public boolean isGlobal() {
			return global;
		}
	}

	private final Branding branding;
	private final Layout parent;
	private String name;
	private Map<Locale, String> localizedNames;
	private boolean privateLayout;
	private String friendlyURL;
	private LayoutType layoutType;
	private boolean hidden;
	/**
	 * The EnumMap walks the columns in ColumnPos declaration order.
	 */
	private final Map<ColumnPos, List<Placement>> columns = new EnumMap<ColumnPos, List<Placement>>(ColumnPos.class);

	/**
	 * The page starts with no portlets. Branding and parent are final, and name has no setter.
	 */
	public Layout(Branding branding, Layout parent, String name, Map<Locale, String> localizedNames,
			boolean privateLayout, String friendlyURL, LayoutType layoutType, boolean hidden) {
		this.branding = branding;
		this.parent = parent;
		this.name = name;
		this.localizedNames = localizedNames;
		this.privateLayout = privateLayout;
		this.friendlyURL = friendlyURL;
		this.layoutType = layoutType;
		this.hidden = hidden;
	}

	public Layout friendlyURL(String friendlyURL) {
		this.friendlyURL = friendlyURL;
		return this;
	}

	public Layout layoutType(LayoutType layoutType) {
		this.layoutType = layoutType;
		return this;
	}

	/**
	 * A null Boolean counts as false.
	 */
	public Layout hidden(Boolean hidden) {
		this.hidden = Boolean.TRUE.equals(hidden);
		return this;
	}

	/**
	 * Places the portlet even when the page already holds it; addPortletNoDuplicate skips it in
	 * that case.
	 */
	public Layout addPortlet(ColumnPos column, IPortletIdentifier portlet) {
		return place(column, portlet, null, false);
	}

	public Layout addPortlet(ColumnPos column, IPortletIdentifier portlet, Map<String, ?> preferences) {
		return place(column, portlet, preferences, false);
	}

	/** Places the portlet unless the page already holds it. */
	public Layout addPortletNoDuplicate(ColumnPos column, IPortletIdentifier portlet) {
		// The duplicate check spans every column, so the portlet sitting in any other column also
		// blocks it.
		return hasPortlet(portlet) ? this : place(column, portlet, null, false);
	}

	/** Places the portlet so that it shows the data of the global site. */
	public Layout addPortlet_Global(ColumnPos column, IPortletIdentifier portlet) {
		return place(column, portlet, null, true);
	}

	/**
	 * Stores the page with its branding.
	 *
	 * @throws IllegalStateException when a portlet sits in a column the layout type does not have,
	 *             or another page already uses the friendly URL.
	 */
	public Layout commit() {
		// Every column is checked before branding.store, so nothing is stored when one fails. A
		// null layout type skips the check.
		for (ColumnPos column : columns.keySet()) {
			if (layoutType != null && !layoutType.hasColumn(column)) {
				throw new IllegalStateException(String.format("Page %s: layout %s has no column %s", friendlyURL,
						layoutType.getTemplateId(), column.getColumnId()));
			}
		}
		branding.store(this);
		return this;
	}

	private Layout place(ColumnPos column, IPortletIdentifier portlet, Map<String, ?> preferences, boolean global) {
		// A column's list is made on first use; getPortlets gives an empty list for a column that
		// was never filled.
		List<Placement> list = columns.get(column);
		if (list == null) {
			list = new ArrayList<Placement>();
			columns.put(column, list);
		}
		list.add(new Placement(portlet, preferences, global));
		return this;
	}

	public boolean hasPortlet(IPortletIdentifier portlet) {
		for (List<Placement> list : columns.values()) {
			for (Placement p : list) {
				// Compares resolved ids, so two identifier objects for the same portlet match. The
				// portlet must not be null.
				if (p.getPortlet().getResolvedId().equals(portlet.getResolvedId())) {
					return true;
				}
			}
		}
		return false;
	}

	public List<Placement> getPortlets(ColumnPos column) {
		List<Placement> list = columns.get(column);
		// A read-only view that still shows placements added later; add through the add methods.
		return list == null ? Collections.<Placement>emptyList() : Collections.unmodifiableList(list);
	}

	public Layout getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	/**
	 * The map as it was given, not a copy.
	 */
	public Map<Locale, String> getLocalizedNames() {
		return localizedNames;
	}

	public boolean isPrivateLayout() {
		return privateLayout;
	}

	public void setPrivateLayout(boolean privateLayout) {
		this.privateLayout = privateLayout;
	}

	public String getFriendlyURL() {
		return friendlyURL;
	}

	public LayoutType getLayoutType() {
		return layoutType;
	}

	public boolean isHidden() {
		return hidden;
	}
}
