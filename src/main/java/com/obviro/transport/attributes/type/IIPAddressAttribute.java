package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.IAttribute;

/**
 * An IP address, a subnet or a mask, with the forms it accepts.
 */
public interface IIPAddressAttribute extends IAttribute {

    /**
     * These flags name the accepted forms. The interface says nothing about whether they exclude
     * each other.
     */
    boolean isSubnet();

    /**
     * The default prefix length of a subnet, or -1 when there is none.
     */
    int getSubnetValue();

    boolean isIpMask();

    boolean is32BitMaskAllowed();

    boolean isAllowAnyValidIP();

    boolean isV6Only();

    boolean isV6V4();
}
