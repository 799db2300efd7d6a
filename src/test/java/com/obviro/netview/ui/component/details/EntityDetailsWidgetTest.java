/*
 * Sets up a request with an evaluating expression factory and saves eleven vendors and a list
 * widget configuration for the Vendor type. It then registers, initializes and views the widget
 * and checks that its portlet manager pages by nine. The configuration is saved before the widget
 * is initialized, and items per page are read only after getView has run.
 */
package com.obviro.netview.ui.component.details;

import static org.junit.Assert.assertEquals;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.Screen;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;
import com.obviro.synergy.dm.equip.details.model.EntityWidgetConfig;
import com.sun.faces.application.ApplicationAssociate;

import javax.faces.context.FacesContext;

import org.apache.el.ExpressionFactoryImpl;

import org.junit.Rule;
import org.junit.Test;

/**
 * A list widget of more than ten entities whose configuration leaves the rows per page unset pages
 * by nine rows, as one with no configuration does.
 */
public class EntityDetailsWidgetTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void aConfigWithoutDisplayRowsPagesByNineRows() throws Exception {
        // The request comes first so that getCurrentInstance on the next line finds a context to
        // install the real factory on.
        Screen.inRequest();
        ApplicationAssociate.getInstance(FacesContext.getCurrentInstance().getExternalContext()).setExpressionFactory(new ExpressionFactoryImpl());
        // Eleven vendors, more than ten, so the list needs more than one page.
        for (int i = 1; i <= 11; i++)
            Screen.save("Vendor", "RedCell.Config.Vendor_VendorID", "Paging Vendor " + i);
        Factory.getInstance(IWidgetDefinitionService.class).save(new EntityWidgetConfig("Vendors", "Vendor", null, 0, 0, null));
        // Registered under the same name that initialize is given below.
        EntityDetailsWidget widget = ComponentRegistry.register("vendorWidget", new EntityDetailsWidget());
        widget.initialize("vendorWidget", NVManager.getInstance().getBeanInfo("Vendor"), null, null);
        widget.initDataModel();
        widget.getView();

        assertEquals(9, widget.getPortletMgr().getItemsPerPage());
    }
}
