package com.obviro.netview.app.performance.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardCustomView;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardEntityView;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardViewEditPanel;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import javax.faces.component.html.HtmlCommandLink;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Dashboard Views: a view's Dashboard Type is shown by its name, and Convert is offered for a
 * standard view only.
 */
public class DashboardActionImplTest {

    private static final String NAME = "com.obviro.broadscope.dashboard.DashboardView_Name";
    private static final String TYPE = "com.obviro.broadscope.dashboard.DashboardView_DashboardType";

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * One screen is shared by the tests; its baseline is taken anew before each.
     */
    private final Screen views = new Screen("PMDashboardView");

    @Before
    public void baseline() throws Exception {
        // After the baseline, listed is expected to show only the views saved by the test.
        views.baseline();
    }

    @Test
    public void onlyAStandardViewIsConverted() {
        IDashboardService service = ServiceFactory.get(IDashboardService.class);
        service.saveDashboardView(new APMDashboardView("Core links"));
        // The save call decides the type: saveDashboardView gives Standard and
        // saveCustomDashboardView gives Custom.
        service.saveCustomDashboardView(new APMDashboardView("Edge links"));
        assertEquals("[Core links/Standard, Edge links/Custom]", views.listed(NAME, TYPE).toString());

        DashboardActionImpl action = views.bind(new DashboardActionImpl(), views.find(NAME, "Core links"));
        assertTrue(action.isConvertEnabled());
        // The same action answers for the new selection, so the selection is read at each call.
        views.select(views.find(NAME, "Edge links"));
        assertFalse(action.isConvertEnabled());
    }

    /** Edit: a view's default entity removed from its entities and saved does not come back. */
    @Test
    public void aRemovedDefaultEntityStaysRemoved() throws Exception {
        BeanEntity r1 = Screen.save("EquipmentManager", "RedCell.Config.EquipmentManager_Name", "R1",
            "RedCell.Config.EquipmentManager_IPAddress", "192.0.2.1");
        APMDashboardView view = new APMDashboardView("Edge routers");
        view.setEntityIDs(Lists.newArrayList(r1.getEntityID()));
        // The default entity is also the view's only entity.
        view.setDefaultEntity(r1.getEntityID());
        ServiceFactory.get(IDashboardService.class).saveDashboardView(view);

        DashboardActionImpl action = views.bind(new DashboardActionImpl(), views.find(NAME, "Edge routers"));
        action.editDashboardView(null);
        DashboardEntityView editor = views.shown(DashboardEntityView.class);
        editor.getComponent();
        DashboardViewEditPanel panel = editor.getEditPanel();
        assertEquals(1, panel.getTableModel().size());
        ComponentTest.TestContext request = (ComponentTest.TestContext) FacesContext.getCurrentInstance();
        // The delete is posted as the table posts it: actionId DELETE on row 0.
        request.parameters.put("actionId", "DELETE");
        request.parameters.put("rowIndex", "0");
        panel.tableAction(null);
        panel.saveDashboardView(null);

        // The editor is opened again, so the table reflects the saved view; 0 rows means the
        // default entity did not come back.
        action.editDashboardView(null);
        editor = views.shown(DashboardEntityView.class);
        editor.getComponent();
        assertEquals(0, editor.getEditPanel().getTableModel().size());
    }

    /** New Custom View: Add Row in the 1-3-3 layout adds the wide slot, then each row of three. */
    @Test
    public void rowsAreAddedInTheOneThreeThreeLayout() throws Exception {
        views.bind(new DashboardActionImpl()).customDashboardView(null);
        DashboardCustomView view = views.shown(DashboardCustomView.class);
        view.getComponent();
        HtmlCommandLink thumb = new HtmlCommandLink();
        // The thumbnail's id C133 selects the 1-3-3 layout.
        thumb.setId("C133");
        view.layoutSelected(new ActionEvent(thumb));
        // 1 wide slot + 3 + 3 = 7 components.
        assertEquals(7, view.getComponents().size());
        view.addRowAction(null);
        view.addRowAction(null);
        view.addRowAction(null);
        // Three Add Row clicks add the wide slot and then two rows of three: 7 + 1 + 3 + 3 = 14.
        assertEquals(14, view.getComponents().size());
    }
}
