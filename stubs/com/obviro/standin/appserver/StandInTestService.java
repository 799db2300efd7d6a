// Stand-in for the application server's test service (TestService): the sample forms of its device drivers.
package com.obviro.standin.appserver;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.nvsi.tests.TestService;

/**
 * A driver's sample form holds the options it offers. The stand-in's only driver, the generic one
 * of {@link StandInClassIdentifierService}, commands no device and offers no options, so its forms
 * come with its name and no element or tab.
 */
public class StandInTestService implements TestService
{
    public FormPresentation getFormPresentation()
    {
        FormPresentation fp = new FormPresentation();
        fp.setFormTitle(title());
        return fp;
    }

    public AbstractPresentation<?> getTabbedPresentation()
    {
        TabbedFormPresentation tabbed = new TabbedFormPresentation();
        tabbed.setTitle(title());
        return tabbed;
    }

    private static String title()
    {
        return StandInClassIdentifierService.DRIVER_NAME + ": no options, the driver commands no device";
    }
}
