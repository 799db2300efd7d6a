package com.obviro.nvcore.config.portlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The preferences a portlet offers, shown as a titled form.
 */
public class PreferenceHook implements Serializable {
	private static final long serialVersionUID = 7464409226522081962L;

	private final String title;
	/**
	 * The preferences in the order added. `getAttributes` returns this list itself, so changes
	 * made through it change this hook.
	 */
	private final List<PrefAttribute> attributes = new ArrayList<PrefAttribute>();

	private PreferenceHook(String title) {
		this.title = title;
	}

	public static PreferenceHook create(String title) {
		return new PreferenceHook(title);
	}

	/**
	 * Returns this so a whole form can be built in one chained expression.
	 */
	public PreferenceHook add(PrefAttribute attribute) {
		attributes.add(attribute);
		return this;
	}

	public String getTitle() {
		return title;
	}

	public List<PrefAttribute> getAttributes() {
		return attributes;
	}
}
