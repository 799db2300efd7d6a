/*
 * Registers the PMMonitor entity type with the application registry: its message bundle, summary
 * columns, context menus, snap-ins, tooltips, initial sorts, permissions, import/export type and
 * PDF view. register() makes these registry calls one after another and ends with initFactory.
 * initFactory binds the drop-in data view under the key that the monitor menu's show-data item
 * navigates to. ColumnImporter supplies the summary grid columns and returns nothing for any other
 * view context.
 */
package com.obviro.netview.registry.et.PMMonitor;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.core.EntityPDFView;
import com.obviro.netview.app.core.PMDataEntityManager;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.monitor.portlet.MonitorSummaryPortlet;
import com.obviro.netview.app.monitor.snapin.MonitorSummarySnapIn;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.common.CommonEntityMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.core.model.ImportExportType;
import com.obviro.nvsi.monitor.IMonitorDefs;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Monitors are a type of managed object that fall within the Performance Manager Plugin. This is the main registration
 * class for Monitor managed objects.
 */
@RegistryImport
public class Loader implements IRegistryImporter, IMonitorDefs {
    /**
     * Entry point called through IRegistryImporter; every registration below uses the entity key
     * "PMMonitor" except the PMMonitorEqState tooltip and sort entries.
     */
    @Override
    public void register() {
        // Register the messages
        Registry.register(RegistryType.MESSAGE_BUNDLE, "PMMonitor", "localization.monitor_messages");
        // Columns are built lazily: the registry calls ColumnImporter.apply per view context, and
        // only SUMMARY yields a list.
        Registry.registerColumns("PMMonitor", new ColumnImporter());
        // Register the monitor context menu
        Registry.register(RegistryType.CONTEXT_MENU, "PMMonitor", new MonitorMenuLocator());
        // Register the common context menu
        Registry.register(RegistryType.CONTEXT_MENU, "PMMonitor", CommonEntityMenuLocator.getInstance());
        // Register all the snapins
        RISnapinPanels.register();
        Registry.registerToolTip("PMMonitor", "com.obviro.broadscope.monitor.Monitor_Enabled",
                ToolTipContext.USER_DATASOURCE);
        Registry.registerToolTip("PMMonitor", "com.obviro.broadscope.monitor.Monitor_MonitorType",
                ToolTipContext.USER_DATASOURCE);
        // The equipment-state tooltip and the two sort entries that follow apply to the
        // PMMonitorEqState key, not PMMonitor.
        Registry.registerToolTip("PMMonitorEqState", "PMMonitorEqState_LastPolledDate", ToolTipContext.USER_DATASOURCE);
        // FALSE paired with the initial sort column on the next line sets the state grid's first
        // sort on the availability icon, not descending.
        Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "PMMonitorEqState", Boolean.FALSE);
        Registry.register(RegistryType.COLUMN_INITIAL_SORT, "PMMonitorEqState", "PMMonitorEqState_AvailableIcon");
        Registry.registerPortletSummary("PMMonitor", MonitorSummaryPortlet.class);
        Registry.register(RegistryType.GLOBAL_SITE_ONLY, "PMMonitor", Boolean.TRUE);
        // This is the third context-menu locator registered under "PMMonitor", after
        // MonitorMenuLocator and the common entity menu.
        Registry.register(RegistryType.CONTEXT_MENU, "PMMonitor", DetailsMenuLocator.getInstance());
        PermissionManager.registerEntityToPerm("PM:ConfigureMonitors", "PMMonitor");
        // Maps the same permission to the summary snap-in class that RISnapinPanels registers, by
        // its class name.
        PermissionManager.registerEntityToPerm("PM:ConfigureMonitors", MonitorSummarySnapIn.class.getName());
        Registry.register(RegistryType.IMPORT_EXPORT, "PMMonitor", ImportExportType.MONITOR);
        EntityPDFView.registerAsObject("PMMonitor");

        // The monitor grid initially sorts by name, with the descending override set to FALSE on
        // the next line.
        Registry.register(RegistryType.COLUMN_INITIAL_SORT, "PMMonitor", "com.obviro.broadscope.monitor.Monitor_Name");
        Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, "PMMonitor", Boolean.FALSE);
        initFactory();
    }

    /**
     * If Factory.loadModules throws ConfigurationException, the exception is caught and register
     * still returns normally.
     */
    void initFactory() {
        try {
            Factory.loadModules(new IModule[] { new AbstractModule() {
                protected void configure() {
                    // The binding name MONITOR_DATA_KEY matches the navigateDropIn key of the
                    // show-data menu item, so that item resolves to PMDataEntityManager.
                    bind(IDropinPortletView.class).as(MonitorMenuLocator.MONITOR_DATA_KEY).to(PMDataEntityManager.class);
                }
            } });
        } catch (ConfigurationException e) {
        }
    }

    /**
     * Column customizer for monitor entity.
     */
    static final class ColumnImporter implements IColumnRegistrant {
        /**
         * Builds a new list on each call, so callers may modify the result.
         */
        @Override
        public List<ColumnDescriptor> apply(final ViewContext vc) {
            // Reference comparison: only the SUMMARY context gets columns; every other context,
            // including null, falls through to return null.
            if (vc == ViewContext.SUMMARY) {
                final List<ColumnDescriptor> cd = Lists.newArrayList();
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_Name"));
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_Description"));
                // Name and Description keep the default width, while type, interval, target count,
                // retention policy and enabled get fixed widths of 100, 80, 80, 90 and 45, with
                // the last four centred.
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_MonitorType").width(100));
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_PollingIntervalSummary").width(80)
                        .styleCSS("text-align: center;"));
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_TargetCount").width(80)
                        .styleCSS("text-align: center;"));
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_RetentionPolicyOID").width(90)
                        .styleCSS("text-align: center;"));
                cd.add(ColumnDescriptor.create("com.obviro.broadscope.monitor.Monitor_Enabled").width(45)
                        .styleCSS("text-align: center;"));
                return cd;
            }
            return null;
        }
    }
}
