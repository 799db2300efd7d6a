package com.obviro.transport.layout;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * One tab of a tab set: its attributes in one list, or split into numbered columns.
 */
public interface ILayoutTab extends Serializable {

    String getTitle();

    /**
     * The attributes of a tab without columns.
     */
    List<String> getAttributes();

    int getColumnCount();

    /**
     * The column numbers, in ascending order; empty for a tab without columns.
     */
    Set<Integer> getColumns();

    /**
     * Takes a column number from getColumns() and returns that column's attributes.
     */
    List<String> getAttributesForColumn(Integer column);
}
