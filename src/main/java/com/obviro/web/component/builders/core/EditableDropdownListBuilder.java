/*
 * Builds an EditableDropdownList: the parent builder's common settings are applied to the list, a
 * sorter is attached, and the first child component, if any, becomes its input.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractSelectBuilder;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.toolkit.EditableDropdownList;

import java.util.Comparator;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.model.SelectItem;

public class EditableDropdownListBuilder extends ComboSelectBuilder {
	
	EditableDropdownList dList;
    Comparator<SelectItem> sorter;
	
	public EditableDropdownListBuilder(String id) {
		super(id);
		dList = new EditableDropdownList();
		dList.setId(id);
		// SelectItemComparator is the default until sort() replaces it; build() always hands the
		// current sorter to the list.
		sorter = new AbstractSelectBuilder.SelectItemComparator();
	}
	
    public EditableDropdownListBuilder width(int width) {
    	this.dList.setWidth(width);
    	return this;
    }

    /**
     * sets the sorter for sorting the select items. default sorter is SelectItemComparator.
     */
	public EditableDropdownListBuilder sort(Comparator<SelectItem> sorter) {
		this.sorter = sorter;
		return this;
	}
	
	@Override
	public <T extends UIComponent> T build() {
		populateComponent(dList);
		dList.setSorter(sorter);
		// Only the first child is used and it is cast to UIInput, so a non-input first child
		// throws ClassCastException; with no children no input component is set.
		if (getChildren() != null && getChildren().size() > 0)
			dList.setInputComponent((UIInput) getChildren().get(0));
		return (T) dList;
	}

    @Override
    public InputType getInputType() {
    	return InputType.SELECT;
    }
}
