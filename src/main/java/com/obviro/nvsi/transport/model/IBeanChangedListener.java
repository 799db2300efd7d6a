package com.obviro.nvsi.transport.model;

import com.obviro.transport.attributes.IAttribute;

import java.util.Map;

/**
 * Told when attributes of a {@link BeanObject} change, e.g. after the server recomputed the
 * attributes that depend on an edited one.
 */
public interface IBeanChangedListener
{
    /**
     * Receives only the attributes that changed, keyed by String, not every attribute of obj.
     */
    void onBeanObjectChange(BeanObject obj, Map<String, IAttribute> changedAttrs);
}
