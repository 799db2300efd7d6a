/*
 * Input component whose value is a list of items, with settings for sorting, display size, the add
 * button, duplicates, reordering and a select function. getSelectItems makes sure a list is always
 * there to read, validation reports an empty required list on the first child, and the read-only
 * flag comes from a value expression or an attribute. saveState and restoreState carry these
 * settings across requests in one fixed array order.
 */
package com.obviro.web.component.toolkit;

import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.util.ElementFunctions;
import com.obviro.web.component.util.MessageUtils;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Input component whose value is a list of items. A missing or non-list value is replaced with a
 * new empty list on first read.
 */
public class EditableList extends HtmlInputText {
	public static final String COMPONENT_FAMILY = "com.obviro.faces.EditableList";
	public static final String RENDERER_TYPE = "com.obviro.faces.EditableListRenderer";

	boolean addAction;
	String showSort;
	ElementFunctions.IValueToTuple<Object> selectFunction;
	String displaySize;
	boolean hideAddButton;
	boolean allowDuplicates;
	/**
	 * Reordering is allowed unless it is turned off.
	 */
	boolean allowReOrder = Boolean.TRUE;

	public EditableList() {
		// The literal matches RENDERER_TYPE, and the family below matches COMPONENT_FAMILY.
		setRendererType("com.obviro.faces.EditableListRenderer");
	}

	public String getFamily() {
		return "com.obviro.faces.EditableList";
	}

	public <T> void setSelectFunction(
			ElementFunctions.IValueToTuple<T> selectFunction) {
		// The type parameter is erased by this cast, so callers of getSelectFunction must ask for
		// the same T that was set.
		this.selectFunction = (ElementFunctions.IValueToTuple<Object>) selectFunction;
	}

	@SuppressWarnings("unchecked")
	public <T> ElementFunctions.IValueToTuple<T> getSelectFunction() {
		return (ElementFunctions.IValueToTuple<T>) this.selectFunction;
	}

	public void setHideAddButton(boolean hideAddButton) {
		this.hideAddButton = hideAddButton;
	}

	public boolean isAddButtonVisible() {
		return !hideAddButton;
	}

	@SuppressWarnings("unchecked")
	public List<Object> getSelectItems() {
		Object value = super.getValue();
		// The new list is stored as the local value, so later calls return the same list instead
		// of creating another.
		if ((value == null) || (!List.class.isInstance(value))) {
			value = Lists.newArrayList();
			setValue(value);
		}
		return (List) value;
	}

	public void setSelectItems(List<Object> selectItems) {
		setValue(selectItems);
	}

	@Override
	public void setValue(Object value) {
		// Null clears the local value (after the model update or on reset), so the model's list is
		// read again; getSelectItems replaces a null value with a new empty list.
		super.setValue(value);
	}

	@Override
	protected void validateValue(FacesContext context, Object v) {
		Collection<?> value = (Collection) v;
		// A required list that is null or empty gets the standard required message on its first
		// child, with that child's id as the parameter. With no children nothing is reported and
		// the list stays valid.
		if ((isRequired()) && ((value == null) || (value.isEmpty()))) {
			if (getChildCount() > 0) {
				UIComponent child = getChildren().get(0);
				MessageUtils.addErrorMessage(context, child,
						"javax.faces.component.UIInput.REQUIRED",
						new Object[] { child.getId() });
				setValid(false);
			}
		} else
			super.validateValue(context, v);
	}

	public String getShowSort() {
		return this.showSort;
	}

	public boolean isReadOnly() {
		// A readonly value expression takes priority over the plain attribute; with neither, the
		// list is not read-only.
		ValueExpression expression = getValueExpression("readonly");
		if (expression != null) {
			return ((Boolean) expression.getValue(FacesContext
					.getCurrentInstance().getELContext())).booleanValue();
		}

		Boolean readonly = (Boolean) getAttributes().get("readonly");
		return (readonly != null) ? readonly.booleanValue() : false;
	}

	public void setShowSort(String showSort) {
		this.showSort = showSort;
	}

	public String getDisplaySize() {
		return this.displaySize;
	}

	public void setDisplaySize(String displaySize) {
		this.displaySize = displaySize;
	}

	public boolean isAllowDuplicates() {
		return this.allowDuplicates;
	}

	public void setAllowDuplicates(boolean allowDuplicates) {
		this.allowDuplicates = allowDuplicates;
	}

	public void setAllowReOrder(boolean allowReOrder) {
		this.allowReOrder = allowReOrder;
	}

	public boolean isAllowReOrder() {
		return this.allowReOrder;
	}

	@Override
	public Object saveState(FacesContext context) {
		// Only these fields are saved. selectFunction is saved only when it is serializable, and
		// restoreState must read this array in the same order.
		Object[] values = new Object[8];
		values[0] = super.saveState(context);
		values[1] = this.addAction;
		values[2] = this.showSort;
		values[3] = this.allowDuplicates;
		values[4] = this.allowReOrder;
		values[5] = this.displaySize;
		values[6] = this.hideAddButton;
		values[7] = (this.selectFunction instanceof Serializable) ? this.selectFunction : null;
		return values;
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		// Slots are read in the order saveState wrote them.
		super.restoreState(context, values[0]);
		this.addAction = ((Boolean) values[1]).booleanValue();
		this.showSort = ((String) values[2]);
		this.allowDuplicates = ((Boolean) values[3]).booleanValue();
		this.allowReOrder = ((Boolean) values[4]).booleanValue();
		this.displaySize = ((String) values[5]);
		this.hideAddButton = ((Boolean) values[6]).booleanValue();
		// An empty slot keeps the current select function instead of clearing it.
		if (values[7] != null)
			this.selectFunction = (ElementFunctions.IValueToTuple<Object>) values[7];
	}
}
