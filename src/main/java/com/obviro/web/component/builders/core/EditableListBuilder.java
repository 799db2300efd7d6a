/*
 * Configures and builds an EditableList. The setters store options on the builder, and build()
 * copies them onto a new list. build() then applies the inherited passthrough attributes and value
 * expressions and builds the children.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.toolkit.EditableList;
import com.obviro.web.component.util.ElementFunctions;

import javax.faces.component.UIComponent;

public class EditableListBuilder extends AbstractInputBuilder<EditableListBuilder> {
	
	/**
	 * Kept as text because the list takes its display size as a string; it stays null unless
	 * setSize is called.
	 */
	String size;
	ElementFunctions.IValueToTuple<Object> func;
	boolean hideAddButton;
	boolean allowDuplicates;
    /**
     * Defaults to true; build() copies it onto the list.
     */
    boolean allowReOrder = true;

	public EditableListBuilder(String id) {
		this.id = id;
	}
	
	public EditableListBuilder setSize(int size){
		this.size = Integer.toString(size);
		return this;
	}
	
	public EditableListBuilder allowReOrder(boolean condition){
        this.allowReOrder = condition;
        return this;
    }

	/**
	 * The function is stored as IValueToTuple<Object> through an unchecked cast, so its real
	 * element type is not checked at runtime.
	 */
	@SuppressWarnings("unchecked")
	public <T> EditableListBuilder selectFunction(ElementFunctions.IValueToTuple<T> func){
		this.func = (ElementFunctions.IValueToTuple<Object>) func;
		return this;
	}

	public EditableListBuilder hideAddButton(boolean hideAddButton) {
		this.hideAddButton = hideAddButton;
		return this;
	}
	
	public EditableListBuilder allowDuplicates(boolean allowDuplicates){
		this.allowDuplicates = allowDuplicates;
		return this;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public <T extends UIComponent> T build() {
		EditableList eList = create(new EditableList());
		// readonly and rendered are copied only when set, so the list keeps its own defaults
		// otherwise.
		if (readonly != null) {
			eList.getAttributes().put("readonly", readonly);
		}
		if (rendered != null) {
			eList.setRendered(rendered);
		}
		eList.setAllowDuplicates(allowDuplicates);
		eList.setId(id);
		eList.setSelectFunction(func);
		eList.setDisplaySize(this.size);
		eList.setValue(value);
		eList.setHideAddButton(hideAddButton);
		// The reorder flag is passed as a generic component attribute rather than through a
		// setter, under the key "allowReOrder".
		eList.getAttributes().put("allowReOrder", allowReOrder);
		
		passthru(eList);
		setValueExpressions(eList);
		buildChildren(eList);
		
		return (T) eList;
	}
	
	@Override
	public InputType getInputType() {
		return InputType.LIST;
	}

}
