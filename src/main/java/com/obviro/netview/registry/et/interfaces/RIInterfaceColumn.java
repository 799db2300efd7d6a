/*
 * Defines the Interface columns. registerDerived() registers view functions, a column dependency
 * and an override for the operational-state column. apply() builds the column list for selection
 * and summary views only, changing how the name is rendered and whether device description appears
 * depending on whether a details view is active.
 */
package com.obviro.netview.registry.et.interfaces;

import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the columns for Interfaces
 */
public class RIInterfaceColumn implements IColumnRegistrant
{

	/**
	 * Used only for the name column when a details view is active.
	 */
	private static final String INTERFACE_ICON = "/images/summary/interface.png";

	/**
	 * Register derived columns for Interfaces.
	 */
	public static void registerDerived()
	{
		// view functions
		Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "RedCell.Config.Interface_Name", UserColumnFunctions.summary());
		// The operational-state column gets the same imageWithTooltip view in three places: here,
		// in the override below, and in apply(). Changing how it renders means editing all three.
		Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "RedCell.Config.Interface_OperationalState", ColumnFunctions.imageWithTooltip("RedCell.Config.Interface_OperationalState"));

		// dependencies
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "Interface", "RedCell.Config.Interface_EntityName");

		// override
		Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "RedCell.Config.Interface_OperationalState", ColumnDescriptor.create("RedCell.Config.Interface_OperationalState")
				.titleOverride("State").width(70).view(ColumnFunctions.imageWithTooltip("RedCell.Config.Interface_OperationalState")));
	}

	@Override
	public List<ColumnDescriptor> apply(final ViewContext vc)
	{
		// Any other context, including null, gets null rather than an empty list. This differs
		// from the NotificationMapping registrant, which falls back to its full list.
		if ((vc != ViewContext.SELECTION) && (vc != ViewContext.SUMMARY))
		{
			return null;
		}

    	final List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
        // Worked cases: SUMMARY outside a details view gives three columns (name, type, state).
        // SELECTION outside a details view gives four, adding device description. Inside a details
        // view, either context gives four, with the name shown beside INTERFACE_ICON.
        final boolean isDetails = ContextUtil.isDetailsView();

		// in the details view, show the name together with the interface icon
		if (isDetails)
		{
			imports.add(ColumnDescriptor.create("RedCell.Config.Interface_Name").view(UserColumnFunctions.iconWithText(INTERFACE_ICON, 1)));
		}
		else
		{
			imports.add(ColumnDescriptor.create("RedCell.Config.Interface_Name").view(UserColumnFunctions.summary()));
		}

		imports.add(ColumnDescriptor.create("RedCell.Config.Interface_CommonType"));

		// adding device description in for selection and details
		if (isDetails || (vc == ViewContext.SELECTION))
		{
			imports.add(ColumnDescriptor.create("RedCell.Config.Interface_DeviceDescription"));
		}

		// The title "State" and width 70 repeat the COLUMN_DERIVED_OVERRIDE registered in
		// registerDerived().
		imports.add(ColumnDescriptor.create("RedCell.Config.Interface_OperationalState").titleOverride("State").width(70)
				.view(ColumnFunctions.imageWithTooltip("RedCell.Config.Interface_OperationalState")));

		return imports;
	}

}
