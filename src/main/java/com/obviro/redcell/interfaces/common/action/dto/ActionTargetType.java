package com.obviro.redcell.interfaces.common.action.dto;

/**
 * The kinds of entity actions are offered on, with the entity type of each.
 */
public enum ActionTargetType {

    EQUIPMENT_MGR("EquipmentManager");

    /**
     * The entity type of the target kind; for example, EQUIPMENT_MGR gives "EquipmentManager".
     */
    private final String entityType;

    ActionTargetType(String entityType) {
        this.entityType = entityType;
    }

    public String entityType() {
        return entityType;
    }
}
