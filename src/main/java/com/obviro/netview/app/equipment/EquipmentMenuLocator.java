/*
 * Describes the equipment menu: the constructor registers EquipmentActionImpl under its factory
 * id, and locate returns one edit item that calls onEdit on that module.
 */
package com.obviro.netview.app.equipment;

import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class EquipmentMenuLocator extends AbstractMenuLocator
{
    public static final String MSG_CAT = "menu.equipment";
    private static final String EDIT_ACTION = "editEqpId";
    /**
     * Created eagerly and returned by getInstance, although the public constructor still allows
     * other instances.
     */
    private static final EquipmentMenuLocator instance = new EquipmentMenuLocator();
    
    public EquipmentMenuLocator() {
        super( MSG_CAT, "Equipment", "localization.messages" );
        addModule( EquipmentActionImpl.FACTORY_ID, EquipmentActionImpl.class );
    }
     
    @Override
    public List<BaseMenuDescriptor<?>> locate()
    {
        List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
        // The item is shown only for a single selection and needs write permission on managed
        // objects; "onEdit" is resolved on the module registered under FACTORY_ID.
        items.add(     MenuItem.create( EDIT_ACTION, EquipmentActionImpl.FACTORY_ID, msg( 0 ) )
                .icon( msg( 100 ) ) 
                .priority( -5 ) .grant( Perm.WRITE( "RCCore:ConfigureManagedObjects" ) ) 
                .renderOnlySingleSelect() 
                .action( "onEdit" ) );
        return items;
    }
    
    public static EquipmentMenuLocator getInstance(){
        return instance;
    }
}
