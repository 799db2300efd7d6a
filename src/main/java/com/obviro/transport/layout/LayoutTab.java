package com.obviro.transport.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Tab of a layout: a title, the tab's attributes and the attributes of each numbered column.
 */
public class LayoutTab implements ILayoutTab {

    private static final long serialVersionUID = 1L;

    private String title;
    private List<String> attributes = new ArrayList<String>();
    /**
     * A TreeMap, so getColumns() gives the column numbers in ascending order.
     */
    private TreeMap<Integer, List<String>> columns = new TreeMap<Integer, List<String>>();

    public LayoutTab() {
    }

    public LayoutTab(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public List<String> getAttributes() {
        // The list itself is returned, so changes made through it change the tab.
        return attributes;
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public Set<Integer> getColumns() {
        return columns.keySet();
    }

    @Override
    public List<String> getAttributesForColumn(Integer column) {
        List<String> l = columns.get(column);
        // An unknown column gives an empty list that cannot be changed.
        return l != null ? l : Collections.<String>emptyList();
    }

    /**
     * Adds an attribute to the given column, creating the column.
     */
    public LayoutTab addToColumn(int column, String attribute) {
        List<String> l = columns.get(column);
        if (l == null) {
            l = new ArrayList<String>();
            columns.put(column, l);
        }
        // Duplicates are kept; the call returns this so that calls can be chained.
        l.add(attribute);
        return this;
    }
}
