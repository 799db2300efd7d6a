package com.obviro.redcell.interfaces.dap.dto;

import java.io.Serializable;

/**
 * The parameters of a data aging policy that keeps data for a time: how many units of which kind,
 * and whether older data is archived before it is removed.
 */
public class DAPTimeToKeepData implements IDAPParams, Serializable {

    private static final long serialVersionUID = 1L;

    private int unitsToKeep;
    private RetainDurationType unitType;
    /**
     * False by default: old data is removed without being archived.
     */
    private boolean archive;

    public int getUnitsToKeep() {
        return unitsToKeep;
    }

    public RetainDurationType getUnitType() {
        return unitType;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    /**
     * Keeps data for the given number of units.
     */
    public void setData(int unitsToKeep, RetainDurationType unitType) {
        // The count and its unit are set only together; for example setData(30,
        // RetainDurationType.DAYS) keeps 30 days. Before the first call the unit is null and the
        // count is 0.
        this.unitsToKeep = unitsToKeep;
        this.unitType = unitType;
    }
}
