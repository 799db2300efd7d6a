package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A titled group of attributes shown together in a general details widget. The attributes are of
 * the entity shown, or of the category's own entity type when it has one.
 */
public class CategorizedAttributes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String category;
    /**
     * Not set by the constructors; null until setCategoryEntityType.
     */
    private String categoryEntityType;
    /**
     * Never null: a null list given to the constructor becomes an empty one.
     */
    private final List<String> attributes;

    /**
     * An untitled group of the attributes.
     */
    public CategorizedAttributes(List<String> attributes) {
        this(null, attributes);
    }

    /**
     * @param attributes copied, so the group can be changed without changing the given list
     */
    public CategorizedAttributes(String category, List<String> attributes) {
        this.category = category;
        // Copied, so later changes to the caller's list do not reach the group.
        this.attributes = attributes == null ? new ArrayList<String>() : new ArrayList<String>(attributes);
    }

    public static CategorizedAttributes create(String category, String[] attributes) {
        // Arrays.asList throws NullPointerException for a null array, unlike the null list the
        // constructor accepts.
        return new CategorizedAttributes(category, Arrays.asList(attributes));
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the entity type the attributes belong to, or null for the entity shown
     */
    public String getCategoryEntityType() {
        return categoryEntityType;
    }

    public void setCategoryEntityType(String categoryEntityType) {
        this.categoryEntityType = categoryEntityType;
    }

    /**
     * @return the attribute names in order; the list can be changed
     */
    public List<String> getAttributes() {
        return attributes;
    }
}
