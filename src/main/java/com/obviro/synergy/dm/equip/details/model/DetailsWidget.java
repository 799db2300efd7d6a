package com.obviro.synergy.dm.equip.details.model;

import java.io.Serializable;

import com.obviro.synergy.dm.equip.details.model.vo.WidgetType;

/**
 * A widget of a details tab. The key depends on the type: for GENERAL the entity type whose
 * attributes are shown (null for the entity's own), for ENTITY the related entity type listed,
 * for CUSTOM the widget's class name.
 */
public class DetailsWidget implements Serializable {
    private static final long serialVersionUID = 1L;

    private final WidgetType widgetType;
    private final String widgetKey;

    /**
     * Neither argument is checked. A GENERAL widget for the entity's own attributes is the case
     * that legitimately carries a null key.
     */
    public DetailsWidget(WidgetType widgetType, String widgetKey) {
        this.widgetType = widgetType;
        this.widgetKey = widgetKey;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public String getWidgetKey() {
        return widgetKey;
    }
}
