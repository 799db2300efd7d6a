package com.obviro.netview.ui.composite.table.domain;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;

import java.util.List;

/**
 * An interface for data controllers, giving a canonical way to get the data model.
 *
 * @param <T> the data model type
 */
public interface IDataController<T> {
    /**
     * Returns the model in the controller's own type.
     */
    T getDataModel();
    /**
     * Replaces the column set the controller uses.
     */
    void updateColumns(List<ColumnDescriptor> columns);
}
