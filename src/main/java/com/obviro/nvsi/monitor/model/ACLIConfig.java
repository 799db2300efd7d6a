package com.obviro.nvsi.monitor.model;

import com.obviro.transport.beans.BeanAttribute;

import java.io.Serializable;
import java.util.List;

/**
 * The adaptive CLI a monitor runs, its input parameters and the values it collects.
 */
public class ACLIConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The oid of the adaptive CLI to run.
     */
    private String acliOid;
    /**
     * The values handed to the script as input.
     */
    private List<BeanAttribute> inputParams;
    /**
     * The values the script extracts; only enabled ones are collected.
     */
    private List<ACLIAttribute> metricParams;

    /**
     * Bean introspection sees this property as ACLIOID, not acliOid, since the accessor name
     * starts with two capitals.
     */
    public String getACLIOID()
    {
        return acliOid;
    }

    public void setACLIOID(String acliOid)
    {
        this.acliOid = acliOid;
    }

    public List<BeanAttribute> getInputParams()
    {
        return inputParams;
    }

    public void setInputParams(List<BeanAttribute> inputParams)
    {
        this.inputParams = inputParams;
    }

    public List<ACLIAttribute> getMetricParams()
    {
        return metricParams;
    }

    public void setMetricParams(List<ACLIAttribute> metricParams)
    {
        this.metricParams = metricParams;
    }
}
