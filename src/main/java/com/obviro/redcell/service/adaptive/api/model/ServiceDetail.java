package com.obviro.redcell.service.adaptive.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a service as they are shown; in a modified view each comes with the value it
 * will have once the pending change is applied.
 */
public class ServiceDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty and is returned live; the setter keeps the caller's list.
     */
    private List<DisplayValue> attributes = new ArrayList<DisplayValue>();
    /**
     * When true, DisplayValue.isModified() tells which attributes the pending change touches.
     */
    private boolean modifiedView;

    public List<DisplayValue> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<DisplayValue> attributes) {
        this.attributes = attributes;
    }

    public boolean isModifiedView() {
        return modifiedView;
    }

    public void setModifiedView(boolean modifiedView) {
        this.modifiedView = modifiedView;
    }
}
