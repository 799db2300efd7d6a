package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which attributes the general details widget shows, by category, for an entity type or for the
 * entities of a type with a given common type.
 */
public class GeneralWidgetConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String entityType;
    private final String commonType;
    private final List<CategorizedAttributes> categories;

    /**
     * @param commonType null for the entity type's default configuration
     */
    public GeneralWidgetConfig(String entityType, String commonType, List<CategorizedAttributes> categories) {
        this.entityType = entityType;
        this.commonType = commonType;
        // Copied so the caller can change its list afterwards without touching this configuration.
        // A null list throws NullPointerException here.
        this.categories = new ArrayList<CategorizedAttributes>(categories);
    }

    public GeneralWidgetConfig(String entityType, String commonType, CategorizedAttributes... categories) {
        // The fixed-size list from Arrays.asList is copied by the other constructor, so the stored
        // list can still grow or shrink.
        this(entityType, commonType, Arrays.asList(categories));
    }

    public String getEntityType() {
        return entityType;
    }

    public String getCommonType() {
        return commonType;
    }

    public List<CategorizedAttributes> getCategories() {
        return categories;
    }

    /**
     * @return the attributes of all categories, in category order, each once
     */
    public List<String> getAllAttributes() {
        // A LinkedHashSet keeps each attribute at its first position. Categories [a, b] and [b, c]
        // give [a, b, c].
        Set<String> all = new LinkedHashSet<String>();
        for (CategorizedAttributes category : categories) {
            all.addAll(category.getAttributes());
        }
        return new ArrayList<String>(all);
    }
}
