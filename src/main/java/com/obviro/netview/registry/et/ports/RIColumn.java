/*
 * Supplies the column layouts for port tables. apply() returns a short list for the summary and
 * selection views and a full list otherwise, and the full list ends with optional columns. The
 * summary list also varies with the view, with whether the managed-resources portlet is on the
 * current page, and with whether a details view is shown. The static registerDerived records speed
 * formatting, an initial sort by port name, and column dependencies for Port and Interface.
 */
package com.obviro.netview.registry.et.ports;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class RIColumn implements IColumnRegistrant {

	/**
	 * This icon is shown beside the port name in both the summary and full lists.
	 */
	private final static String PORT_ICON = "/images/summary/network-ethernet.png";

	@Override
	public List<ColumnDescriptor> apply(ViewContext view) {
		// SUMMARY and SELECTION get the short list; any other view, including null (the reference
		// comparisons fail), gets the full list.
		return (view == ViewContext.SUMMARY || view == ViewContext.SELECTION) ? createSummary(view)
				: createAll();
	}

	public static void registerDerived() {
		// bits to string on speed
		Registry.register(RegistryType.COLUMN_VIEW_FUNCTION,
				"RedCell.Config.Port_Speed",
				UserColumnFunctions.bitsToStringColumn());
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "Port",
				"RedCell.Config.Port_Name");
		// The descending override is set to false for the initial name sort.
		Registry.register(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING,
				"Port", Boolean.FALSE);
		// Port gets two dependencies (alarm suppression and entity name), and Interface gets one.
		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"Port", "EM_EquipmentAlarm_AlarmIsSuppressing");

		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"Port", "RedCell.Config.Port_EntityName");
		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"Interface", "EM_EquipmentAlarm_AlarmIsSuppressing");
	}

	private List<ColumnDescriptor> createSummary(ViewContext view) {
		List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_Name")
				.view(UserColumnFunctions.iconWithText(PORT_ICON, 1)));
		// The entity-name column is added when the managed-resources portlet is absent, and always
		// in SELECTION. For example, SUMMARY with the portlet present and no details view yields
		// name, common type and state, which is three columns. SELECTION without a details view
		// yields name, entity name, common type, description, encapsulation and state, which is
		// six.
		if (!hasEquipment() || view == ViewContext.SELECTION)
			imports.add(ColumnDescriptor.create(
					"RedCell.Config.Port_EntityName")
					.view(UserColumnFunctions.summary("RedCell.Config.Port_EntityName")));

		// Selection lists the type without a fixed width plus description and encapsulation, while
		// the summary list fixes the type at 120.
		if (view == ViewContext.SELECTION) {
			imports.add(ColumnDescriptor.create("RedCell.Config.Port_CommonType"));
			imports.add(ColumnDescriptor.create("RedCell.Config.Port_DeviceDescription"));
			imports.add(ColumnDescriptor.create("RedCell.Config.Port_Encapsulation"));
		} else
			imports.add(ColumnDescriptor.create("RedCell.Config.Port_CommonType").width(120));

		// This check is independent of the view argument and reads the current context through
		// ContextUtil.
		if (ContextUtil.isDetailsView())
			imports.add(ColumnDescriptor.create("RedCell.Config.Port_DeviceDescription"));
		imports.add(ColumnDescriptor.create(
				"RedCell.Config.Port_OperationalState").width(70)
				.titleOverride("State")
				.view(ColumnFunctions
						.imageWithTooltip("RedCell.Config.Port_OperationalState")));

		return imports;
	}

	/**
	 * Reports whether the managed-resources portlet is on the current page. Any exception counts
	 * as true, which hides the entity-name column in the SUMMARY view.
	 */
	private boolean hasEquipment() {
		try {
			return AdapterFactory.getPortal().isPortletOnCurrentPage(
					Portlets.MANAGED_RESOURCES.getPortletId());
		} catch (Exception e) {
			return Boolean.TRUE;
		}
	}

	/**
	 * Holds nine fixed columns followed by 17 optional ones from addOptional, 26 in all.
	 */
	private List<ColumnDescriptor> createAll() {
		List<ColumnDescriptor> imports;
		imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_Name")
				.view(UserColumnFunctions.iconWithText(PORT_ICON, 1)));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_EntityName")
				.view(UserColumnFunctions.summary("RedCell.Config.Port_EntityName")));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_CommonType")
				.width(120));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_Encapsulation"));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_IPAddress"));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_SubMask"));
		imports.add(ColumnDescriptor.create(
				"RedCell.Config.Port_OperationalState").width(70)
				.titleOverride("State")
				.view(ColumnFunctions
						.imageWithTooltip("RedCell.Config.Port_OperationalState")));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_DeviceDescription"));
		imports.add(ColumnDescriptor.create("RedCell.Config.Port_Created"));

		// The optional columns are appended last, so they always follow the fixed ones in this
		// order.
		addOptional(imports);
		return imports;
	}

	private void addOptional(List<ColumnDescriptor> imports) {
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Creator"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_HardwareVersion"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_InstallDate"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_AdministrativeState"));
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Mtu"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_PortNumber"));
		// This uses the same bits-to-string view that registerDerived registers for speed.
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Speed")
				.view(UserColumnFunctions.bitsToStringColumn()));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_SlotNumber"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_UniqueAddress"));
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_InUse"));
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Notes"));
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Type"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_DeviceIdentifier"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_OperationType"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_SwitchMode"));
		imports.add(ColumnDescriptor.optional("RedCell.Config.Port_Duplex"));
		imports.add(ColumnDescriptor
				.optional("RedCell.Config.Port_LearnedMACAddress"));
	}
}
