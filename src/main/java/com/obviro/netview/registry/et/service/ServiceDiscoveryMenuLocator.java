/*
 * Builds the menu for "SC-ServiceDiscoveryGroup" entities. The constructor passes the message
 * category, entity key and message bundle name to AbstractMenuLocator and adds
 * ServiceDiscoveryActionImpl under the module name "ServiceDiscoveryMenuActions". locate returns
 * five items in a new list on each call. Four of them name that module and an action string; the
 * delete item is built from its id alone.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.ServiceDiscoveryActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ServiceDiscoveryMenuLocator extends AbstractMenuLocator
{
    public static final String MSG_CAT = "menu.servicedisc";
    
    /**
     * Package-private ids, one for each item built in locate.
     */
    static final String NEW_ID = "newSvcDiscId";
    static final String EDIT_ID = "editSvcDiscId";
    static final String EXECUTE_ID = "executeSvcDiscId";
    static final String DELETE_ID = "deleteSvcDiscId";
    static final String SCHEDULE_ID = "scheduleSvcDiscId";
    
    public ServiceDiscoveryMenuLocator()
    {
        super( MSG_CAT, "SC-ServiceDiscoveryGroup", "localization.services_messages" );
        
        // This module name is repeated as a literal in each MenuItem.create call in locate, so the
        // strings must change together.
        addModule( "ServiceDiscoveryMenuActions", ServiceDiscoveryActionImpl.class );
    }
    
    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

        // Labels use msg entries 1 to 4 and icons use entries 101 to 104, each item pairing n with
        // 100 + n, and priorities 1 to 4 follow the same n; this item alone has no selection rule.
        items.add(  MenuItem.create( NEW_ID, "ServiceDiscoveryMenuActions", msg( 1 ) ).icon( msg( 101 ) ) .action( "newDiscovery" ).priority( 1 ) );

        // Casting through Object makes the compiler accept the downcast to UserMenuItemDescriptor
        // whatever the chain's declared type is; a ClassCastException follows at run time if the
        // object is not one.
        items.add( ( (UserMenuItemDescriptor) (Object)   MenuItem.create( EDIT_ID, "ServiceDiscoveryMenuActions", msg( 2 ) ).icon( msg( 102 ) ) .priority( 2 ) .renderOnlySingleSelect() )
                        .actionEdit( "editDiscovery" ) );

        items.add( ( (UserMenuItemDescriptor) (Object)   MenuItem.create( EXECUTE_ID, "ServiceDiscoveryMenuActions", msg( 3 ) ).icon( msg( 103 ) ) .priority( 3 ) .renderOnlySingleSelect() )
                        .actionEdit( "executeDiscovery" ) );

        // Single-select like edit and execute, but wired through action rather than actionEdit.
        items.add( ( (UserMenuItemDescriptor) (Object)   MenuItem.create( SCHEDULE_ID, "ServiceDiscoveryMenuActions", msg( 4 ) ).icon( msg( 104 ) ) .priority( 4 ) 
                        .renderOnlySingleSelect() ).action( "scheduleDiscovery" ) );

        // Delete uses renderOnSelect instead of renderOnlySingleSelect, sets no label, icon or
        // priority here, and finishes with actionDelete and lower.
        items.add( ( (DefaultMenuItemDescriptor) (Object) MenuItem.createDefault( DELETE_ID ).renderOnSelect() ).actionDelete().lower() );

        return items;
    }
}
