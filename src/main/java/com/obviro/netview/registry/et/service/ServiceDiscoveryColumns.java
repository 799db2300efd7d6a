/*
 * Supplies summary-view columns for "SC-ServiceDiscoveryGroup" attributes: apply builds three
 * columns only when the context is ViewContext.SUMMARY and returns null otherwise.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.google.common.collect.Lists;

import java.util.List;

public class ServiceDiscoveryColumns
    implements IColumnRegistrant
{
    @Override
    public List<ColumnDescriptor> apply( ViewContext vc )
    {
        if ( vc == ViewContext.SUMMARY ) {
            List<ColumnDescriptor> cols = Lists.newArrayList();
            
            cols.add( ColumnDescriptor.create( "SC-ServiceDiscoveryGroup_Description" ) );
            cols.add( ColumnDescriptor.create( "SC-ServiceDiscoveryGroup_ServiceDefOID" ) );
            // titleOverride shows "Scheduled" as the heading for the next execution date, while
            // the other two columns are created without an override.
            cols.add( ColumnDescriptor.create( "SC-ServiceDiscoveryGroup_NextExecutionDate" ).titleOverride( "Scheduled" ) );
            return cols;
        }
        return null;
    }

}
