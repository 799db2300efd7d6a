package com.obviro.synergy.dm.equip.details.model.vo;

/**
 * The kinds of widget on a details tab: the general attributes of the entity, a list of related
 * entities of one type, or a widget class of its own.
 */
public enum WidgetType {
    GENERAL,
    ENTITY,
    /**
     * The key of a CUSTOM widget is the widget's class name.
     */
    CUSTOM
}
