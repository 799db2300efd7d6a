package com.obviro.nvcore.config.portlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A portlet preference shown in the preferences form: the preference key, its label and the kind
 * of input.
 */
public class PrefAttribute implements Serializable {
	/**
	 * Only `option` adds to this list. Each entry is a two-element array {label, value}, kept in
	 * the order added. `getOptions` returns the list itself.
	 */
	private static final long serialVersionUID = -1021773745006593818L;

	/** kinds of preference inputs */
	public enum Type {
		TEXT, BOOLEAN, OPTIONS
	}

	private final Type type;
	private final String attribute;
	private final String label;
	private final List<String[]> options = new ArrayList<String[]>();

	private PrefAttribute(Type type, String attribute, String label) {
		this.type = type;
		this.attribute = attribute;
		this.label = label;
	}

	/**
	 * @param attribute the preference key
	 */
	public static PrefAttribute create(Type type, String attribute, String label) {
		return new PrefAttribute(type, attribute, label);
	}

	/** adds a choice of an OPTIONS preference */
	public PrefAttribute option(String label, String value) {
		// Duplicates are kept. Returns this so several choices can follow `create` in one chain.
		options.add(new String[] { label, value });
		return this;
	}

	public Type getType() {
		return type;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getLabel() {
		return label;
	}

	/** the choices of an OPTIONS preference, each {label, value} */
	public List<String[]> getOptions() {
		return options;
	}
}
