package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

/**
 * A form field shown as a checkbox; its Boolean value is null, not false, until set.
 */
public class CheckboxElement extends AbstractFormElement<CheckboxElement, Boolean> {

    private static final long serialVersionUID = 1L;

    protected CheckboxElement(String attribute) {
        super(attribute, ElementType.CHECKBOX, Boolean.class);
    }

    public static CheckboxElement create(String attribute) {
        return new CheckboxElement(attribute);
    }
}
