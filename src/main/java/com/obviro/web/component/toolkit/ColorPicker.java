/*
 * Holds a JSF text-input component for a hex color picker. getValue defaults to red when nothing
 * is set, and a flag tells ColorPickerRenderer whether the picker shows a close button.
 */
package com.obviro.web.component.toolkit;

import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.style.WebColor;

public class ColorPicker extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.ColorPicker";

	public static final String RENDERER_TYPE = "com.obviro.faces.ColorPickerRenderer";

	String value;

	boolean closeButton;

	public ColorPicker() {
		setRendererType("com.obviro.faces.ColorPickerRenderer");
	}

	public String getFamily() {
		return "com.obviro.faces.ColorPicker";
	}

	/**
	 * Stores into the local field and the superclass value; getValue goes through the superclass
	 * value.
	 */
	public void setValue(String value) {
		this.value = value;
		super.setValue(value);
	}

	/**
	 * When the superclass value is null, this returns the HTML form of WebColor.RED, so the
	 * renderer gets a color rather than null.
	 */
	public Object getValue() {
		Object value = super.getValue();
		if (value == null) {
			return WebColor.RED.toHTML();
		}
		return value;
	}

	/**
	 * Read by the renderer to choose between pickerClosable:true and pickerClosable:false.
	 */
	public void renderCloseButton(boolean closeButton) {
		this.closeButton = closeButton;
	}

	public boolean isCloseButtonRendered() {
		return this.closeButton;
	}
}
