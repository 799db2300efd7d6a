/*
 * Holds a JSF text-input component whose selected value is a color string, plus the list of swatch
 * colors and the column count that ColorBoxRenderer reads to lay out its swatch grid.
 */
package com.obviro.web.component.toolkit;

import com.obviro.web.component.ifw.html.HtmlInputText;

import java.util.List;

public class ColorBox extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.ColorBox";

	public static final String RENDERER_TYPE = "com.obviro.faces.ColorBoxRenderer";

	private List<String> colors;

	/**
	 * Sets the swatch grid width: the renderer multiplies it by 34 pixels.
	 */
	private int column;

	public ColorBox() {
		setRendererType("com.obviro.faces.ColorBoxRenderer");
	}

	public String getFamily() {
		return "com.obviro.faces.ColorBox";
	}

	public List<String> getColors() {
		return this.colors;
	}

	public void setColors(List<String> colors) {
		this.colors = colors;
	}

	public int getColumn() {
		return this.column;
	}

	public void setColumn(int column) {
		this.column = column;
	}
}
