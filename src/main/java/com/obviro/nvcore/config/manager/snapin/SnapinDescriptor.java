package com.obviro.nvcore.config.manager.snapin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers a snap-in of an entity type: a widget class found by id, a generic details panel
 * ({@link NVPSnapConfig}) or a set of details panels shown as tabs.
 */
public class SnapinDescriptor implements Serializable {
	private static final long serialVersionUID = -1874361106640779231L;

	/** kinds of snap-ins */
	public enum ApplicationSnapin {
		/** a widget class, see {@link SnapinDescriptor#getImplClass()} */
		WIDGET,
		/** a generic details panel */
		NVP_DETAILS,
		/** generic details panels shown as tabs */
		NVP_DETAILS_TABS
	}

	private final String id;
	private final ApplicationSnapin type;
	/**
	 * Only the fields that belong to the descriptor's type are set; the others stay null. For
	 * example, implClass is null for both kinds of details panel.
	 */
	private Class<? extends ISnapinWidget> implClass;
	private NVPSnapConfig detailsConfig;
	private String tabContainerTitle;
	private List<NVPSnapConfig> detailTabs;
	private String permission;

	private SnapinDescriptor(String id, ApplicationSnapin type) {
		this.id = id;
		this.type = type;
	}

	/**
	 * A snap-in widget: the class is bound under the id, and the widget is looked up by id.
	 */
	public static SnapinDescriptor create(String id, Class<? extends ISnapinWidget> implClass) {
		SnapinDescriptor sd = new SnapinDescriptor(id, ApplicationSnapin.WIDGET);
		sd.implClass = implClass;
		return sd;
	}

	/** a generic details panel; the id is the panel's id */
	public static SnapinDescriptor createDetails(NVPSnapConfig config) {
		// A null config throws NullPointerException here, because its id is read.
		SnapinDescriptor sd = new SnapinDescriptor(config.getId(), ApplicationSnapin.NVP_DETAILS);
		sd.detailsConfig = config;
		return sd;
	}

	/** details panels shown as tabs; add them with {@link #addDetailsTab(NVPSnapConfig)} */
	public static SnapinDescriptor createDetailsTab(String id, String title) {
		SnapinDescriptor sd = new SnapinDescriptor(id, ApplicationSnapin.NVP_DETAILS_TABS);
		sd.tabContainerTitle = title;
		// Starts empty, so getDetailTabs never returns null for this kind.
		sd.detailTabs = new ArrayList<NVPSnapConfig>();
		return sd;
	}

	public SnapinDescriptor addDetailsTab(NVPSnapConfig config) {
		// The lazy list lets tabs be added to a descriptor of any kind. The type stays as it was
		// created.
		if (detailTabs == null)
			detailTabs = new ArrayList<NVPSnapConfig>();
		detailTabs.add(config);
		return this;
	}

	/** the functional permission the user needs (execute) to see the snap-in */
	public SnapinDescriptor permission(String permission) {
		this.permission = permission;
		return this;
	}

	public String getId() {
		return id;
	}

	public ApplicationSnapin getType() {
		return type;
	}

	public Class<? extends ISnapinWidget> getImplClass() {
		return implClass;
	}

	public NVPSnapConfig getDetailsConfig() {
		return detailsConfig;
	}

	public String getTabContainerTitle() {
		return tabContainerTitle;
	}

	public List<NVPSnapConfig> getDetailTabs() {
		return detailTabs;
	}

	public String getPermission() {
		return permission;
	}

	public boolean isPermissionDefined() {
		// An empty string counts as no permission, the same as null.
		return permission != null && permission.length() > 0;
	}

	@Override
	public String toString() {
		return "SnapinDescriptor[" + id + ", " + type + "]";
	}
}
