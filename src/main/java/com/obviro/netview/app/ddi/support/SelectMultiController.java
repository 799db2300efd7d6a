/*
 * Connects a multi-selection element to a dual list or select-many component. Each controller
 * registers itself under a generated id. For a dual list it supplies a delegate list that writes
 * the selection back to the element on each update. For a select-many it binds the value through
 * EL to its selected property, which converts between index arrays and SelectionItem values. get()
 * creates and registers a new controller on every call.
 */
package com.obviro.netview.app.ddi.support;

import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.model.SelectionMultiElement;
import com.obviro.netview.app.ddi.FormPresentationFacade;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.controllers.support.AbstractListDelegate;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

public class SelectMultiController {

	static final String CID_PREFIX = "ddismc_";

	String cid;

	SelectionMultiElement element;

	ListDelegate<SelectionItem> listDelegate;

	List<SelectionItem> tmpItems;

	Integer[] items;

	SelectMultiController(SelectionMultiElement element) {
		this.element = element;
		this.cid = CID_PREFIX + EntityFunctions.uniqueId().apply(element.getAttribute());
		// Registered under cid, the same name updateEL uses in its EL expression.
		ComponentRegistry.register(cid, this);
	}

	public static SelectMultiController get(SelectionMultiElement element) {
		return new SelectMultiController(element);
	}

	public AbstractInputBuilder<?> updateEL(AbstractInputBuilder<?> component) {
		if (element.getMode() == SelectionMultiElement.Mode.DUAL_LIST) {
			// Starts from a copy of the current value, or an empty list when the value is null.
			listDelegate = new ListDelegate(element,
					element.getValue() == null ? Lists.newArrayList()
							: Lists.newArrayList(element.getValue()));
			DualListBuilder builder = (DualListBuilder) component;
			builder.itemsSelected(listDelegate, FormPresentationFacade.SelectFunction.create());
		} else {
			SelectManyBuilder builder = (SelectManyBuilder) component;
			builder.ve("value", EL.get(cid, "selected"), Integer[].class);
		}
		return component;
	}

	public Integer[] getSelected() {
		// Until setSelected stores indexes, they are derived from the value with indexOf on the
		// items, and items not found are skipped; with items [A, B, C] and value [C, A] the result
		// is [2, 0].
		if (items == null && element.getValue() != null) {
			List<Integer> indexes = Lists.newArrayList();
			for (SelectionItem item : element.getValue()) {
				int i = element.getItems().indexOf(item);
				if (i >= 0) {
					indexes.add(i);
				}
			}
			return indexes.toArray(new Integer[0]);
		}
		return items;
	}

	public void setSelected(Integer[] items) {

		this.items = items;

		// A null or empty array clears the element's value to null.
		if (items != null && items.length > 0) {

			if (tmpItems == null) {
				tmpItems = Lists.newArrayList();
			} else {
				tmpItems.clear();
			}

			// Each index must lie within the item list, or get throws IndexOutOfBoundsException.
			for (int i : items) {
				tmpItems.add(element.getItems().get(i));
			}

			element.setValue(tmpItems.toArray(new SelectionItem[0]));
		} else {
			element.setValue(null);
		}

	}

	private class ListDelegate<T> extends AbstractListDelegate<T> {

		SelectionMultiElement ref;

		ListDelegate(SelectionMultiElement ref, List<T> items) {
			super(items);
			this.ref = ref;
		}

		@Override
		protected void updated() {
			// Copies the inherited delegate list into the element's value after each change.
			ref.setValue(delegate.toArray(new SelectionItem[0]));
		}
	}

}
