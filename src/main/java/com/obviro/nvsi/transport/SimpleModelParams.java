package com.obviro.nvsi.transport;

import java.util.List;

/**
 * A result that carries a list of model objects.
 */
public class SimpleModelParams<T> extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * Null unless given through the constructor or the setter. Callers must tell no list apart
     * from an empty one.
     */
    private List<T> model;

    public SimpleModelParams()
    {
    }

    public SimpleModelParams(List<T> model)
    {
        this.model = model;
    }

    public List<T> getModel()
    {
        return model;
    }

    public void setModel(List<T> model)
    {
        this.model = model;
    }
}
