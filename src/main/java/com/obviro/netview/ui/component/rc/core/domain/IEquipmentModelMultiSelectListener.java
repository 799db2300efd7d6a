package com.obviro.netview.ui.component.rc.core.domain;

import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;

import java.util.List;

/**
 * Observer interface for EquipmentModelSelector. This subclass adds support for
 * multi-select
 * 
 * 
 */
public interface IEquipmentModelMultiSelectListener extends
        IEquipmentModelSelectionListener {

    /**
     * Call made to the listener when the selection is made.
     * 
     * @param selections
     *            the selected equipment models
     */
    public void multiSelectionApplied(List<ClassIdentifierDTO> selections);

}
