/*
 * Builds the quick-navigation options for the portlet. Five action panels are created first, and
 * only those the current credential is permitted to use are kept in the inherited options list.
 * accessor, provider and options come from AbstractNavigationView, and each call to initNavigation
 * replaces options with a new list.
 */
package com.obviro.netview.app.core.support;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.google.common.collect.Lists;

import java.util.List;

public class DefaultNavigationView extends AbstractNavigationView implements IPortletView, IDataSourceHandler<List<BeanEntity>>
{
    public static final String PV_KEY = "QuickNav";
    protected static final Log LOG = LogFactory.getLog(DefaultNavigationView.class);
    
    protected void initNavigation ()
    {
        if (LOG.isDebugEnabled()) LOG.debug("DefaultNavigationView accessor = " + accessor);
        
        // All five panels are built before any permission check, even when none of them ends up
        // shown.
        PanelBuilder ai1 = getNavComponent(CommonActions.DISCOVERY.name(), 1, "discovery.png", 1);
        PanelBuilder ai2 = getNavComponent(CommonActions.LINK_DISCOVERY.name(), 2, "links.png", 2);
        PanelBuilder ai3 = getNavComponent(CommonActions.BACKUP.name(), 3, "backup.png", 3);
        PanelBuilder ai4 = getNavComponent(CommonActions.OS_IMAGE_UPLOAD.name(), 4, "upload.png", 4);
        PanelBuilder ai5 = getNavComponent(CommonActions.OS_IMAGE_DEPLOY.name(), 5, "deploy.png", 5);

        // Permissions are checked against the provider's first credential only. An empty list
        // leaves options empty.
        options = Lists.newArrayList();
        if (provider.getAuthentication().isEmpty()) return;
        // The list is fetched again here; the emptiness check above guarantees that index 0
        // exists.
        IAuthentication auth = provider.getAuthentication().get(0);
        
        // Only show the actions the user is permitted to perform
        if(PermissionManager.hasPermission(auth, "RCCore:DeviceDiscovery", FunctionalPerm.Permission.EXECUTE))
            options.add(ai1);
        // Link discovery needs WRITE, not EXECUTE, on its resource.
        if(PermissionManager.hasPermission(auth, "RCCore:ConfigureLinks", FunctionalPerm.Permission.WRITE))
            options.add(ai2);
        if(PermissionManager.hasPermission(auth, "NR:ConfigureNetrestoreBackup", FunctionalPerm.Permission.EXECUTE))
            options.add(ai3);
        // Upload and deploy share the ConfigureArchives resource. WRITE grants upload and EXECUTE
        // grants deploy, so a user holding only one of them sees only that action.
        if(PermissionManager.hasPermission(auth, "NR:ConfigureArchives", FunctionalPerm.Permission.WRITE))
            options.add(ai4);
        if(PermissionManager.hasPermission(auth, "NR:ConfigureArchives", FunctionalPerm.Permission.EXECUTE))
            options.add(ai5);
    }
}
