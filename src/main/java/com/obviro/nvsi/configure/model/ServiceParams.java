package com.obviro.nvsi.configure.model;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.nvsi.transport.BaseOutParams;

/**
 * The options of a service to configure, as the server gives or checked them.
 */
public class ServiceParams extends BaseOutParams
{
    private static final long serialVersionUID = 1L;

    /**
     * A form of any presentation type; the same object goes back to validateServiceOptions or
     * configure.
     */
    private AbstractPresentation<?> options;

    public AbstractPresentation<?> getOptions()
    {
        return options;
    }

    public void setOptions(AbstractPresentation<?> options)
    {
        this.options = options;
    }
}
