package com.obviro.ddi.view.form;

import com.obviro.ddi.view.form.model.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A form split into tabs, each with a form of its own.
 */
public class TabbedFormPresentation extends AbstractPresentation<TabbedFormPresentation> {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Starts empty; setTabItems puts the given list in its place, null included.
     */
    private List<TabItem<?>> tabItems = new ArrayList<TabItem<?>>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The live list, so adding to it adds a tab.
     */
    public List<TabItem<?>> getTabItems() {
        return tabItems;
    }

    public void setTabItems(List<TabItem<?>> tabItems) {
        this.tabItems = tabItems;
    }
}
