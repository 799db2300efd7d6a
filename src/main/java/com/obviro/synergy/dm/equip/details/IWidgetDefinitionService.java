package com.obviro.synergy.dm.equip.details;

import com.obviro.synergy.dm.equip.details.model.EntityWidgetConfig;
import com.obviro.synergy.dm.equip.details.model.GeneralWidgetConfig;

/**
 * The stored configurations of the general and entity-list details widgets.
 */
public interface IWidgetDefinitionService {

    /**
     * @return the configuration for the entity type and common type, or when there is none the
     *         entity type's default one; null when neither exists
     */
    GeneralWidgetConfig findGeneral(String entityType, String commonType);

    /**
     * @return the configuration of the list of the entity type for entities of the common type,
     *         or the list's default one; null when neither exists
     */
    EntityWidgetConfig findEntity(String entityType, String commonType);

    /**
     * Stores the configuration, replacing the one of the same entity type and common type.
     */
    void save(GeneralWidgetConfig config);

    /**
     * Stores the configuration, replacing the one of the same entity type and common type.
     */
    void save(EntityWidgetConfig config);
}
