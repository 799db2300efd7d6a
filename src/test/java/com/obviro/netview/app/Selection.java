package com.obviro.netview.app;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

import java.util.Arrays;
import java.util.List;

/** The rows a user selected in a table of the type, as a menu action or snap-in is given them. */
public class Selection implements IDataSourceHandler<List<BeanEntity>> {

    private final String type;
    private final List<BeanEntity> rows;

    public Selection(String type, BeanEntity... rows) {
        this.type = type;
        this.rows = Arrays.asList(rows);
    }

    public List<BeanEntity> getCurrentSelection() { return rows; }
    public String getParentTypeKey() { return type; }
    public Filter getFilter() { return null; }
    public List<ColumnDescriptor> getColumnDefinitions() { return null; }
    public void refresh() { }
    public void updateView() { }
    public boolean rendersForm() { return true; }
}
