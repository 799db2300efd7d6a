package com.obviro.nvsi.monitor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The SNMP objects a monitor polls and how it treats the availability of its targets.
 */
public class SNMPConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, not an empty list. Columns cannot go here, because SNMPColumnAttribute is
     * not an SNMPAttribute.
     */
    private List<SNMPAttribute> snmpDefs;
    /**
     * All four flags are false until set.
     */
    private boolean retainAvailability;
    private boolean ifxTableCheck;
    private boolean notReachAsNotAvail;
    private boolean skipAvailabilityCheck;
    /**
     * An int that defaults to 0. Nothing in this class makes it depend on skipAvailabilityCheck.
     */
    private int skipInterval;

    public List<SNMPAttribute> getSnmpDefs()
    {
        return snmpDefs;
    }

    public void setSnmpDefs(List<SNMPAttribute> snmpDefs)
    {
        this.snmpDefs = snmpDefs;
    }

    public boolean isRetainAvailability()
    {
        return retainAvailability;
    }

    public void setRetainAvailability(boolean retainAvailability)
    {
        this.retainAvailability = retainAvailability;
    }

    public boolean isIfxTableCheck()
    {
        return ifxTableCheck;
    }

    public void setIfxTableCheck(boolean ifxTableCheck)
    {
        this.ifxTableCheck = ifxTableCheck;
    }

    public boolean isNotReachAsNotAvail()
    {
        return notReachAsNotAvail;
    }

    public void setNotReachAsNotAvail(boolean notReachAsNotAvail)
    {
        this.notReachAsNotAvail = notReachAsNotAvail;
    }

    public boolean isSkipAvailabilityCheck()
    {
        return skipAvailabilityCheck;
    }

    public void setSkipAvailabilityCheck(boolean skipAvailabilityCheck)
    {
        this.skipAvailabilityCheck = skipAvailabilityCheck;
    }

    public int getSkipInterval()
    {
        return skipInterval;
    }

    public void setSkipInterval(int skipInterval)
    {
        this.skipInterval = skipInterval;
    }
}
