/*
 * Holds a display value and how it should render: GRAPHIC when the family contains "graphic" in
 * any case, HTML when the value contains '<' or '>', and TEXT otherwise.
 */
package com.obviro.web.component.export;

import org.apache.commons.lang.StringUtils;

public class ValueHolder {
	public static enum Type {
		GRAPHIC, HTML, TEXT
	}

	public String value;
	public Type type;

	public ValueHolder(String family, String value) {
		update(family, value);
	}

	public ValueHolder update(String family, String value) {
		if (family.toLowerCase().indexOf("graphic") > -1) {
			type = Type.GRAPHIC;
		} else if (value != null && StringUtils.indexOfAny(value, new char[] { '<', '>' }) > -1) {
			type = Type.HTML;
		} else {
			type = Type.TEXT;
		}
		this.value = value;
		return this;
	}

	/**
	 * This only ever promotes the type to HTML; a plain value leaves the current type as it was.
	 */
	public void setValue(String value) {
		if (value != null && StringUtils.indexOfAny(value, new char[] { '<', '>' }) > -1) {
			type = Type.HTML;
		}
		this.value = value;
	}
}
