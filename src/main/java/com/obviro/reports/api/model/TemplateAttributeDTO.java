package com.obviro.reports.api.model;

import java.io.Serializable;

/**
 * An attribute a template reports on: its name, its position among the columns and how its column
 * is shown.
 */
public class TemplateAttributeDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * The key the value is read by, while name below is only for display.
     */
    private String attributeName;
    private String name;
    /**
     * The column position; compare ordinals to order the columns.
     */
    private int ordinal;
    /**
     * Null until set. The object is shared, so clone it before editing it for one template.
     */
    private TemplateAttributePropertiesDTO properties;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the attribute's key in its entity type
     */
    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * @return the attribute's display name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public TemplateAttributePropertiesDTO getProperties() {
        return properties;
    }

    public void setProperties(TemplateAttributePropertiesDTO properties) {
        this.properties = properties;
    }
}
