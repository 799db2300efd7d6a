package com.obviro.activeconfig.interfaces.dto;

import java.io.Serializable;

/**
 * The output of the last run of an adaptive CLI on one device.
 */
public class ACLIResultDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String equipmentOid;
    private String results;

    public String getEquipmentOid() {
        return equipmentOid;
    }

    public void setEquipmentOid(String equipmentOid) {
        this.equipmentOid = equipmentOid;
    }

    public String getResults() {
        return results;
    }

    /**
     * The whole output is one string, null until set.
     */
    public void setResults(String results) {
        this.results = results;
    }
}
