package com.obviro.nvsi.tests;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.FormPresentation;

/**
 * Sample driver forms for the demo views.
 */
public interface TestService
{
    FormPresentation getFormPresentation();

    /**
     * The wildcard lets a tabbed view return any kind of presentation, not only a form.
     */
    AbstractPresentation<?> getTabbedPresentation();
}
