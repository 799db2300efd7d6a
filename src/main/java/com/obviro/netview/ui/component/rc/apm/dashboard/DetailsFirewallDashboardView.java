/*
 * Firewall details dashboard that registers under its own accessor and shows a copy of the
 * caller's dashboard names, starting with the first. The list must be non-empty, since element 0
 * is read.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.google.common.collect.Lists;

import java.util.List;

public class DetailsFirewallDashboardView extends AbstractDetailsDashboardView {

    public DetailsFirewallDashboardView(IWebContext context, List<String> dashboards) {

        accessor = "PMFWDashController";
        ComponentRegistry.register(this.accessor, this);

        this.webContext = context;
        this.dashboards = Lists.newArrayList(dashboards);
        currentDashboard = dashboards.get(0);
    }

}
