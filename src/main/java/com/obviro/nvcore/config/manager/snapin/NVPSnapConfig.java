package com.obviro.nvcore.config.manager.snapin;

import com.obviro.nvcore.config.presentation.NVPAttribute;
import com.obviro.nvcore.config.presentation.NVPCompositeAttr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic details panel: a titled list of attributes, each shown with its label; a composite
 * entry shows several attributes side by side.
 */
public class NVPSnapConfig implements Serializable {
	private static final long serialVersionUID = 6087617318950012286L;

	private final String id;
	private final String title;
	/**
	 * Entries are shown in the order they were added. Composite entries sit in the same list.
	 */
	private final List<NVPAttribute> viewAttributes = new ArrayList<NVPAttribute>();
	private boolean skipDataLookup;

	private NVPSnapConfig(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public static NVPSnapConfig create(String id, String title) {
		return new NVPSnapConfig(id, title);
	}

	/** a panel of the given attributes, in order */
	public static NVPSnapConfig create(String id, String title, String... attributes) {
		NVPSnapConfig config = new NVPSnapConfig(id, title);
		// A null array gives an empty panel, which then loads whole objects (see
		// isObjectLookupRequired).
		if (attributes != null)
			for (String attr : attributes)
				config.add(attr);
		return config;
	}

	/** adds an attribute; its label defaults to the attribute's display name */
	public NVPAttribute add(String attribute) {
		NVPAttribute attr = new NVPAttribute(attribute);
		viewAttributes.add(attr);
		return attr;
	}

	/** adds an entry whose attributes are shown side by side */
	public NVPCompositeAttr composite() {
		NVPCompositeAttr attr = new NVPCompositeAttr();
		viewAttributes.add(attr);
		return attr;
	}

	/**
	 * With true, the panel shows the selected rows as they are and does not load them again.
	 */
	public NVPSnapConfig skipDataLookup(boolean skip) {
		this.skipDataLookup = skip;
		return this;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This is the live list, so changes made through it change the panel.
	 */
	public List<NVPAttribute> getViewAttributes() {
		return viewAttributes;
	}

	/**
	 * The attributes to load: those of all entries, composite parts included. A new list on
	 * each call.
	 */
	public List<String> getDataAttributes() {
		List<String> attrs = new ArrayList<String>();
		for (NVPAttribute a : viewAttributes) {
			// Composite parts are flattened into the list. A plain entry with a null attribute
			// adds nothing.
			if (a.isComposite())
				attrs.addAll(((NVPCompositeAttr) a).getAttributes());
			else if (a.getAttribute() != null)
				attrs.add(a.getAttribute());
		}
		return attrs;
	}

	public boolean isSkipDataLookup() {
		return skipDataLookup;
	}

	/**
	 * True when the panel names no attribute: the whole objects are loaded then instead of the
	 * listed attributes.
	 */
	public boolean isObjectLookupRequired() {
		// Rebuilds the whole attribute list on each call just to test whether it is empty.
		return getDataAttributes().isEmpty();
	}
}
