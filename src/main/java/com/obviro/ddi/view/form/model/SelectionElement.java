package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of one item; the element's value is the index of the chosen item in {@link #getItems()}.
 */
public class SelectionElement extends AbstractFormElement<SelectionElement, Integer> {

    private static final long serialVersionUID = 1L;

    private List<SelectionItem> items = new ArrayList<SelectionItem>();

    protected SelectionElement(String attribute, ElementType type) {
        super(attribute, type, Integer.class);
    }

    public static SelectionElement create(String attribute) {
        return new SelectionElement(attribute, ElementType.SELECTION);
    }

    public List<SelectionItem> getItems() {
        return items;
    }

    public void setItems(List<SelectionItem> items) {
        // Null becomes an empty list, so getSelectedItem and callers can use items without a null
        // check.
        this.items = items != null ? items : new ArrayList<SelectionItem>();
    }

    /**
     * @return the item at the index the value holds, or null when the value is unset or out of
     *         range
     */
    public SelectionItem getSelectedItem() {
        Integer index = getValue();
        // Also covers an index left over after setItems swapped in a shorter list.
        if (index == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }
}
