package com.obviro.netview.ui.component.rc.core.domain;

import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;

/**
 * This is implemented by anyone interested in the outcome of an entity selector.
 */
public interface IEntitySelectorListener {
    /**
     * Notification upon selection applied.
     * 
     * @param event the selection event
     */
    public void selectionApplied(EntitySelectionEvent event);

}
