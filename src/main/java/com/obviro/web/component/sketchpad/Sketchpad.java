/*
 * Input component whose constructor sets its renderer type to RENDERER_TYPE, while getFamily
 * reports COMPONENT_FAMILY; together these two strings select the renderer that draws it.
 * Submitted and current values pass straight through to the HtmlInputText base.
 */
package com.obviro.web.component.sketchpad;

import com.obviro.web.component.ifw.html.HtmlInputText;

public class Sketchpad extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.Sketchpad";
	public static final String RENDERER_TYPE = "com.obviro.faces.SketchpadRenderer";
	String value = "init string";

	public Sketchpad() {
		setRendererType(RENDERER_TYPE);
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public void setSubmittedValue(Object value) {
		super.setSubmittedValue(value);
	}

	public Object getValue() {
		return super.getValue();
	}

}
