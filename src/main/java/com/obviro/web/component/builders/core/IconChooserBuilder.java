/*
 * Builds an IconChooser whose choices are a list of SelectItems. The list is set whole, built from
 * strings, or grown one icon at a time, and it is passed along with the id, the value and the
 * value expressions in build().
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.toolkit.IconChooser;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class IconChooserBuilder extends AbstractInputBuilder<IconChooserBuilder> {

List<SelectItem> icons;
	
	public IconChooserBuilder(String id){
		this.id = id;
	}
	
	/**
	 * Stores the caller's list itself, so later addIcon calls append to that same list.
	 */
	public IconChooserBuilder icons(List<SelectItem> icons){
		this.icons = icons;
		return this;
	}
	
	/**
	 * Replaces any earlier icons; each string becomes both the value and the label of its item,
	 * e.g. "a.png" gives SelectItem("a.png", "a.png").
	 */
	public IconChooserBuilder icons(String... icons){
		this.icons = Lists.newArrayList();
		for (String icon : icons){
			this.icons.add(new SelectItem(icon, icon));
		}
		return this;
	}
	
	/**
	 * Appends in order, creating the list on first use; iconPath becomes the item's label and
	 * value its value.
	 */
	public IconChooserBuilder addIcon(Object value, String iconPath){
		if (icons == null){
			icons = Lists.newArrayList();
		}
		icons.add(new SelectItem(value, iconPath));
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		IconChooser chooser = create(new IconChooser());
		chooser.setId(id);
		chooser.setValue(value);
		chooser.setIcons(icons);
		
		setValueExpressions(chooser);
		return (T) chooser;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}

}
