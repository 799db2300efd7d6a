package com.obviro.transport.filter;

import java.io.Serializable;

/**
 * A query on the entities of one type: the root of a criteria tree and a sort order. Stored
 * filters also carry an OID, a name and the user that owns them.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filterOID;
    private String filterKey;
    private String name;
    private String description;
    private String entityType;
    private String owner;
    private int properties;
    private boolean defaultFilter;
    private boolean sharedFilter;
    private String orderBy;
    private int orderByProperties;
    private boolean orderDescending;
    /**
     * Null when the filter has no criteria; toString then shows an empty condition.
     */
    private FilterCriteriaBase filterCriteria;

    public Filter() {
    }

    /**
     * Every other field keeps its default: no name, no owner, no sort attribute, ascending order
     * and properties 0.
     */
    public Filter(String entityType) {
        this.entityType = entityType;
    }

    public Filter(String entityType, FilterCriteriaBase filterCriteria) {
        this(entityType);
        this.filterCriteria = filterCriteria;
    }

    /**
     * A filter with no criteria, sorted on the given attribute.
     */
    public Filter(String entityType, String orderBy, boolean orderDescending) {
        this(entityType);
        this.orderBy = orderBy;
        this.orderDescending = orderDescending;
    }

    public String getFilterOID() {
        return filterOID;
    }

    public void setFilterOID(String filterOID) {
        this.filterOID = filterOID;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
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

    public String getEntityType() {
        return entityType;
    }

    /**
     * The key of the entity type's name in the "EntityType" message bundle (the type itself).
     */
    public String getEntityTypeDisplayKey() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getProperties() {
        return properties;
    }

    public void setProperties(int properties) {
        this.properties = properties;
    }

    public boolean isDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(boolean defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public boolean isSharedFilter() {
        return sharedFilter;
    }

    public void setSharedFilter(boolean sharedFilter) {
        this.sharedFilter = sharedFilter;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public int getOrderByProperties() {
        return orderByProperties;
    }

    public void setOrderByProperties(int orderByProperties) {
        this.orderByProperties = orderByProperties;
    }

    public boolean isOrderDescending() {
        return orderDescending;
    }

    public void setOrderDescending(boolean orderDescending) {
        this.orderDescending = orderDescending;
    }

    public FilterCriteriaBase getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(FilterCriteriaBase filterCriteria) {
        this.filterCriteria = filterCriteria;
    }

    @Override
    public String toString() {
        // For example, type "Host", name "mine" and a group holding x = 1 print "Filter[Host mine:
        // (x Equals 1)]". The name part is left out when the name is null.
        return "Filter[" + entityType + (name != null ? " " + name : "") + ": "
                + (filterCriteria != null ? filterCriteria.getDisplayString() : "") + "]";
    }
}
