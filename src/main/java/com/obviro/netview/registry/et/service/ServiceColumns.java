/*
 * Supplies column settings for the "SC_Service" entity. apply returns four columns only for the
 * selection view context and null for every other context. The static registerDependent adds three
 * column dependency entries under "SC_Service". Nothing in this class calls registerDependent, so
 * setup code must call it separately.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class ServiceColumns
    implements IColumnRegistrant
{
    public static void registerDependent()
    {
        // Each call adds one attribute key as a dependency of "SC_Service"; none of these three
        // keys is among the selection columns built in apply.
        Registry.register( RegistryType.COLUMN_DEPENDENCY, "SC_Service", "com.obviro.redcell.service.Service_Capabilities" );
        Registry.register( RegistryType.COLUMN_DEPENDENCY, "SC_Service", "com.obviro.redcell.service.Service_MonitoringStatus" );
        Registry.register( RegistryType.COLUMN_DEPENDENCY, "SC_Service", "com.obviro.redcell.service.Service_OperationalState" );
    }

    @Override
    public List<ColumnDescriptor> apply( ViewContext vc )
    {
        // Only ViewContext.SELECTION produces columns, in a new mutable list on each call; any
        // other context, null included, returns null.
        if ( vc == ViewContext.SELECTION ) {
            List<ColumnDescriptor> cols = Lists.newArrayList();

            cols.add( ColumnDescriptor.create( "com.obviro.redcell.service.Service_ServiceID" ) );
            cols.add( ColumnDescriptor.create( "com.obviro.redcell.service.Service_Name" ) );
            cols.add( ColumnDescriptor.create( "com.obviro.redcell.service.Service_TechnologyType" ) );
            cols.add( ColumnDescriptor.create( "com.obviro.redcell.service.Service_StatusCode" ) );
            return cols;
        }
        return null;
    }

}
