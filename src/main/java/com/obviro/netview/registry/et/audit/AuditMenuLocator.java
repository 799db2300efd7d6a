/*
 * Supplies the context menu for "AuditTrail" entries. The constructor registers AuditActionImpl
 * under the module name "auditMenuAction", and locate() returns a new two-item list whose items
 * refer to that module by name. msg(0) and msg(100) give the delete item its label and icon, and
 * msg(1) and msg(101) do the same for the job item.
 */
package com.obviro.netview.registry.et.audit;

import com.obviro.netview.app.audit.AuditActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the context menu locator for audit trail entries.
 */
@SuppressWarnings("nls")
public class AuditMenuLocator extends AbstractMenuLocator
{

    static final String MSG_CAT = "menu.audit";

    public static final String DEL_ACTION_ID = "delAudit";

    public static final String SHOW_JOB_ID = "showAuditJob";

    public AuditMenuLocator()
    {
        super(MSG_CAT, "AuditTrail", "localization.audit_messages");

        this.addModule("auditMenuAction", AuditActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Delete is marked lower(), renders on any selection and goes through actionDelete. The
        // job item renders only when "jobAvailable" returns true. Neither item sets a priority.
        items.add(MenuItem.create(DEL_ACTION_ID, "auditMenuAction", msg(0)).icon(msg(100))
                .lower().renderOnSelect().actionDelete("deleteAuditTrails"));

        items.add(MenuItem.create(SHOW_JOB_ID, "auditMenuAction", msg(1)).icon(msg(101))
                .renderMethodResultsTrue("jobAvailable").action("showJob"));

        return items;
    }
}
