package com.obviro.redcell.service.adaptive.api.model;

import com.obviro.transport.attributes.IAttribute;

import java.io.Serializable;

/**
 * One attribute of a service as it is shown: its label and value, and the value it will have or had
 * in another version (newValue) when two are compared; summary is set when the value is the oid of
 * an entity, shown by its name; key marks an attribute that identifies the service.
 */
public class DisplayValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private IAttribute value;
    private IAttribute newValue;
    private boolean summary;
    private boolean key;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public IAttribute getValue() {
        return value;
    }

    public void setValue(IAttribute value) {
        this.value = value;
    }

    public IAttribute getNewValue() {
        return newValue;
    }

    public void setNewValue(IAttribute newValue) {
        this.newValue = newValue;
    }

    public boolean isSummary() {
        return summary;
    }

    public void setSummary(boolean summary) {
        this.summary = summary;
    }

    /**
     * @return whether there is a new value and it differs from the value
     */
    public boolean isModified() {
        // With no new value nothing is compared, as in a view that is not modified.
        if (newValue == null) {
            return false;
        }
        // A missing value counts as null text, so a new value against no value at all is a change.
        String was = value == null ? null : value.getValueAsString();
        String is = newValue.getValueAsString();
        // Compares the text forms. For example, "10" against "10" is not modified, null against
        // "10" is, and null against null is not.
        return was == null ? is != null : !was.equals(is);
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }
}
