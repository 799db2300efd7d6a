/*
 * Defines a JSF select-one menu that can switch into an edit mode. Its inline input is kept as the
 * "INPUT" facet, and it has a width and an optional comparator for ordering items. setValue
 * ignores null, so a postback without a value keeps the current one. saveState and restoreState
 * carry the superclass state plus edit mode, two add/delete flags, the selected item and the width
 * in six slots whose order both methods share.
 */
package com.obviro.web.component.toolkit;

import com.obviro.web.component.ifw.html.HtmlSelectOneMenu;

import java.util.Comparator;

import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

public class EditableDropdownList extends HtmlSelectOneMenu {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.EditableDropdownList";
	public static final String RENDERER_TYPE = "com.obviro.faces.EditableDropdownListRenderer";
	boolean isEditMode;
	boolean justAdded;
	boolean justDeleted;
	boolean editing;
	String selectedItem;
	int width;
	int editingItemIdx;
	Comparator<SelectItem> sorter;

	public EditableDropdownList() {
		setRendererType("com.obviro.faces.EditableDropdownListRenderer");
	}

	public String getFamily() {
		return "com.obviro.faces.EditableDropdownList";
	}

	/**
	 * Null is dropped rather than stored, so the value can never be cleared through this setter.
	 */
	public void setValue(Object value) {
		if (value != null)
			super.setValue(value);
	}

	public void setInputComponent(UIInput input) {
		// Stored as the facet named "INPUT", so getInputComponent returns null until this is
		// called.
		getFacets().put("INPUT", input);
	}

	public UIInput getInputComponent() {
		return (UIInput) getFacets().get("INPUT");
	}

	public boolean isEditMode() {
		return this.isEditMode;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getEditingItemIdx() {
		return this.editingItemIdx;
	}

	public void setEditingItemIdx(int editingItemIdx) {
		this.editingItemIdx = editingItemIdx;
	}

	public Comparator<SelectItem> getSorter() {
		return this.sorter;
	}

	public void setSorter(Comparator<SelectItem> sorter) {
		this.sorter = sorter;
	}

	/**
	 * Slots are superclass state, isEditMode, justAdded, justDeleted, selectedItem and width.
	 * editing, editingItemIdx and sorter are not among them.
	 */
	public Object saveState(FacesContext context) {
		Object[] values = new Object[6];
		values[0] = super.saveState(context);
		values[1] = Boolean.valueOf(this.isEditMode);
		values[2] = Boolean.valueOf(this.justAdded);
		values[3] = Boolean.valueOf(this.justDeleted);
		values[4] = this.selectedItem;
		values[5] = Integer.valueOf(this.width);
		return values;
	}

	/**
	 * Reads the slots in saveState's order. Unboxing assumes the Boolean and Integer slots are
	 * non-null, as saveState always writes them.
	 */
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.isEditMode = ((Boolean) values[1]).booleanValue();
		this.justAdded = ((Boolean) values[2]).booleanValue();
		this.justDeleted = ((Boolean) values[3]).booleanValue();
		this.selectedItem = ((String) values[4]);
		this.width = ((Integer) values[5]).intValue();
	}
}
