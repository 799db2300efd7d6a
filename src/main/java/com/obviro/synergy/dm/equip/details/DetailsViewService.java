package com.obviro.synergy.dm.equip.details;

import java.util.Arrays;

import com.obviro.synergy.dm.equip.details.model.DetailsView;
import com.obviro.synergy.persistence.Store;

/**
 * The details views in the {@link Store}, by entity type and common type.
 */
public class DetailsViewService implements IDetailsViewService {

    static final String TABLE = "DetailsView";

    @Override
    public DetailsView find(String entityType, String commonType) {
        DetailsView view = null;
        if (commonType != null) {
            // The key is a list of entity type and common type. Lists compare by their elements,
            // so an equal new list finds the entry.
            view = Store.get(TABLE, Arrays.asList(entityType, commonType));
        }
        // Falls back to the key with a null common type, where a view saved without one lives.
        return view != null ? view : Store.<DetailsView>get(TABLE, Arrays.asList(entityType, null));
    }

    @Override
    public void save(DetailsView view) {
        Store.put(TABLE, Arrays.asList(view.getEntityType(), view.getCommonType()), view);
    }

    @Override
    public void removeAll() {
        Store.clear(TABLE);
    }
}
