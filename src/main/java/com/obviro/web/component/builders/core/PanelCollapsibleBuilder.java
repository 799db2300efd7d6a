/*
 * Builds a PanelCollapsible with a header facet taken either from a supplied component or from a
 * panel that wraps the title text. toggleOnClick defaults to true and is always applied. expanded
 * and immediate are Boolean objects, so the component's own value is kept unless their setters
 * were called.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.ifw.containers.PanelCollapsible;

import javax.faces.component.UIComponent;

public class PanelCollapsibleBuilder extends
		AbstractBuilder<PanelCollapsibleBuilder, PanelCollapsible> {
	String title;

	UIComponent header;

	Boolean expanded;

	boolean toggleOnClick = true;

	Boolean immediate;

	public PanelCollapsibleBuilder title(String title) {
		this.title = title;
		return this;
	}

	public PanelCollapsibleBuilder immediate(boolean immediate) {
		this.immediate = immediate;
		return this;
	}

	public PanelCollapsibleBuilder toggleOnClick(boolean toggle) {
		this.toggleOnClick = toggle;
		return this;
	}

	public PanelCollapsibleBuilder expanded(boolean expanded) {
		this.expanded = expanded;
		return this;
	}

	public PanelCollapsibleBuilder headerFacet(UIComponent header) {
		this.header = header;
		return this;
	}

	@Override
	public <T extends UIComponent> T build() {
		PanelCollapsible collapsePan = create(new PanelCollapsible());
		collapsePan.setToggleOnClick(toggleOnClick);
		if (expanded != null)
			collapsePan.setExpanded(expanded.booleanValue());
		collapsePan.setStyle(this.getStyle());
		if (styleClass != null)
			collapsePan.setStyleClass(styleClass);

		// A supplied header takes precedence and the title is then ignored.
		if (this.header == null) {
			collapsePan
					.getFacets()
					.put("header",
							Component.panel().add(Component.text().value(title).<UIComponent>build()).<UIComponent> build());
		} else {
			collapsePan.getFacets().put("header", header);
		}

		passthru(collapsePan);
		setValueExpressions(collapsePan);
		buildChildren(collapsePan);

		// Applied after children are built, and only when immediate() was called.
		if (immediate != null)
			collapsePan.setImmediate(immediate.booleanValue());

		return (T) collapsePan;
	}
}
