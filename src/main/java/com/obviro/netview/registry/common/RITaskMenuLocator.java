/*
 * Offers one task-action menu item, shown only for a single selection. It goes only to users whose
 * authentication carries EXECUTE on "AC:AdaptiveCLI". locate reads the authentication from the
 * current context and returns either the item or an empty list. If anything throws, locate prints
 * the stack trace and returns null. The title and icon are read once per instance, when it is
 * built.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.TaskActionImpl;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.transport.FunctionalPerm;

import java.util.ArrayList;
import java.util.List;

public class RITaskMenuLocator extends AbstractMenuLocator
{
	public static final String TASKLIST_KEY="CurrentTaskList";
    
	static final String ACT_ID = "actionMnuId";
    static final RITaskMenuLocator instance = new RITaskMenuLocator();
    public static final String MSG_CAT = "task";
    /**
     * Field initializers run after the superclass constructor has run but before addModule, so msg
     * sees the category passed to super.
     */
    private String defaultIcon = msg("icon");
    private String defaultTitle = msg("title");

    protected RITaskMenuLocator() {
        super(MSG_CAT, "RC-TaskDef", "localization.rctask");
        this.addModule("taskMenuAction", TaskActionImpl.class);
    }

    public static RITaskMenuLocator getInstance() {
        return instance;
    }

   
    @Override
    public List<BaseMenuDescriptor<?>> locate() {
        List<BaseMenuDescriptor<?>> items = new ArrayList();

        try
        {
        	boolean acliPermission = false;
        	IAuthentication auth = NVContext.getCurrent().getAuthentication();
        	// A missing authentication counts as no permission and yields an empty list, not an
        	// error.
        	if (auth != null && PermissionManager.hasPermission(auth, "AC:AdaptiveCLI", FunctionalPerm.Permission.EXECUTE))
        		acliPermission = true;
	    	if(acliPermission)
            {
                items.add(MenuItem.create(uniqueId(ACT_ID), "taskMenuAction", defaultTitle)
                    .icon(defaultIcon)
                    .action("onActionExecute")
                    .renderOnlySingleSelect());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // Callers must tell this null, which means the check failed, apart from an empty list,
            // which means no permission.
            return null;
        }

        return items;
    }
}
