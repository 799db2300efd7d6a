package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The details view of an entity type, or of the entities of a type with a given common type, and
 * its tabs in order.
 */
public class DetailsView implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String entityType;
    private final String commonType;
    /**
     * Tabs are kept in the order added.
     */
    private final List<DetailsTab> tabs = new ArrayList<DetailsTab>();

    /**
     * The view of every entity of the type that has no view of its own common type.
     */
    public DetailsView(String name, String entityType) {
        // A null common type makes this the default view, which DetailsViewService.find falls back
        // to.
        this(name, entityType, null);
    }

    public DetailsView(String name, String entityType, String commonType) {
        this.name = name;
        this.entityType = entityType;
        this.commonType = commonType;
    }

    public String getName() {
        return name;
    }

    public String getEntityType() {
        return entityType;
    }

    /**
     * @return the common type the view is for, or null for the entity type's default view
     */
    public String getCommonType() {
        return commonType;
    }

    public List<DetailsTab> getTabs() {
        // Returns the list itself; changes to it change the view.
        return tabs;
    }

    public void addTab(DetailsTab tab) {
        tabs.add(tab);
    }
}
