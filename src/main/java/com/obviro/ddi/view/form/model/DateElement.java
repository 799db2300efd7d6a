package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

import java.util.Date;

/**
 * A date field; the value class handed up is java.util.Date, matching the type parameter.
 */
public class DateElement extends AbstractFormElement<DateElement, Date> {

    private static final long serialVersionUID = 1L;

    protected DateElement(String attribute) {
        super(attribute, ElementType.DATE, Date.class);
    }

    public static DateElement create(String attribute) {
        return new DateElement(attribute);
    }
}
