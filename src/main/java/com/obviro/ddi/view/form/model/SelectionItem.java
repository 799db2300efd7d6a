package com.obviro.ddi.view.form.model;

import java.io.Serializable;

/**
 * One choice of a selection: the label shown and the value it stands for.
 */
public class SelectionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private Object value;

    /**
     * Leaves label and value null. The class has no setters, so use the two-argument constructor
     * for a usable item.
     */
    public SelectionItem() {
    }

    public SelectionItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
