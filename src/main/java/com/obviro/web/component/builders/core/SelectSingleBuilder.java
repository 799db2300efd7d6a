/*
 * Builds a single-select listbox with an id, style, class and visible row count, and adds the
 * select items only when some exist.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractSelectBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectOneListbox;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class SelectSingleBuilder extends AbstractSelectBuilder<SelectSingleBuilder> {
	/**
	 * Visible rows; 5 unless size() is called.
	 */
	int size = 5;

	public SelectSingleBuilder(String id) {
		this.id = id;
	}

	public SelectSingleBuilder size(int size) {
		this.size = size;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		HtmlSelectOneListbox select = create(new HtmlSelectOneListbox());

		select.setId(id);
		select.setStyle(getStyle());
		select.setStyleClass(styleClass);
		select.setSize(size);
		passthru(select);
		setValueExpressions(select);
		// Children are always cleared, so a builder without items yields an empty listbox.
		select.getChildren().clear();
		if (containsItems()) select.getChildren().add(buildItems());
		return (T) select;
	}

	@Override
	public InputType getInputType() {
		return InputType.SELECT_MANY;
	}
}
