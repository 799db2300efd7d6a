package com.obviro.transport.attributes.type;

import com.obviro.transport.attributes.Attribute;
import com.obviro.transport.attributes.DataType;

/**
 * An attribute whose value is an IPv4 address (not a subnet or a mask).
 */
public class IPAddressAttribute extends Attribute implements IIPAddressAttribute {

    private static final long serialVersionUID = 1L;

    /**
     * This constructor sets only the type; the name is left for a setter.
     */
    public IPAddressAttribute() {
        setType(DataType.IP);
    }

    public IPAddressAttribute(String name) {
        super(name, DataType.IP);
    }

    @Override
    public boolean isSubnet() {
        // Every query here answers with a fixed value; none of them depends on the attribute's
        // state.
        return false;
    }

    @Override
    public int getSubnetValue() {
        // Callers get -1, since this attribute is never a subnet and so has no subnet value.
        return -1;
    }

    @Override
    public boolean isIpMask() {
        return false;
    }

    @Override
    public boolean is32BitMaskAllowed() {
        return false;
    }

    @Override
    public boolean isAllowAnyValidIP() {
        return false;
    }

    @Override
    public boolean isV6Only() {
        return false;
    }

    @Override
    public boolean isV6V4() {
        return false;
    }
}
