/*
 * Builds a PanelPopup. The constructor creates and configures the popup, and each chained call
 * then changes that same instance directly rather than waiting for build time. The constructor
 * makes it client-only, modal and draggable, and gives it the default header color class. header()
 * and body() fill the "header" and "body" facets with generated panels. build() only applies value
 * expressions and returns the same popup, so every build hands back one instance.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.styles.DefaultStyle;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;

import javax.faces.component.UIComponent;

public class SimplePopupBuilder extends BaseBuilder<SimplePopupBuilder> {
	PanelPopup pp;

	public SimplePopupBuilder(String id) {
		pp = new PanelPopup();
		pp.setId(id);
		pp.setClientOnly(true);
		pp.setModal(Boolean.TRUE);
		pp.setDraggable("true");
		pp.setStyleClass(DefaultStyle.HeaderColor.DEFAULT.css());
	}

	public SimplePopupBuilder rendered(boolean rendered) {
		pp.setRendered(rendered);
		return this;
	}

	public SimplePopupBuilder modal(boolean isModal) {
		pp.setModal(isModal);
		return this;
	}

	public SimplePopupBuilder draggable(boolean isDraggable) {
		// The flag is stored as the text "true" or "false".
		pp.setDraggable(isDraggable + "");
		return this;
	}

	/**
	 * Does nothing when title is null, which leaves the color and any earlier header untouched.
	 * With an icon, the image and title sit in a two-column grid; without one, the title gets a
	 * 0/5 margin. A close button is added when a listener is given. Its id is the popup id plus
	 * "modalPnlCloseBtn", so "dlg" gives "dlgmodalPnlCloseBtn".
	 */
	public SimplePopupBuilder header(DefaultStyle.HeaderColor color, String closeListener, String icon, String title) {
		if (title != null) {
			pp.setStyleClass(color.css());

			final TextBuilder headerTitle = text().styleClass("popupHeaderText").value(title);
			final PanelBuilder root = panel().styleClass("popupHeaderWrapper");

			if (icon != null) {
				root.add(grid().cols(2).add(image().imagePath(icon).styleClass("hdrPopupImg")).add(headerTitle).<UIComponent>build());
			} else {
				root.add(headerTitle.style().margin(0, 5).end());
			}

			if (closeListener != null) {
				root.add(Component.button().id(pp.getId() + "modalPnlCloseBtn").immediate(true).actionListener(closeListener).styleClass("popupHeaderImage").<UIComponent>build());
			}

			pp.getFacets().put("header", root.build());
		}
		return this;
	}

	public SimplePopupBuilder header(String closeListener, String icon, String title) {
		return header(DefaultStyle.HeaderColor.DEFAULT, closeListener, icon, title);
	}
	
	public SimplePopupBuilder headerRemove() {
		pp.getFacets().remove("header");
		return this;
	}
	
	/**
	 * A null component leaves any existing body facet in place. Otherwise the component is wrapped
	 * in a "popupBody" group that replaces the previous body.
	 */
	public SimplePopupBuilder body(UIComponent component) {
		if (component != null) {
			HtmlPanelGroup panel = new HtmlPanelGroup();
			panel.setStyleClass("popupBody");
			panel.getChildren().add(component);
			pp.getFacets().put("body", panel);
		}
		return this;
	}

	public SimplePopupBuilder body(IBaseBuilder component) {
		if (component != null) {
			return body(component.<UIComponent>build());
		}
		return this;
	}

	public PanelPopup getUnderlyingPopup() {
		return pp;
	}

	@Override
	public <T extends UIComponent> T build() {
		setValueExpressions(pp);
		return (T)pp;
	}

}
