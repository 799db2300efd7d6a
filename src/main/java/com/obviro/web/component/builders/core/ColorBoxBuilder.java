/*
 * Builds a ColorBox palette from a list of colour strings, a column count and the inherited value.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.toolkit.ColorBox;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class ColorBoxBuilder extends AbstractInputBuilder<ColorBoxBuilder> {

	/**
	 * Stays 0 when columns is never called, and that 0 is passed to the component.
	 */
	int column;
	List<String> colors;

	public ColorBoxBuilder(String id) {
		this.id = id;
	}

	public ColorBoxBuilder columns(int column) {
		this.column = column;
		return this;
	}

	public ColorBoxBuilder color(String... colorHex) {
		// Each color overload replaces the whole list rather than adding to it.
		colors = new ArrayList<String>();
		for (String cv : colorHex)
			colors.add(cv);
		return this;
	}

	public ColorBoxBuilder color(List<String> colorList) {
		// The caller's list itself is stored, so changes made to it before build show up in the
		// component.
		colors = colorList;
		return this;
	}

	public ColorBoxBuilder color(WebColor... colors) {
		this.colors = new ArrayList<String>();
		for (WebColor cv : colors)
			this.colors.add(cv.toHTML());
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		ColorBox cb = create(new ColorBox());
		cb.setId(id);
		cb.setColors(colors);
		// value here is the inherited field, since this builder declares none of its own.
		cb.setValue(value);
		cb.setColumn(column);
		setValueExpressions(cb);
		return (T)cb;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}
}
