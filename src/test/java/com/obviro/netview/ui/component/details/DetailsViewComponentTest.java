package com.obviro.netview.ui.component.details;

import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.Screen;
import com.obviro.netview.app.eqmgr.portlet.EquipmentDetailsPortlet;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.layout.tabset.TabChangeEvent;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.junit.Rule;
import org.junit.Test;

/**
 * A details page opened on a later tab (the "tab" parameter) shows the first tab's widgets when
 * that tab is clicked.
 */
public class DetailsViewComponentTest {

    @Rule
    public StandInServer server = new StandInServer();

    @Test
    public void theFirstTabIsBuiltWhenClickedAfterOpeningOnALaterOne() throws Exception {
        // This call makes a ComponentTest.TestContext current, which the cast below relies on.
        Screen.inRequest();
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1");
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        request.parameters.put("oid", r1.getEntityID());
        request.parameters.put("eType", "EquipmentManager");
        // The page opens on the "network" tab, so the first tab's widgets are not built at first.
        request.parameters.put("tab", "network");
        EquipmentDetailsPortlet details = new EquipmentDetailsPortlet();
        details.initialize(null);
        UIComponent page = details.getView();

        // The id of the details view that the page built.
        DetailsViewComponent view = (DetailsViewComponent) ComponentRegistry.get("detsviewCntrl0");
        // The event carries tab indices 1 and 0: from the later tab to the first one.
        view.tabClickAction(new TabChangeEvent(page, 1, 0));
        // hasHadFocus shows that the first tab was built when it was clicked.
        assertTrue(view.tabModel.get(0).hasHadFocus());
    }
}
