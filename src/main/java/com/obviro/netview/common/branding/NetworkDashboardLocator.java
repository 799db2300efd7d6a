/*
 * Supplies the OID of a default interface top-talkers dashboard view, creating that view through
 * the dashboard service the first time creation succeeds. registerLocator binds this class into
 * the module factory as a singleton under the preference key, so a single isRegistered flag is
 * kept across lookups of that binding; any error thrown while binding is swallowed. locate returns
 * the same fixed OID on every call, whether or not creation worked, and keeps retrying creation on
 * later calls until the service reports success.
 */
package com.obviro.netview.common.branding;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.performance.locators.DashboardLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.performance.APMDashboardAttribute;
import com.obviro.nvsi.transport.BaseOutParams;
import com.google.common.collect.Lists;

import java.util.List;

public class NetworkDashboardLocator implements DashboardLocator {

    private static final String VIEW_OID = "com.obviro.broadscope.dashboard.DashboardView::DefaultInterfaceTopTalkers.1";
    public static final String PREF_BIND_VALUE = "DefNetworkDashboard";
    /**
     * Set only after the service reports success; until then every locate call submits the view
     * again.
     */
    boolean isRegistered;

    public static void registerLocator() {
        try {
            Factory.loadModules(new IModule[]{new AbstractModule() {
                    protected void configure() {
                        bind(DashboardLocator.class).as(PREF_BIND_VALUE).to(NetworkDashboardLocator.class).asSingleton();
                    }
                }});
        } catch (Throwable t) {
            // ignore
        }
    }

    @Override
    public String locate() {
        //Attempt once-only to create a suitable default Top Talkers custom dashboard
        if (!isRegistered) {
            String viewName = "Interface Top Talkers";
            List<APMDashboardAttribute> attrIDs = Lists.newArrayList();

            // Nine attributes, all from the "Default Interface Monitor", are sent to the service
            // as the view's attribute list.
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.BW Xmit"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.BW Recv"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.BW Util"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Percent Packet Loss"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Errors and Discards Count"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Packets In"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Packets Out"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Unicast pkts Count"));
            attrIDs.add(new APMDashboardAttribute("Default Interface Monitor", "Calc.Non-Unicast pkts Count"));

            // A failed result leaves the flag false, so the next call resubmits the same OID, name
            // and attributes.
            BaseOutParams params = ServiceFactory.get(IDashboardService.class).
                    createTopTalkersDashboardView(VIEW_OID, viewName, attrIDs);
            if (params.isSuccess()) {
                isRegistered = true;
            }
        }

        // Returned even when creation failed, so callers always get this one OID.
        return VIEW_OID;
    }

}
