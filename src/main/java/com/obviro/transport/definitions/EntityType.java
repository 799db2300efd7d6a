package com.obviro.transport.definitions;

import com.obviro.transport.beans.IBeanEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The definition of a user-defined entity type being edited: its OID, the name, description,
 * category and version its editor shows, and its attribute definitions, each a bean keyed by the
 * attribute's name.
 */
public class EntityType<T extends IBeanEntity> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The attribute of an attribute definition that holds the attribute's name. */
    public static final String ATTR_NAME = "RCDSI-AttributeDefinition_AttrName";

    private String oid;
    private boolean isNew;
    private String displayName;
    private String description;
    private String category;
    private Integer version;
    /**
     * Insertion-ordered, so getAttributesAsList keeps the order attributes were added in.
     * Replacing an attribute under an existing name keeps its place.
     */
    private Map<String, T> attributes = new LinkedHashMap<String, T>();

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * True for a type that is not saved yet.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * The number of times the type was saved.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Map<String, T> getAttributes() {
        // This is the live map, so changes made through it change this type.
        return attributes;
    }

    public List<T> getAttributesAsList() {
        // A new list on each call, so changing the list leaves the map alone. The beans in it are
        // the same objects, not copies.
        return new ArrayList<T>(attributes.values());
    }

    public T getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Adds or replaces an attribute definition, under the name it holds.
     */
    public void addAttribute(T attribute) {
        // The key is read once, here. An attribute whose name changes later stays under its old
        // key, and a null name becomes a null key.
        attributes.put(attribute.getValue(ATTR_NAME), attribute);
    }

    public void deleteAttribute(String name) {
        attributes.remove(name);
    }
}
