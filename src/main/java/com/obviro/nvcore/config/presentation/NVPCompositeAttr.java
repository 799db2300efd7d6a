package com.obviro.nvcore.config.presentation;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a generic details panel that shows several attributes side by side under one
 * label.
 */
public class NVPCompositeAttr extends NVPAttribute {
	private static final long serialVersionUID = -4100953216389380346L;

	private final List<String> attributes = new ArrayList<String>();

	public NVPCompositeAttr() {
		// There is no single attribute here. `getAttribute` is overridden to give the first one
		// added.
		super(null);
	}

	public NVPCompositeAttr add(String attribute) {
		attributes.add(attribute);
		return this;
	}

	@Override
	public NVPCompositeAttr label(String label) {
		// Overridden only so chaining keeps the composite type.
		super.label(label);
		return this;
	}

	/** the first attribute, which the entry is known by */
	@Override
	public String getAttribute() {
		// Null until the first `add`.
		return attributes.isEmpty() ? null : attributes.get(0);
	}

	public List<String> getAttributes() {
		return attributes;
	}

	@Override
	public boolean isComposite() {
		return true;
	}
}
