package com.obviro.network.readmodel.hostedvlan;

import java.io.Serializable;
import java.util.List;

/**
 * The VLANs an ethernet port carries.
 */
public class EthernetPortHostedVlanData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One VLAN on the port and whether its frames are tagged there.
     */
    public static class VlanEndpoint implements Serializable {
        private static final long serialVersionUID = 1L;

        public int vlanId;
        public boolean tagged;
    }

    /**
     * Public and never initialised here, so it is null until filled and readers must allow for
     * that.
     */
    public List<VlanEndpoint> vlanEndpoints;
}
