package com.obviro.transport.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of tabs shown as one container, with a flag telling whether a change skips validation.
 */
public class LayoutTabSet implements ILayoutTabSet {

    private static final long serialVersionUID = 1L;

    private String title;
    private boolean bypassValidationOnChange;
    private List<ILayoutTab> tabs = new ArrayList<ILayoutTab>();

    public LayoutTabSet() {
    }

    public LayoutTabSet(String title) {
        this.title = title;
    }

    @Override
    public Type getType() {
        return Type.TABSET;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ILayoutContainer> T getAsType() {
        // The caller picks T; a wrong choice fails with ClassCastException where the result is
        // assigned.
        return (T) this;
    }

    @Override
    public List<ILayoutTab> getTabs() {
        // The live list: tabs added to it belong to the set.
        return tabs;
    }

    @Override
    public boolean isBypassValidationOnChange() {
        return bypassValidationOnChange;
    }

    public void setBypassValidationOnChange(boolean bypassValidationOnChange) {
        this.bypassValidationOnChange = bypassValidationOnChange;
    }
}
