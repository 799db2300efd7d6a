package com.obviro.ddi.show.model;

import java.io.Serializable;

/**
 * A kind of data a driver can show of a device, e.g. the output of one show command.
 */
public class ShowDataType implements Serializable {

    /**
     * All fields are null until set, and the id is not checked.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
