/*
 * Reuses the VLAN network summary snap-in for port entities, changing only the title message
 * number to 3 and the entity type.
 */
package com.obviro.netview.app.port.snapin;

import com.obviro.netview.app.eqmgr.snapin.EqMgrVlanNetworkSummary;

public class PortNetworkSummary extends EqMgrVlanNetworkSummary {

    @Override
    public int getTitleMessageNumber() {
        return 3;
    }

    @Override
    public String getEntityType() {
        return "Port";
    }

}
