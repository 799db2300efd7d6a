/*
 * Converts a list of task schema attributes into a form presentation and back again.
 * FromDataFunction builds one form element per attribute, choosing it from the attribute's hidden
 * and collection flags and its type. It stores the attribute itself as each element's view data.
 * ToDataFunction walks the form's elements, takes each attribute back out of that view data and
 * writes the element's current value into it, so it expects a form that FromDataFunction built.
 * Selection items come either from "code:label" valid values or from entity summaries.
 */
package com.obviro.netview.app.tasks;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.ElementType;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.ddi.view.form.model.CheckboxElement;
import com.obviro.ddi.view.form.model.DateElement;
import com.obviro.ddi.view.form.model.EditableListElement;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.model.TextElements;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.data.IFormDataConverter;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanSummary;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TaskToFormConverter implements IFormDataConverter<TaskSchemaAttribute> {

	/**
	 * Its value names the referenced entity type, used as a list's entity type and to look up
	 * summaries for selections.
	 */
	static final String PROP_PREFIX_REF_TYPE = "RCDSI-AttributeDefinition_ReferencedEntityType";
	/**
	 * Its value, read in string form, turns a plain text attribute into a multi-line text element
	 * when it parses as true.
	 */
	static final String PROP_MULTI_LINE = "RCDSI-AttributeDefinition_MultiLineText";

	@Override
	public <I extends AbstractPresentation<?>> IFunction<List<TaskSchemaAttribute>, I> toForm() {
		return new FromDataFunction<I>();
	}

	@Override
	public <I extends AbstractPresentation<?>> IFunction<I, List<TaskSchemaAttribute>> toData() {
		return new ToDataFunction<I>();
	}

	public static class ToDataFunction<T extends AbstractPresentation<?>> implements
			IFunction<T, List<TaskSchemaAttribute>> {

		@Override
		public List<TaskSchemaAttribute> apply(T from) {
			FormPresentation form = (FormPresentation) from;

			List<TaskSchemaAttribute> attrs = Lists.newArrayList();

			for (AbstractFormElement<?, ?> elem : form.getElements()) {
				// The same attribute object that applyCommon or getHiddenElement stored is updated
				// in place and returned in form order.
				TaskSchemaAttribute attribute = (TaskSchemaAttribute) elem.getViewData();
				// For selection and radio elements the value comes from the selected item's value
				// rather than from the element's own value.
				if (elem.getType() == ElementType.SELECTION || elem.getType() == ElementType.RADIO) {
					attribute.setValue((Comparable) ((SelectionElement) elem).getSelectedItem().getValue());

				}
				else if (!(elem instanceof AbstractFormElement.EmptyElement)) {
					attribute.setValue((Comparable) elem.getValue());
				}
				attrs.add(attribute);
			}

			return attrs;
		}
	}

	public static class FromDataFunction<T extends AbstractPresentation<?>> implements
			IFunction<List<TaskSchemaAttribute>, T> {

		@Override
		public T apply(List<TaskSchemaAttribute> attributes) {
			FormPresentation fp = new FormPresentation();
			// A null list yields an empty form.
			if (attributes == null) return (T) fp;
			// The counter advances for every attribute, hidden ones included, so the third
			// attribute always gets id "a2".
			int idx = 0;
			for (TaskSchemaAttribute attr : attributes) {
				// The hidden flag wins over the collection flag.
				if (attr.isHidden()) {
					fp.addElement(getHiddenElement(attr, id(idx)));
				}
				else if (attr.isCollection()) {
					fp.addElement(getCollectionElement(attr, id(idx)));
				}
				else {
					fp.addElement(getElement(attr, id(idx)));
				}
				idx++;
			}

			return (T) fp;
		}

		protected String id(int index) {
			return "a" + index;
		}

		protected AbstractFormElement<?, ?> getCollectionElement(TaskSchemaAttribute attr, String id) {
			ElementType type;
			// The attribute type chooses the kind of each list entry: BOOL gives checkboxes, DATE
			// gives dates, the three coded kinds give selections and anything else gives text.
			switch (attr.getType()) {
			case BOOL:
				type = ElementType.CHECKBOX;
				break;
			case DATE:
				type = ElementType.DATE;
				break;
			case CODED_VALUE:
			case OWOID:
			case MEMBERSHIP:
				type = ElementType.SELECTION;
				break;
			default:
				type = ElementType.TEXT;
				break;
			}
			EditableListElement<?, AttributeListValue, ?> elist = EditableListElement.create(id, type);
			// A null typed value starts the list with a new, empty AttributeListValue.
			elist.setValue(attr.getTypedValue() != null ? (AttributeListValue) attr.getTypedValue()
																																					: new AttributeListValue());
			elist.entityType(String.valueOf(attr.getProperty(PROP_PREFIX_REF_TYPE)));
			if (attr.getValidValues() != null) {
				elist.addValidValues(Functions.foreach(attr.getValidValues(), new ComparableSelectionFunc()));
			}
			return applyCommon(elist, attr);
		}

		protected AbstractFormElement<?, ?> getHiddenElement(TaskSchemaAttribute attr, String id) {
			AbstractFormElement.EmptyElement hidden = AbstractFormElement.EmptyElement.get(id);
			hidden.setViewData(attr);
			return hidden;
		}

		protected AbstractFormElement<?, ?> getElement(TaskSchemaAttribute attr, String id) {
			switch (attr.getType()) {
			case BOOL:
				CheckboxElement cb = CheckboxElement.create(id);
				cb.setValue((Boolean) attr.getTypedValue());
				return applyCommon(cb, attr);
			case DATE:
				DateElement de = DateElement.create(id);
				de.value((Date) attr.getTypedValue());
				return applyCommon(de, attr);
			case CODED_VALUE:
			case OWOID:
			case MEMBERSHIP:
				SelectionElement sel = SelectionElement.create(id);

				try {
					// The attribute's string value is tried as an Integer; a value that fails to
					// parse is silently skipped, and a list of valid values below overrides it
					// anyway.
					sel.setValue(Integer.valueOf(attr.getValue()));
				} catch (Exception e) {
				}

				// With valid values, the element's value becomes the position of the current item
				// in the label-sorted list, not its code.
				if (attr.getValidValues() != null && attr.getValidValues().size() > 0) {
					Tuples.T2<List<SelectionItem>, Integer> itemTuple = getSelectionItems(attr.getValidValues(),
							attr.getValue());

					sel.setItems(itemTuple.e0);
					sel.setValue(itemTuple.e1);
				}
				else if (attr.getProperty(PROP_PREFIX_REF_TYPE) != null) {
					// Without valid values, items are the summaries of the referenced entity type
					// in the current instance.
					List<BeanSummary> items = NVManager.getInstance().getSummaries(
							String.valueOf(attr.getProperty(PROP_PREFIX_REF_TYPE)),
							NVContext.getCurrent().getInstanceId(), false);
					sel.setItems(Functions.foreach(items, new SummarySelectionFunc()));
				}
				return applyCommon(sel, attr);
			case INT:
				TextElements.Numeric<Integer> intText = TextElements.numeric(id, Integer.class);
				// When valid values exist, a selection element with the same id is returned in
				// place of the numeric text, and no initial value is set on it.
				if (attr.getValidValues() != null) {
					SelectionElement vv = SelectionElement.create(id);
					vv.setItems(Functions.foreach(attr.getValidValues(),
							new ComparableSelectionFunc()));
					return applyCommon(vv, attr);
				}
				intText.setValue((Integer) attr.getTypedValue());
				return applyCommon((AbstractFormElement<?, ?>) intText, attr);
			case DECIMAL:
			case DOUBLE:
				TextElements.Numeric<Double> doubleText = TextElements.numeric(id, Double.class);
				if (attr.getValidValues() != null) {
					SelectionElement vv = SelectionElement.create(id);
					vv.setItems(Functions.foreach(attr.getValidValues(),
							new ComparableSelectionFunc()));
					return applyCommon(vv, attr);
				}
				doubleText.setValue((Double) attr.getTypedValue());
				return applyCommon((AbstractFormElement<?, ?>) doubleText, attr);
			case LONG:
				TextElements.Numeric<Long> longText = TextElements.numeric(id, Long.class);
				if (attr.getValidValues() != null) {
					SelectionElement vv = SelectionElement.create(id);
					vv.setItems(Functions.foreach(attr.getValidValues(),
							new ComparableSelectionFunc()));
					return applyCommon(vv, attr);
				}
				longText.setValue((Long) attr.getTypedValue());
				return applyCommon((AbstractFormElement<?, ?>) longText, attr);
			default:
				if (attr.getValidValues() != null) {
					SelectionElement vv = SelectionElement.create(id);
					vv.setItems(Functions.foreach(attr.getValidValues(),
							new ComparableSelectionFunc()));
					return applyCommon(vv, attr);
				}
				else if (attr.isPropertySet(PROP_MULTI_LINE) &&
						Boolean.parseBoolean(attr.getProperty(PROP_MULTI_LINE) + "")) {
					TextElements.Text multi = TextElements.multi(id);
					multi.setValue(attr.getValue());
					return applyCommon(multi, attr);
				}
				else {
					TextElements.Text txt = TextElements.text(id);
					txt.setValue(attr.getValue());
					return applyCommon(txt, attr);
				}
			}
		}

		protected <E extends AbstractFormElement<?, ?>> E applyCommon(E element, TaskSchemaAttribute attr) {
			element.setLabel(attr.getLabel());
			// A null, empty or whitespace-only description leaves no tooltip.
			element.setTooltip(attr.getDescription() != null && attr.getDescription().trim().length() > 0 ? attr
					.getDescription() : null);
			element.setRequired(attr.isMandatory());
			// Read-only is the inverse of updateable, and the view data set next is what
			// ToDataFunction casts back.
			element.setReadonly(!attr.isUpdateable());
			element.setViewData(attr);
			return element;
		}

	}

	/**
	 * Matches currentValue against each item's value in string form, sorts the items by label,
	 * then returns the matched item's new index, or 0 if nothing matched. For example, values
	 * "2:Beta" and "1:Alpha" with current "2" sort to Alpha, Beta, and the result index is 1.
	 */
	static Tuples.T2<List<SelectionItem>, Integer> getSelectionItems(List<Comparable<?>> attributes, String currentValue) {
		List<SelectionItem> results = new ArrayList<SelectionItem>();
		ComparableSelectionFunc func = new ComparableSelectionFunc();
		SelectionItem selectedItem = null;

		for (Comparable<?> attr : attributes) {
			SelectionItem item = func.apply(attr);
			results.add(item);
			if (String.valueOf(item.getValue()).equals(currentValue)) {
				selectedItem = item;
			}
		}
		Collections.sort(results, new SelectionItemComparator());
		return Tuples.t(results, selectedItem != null ? results.indexOf(selectedItem) : 0);
	}

	static class SelectionItemComparator implements Comparator<SelectionItem> {

		@Override
		public int compare(SelectionItem o1, SelectionItem o2) {
			// Natural String ordering, so uppercase labels sort before lowercase ones.
			return o1.getLabel().compareTo(o2.getLabel());
		}

	}

	// Coded values come as "code:label"; the code becomes the item value (an Integer when it parses).
	static class ComparableSelectionFunc implements IFunction<Comparable<?>, SelectionItem> {

		@Override
		public SelectionItem apply(Comparable<?> from) {
			SelectionItem newItem = null;
			String codedVal[] = null;

			try {
				// A String with a colon after its first character is split; "7:Red" gives label
				// "Red" with Integer value 7. A text code such as "x:Red" fails the Integer parse
				// and falls through to a String value "x". A non-String Comparable fails the cast
				// inside the try, so an Integer 5 becomes label "5" with value 5.
				if ((String) from != null && ((String) from).indexOf(58) > 0) {

					codedVal = ((String) from).split(":");
					Integer intValue = Integer.valueOf(codedVal[0]);
					newItem = new SelectionItem(codedVal[1], intValue);

					return newItem;
				}
			} catch (Exception e) {
			}

			if (codedVal != null) {
				return new SelectionItem(codedVal[1], codedVal[0]);
			}

			return new SelectionItem(String.valueOf(from), from);
		}
	}

	static class SummarySelectionFunc implements IFunction<BeanSummary, SelectionItem> {

		@Override
		public SelectionItem apply(BeanSummary from) {
			// The summary's name becomes the label and its oid becomes the value.
			return new SelectionItem(from.getName(), from.getOid());
		}
	}

}
