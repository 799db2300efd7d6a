/*
 * Builds the PMMonitor context menu on each locate call. It has fixed actions for refresh, enable,
 * disable, edit, copy, delete, show data and retention. A New container is filled from the monitor
 * types the edit service reports, and a template container is added when the service reports any
 * templates. Most items dispatch to the module the constructor registers as "monitorMenuAction",
 * which is MonitorActionImpl. Types whose ids contain PM_QOS are grouped into their own container,
 * and that container is inserted among the label-sorted New entries.
 */
package com.obviro.netview.registry.et.PMMonitor;

import com.obviro.netview.app.monitor.MonitorActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The context menu for the monitor entity
 */
public class MonitorMenuLocator extends AbstractMenuLocator {
    /**
     * Passed to the superclass as the message category, together with the same bundle name Loader
     * registers.
     */
    static final String MSG_CAT = "menu.monitors";
    /**
     * Shared with Loader.initFactory, which binds the drop-in view under this name.
     */
    public static final String MONITOR_DATA_KEY = "MonitorDataBindingKey";
    public static final String REFRESH_ACTION_ID = "refreshMon";
    public static final String ENABLE_ACTION_ID = "enableMon";
    public static final String DISABLE_ACTION_ID = "disableMon";
    public static final String EDIT_ACTION_ID = "editMon";
    public static final String COPY_ACTION_ID = "copyMon";
    public static final String NEW_ACTION_ID = "newMon";
    public static final String TEMPLATE_ACTION_ID = "newTemplate";
    public static final String RETENTION_ACTION_ID = "showRetention";
    /**
     * Prefixed to each service type key to form a menu item id, for example key "X" becomes
     * "Monitor_X".
     */
    private static final String MONITOR_PREFIX_ID = "Monitor_";
    private static final String TEMPLATE_PREFIX_ID = "Template_";
    private static final String NEW_MONITOR = "newMonitorByType";
    private static final String NEW_TEMPLATE = "newMonitorByTemplate";
    private static final String DELETE_MONITOR = "delMonitor";
    private static final String SHOW_DATA = "showData";

