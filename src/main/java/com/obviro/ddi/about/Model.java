package com.obviro.ddi.about;

import java.io.Serializable;

/**
 * A device model a driver supports: its name, identifier and type.
 */
public class Model implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String identifier;
    private String type;

    /**
     * With no arguments every field is null until a setter is called.
     */
    public Model() {
    }

    /**
     * Stores the values as given; none is checked for null.
     */
    public Model(String name, String identifier, String type) {
        this.name = name;
        this.identifier = identifier;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
