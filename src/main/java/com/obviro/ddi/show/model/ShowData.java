package com.obviro.ddi.show.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data shown of a device: the column labels and one map of label to value per row.
 */
public class ShowData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both lists start empty, not null. Each row maps a label to a Comparable value, e.g. a String
     * or an Integer.
     */
    private List<String> labels = new ArrayList<String>();
    private List<Map<String, Comparable<?>>> values = new ArrayList<Map<String, Comparable<?>>>();

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<Map<String, Comparable<?>>> getValues() {
        return values;
    }

    public void setValues(List<Map<String, Comparable<?>>> values) {
        this.values = values;
    }
}
