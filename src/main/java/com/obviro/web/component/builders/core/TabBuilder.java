/*
 * Builds one PanelTab with a label, a title and an optional disabled flag, then applies style,
 * value expressions and children.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.layout.tabset.PanelTab;

import javax.faces.component.UIComponent;

public class TabBuilder extends AbstractBuilder<TabBuilder, PanelTab> {
	String label;
	String title;
	Boolean disabled;

	public TabBuilder label(String label) {
		this.label = label;
		return this;
	}

	public TabBuilder title(String title) {
		this.title = title;
		return this;
	}

	/**
	 * disabled stays null until this is called, so otherwise build() leaves the tab's own default.
	 */
	public TabBuilder disabled() {
		disabled = true;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		PanelTab tab = create(new PanelTab());

		tab.setLabel(label);
		tab.setTitle(title);
		
		if(disabled != null) {
			tab.setDisabled(disabled);
		}

		// Rendered is written only when it is false, so a rendered tab keeps the component's
		// default.
		if (!isRendered()) {
			tab.setRendered(isRendered());
		}

		tab.setStyle(getStyle());
		if (styleClass != null) {
			tab.setStyleClass(styleClass);
		}

		setValueExpressions(tab);
		buildChildren(tab);

		return (T) tab;
	}

}
