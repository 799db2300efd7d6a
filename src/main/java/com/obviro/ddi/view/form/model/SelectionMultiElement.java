package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of any number of items; the value holds the chosen items.
 */
public class SelectionMultiElement extends AbstractFormElement<SelectionMultiElement, SelectionItem[]> {

    private static final long serialVersionUID = 1L;

    /**
     * How the choice is shown: a list to pick from, or two lists to move items between.
     */
    public enum Mode {
        LIST, DUAL_LIST
    }

    /**
     * LIST unless setMode is called.
     */
    private Mode mode = Mode.LIST;
    private List<SelectionItem> items = new ArrayList<SelectionItem>();

    protected SelectionMultiElement(String attribute) {
        // The value class is the array class, so the value holds the chosen items themselves
        // rather than indexes.
        super(attribute, ElementType.SELECTION_MULTI, SelectionItem[].class);
    }

    public static SelectionMultiElement create(String attribute) {
        return new SelectionMultiElement(attribute);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public List<SelectionItem> getItems() {
        return items;
    }

    public void setItems(List<SelectionItem> items) {
        // Null becomes an empty list, as in SelectionElement, so getItems never returns null.
        this.items = items != null ? items : new ArrayList<SelectionItem>();
    }
}
