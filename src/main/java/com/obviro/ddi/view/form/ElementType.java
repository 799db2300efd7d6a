package com.obviro.ddi.view.form;

/**
 * The kind of input a form element is shown with.
 */
public enum ElementType {
    /**
     * An element's type is fixed when it is made; EmptyElement uses HIDDEN.
     */
    TEXT,
    TEXT_MULTI,
    TEXT_PASSWORD,
    TEXT_NUMERIC,
    CHECKBOX,
    SELECTION,
    SELECTION_MULTI,
    RADIO,
    DATE,
    IPADDRESS,
    EDITABLE_LIST,
    /**
     * Carried along with the form but not shown.
     */
    HIDDEN
}
