package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.synergy.dm.equip.details.model.vo.WidgetType;

/**
 * A tab of a details view: its name (also the key of its label message), its default label, the
 * layout its widgets are placed in and the widgets in order. A tab with a custom provider shows
 * the provider's view instead of widgets; a tab with a permission key is shown only to users the
 * checker bound under that key lets through.
 */
public class DetailsTab implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String label;
    private final int layoutStyle;
    /**
     * Widgets are shown in the order they were added.
     */
    private final List<DetailsWidget> widgets = new ArrayList<DetailsWidget>();
    private String customProvider;
    private String permKey;

    /**
     * @param layoutStyle the value of the layout style
     */
    public DetailsTab(String name, String label, int layoutStyle) {
        // Name, label and layout style are fixed at construction. Only the provider and the
        // permission key can change later.
        this.name = name;
        this.label = label;
        this.layoutStyle = layoutStyle;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public int getLayoutStyle() {
        return layoutStyle;
    }

    public List<DetailsWidget> getWidgets() {
        // Returns the list itself, so adding to it works like the add methods.
        return widgets;
    }

    /**
     * Adds the widget of the general attributes of the entity shown.
     *
     * @return this tab
     */
    public DetailsTab addGeneralWidget() {
        return addGeneralWidget(null);
    }

    /**
     * Adds the widget of the general attributes of the given entity type.
     *
     * @return this tab
     */
    public DetailsTab addGeneralWidget(String entityType) {
        widgets.add(new DetailsWidget(WidgetType.GENERAL, entityType));
        // Returning this lets calls chain, e.g. tab.addGeneralWidget().addEntityWidget(type).
        return this;
    }

    /**
     * Adds the list of the entities of the type related to the entity shown.
     *
     * @return this tab
     */
    public DetailsTab addEntityWidget(String entityType) {
        widgets.add(new DetailsWidget(WidgetType.ENTITY, entityType));
        return this;
    }

    /**
     * Adds the widget of the given class.
     *
     * @return this tab
     */
    public DetailsTab addCustomWidget(String className) {
        widgets.add(new DetailsWidget(WidgetType.CUSTOM, className));
        // Custom widgets go into the same ordered list as the others.
        return this;
    }

    /**
     * @return the name the tab's provider is bound under, or null for a tab of widgets
     */
    public String getCustomProvider() {
        return customProvider;
    }

    /**
     * Setting a provider does not remove the widgets already added.
     */
    public void setCustomProvider(String customProvider) {
        this.customProvider = customProvider;
    }

    public boolean hasPermKey() {
        // Any non-null key counts.
        return permKey != null;
    }

    public String getPermKey() {
        return permKey;
    }

    public void setPermKey(String permKey) {
        this.permKey = permKey;
    }
}
