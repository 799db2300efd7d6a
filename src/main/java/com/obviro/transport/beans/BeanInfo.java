package com.obviro.transport.beans;

import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.beans.property.EntityTypeProperty;
import com.obviro.transport.filter.Filter;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of an entity type: its name, its attributes by name, the columns shown by
 * default and the sort column, the filters it comes with, the attribute that holds an entity's
 * domain, and its flags.
 */
public class BeanInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityType;
    private String name;
    private String description;
    /**
     * Insertion-ordered, so views list attributes in the order they were put in.
     */
    private Map<String, AttributeInfo> attributes = new LinkedHashMap<String, AttributeInfo>();
    private String[] defaultView;
    private String defaultSortCol;
    private String domainAttributeName;
    private Map<String, Filter> filters;
    /**
     * Bit flags, tested one at a time by isPropertySet.
     */
    private int properties;
    private String[] supportedContextEntities;
    private boolean contextDriver;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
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

    public Map<String, AttributeInfo> getAttributes() {
        // The live map, not a copy: changes to it change the type's attributes.
        return attributes;
    }

    public void setAttributes(Map<String, AttributeInfo> attributes) {
        // Null becomes an empty map, so lookups never run into a null map.
        this.attributes = attributes != null ? attributes : new LinkedHashMap<String, AttributeInfo>();
    }

    public boolean hasAttribute(String attrName) {
        return attributes.containsKey(attrName);
    }

    public AttributeInfo getAttribute(String attrName) {
        return attributes.get(attrName);
    }

    /**
     * The attributes a user may see: all but the hidden and the not viewable ones.
     */
    public Map<String, AttributeInfo> getViewableAttributes() {
        Map<String, AttributeInfo> m = new LinkedHashMap<String, AttributeInfo>();
        for (Map.Entry<String, AttributeInfo> e : attributes.entrySet()) {
            AttributeInfo ai = e.getValue();
            // Null entries are skipped. The result is a new map, so changing it leaves the type
            // untouched.
            if (ai != null && !ai.isPropertySet(AttributeProperty.HIDDEN) && !ai.isPropertySet(AttributeProperty.NOT_VIEWABLE)) {
                m.put(e.getKey(), ai);
            }
        }
        return m;
    }

    /**
     * The valid values (display name by code) of an attribute, or null when it has none or is
     * unknown.
     */
    public Map<String, String> getValidValues(String attrName) {
        AttributeInfo ai = attributes.get(attrName);
        // This is also null when the attribute is known but has no valid values.
        return ai != null ? ai.getValidValues() : null;
    }

    /**
     * The valid values of an attribute, never null: empty when it has none or is unknown.
     */
    public Map<String, String> getCombinedValidValues(String attrName) {
        AttributeInfo ai = attributes.get(attrName);
        return ai != null ? ai.getCombinedValidValues() : Collections.<String, String>emptyMap();
    }

    /**
     * The attributes shown when no columns were chosen, or null.
     */
    public String[] getDefaultView() {
        return defaultView;
    }

    public void setDefaultView(String[] defaultView) {
        this.defaultView = defaultView;
    }

    public String getDefaultSortCol() {
        return defaultSortCol;
    }

    public void setDefaultSortCol(String defaultSortCol) {
        this.defaultSortCol = defaultSortCol;
    }

    /**
     * The name of the attribute that holds an entity's domain, or null when entities of this type
     * don't belong to domains.
     */
    public String getDomainAttributeName() {
        return domainAttributeName;
    }

    public void setDomainAttributeName(String domainAttributeName) {
        this.domainAttributeName = domainAttributeName;
    }

    /**
     * The domain attribute's description (one that knows only its name when the type lists it
     * not), or null for a type without domains.
     */
    public AttributeInfo getDomainAttribute() {
        if (domainAttributeName == null) {
            return null;
        }
        AttributeInfo ai = attributes.get(domainAttributeName);
        // An unlisted domain attribute gets a new description carrying only its name, so criteria
        // can still be built on it; it is never added to the attributes.
        return ai != null ? ai : AttributeInfo.of(domainAttributeName);
    }

    public boolean isDomainEntity() {
        // A type belongs to domains exactly when it names a domain attribute.
        return domainAttributeName != null;
    }

    /**
     * The filters that come with the type, by name, or null.
     */
    public Map<String, Filter> getFilters() {
        return filters;
    }

    public void setFilters(Map<String, Filter> filters) {
        // The map is kept as given and may be null.
        this.filters = filters;
    }

    public int getProperties() {
        return properties;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    public boolean isPropertySet(EntityTypeProperty property) {
        return property.isWithin(properties);
    }

    /**
     * The types of the entities whose selection this type follows as a context, or null.
     */
    public String[] getSupportedContextEntities() {
        return supportedContextEntities;
    }

    public void setSupportedContextEntities(String[] supportedContextEntities) {
        this.supportedContextEntities = supportedContextEntities;
    }

    /**
     * True when a selection of this type sets the context of other views.
     */
    public boolean isContextDriver() {
        return contextDriver;
    }

    public void setContextDriver(boolean contextDriver) {
        this.contextDriver = contextDriver;
    }

    @Override
    public String toString() {
        // The type name alone, so logs show just the entity type.
        return entityType;
    }
}
