/*
 * Builds a PanelDivider that shows two components side by side or stacked, held in its "first" and
 * "second" facets. Orientation defaults to horizontal and the divider position to 0.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.paneldivider.PanelDivider;
import com.obviro.web.component.style.domain.ValueType;

import javax.faces.component.UIComponent;

public class SplitPanelBuilder extends AbstractBuilder<SplitPanelBuilder, PanelDivider> {

	String orientation = "horizontal";
	UIComponent first;
	UIComponent second;
	int position;
	
	public SplitPanelBuilder horizontal() {
		this.orientation = "horizontal";
		return this;
	}
	
	public SplitPanelBuilder vertical() {
		this.orientation = "vertical";
		return this;
	}
	
	public SplitPanelBuilder position(int position) {
		this.position = position;
		return this;
	}
	
	public SplitPanelBuilder first(UIComponent component) {
		this.first = component;
		return this;
	}
	
	public SplitPanelBuilder second(UIComponent component) {
		this.second = component;
		return this;
	}
	
	
	@Override
	public <T extends UIComponent> T build() {
		final PanelDivider split = create(new PanelDivider());
		
		split.setId(id);
		// Only when neither width nor height was given does the style get 100% width and height,
		// and this happens before getStyle() is read, so the divider fills its container. Setting
		// just one of them leaves the other unset.
		if(getInternalStyle() != null) {
			if(getInternalStyle().width == null && getInternalStyle().height == null ) {
				getStyleBuilder().size(100, 100, ValueType.PERCENT);
			}
		} else {
			getStyleBuilder().size(100, 100, ValueType.PERCENT);
		}
		split.setStyle(getStyle());
		split.setStyleClass(styleClass);
		split.setOrientation(orientation);
		split.setDividerPosition(position);
		split.getFacets().put("first",first);
		split.getFacets().put("second", second);
		
		return (T)split;
	}

}
