package com.obviro.netflow.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The rows of a traffic report and the names of the total columns they carry.
 */
public class TAResultDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Names the total columns; each row's totals carry matching attributeName values.
     */
    private List<String> columns;
    private List<TAObjectDTO> objectList;

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<TAObjectDTO> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<TAObjectDTO> objectList) {
        this.objectList = objectList;
    }
}
