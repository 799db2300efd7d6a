/*
 * Supplies the column list for the configuration-file table. apply returns a short five-column
 * list for the SUMMARY view and a longer list for any other view. The longer list repeats the same
 * five columns with wider type and version columns and a type cell that also shows text, then
 * appends three optional columns through addOptional.
 */
package com.obviro.netview.registry.et.netrestore.config;

import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class ConfigFileColumns implements IColumnRegistrant {
	
	
	
	public ConfigFileColumns() {}
	
	@Override
	public List<ColumnDescriptor> apply(ViewContext view) {
		// The reference comparison sends every other context, null included, to the full list.
		return view==ViewContext.SUMMARY?createSummary():createAll();
	}
	
	private List<ColumnDescriptor> createSummary() {
		List<ColumnDescriptor> imports = new ArrayList<>();
		imports.add(ColumnDescriptor.create("NR_Config_ProjectName"));
		// Passing false gives an icon-only type cell with the type name as a tooltip, which is why
		// it fits in 50 rather than 75.
		imports.add(ColumnDescriptor.create("NR_Config_Type").width(50).view(new ConfigFileTypeFunction(false)));
		imports.add(ColumnDescriptor.create("NR_Config_FileName"));
		imports.add(ColumnDescriptor.create("NR_Config_DateStored"));
		imports.add(ColumnDescriptor.create("NR_Config_Version").width(40));
		return imports;
	}
	
	
	private List<ColumnDescriptor> createAll() {
		List<ColumnDescriptor> imports = new ArrayList<>();
		imports.add(ColumnDescriptor.create("NR_Config_ProjectName"));
		imports.add(ColumnDescriptor.create("NR_Config_Type").width(75).view(new ConfigFileTypeFunction(true)));
		imports.add(ColumnDescriptor.create("NR_Config_FileName"));
		imports.add(ColumnDescriptor.create("NR_Config_DateStored"));
		imports.add(ColumnDescriptor.create("NR_Config_Version").width(60));
		addOptional(imports);
		return imports;
	}
	
	/**
	 * Appends to the end of the given list, so these three columns always follow the five base
	 * columns.
	 */
	private void addOptional(List<ColumnDescriptor> imports) {
		imports.add(ColumnDescriptor.create("NR_Config_Comment"));
		imports.add(ColumnDescriptor.create("NR_Config_FileSize").width(100).view(UserColumnFunctions.bytesToStringColumn()));
		imports.add(ColumnDescriptor.create("NR_Config_InUse").view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)));
	}
	

}
