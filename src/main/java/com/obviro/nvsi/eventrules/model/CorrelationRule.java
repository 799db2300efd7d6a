package com.obviro.nvsi.eventrules.model;

import com.obviro.ddi.view.form.AbstractPresentation;

/**
 * A rule that overrides event definitions or correlates a stream of events; its settings are a
 * form of its type.
 */
public class CorrelationRule extends EventRule
{
    private static final long serialVersionUID = 1L;

    /**
     * This class has no constructor fixing category and type, so both stay null until set.
     */
    private AbstractPresentation<?> correlationForm;

    public AbstractPresentation<?> getCorrelationForm()
    {
        return correlationForm;
    }

    public void setCorrelationForm(AbstractPresentation<?> correlationForm)
    {
        this.correlationForm = correlationForm;
    }
}
