package com.obviro.nvcore.config.presentation;

import java.io.Serializable;

/**
 * An attribute shown in a generic details panel, with an optional label.
 */
public class NVPAttribute implements Serializable {
	private static final long serialVersionUID = -6479850000613969406L;

	private final String attribute;
	/**
	 * Not final because `label` may be called after construction. Null means no label was given.
	 */
	private String label;

	public NVPAttribute(String attribute) {
		this.attribute = attribute;
	}

	/** the label shown in place of the attribute's display name */
	public NVPAttribute label(String label) {
		this.label = label;
		return this;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getLabel() {
		// Never null: an unset label reads as empty. Use `hasLabel` to tell an unset label from a
		// set empty one.
		return label != null ? label : "";
	}

	public boolean hasLabel() {
		return label != null;
	}

	/** true for an entry of several attributes ({@link NVPCompositeAttr}) */
	public boolean isComposite() {
		return false;
	}
}
