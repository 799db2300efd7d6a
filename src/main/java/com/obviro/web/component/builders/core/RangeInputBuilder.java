/*
 * Builds a RangeInput text field tagged with a DataType and wired to a client-side key-press
 * handler; a title, when given, is attached as a tooltip.
 */
package com.obviro.web.component.builders.core;

import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.input.RangeInput;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class RangeInputBuilder extends AbstractInputBuilder<RangeInputBuilder> {
	/**
	 * Null until setDataType is called; build passes it to the input unchanged.
	 */
	DataType type;
	
	String title;

	public RangeInputBuilder(String id) {
		this.id = id;
	}

	private void setInput(HtmlInputText input) {
		// The handler's return value decides whether the browser accepts the key press.
		input.setOnkeypress("return Dorado.rangeInputKeyPress(event);");
	}
	
	public RangeInputBuilder title(String title) {
		this.title = title;
		return this;
	}

	public RangeInputBuilder setDataType(DataType type){
		this.type = type;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		// Only id, style, tooltip, key handler, data type and value expressions are applied;
		// passthru is not.
		RangeInput input = create(new RangeInput());
		input.setId(id);
		input.setStyle(getStyle());

		// The tooltip is attached only when a title was set.
		if (title != null) BuilderUtil.wrapToolTip(input, title);

		setInput(input);
		input.setDataType(type);
		setValueExpressions(input);
		
		return (T) input;
	}

	@Override
	public InputType getInputType() {
		return InputType.TEXT;
	}
}
