package com.obviro.ddi.deploy.model;

import java.io.Serializable;

/**
 * A kind of image a firmware driver can deploy.
 */
public class ImageType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are null until set; no constructor takes values.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
