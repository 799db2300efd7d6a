package com.obviro.nvsi.adaptivecli.model;

/**
 * What an adaptive CLI action runs against, with the entity type of that target.
 */
public enum ACLITarget
{
    /**
     * NONE has no entity type, so entityType() returns null for it.
     */
    NONE(null),
    EQUIPMENT_MGR("EquipmentManager"),
    EQUIPMENT("Equipment"),
    CARD("Card"),
    PORT("Port"),
    INTERFACE("Interface");

    private final String entityType;

    ACLITarget(String entityType)
    {
        this.entityType = entityType;
    }

    public String entityType()
    {
        return entityType;
    }
}
