/*
 * Builds a ColorPicker from an id and a colour value, with optional readonly, rendered and
 * close-button settings.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.toolkit.ColorPicker;

import javax.faces.component.UIComponent;

public class ColorPickerBuilder extends AbstractInputBuilder<ColorPickerBuilder> {
	
	/**
	 * Holds the colour as text; both color overloads write here, the WebColor one through toHTML.
	 */
	String value;
	/**
	 * The close button is shown unless renderCloseButton(false) is called.
	 */
	boolean closeButton = true;
  public ColorPickerBuilder(String id) {
		this.id = id;
	}
	
	public ColorPickerBuilder color(WebColor color) {
		this.value = color.toHTML();
		return this;
	}
	
	public ColorPickerBuilder color(String color) {
	  this.value = color;
	  return this;
	}
	
	
	public ColorPickerBuilder renderCloseButton(boolean closeBtn) {
	  this.closeButton = closeBtn;
	  return this;
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		ColorPicker cp = create(new ColorPicker());
		// readonly and rendered are inherited and applied only when set; readonly goes in as a
		// plain attribute, not a component property.
		if(readonly != null)
			cp.getAttributes().put("readonly", readonly);
		if(rendered != null)
			cp.setRendered(rendered);
		cp.setId(id);
		cp.setValue(value);
		cp.renderCloseButton(closeButton);
		setValueExpressions(cp);
		return (T) cp;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}
}
