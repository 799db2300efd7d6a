package com.obviro.netview.app.performance.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.netview.app.Screen;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardCustomView;
import com.obviro.nvsi.monitor.IDashboardService;

import javax.faces.component.html.HtmlCommandLink;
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

    private final Screen views = new Screen("PMDashboardView");

    @Before
    public void baseline() throws Exception {
        views.baseline();
    }

    @Test
    public void onlyAStandardViewIsConverted() {
        IDashboardService service = ServiceFactory.get(IDashboardService.class);
        service.saveDashboardView(new APMDashboardView("Core links"));
        service.saveCustomDashboardView(new APMDashboardView("Edge links"));
        assertEquals("[Core links/Standard, Edge links/Custom]", views.listed(NAME, TYPE).toString());

        DashboardActionImpl action = views.bind(new DashboardActionImpl(), views.find(NAME, "Core links"));
        assertTrue(action.isConvertEnabled());
        views.select(views.find(NAME, "Edge links"));
        assertFalse(action.isConvertEnabled());
    }

    /** New Custom View: Add Row in the 1-3-3 layout adds the wide slot, then each row of three. */
    @Test
    public void rowsAreAddedInTheOneThreeThreeLayout() throws Exception {
        views.bind(new DashboardActionImpl()).customDashboardView(null);
        DashboardCustomView view = views.shown(DashboardCustomView.class);
        view.getComponent();
        HtmlCommandLink thumb = new HtmlCommandLink();
        thumb.setId("C133");
        view.layoutSelected(new ActionEvent(thumb));
        assertEquals(7, view.getComponents().size());
        view.addRowAction(null);
        view.addRowAction(null);
        view.addRowAction(null);
        assertEquals(14, view.getComponents().size());
    }
}