    /**
     * Registers MonitorActionImpl under "monitorMenuAction", the module name used by most items
     * built in locate.
     */
    public MonitorMenuLocator() {
        super(MSG_CAT, "PMMonitor", "localization.monitor_messages");
        addModule("monitorMenuAction", MonitorActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        // In every item, the icon key is msg(100 + n) where n is the label index, for example
        // label msg(3) with icon msg(103).
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        items.add(MenuItem.create(REFRESH_ACTION_ID, "monitorMenuAction", msg(0)).icon(msg(100)).priority(5)
                .renderOnlySingleSelect().action("refresh"));
        // Enable and disable share priority 4; each is shown only when its render method
        // (showEnabled or showDisabled) returns true.
        items.add(MenuItem.create(ENABLE_ACTION_ID, "monitorMenuAction", msg(1)).priority(4).icon(msg(101))
                .actionEdit("enable").renderMethodResultsTrue("showEnabled"));
        items.add(MenuItem.create(DISABLE_ACTION_ID, "monitorMenuAction", msg(2)).priority(4).icon(msg(102))
                .actionEdit("disable").renderMethodResultsTrue("showDisabled"));
        items.add(MenuItem.create(EDIT_ACTION_ID, "monitorMenuAction", msg(3)).priority(0).icon(msg(103))
                .renderOnlySingleSelect().actionEdit("editMonitor"));
        items.add(MenuItem.create(COPY_ACTION_ID, "monitorMenuAction", msg(8)).priority(2).icon(msg(108))
                .renderOnlySingleSelect().actionEdit("copyMonitor"));
        // Delete uses the default item definition and is shown whenever something is selected, not
        // just for a single selection.
        items.add(MenuItem.createDefault(DELETE_MONITOR).lower().renderOnSelect().actionDelete());
        // Unlike the others, this item uses the "mgrMenuActions" module and opens the drop-in
        // bound to MONITOR_DATA_KEY.
        items.add(MenuItem.create(SHOW_DATA, "mgrMenuActions", msg(9)).priority(7).icon(msg(109)).renderOnlySingleSelect().navigateDropIn(MONITOR_DATA_KEY));
        // Shown only to users with write permission on retention policies.
        items.add(MenuItem.create(RETENTION_ACTION_ID, "monitorMenuAction", msg(7)).priority(6).icon(msg(107))
                .grant(Perm.WRITE("PM:ConfigureRetentionPolicies")).action("showRetention"));

        // The service is queried on every locate call, so the New and template submenus reflect
        // the types and templates available at that moment.
        final IMonitorEditService monitorService = ServiceFactory.get(IMonitorEditService.class);
        final Map<String, String> monitorTypes = monitorService.getMonitorTypes();
        // Priority -2 is the lowest used here, below the template container at -1 and Edit at 0.
        MenuContainerDescriptor newItem = MenuItem.createContainer(NEW_ACTION_ID, "monitorMenuAction",
                msg(4)).priority(-2).icon(msg(104)).grant(Perm.ADD("PM:ConfigureMonitors"));
        items.add(newItem);

        List<UserMenuItemDescriptor> subMenu = Lists.newArrayList();
        List<UserMenuItemDescriptor> qosMenu = Lists.newArrayList();

        for (final Map.Entry<String, String> typeEntry : monitorTypes.entrySet()) {
            String id = MONITOR_PREFIX_ID + typeEntry.getKey();
            // The colon replacement runs before the PM_QOS check, so a key such as "PM:QOS_A"
            // becomes "Monitor_PM_QOS_A" and is routed to the QOS group.
            id = id.replace(':', '_');

            if (id.contains("PM_QOS")) {
                // The QOS label drops the first ten characters of the service's display name, so
                // each such name must be at least ten characters long or substring throws.
                qosMenu.add(MenuItem.create(id, "monitorMenuAction", typeEntry.getValue().substring(10)).actionNew(
                    "newMonitorByType"));
                continue;
            }

            subMenu.add(MenuItem.create(id, "monitorMenuAction", typeEntry.getValue()).actionNew("newMonitorByType"));
        }

        // String.compareTo is case-sensitive, so uppercase labels sort before lowercase ones; for
        // example "Zeta" comes before "alpha".
        Comparator<UserMenuItemDescriptor>comparator = new Comparator<UserMenuItemDescriptor>() {
            public int compare(UserMenuItemDescriptor metric1, UserMenuItemDescriptor metric2) {
                return metric1.getLabel().compareTo(metric2.getLabel());
            }
        };

        boolean addQOS = false;
        MenuContainerDescriptor qosItem = null;

        // The QOS container is built only when at least one QOS type exists; it reuses
        // NEW_ACTION_ID and the same add permission as the parent.
        if (qosMenu.size() > 0) {
            qosItem = MenuItem.createContainer(NEW_ACTION_ID, "monitorMenuAction", "Cisco QOS").priority(-2).grant(Perm.ADD("PM:ConfigureMonitors"));
            Collections.sort(qosMenu, comparator);

            for(UserMenuItemDescriptor item : qosMenu) {
                qosItem.add(item);
            }

            addQOS = true;
        }

        Collections.sort(subMenu, comparator);

        // Insert the QOS container at its alphabetical position among the monitor types
        for(UserMenuItemDescriptor item : subMenu) {
            // Each QOS entry goes into the container before this loop runs. The container is
            // inserted before the first type whose label sorts after its own; with types "Ping"
            // and "Trace" and a container label between them, the order becomes Ping, container,
            // Trace.
            if (addQOS && qosItem.getLabel().compareTo(item.getLabel()) < 0){
                newItem.add(qosItem);
                addQOS = false;
            }
            newItem.add(item);
        }
        // Handles a container label that sorts after every type, or an empty type list, by
        // appending the container last.
        if (addQOS) {
            newItem.add(qosItem);
        }

        final Map<String, String> monitorTemplates = monitorService.getMonitorTemplates();
        // With no templates, the template container is omitted from the menu.
        if (!monitorTemplates.isEmpty()) {
            MenuContainerDescriptor templateItem = MenuItem.createContainer(TEMPLATE_ACTION_ID, "monitorMenuAction",
                    msg(6)).priority(-1).icon(msg(106)).grant(Perm.ADD("PM:ConfigureMonitors"));

            items.add(templateItem);
            // The list is reused for templates; clearing it leaves the type items already added to
            // newItem in place.
            subMenu.clear();

            for (final Map.Entry<String, String> typeEntry : monitorTemplates.entrySet()) {
                String id = TEMPLATE_PREFIX_ID + typeEntry.getKey();
                // A failure while building one template entry is printed and skipped, so the
                // remaining templates are still listed.
                try {
                    // Spaces in template keys become underscores, so "Core Router" yields the id
                    // "Template_Core_Router".
                    id = id.replace(' ', '_');
                    subMenu.add(MenuItem.create(id, "monitorMenuAction", typeEntry.getValue()).actionNew(NEW_TEMPLATE));
                } catch (final Throwable t) { t.printStackTrace(); }
            }

            Collections.sort(subMenu, comparator);

            for(UserMenuItemDescriptor item : subMenu) {
                templateItem.add(item);
            }
        }

        return items;
    }
}
