package com.obviro.reports.api.model;

import java.io.Serializable;

/**
 * An attribute a template groups its rows by.
 */
public class TemplateGroupAttributeDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The name of the attribute grouped by; null until set.
     */
    private String attribute;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }
}
