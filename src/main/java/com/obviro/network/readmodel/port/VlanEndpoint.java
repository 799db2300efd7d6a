package com.obviro.network.readmodel.port;

import java.io.Serializable;

/**
 * An ethernet port's membership of a VLAN: the port, its switchport mode (e.g. ACCESS, TRUNK) and
 * whether the VLAN's frames are tagged on it.
 */
public class VlanEndpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Public fields with no checks: the port oid and mode may be null, and the mode is a free
     * string.
     */
    public String ethernetPortOid;
    public String portMode;
    public boolean tagged;
}
