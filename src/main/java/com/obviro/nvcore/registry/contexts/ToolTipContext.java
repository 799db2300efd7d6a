package com.obviro.nvcore.registry.contexts;

/**
 * Where the tooltip of an attribute's cell takes its content from.
 */
public enum ToolTipContext {
    /** The tooltip data source of the table's user. */
    USER_DATASOURCE,
    /** The entity the cell refers to. */
    ENTITY_BASED,
    /** The managed equipment with the IP address in the cell. */
    EQUIPMENT_MANAGER_IP
}
