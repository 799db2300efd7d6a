/*
 * Builds a boolean checkbox from a value, label, title, value-change listener and read-only flag,
 * then applies the base passthru and value expressions.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.ifw.html.HtmlSelectBooleanCheckbox;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

public class CheckboxBuilder extends AbstractInputBuilder<CheckboxBuilder> {

	Object value;
	/**
	 * Null means never set, so build leaves the checkbox's disabled and readonly defaults alone.
	 */
	Boolean readonly;
	String label;
	String vcListener;
	String title;

	public CheckboxBuilder(String id) {
		this.id = id;
	}

	public CheckboxBuilder title(String title) {
		this.title = title;
		return this;
	}

	@Override
	public CheckboxBuilder value(Object value) {
		this.value = value;
		return this;
	}

	@Override
	public CheckboxBuilder readonly(boolean readonly) {
		this.readonly = readonly;
		return this;
	}

	public CheckboxBuilder label(String label) {
		this.label = label;
		return this;
	}

	public CheckboxBuilder valueChangeListener(String vcListenerExpression) {
		this.vcListener = vcListenerExpression;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		HtmlSelectBooleanCheckbox checkbox = create(new HtmlSelectBooleanCheckbox());
		checkbox.setStyle(getStyle());
		checkbox.setStyleClass(styleClass);
		checkbox.setValue(value);
		if (title != null)
			checkbox.setTitle(title);
		if (label != null)
			checkbox.setLabel(label);
		if (vcListener != null) {
			ContextUtil.addValueChangeListener(checkbox, vcListener);
		}
		if (readonly != null) {
			// Disabled is set along with readonly because an HTML checkbox ignores the readonly
			// attribute and could still be toggled.
			checkbox.setDisabled(readonly);
			checkbox.setReadonly(readonly);
		}
		// passthru runs after the explicit settings above, and value expressions run after that.
		passthru(checkbox);
		setValueExpressions(checkbox);
		return (T) checkbox;
	}

	@Override
	public InputType getInputType() {
		return InputType.CHECKBOX;
	}
}
