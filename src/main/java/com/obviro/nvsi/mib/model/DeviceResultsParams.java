package com.obviro.nvsi.mib.model;

import com.obviro.nvsi.transport.BaseOutParams;

import java.util.List;
import java.util.Map;

/**
 * The values read from a device: rows of column name to value, either of a table or of
 * scalar properties.
 */
public class DeviceResultsParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * True for the rows of readTable, one per table row; false for readProperties, one per object.
     */
    private boolean tableData;
    /**
     * Each row maps a column name to its value. The values are Comparable, so a column can be
     * sorted by comparing values of the same type.
     */
    private List<Map<String, Comparable<?>>> displayData;

    public boolean isTableData()
    {
        return tableData;
    }

    public void setTableData(boolean tableData)
    {
        this.tableData = tableData;
    }

    public List<Map<String, Comparable<?>>> getDisplayData()
    {
        return displayData;
    }

    public void setDisplayData(List<Map<String, Comparable<?>>> displayData)
    {
        this.displayData = displayData;
    }
}
