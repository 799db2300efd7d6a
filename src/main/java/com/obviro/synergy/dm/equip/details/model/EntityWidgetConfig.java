package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;
import java.util.List;

/**
 * How a details widget lists the entities of a type related to the entity shown: its title, the
 * rows per page, the most entities fetched and the columns (null for all).
 */
public class EntityWidgetConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String entityType;
    private final String commonType;
    /**
     * Neither count is checked here, so zero or negative values reach the widget as given.
     */
    private final int displayRows;
    private final int maxResults;
    /**
     * The caller's list is kept as the same object, so later changes the caller makes to it show
     * through getAttributes.
     */
    private final List<String> attributes;

    /**
     * @param commonType the common type of the entity shown that the configuration is for, or
     *        null for any
     */
    public EntityWidgetConfig(String name, String entityType, String commonType, int displayRows,
            int maxResults, List<String> attributes) {
        this.name = name;
        this.entityType = entityType;
        this.commonType = commonType;
        this.displayRows = displayRows;
        this.maxResults = maxResults;
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getCommonType() {
        return commonType;
    }

    public int getDisplayRows() {
        return displayRows;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public List<String> getAttributes() {
        return attributes;
    }
}
