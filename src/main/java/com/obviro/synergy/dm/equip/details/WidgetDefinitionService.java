package com.obviro.synergy.dm.equip.details;

import java.io.Serializable;
import java.util.Arrays;

import com.obviro.synergy.dm.equip.details.model.EntityWidgetConfig;
import com.obviro.synergy.dm.equip.details.model.GeneralWidgetConfig;
import com.obviro.synergy.persistence.Store;

/**
 * The widget configurations in the {@link Store}, by entity type and common type.
 */
public class WidgetDefinitionService implements IWidgetDefinitionService {

    static final String GENERAL = "GeneralWidgetConfig";
    static final String ENTITY = "EntityWidgetConfig";

    @Override
    public GeneralWidgetConfig findGeneral(String entityType, String commonType) {
        return find(GENERAL, entityType, commonType);
    }

    @Override
    public EntityWidgetConfig findEntity(String entityType, String commonType) {
        return find(ENTITY, entityType, commonType);
    }

    @Override
    public void save(GeneralWidgetConfig config) {
        // Saved under the same two-element key that find looks up; a null common type makes it the
        // default.
        Store.put(GENERAL, Arrays.asList(config.getEntityType(), config.getCommonType()), config);
    }

    @Override
    public void save(EntityWidgetConfig config) {
        Store.put(ENTITY, Arrays.asList(config.getEntityType(), config.getCommonType()), config);
    }

    /**
     * One lookup for both tables: first the (entity type, common type) key, then the entity type's
     * default under (entity type, null). T only casts, so a table must hold the type its caller
     * expects, or the caller gets a ClassCastException.
     */
    private static <T extends Serializable> T find(String table, String entityType, String commonType) {
        T config = null;
        if (commonType != null) {
            config = Store.get(table, Arrays.asList(entityType, commonType));
        }
        return config != null ? config : Store.<T>get(table, Arrays.asList(entityType, null));
    }
}
