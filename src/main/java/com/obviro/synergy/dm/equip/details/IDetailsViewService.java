package com.obviro.synergy.dm.equip.details;

import com.obviro.synergy.dm.equip.details.model.DetailsView;

/**
 * The stored details views.
 */
public interface IDetailsViewService {

    /**
     * @return the view of the entity type for the common type, or when there is none (or the
     *         common type is null) the entity type's default view; null when neither exists
     */
    DetailsView find(String entityType, String commonType);

    /**
     * Stores the view, replacing the one of the same entity type and common type.
     */
    void save(DetailsView view);

    /**
     * Removes every view.
     */
    void removeAll();
}
