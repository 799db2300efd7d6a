package com.obviro.netview.ui.composite.table.domain;

import java.util.List;

/**
 * An interface to be used by controllers to provide a List<> model to table components. 
 *
 * @param <T> the row type
 */
public interface ITableModelProvider<T> {
    /**
     * Returns the current rows as a list.
     */
    List<T> getDataModel();
}
