package com.obviro.netview.ui.component.rc.core.domain;

import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;

/**
 * Observer interface for EquipmentModelSelector.
 * 
 * 
 */
public interface IEquipmentModelSelectionListener {

    /**
     * Call made to the listener when the selection is made.
     * 
     * @param selection
     *            the selected equipment model
     */
    public void selectionApplied(ClassIdentifierDTO selection);

    /**
     * Call made to the listener in the case the selection is cancelled.
     */
    public void selectionCanceled();

}
