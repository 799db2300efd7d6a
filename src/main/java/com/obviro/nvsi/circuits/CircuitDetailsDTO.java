package com.obviro.nvsi.circuits;

import java.io.Serializable;

/**
 * One hop of a circuit path: the device, the ports the circuit enters and leaves it by (with their
 * addresses and labels), the next hop and the bandwidth.
 */
public class CircuitDetailsDTO implements Serializable
{
    /**
     * Bump this when a field change makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a plain string and null until set; nothing here parses or checks them, so the
     * bandwidth stays text.
     */
    private String deviceOid;
    /**
     * The in fields describe the port the circuit enters this device by, and the out fields the
     * port it leaves by.
     */
    private String inInterface;
    private String inIPAddress;
    private String inLabel;
    private String outInterface;
    private String outIPAddress;
    private String outLabel;
    /**
     * A string value, not a link to the next CircuitDetailsDTO in a path list.
     */
    private String nextHop;
    private String bandwidth;

    public String getDeviceOid()
    {
        return deviceOid;
    }

    public void setDeviceOid(String deviceOid)
    {
        this.deviceOid = deviceOid;
    }

    public String getInInterface()
    {
        return inInterface;
    }

    public void setInInterface(String inInterface)
    {
        this.inInterface = inInterface;
    }

    public String getInIPAddress()
    {
        return inIPAddress;
    }

    public void setInIPAddress(String inIPAddress)
    {
        this.inIPAddress = inIPAddress;
    }

    public String getInLabel()
    {
        return inLabel;
    }

    public void setInLabel(String inLabel)
    {
        this.inLabel = inLabel;
    }

    public String getOutInterface()
    {
        return outInterface;
    }

    public void setOutInterface(String outInterface)
    {
        this.outInterface = outInterface;
    }

    public String getOutIPAddress()
    {
        return outIPAddress;
    }

    public void setOutIPAddress(String outIPAddress)
    {
        this.outIPAddress = outIPAddress;
    }

    public String getOutLabel()
    {
        return outLabel;
    }

    public void setOutLabel(String outLabel)
    {
        this.outLabel = outLabel;
    }

    public String getNextHop()
    {
        return nextHop;
    }

    public void setNextHop(String nextHop)
    {
        this.nextHop = nextHop;
    }

    public String getBandwidth()
    {
        return bandwidth;
    }

    public void setBandwidth(String bandwidth)
    {
        this.bandwidth = bandwidth;
    }
}
