/*
 * Contract for a view whose settings are managed elsewhere: it reports page size, item limit,
 * filter, columns, context mode, entity types, broadcasters and ownership, and receives the
 * changed settings back.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.filter.Filter;

import java.util.List;

public interface IManagedSettingsProvider {

	void onSettingsChanged(EntitySettingsData newSettings);
	
	int getItemsPerPage();
	
	int getMaxItems();
	
	Filter getFilter();
	
	List<ColumnDescriptor> getColumnDefinitions();
	
	ContextMode getContextMode();
	
	String getEntityTypeToListenFor();
	
	String getEntityType();
	
	String[] getSupportedBroadcasters();
	
	boolean isOwner();
}
