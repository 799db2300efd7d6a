package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.FormPresentation;

import java.io.Serializable;

/**
 * One tab of a tabbed presentation: its id, label and form.
 */
public class TabItem<T extends FormPresentation> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private T form;

    /**
     * Leaves id, label and form null. There are no setters, so use the three-argument constructor
     * for a usable tab.
     */
    public TabItem() {
    }

    public TabItem(String id, String label, T form) {
        this.id = id;
        this.label = label;
        this.form = form;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public T getForm() {
        return form;
    }
}
