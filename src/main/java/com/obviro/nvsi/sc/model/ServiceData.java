package com.obviro.nvsi.sc.model;

import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The members of a membership of a service, with their entity type and the attributes to show.
 */
public class ServiceData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields are null until set; attributes names what to show of each entity in data.
     */
    public BeanInfo beanInfo;
    public List<String> attributes;
    public List<BeanEntity> data;
}
