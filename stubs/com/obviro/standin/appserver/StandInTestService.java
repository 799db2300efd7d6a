// Stand-in for the application server's test service (TestService): the sample forms the DDI Forms demo view shows.
package com.obviro.standin.appserver;

import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.ddi.view.form.model.SelectionElement;
import com.obviro.ddi.view.form.model.TabItem;
import com.obviro.ddi.view.form.model.TextElements;
import com.obviro.ddi.view.form.validation.VText;
import com.obviro.nvsi.tests.TestService;

import java.util.Arrays;

/**
 * Each call makes a new form, so a form the client changed and posted back never changes the next
 * one. The standard form is the one the demo's "View Model Source" popup lists.
 */
public class StandInTestService implements TestService
{
    public FormPresentation getFormPresentation()
    {
        FormPresentation fp = new FormPresentation();
        fp.setFormTitle("Dynamic Form Options");
        fp.add().text("a1").label("Basic Text").required(true).value("hello world");
        fp.addElement(TextElements.multi("a2").label("Multi-line Text").tooltip("This is a test tooltip")
                .value("I would like to thank you for testing this form!"));
        TextElements.Numeric<Integer> numeric = fp.add().numeric("a3", Integer.class);
        numeric.label("Numeric").required(true).value(10);
        numeric.setHint("between 0-100");
        numeric.validate().min(0).end().getValidation().setMax(100);
        fp.add().checkbox("a4").label("Checkbox").value(true);
        SelectionElement selection = fp.add().selection("a5").label("Selection").value(1);
        selection.setItems(Arrays.asList(new SelectionItem("Option 1", "Opt. Value 1"),
                new SelectionItem("Option 2", "Opt. Value 2"), new SelectionItem("Option 3", "Opt. Value 3")));
        TextElements.Text ssn = fp.add().text("a6").label("Text (RegExp)")
                .tooltip("SSN format xxx-xx-xxxx, xxxxxxxxx, xxx-xxxxxx; xxxxx-xxxx");
        VText pattern = new VText();
        pattern.setRegexPattern("^\\d{3}[- ]?\\d{2}[- ]?\\d{4}$");
        ssn.setValidation(pattern);
        return fp;
    }

    public AbstractPresentation<?> getTabbedPresentation()
    {
        FormPresentation contact = new FormPresentation();
        contact.add().text("name").label("Name").required(true);
        contact.add().text("email").label("E-mail");
        FormPresentation device = new FormPresentation();
        device.add().ipAddress("address").label("IP Address");
        device.add().checkbox("managed").label("Managed").value(false);

        TabbedFormPresentation tabbed = new TabbedFormPresentation();
        tabbed.setTitle("Tabbed Form");
        tabbed.getTabItems().add(new TabItem<FormPresentation>("contact", "Contact", contact));
        tabbed.getTabItems().add(new TabItem<FormPresentation>("device", "Device", device));
        return tabbed;
    }
}
