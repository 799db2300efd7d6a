package com.obviro.reports.api.model;

import java.io.Serializable;
import java.util.Map;

import com.obviro.reports.api.ReportTemplateType;

/**
 * A report template: the entity type it reports on, the attributes it shows by attribute name,
 * the attributes it groups by, its chart and its page settings.
 */
public class TemplateDTO implements Serializable {
    /**
     * Fixed at 1. Serialized templates stay readable only while the fields stay compatible, so
     * change it when a field change breaks that.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private String oid;
    private String name;
    private String description;
    private String owner;
    private ReportTemplateType type;
    private String entityType;
    /**
     * An int code. Nothing here checks its range, and it is 0 until set.
     */
    private int chartType;
    private boolean summarizeByGroup;
    private TemplatePropertiesDTO properties;
    /**
     * Keyed by attribute name. It stays null until set, since the class creates no empty map.
     */
    private Map<String, TemplateAttributeDTO> attributes;
    /**
     * Each value also carries the attribute name in its own field. Setting the key does not change
     * that field, nor the reverse.
     */
    private Map<String, TemplateGroupAttributeDTO> groupedAttributes;

    /**
     * @return null until the template is saved
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public ReportTemplateType getType() {
        return type;
    }

    public void setType(ReportTemplateType type) {
        this.type = type;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public boolean isSummarizeByGroup() {
        return summarizeByGroup;
    }

    public void setSummarizeByGroup(boolean summarizeByGroup) {
        this.summarizeByGroup = summarizeByGroup;
    }

    public TemplatePropertiesDTO getProperties() {
        return properties;
    }

    public void setProperties(TemplatePropertiesDTO properties) {
        this.properties = properties;
    }

    /**
     * Returns the map held, not a copy, so a caller's changes change the template.
     */
    public Map<String, TemplateAttributeDTO> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, TemplateAttributeDTO> attributes) {
        this.attributes = attributes;
    }

    public Map<String, TemplateGroupAttributeDTO> getGroupedAttributes() {
        return groupedAttributes;
    }

    public void setGroupedAttributes(Map<String, TemplateGroupAttributeDTO> groupedAttributes) {
        this.groupedAttributes = groupedAttributes;
    }
}
