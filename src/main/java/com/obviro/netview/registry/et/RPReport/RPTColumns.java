/*
 * Defines the three columns of the report template view. A separate static step adds the
 * dependency, initial sort and descending-override entries for the same entity key. Loader calls
 * registerDerived right after registering an instance of this class.
 */
package com.obviro.netview.registry.et.RPReport;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RPTColumns
	implements IColumnRegistrant
{
	@Override
	public List<ColumnDescriptor> apply(ViewContext from)
	{
		List<ColumnDescriptor> columns = new ArrayList<>();
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.TemplateEntity_name"));
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.TemplateEntity_description"));
		
		// Type is both listed as a column here and registered as a column dependency in
		// registerDerived.
		columns.add(ColumnDescriptor.create("com.obviro.reports.impl.model.TemplateEntity_type"));
		return columns;
	}

	/**
	 * The attribute ids here must match those apply lists; sorting starts on the name column with
	 * the override flag false.
	 */
	public static void registerDerived() {
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "RPReportTemplate", 
				"com.obviro.reports.impl.model.TemplateEntity_type");
		
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "RPReportTemplate", 
				"com.obviro.reports.impl.model.TemplateEntity_name");
		Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, 
				"RPReportTemplate", false);
	
	}
}
