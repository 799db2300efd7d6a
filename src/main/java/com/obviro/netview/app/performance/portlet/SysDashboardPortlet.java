/*
 * Shows the system dashboards listed in the user's "Dashboards" preference through the details
 * dashboard view it extends, starting at the first entry. When a hierarchy or managed-resources
 * portlet is on the same page, it registers for context changes and passes each new context to the
 * dashboard.
 */
package com.obviro.netview.app.performance.portlet;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.apm.dashboard.AbstractDetailsDashboardView;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.Collections;

import javax.faces.component.UIComponent;

public class SysDashboardPortlet extends AbstractDetailsDashboardView implements IPortletView, IContextChangeListener {

    public static final String VIEW_KEY = "PMSystemDashboards";
    public static final String PREF_DASHBOARDS_KEY = "Dashboards";

    /**
     * Set in initDataModel; when false, getView registers no context listener.
     */
    boolean hasContainer;
    long domainId;

    @Override
    public void initialize(String accessor) throws Exception {
        this.accessor = accessor;
        this.domainId = NVContext.getCurrent().getInstanceId();
    }

    @Override
    public void initDataModel() {
        // super.init() runs first, since dash is used on the next line.
        super.init();

        this.dash.setSuppressTableForm(true);

        dashboards = Lists.newArrayList();

        String dashboardPref = Preferences.getInstance().getValue(PREF_DASHBOARDS_KEY, null);
        if (dashboardPref != null) {
            // The preference holds dashboard identifiers separated by commas; for example "a,b"
            // becomes two entries, kept in order.
            String[] prefs = dashboardPref.split(",");
            if (prefs.length > 0) {
                Collections.addAll(dashboards, prefs);
            }
        }

        // check whether a container portlet is on the current page
        hasContainer = (AdapterFactory.getPortal().isPortletOnCurrentPage(Portlets.HIERARCHICAL_VIEW.getPortletId()) |
                        AdapterFactory.getPortal().isPortletOnCurrentPage(Portlets.MANAGED_RESOURCES.getPortletId()));
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

    @Override
    public void onContextChange(IWebContext context) {
        webContext = context;
        dash.changeWebContext(webContext);
    }

    @Override
    public boolean supportsMultiDomain() {
        return false;
    }

    @Override
    public boolean isAsyncPreferred() {
        return true;
    }

    @Override
    public UIComponent getView() {
        // With no dashboards configured, an empty panel is returned and nothing is registered.
        if (dashboards.isEmpty()) {
            return Component.panel().build();
        }
        // Each render starts again at the first dashboard.
        currentDashboard = dashboards.get(0);
        dashIndex = 0;

        UIComponent view = super.getView();

        // set context change listener
        if (hasContainer) {
            // Registration is keyed by accessor and the domain read in initialize.
            ListenerFactory.getInstance().registerContextChange(this, accessor, domainId);
        }

        return Component.panel().add(Component.form().add(view)).build();
    }

    @Override
    protected UIComponent getDashboardView() {
        return getDashboardView(true);
    }
}
