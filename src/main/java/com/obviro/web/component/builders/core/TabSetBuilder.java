/*
 * Builds a PanelTabSet. Chained setters gather the selected index, tab placement, size, tab change
 * listener and a right-hand side component, and build() copies them onto a new tab set. Keyboard
 * navigation is always off, and cellpadding and cellspacing are both "0". Value expressions are
 * applied before the children are built into it.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

public class TabSetBuilder extends AbstractBuilder<TabSetBuilder, PanelTabSet> {

	String tabPlacement = "top";
	boolean immediate = true;
	boolean clickable = true;
	int selectedIndex;
	String width;
	String height;
	protected String tabChangeListener;
	UIComponent dropin;
	
	/**
	 * Tab sets default to partialSubmit false.
	 */
	public TabSetBuilder() {
		this.partialSubmit = false;
	}
	
	public TabSetBuilder selected(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// If a component is already retained, the new index is also set directly on it, not only
		// on the next build.
		if(retainedRef != null) {
			PanelTabSet tabSet = getRetainedRef();
			tabSet.setSelectedIndex(selectedIndex);
		}
		return this;
	}
	
	public TabSetBuilder tabsTop() {
		this.tabPlacement = "top";
		return this;
	}
	
	public TabSetBuilder navigationDisabled() {
		this.clickable = false;
		return this;
	}
	
	/**
	 * Width and height are kept as pixel text, so 300 becomes "300px", and they are applied only
	 * when set.
	 */
	public TabSetBuilder width(int width) {
		this.width =  width+"px";
		return this;
	}
	
	public TabSetBuilder height(int height) {
		this.height =  height+"px";
		return this;
	}
	
	public TabSetBuilder immediate(boolean immediate) {
		this.immediate = immediate;
		return this;
	}
		
	public TabSetBuilder tabsBottom() {
		this.tabPlacement = "bottom";
		return this;
	}
	
	public TabSetBuilder tabChangeListener(String tabChangeListener) {
		this.tabChangeListener = tabChangeListener;
		return this;
	}
	
	public TabSetBuilder addDropinComponent(UIComponent dropin) {
		this.dropin = dropin;
		return this;
	}
	
	
	@Override
	public <T extends UIComponent> T build() {
		PanelTabSet tabset = create(new PanelTabSet());
		tabset.setSelectedIndex(selectedIndex);
		tabset.setTabPlacement(tabPlacement);
		tabset.setPartialSubmit(partialSubmit);
		tabset.setStyle(getStyle());
		tabset.setKeyboardNavigationEnabled(false);
		tabset.setCellpadding("0");
		tabset.setCellspacing("0");
		
		if(tabChangeListener != null) {
			// The listener string becomes a method expression that takes a TabChangeEvent.
			tabset.setTabChangeListener(ContextUtil.voidMethodExpression(tabChangeListener, TabChangeEvent.class));
		} 
		
		if(dropin != null) {
			tabset.getFacets().put("tabcustomright", dropin);
		}
		
		if(width != null) {
			tabset.setWidth(width);
		}
		if(height != null) {
			tabset.setHeight(height);
		}
		
		if(styleClass != null) {
			tabset.setStyleClass(styleClass);
		}
		
		setValueExpressions(tabset);
		buildChildren(tabset);
		// immediate, true by default, is applied after the children are built.
		tabset.setImmediate(immediate);
		return (T) tabset;
	}

	
}
