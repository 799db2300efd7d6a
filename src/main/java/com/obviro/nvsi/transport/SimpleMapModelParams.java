package com.obviro.nvsi.transport;

import java.util.Map;

/**
 * A result that carries a map of model objects.
 */
public class SimpleMapModelParams<K, V> extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when built with the no-argument constructor until setModel is called.
     */
    private Map<K, V> model;

    public SimpleMapModelParams()
    {
    }

    public SimpleMapModelParams(Map<K, V> model)
    {
        this.model = model;
    }

    public Map<K, V> getModel()
    {
        return model;
    }

    public void setModel(Map<K, V> model)
    {
        this.model = model;
    }
}
