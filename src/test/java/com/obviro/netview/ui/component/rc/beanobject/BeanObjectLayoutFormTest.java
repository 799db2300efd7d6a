/*
 * Builds a vendor entity with an eleven-section layout, then creates and registers a wizard form
 * for it. It collects the rendered expressions of the step panels, moves the wizard on ten times,
 * and evaluates each expression against the page. Expressions are collected before stepping and
 * evaluated only after, so the values reflect the final step. An evaluating factory is installed
 * first, because each rendered binding must be computed rather than read back as text.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.layout.Layout;
import com.obviro.transport.layout.LayoutSection;
import com.sun.faces.application.ApplicationAssociate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.el.ExpressionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;

/**
 * A wizard of eleven sections moved on to its last step shows that step, and only that one.
 */
public class BeanObjectLayoutFormTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theEleventhStepIsShownAfterTenNexts() {
        // The current faces context; its ELContext evaluates the collected expressions at the end.
        FacesContext page = FacesContext.getCurrentInstance();
        ApplicationAssociate.getInstance(page.getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        BeanObject vendor = ServiceFactory.get(IDSIWriteService.class).createEntity("Vendor");
        Layout layout = new Layout();
        for (int i = 1; i <= 11; i++)
            layout.add(new LayoutSection("Step " + i, i == 1 ? Arrays.asList("RedCell.Config.Vendor_VendorID") : null));
        vendor.setLayout(layout);
        // Registered under the same id the form is created with.
        BeanObjectLayoutForm form = ComponentRegistry.register("wizard", BeanObjectLayoutForm.create("wizard", vendor, true, false, true));
        List<ValueExpression> steps = new ArrayList<ValueExpression>();
        collectSteps(form.getComponent(), steps);
        // Ten moves from the first step land on the eleventh: 1 + 10 = 11.
        for (int i = 0; i < 10; i++)
            form.wizardNext();

        List<Object> shown = new ArrayList<Object>();
        for (ValueExpression step : steps)
            shown.add(step.getValue(page.getELContext()));
        // Eleven entries show that one step panel was found per section, and only the last one
        // evaluates to true.
        assertEquals(Arrays.<Object>asList(false, false, false, false, false, false, false, false, false, false, true), shown);
    }

    /** The rendered expressions of the step panels, in order. */
    private static void collectSteps(UIComponent c, List<ValueExpression> steps) {
        // Step panels are recognized by "wizPanelVis" in the text of their rendered binding; any
        // other rendered binding is skipped.
        ValueExpression rendered = c.getValueExpression("rendered");
        if (rendered != null && rendered.getExpressionString().contains("wizPanelVis"))
            steps.add(rendered);
        // Facets and children are both walked depth-first, with the parent before its descendants,
        // so the steps are listed in tree order.
        for (Iterator<UIComponent> i = c.getFacetsAndChildren(); i.hasNext();)
            collectSteps(i.next(), steps);
    }
}
