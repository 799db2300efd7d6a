/*
 * Registers the compliance-policy entity "CMCompliancePolicy" with the registry. For that entity
 * it adds a message bundle, a column set, an import/export type, a permission mapping, two
 * snap-ins and three column dependencies. It also adds context menus for the policy entity, the
 * compliance-history entity and the EquipmentManager view. The nested column registrant loads the
 * same bundle that register() names and, for each view context, builds a fresh list of column
 * descriptors. Summary and selection views get a shorter list than every other view.
 */
package com.obviro.netview.registry.et.changemgmt;

import com.obviro.netview.app.changemgmt.snapin.ComplianceHistoryChartSnapin;
import com.obviro.netview.app.changemgmt.snapin.ComplianceHistorySnapin;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.obviro.nvsi.core.model.ImportExportType;
import com.google.common.collect.Lists;

import java.util.List;

@RegistryImport
public class Loader implements IRegistryImporter, IChangeMgmtDefs {

	@Override
	public void register() {
		// This bundle name is also hard-coded in CompliancePolicyColumns and in all three menu
		// locators, so renaming it means changing every copy.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "CMCompliancePolicy",
				"localization.cm_messages");
		Registry.registerColumns("CMCompliancePolicy",
				new CompliancePolicyColumns());
		// Three menu locators are attached under three different keys, so EquipmentManager menus
		// also gain change-management entries from RIEqMgrMenuLocator.
		Registry.register(RegistryType.CONTEXT_MENU, "CMCompliancePolicy",
				new RIMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "CMComplianceHistory",
				new RIHistoryMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU,
				"EquipmentManager", new RIEqMgrMenuLocator());
		Registry.register(RegistryType.IMPORT_EXPORT, "CMCompliancePolicy",
				ImportExportType.COMPLIANCE_POLICY);
		// "CM:ProScan" is the same permission string that the menu locators pass to Perm.EXECUTE,
		// Perm.WRITE and Perm.ADD, so these strings must stay identical.
		PermissionManager.registerEntityToPerm("CM:ProScan",
				"CMCompliancePolicy");
		// Both snap-ins are registered under the same entity key and differ only by their
		// descriptor ids, "CMHistSnpId" and "CMHistChrtSnpId".
		Registry.register(RegistryType.SNAPIN_DEFINITION, "CMCompliancePolicy",
				SnapinDescriptor.create("CMHistSnpId",
						ComplianceHistorySnapin.class));
		Registry.register(RegistryType.SNAPIN_DEFINITION, "CMCompliancePolicy",
				SnapinDescriptor.create("CMHistChrtSnpId",
						ComplianceHistoryChartSnapin.class));
		// Type, ProscanType and Enabled are the three dependency columns, and each of them appears
		// only in the non-summary branch of CompliancePolicyColumns.apply.
		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"CMCompliancePolicy", "CMCompliancePolicy_Type");
		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"CMCompliancePolicy", "CMCompliancePolicy_ProscanType");
		Registry.register(RegistryType.COLUMN_DEPENDENCY,
				"CMCompliancePolicy", "CMCompliancePolicy_Enabled");
	}

	/**
	 * Builds the column list for a policy view; titles that are overridden come from the
	 * "column.title" category of the message bundle.
	 */
	final static class CompliancePolicyColumns implements IColumnRegistrant {

		static final String ICON = "/images/summary/c_policy.png";

		static final String COL_CAT = "column.title";
		/**
		 * The bundle is loaded once for each registrant instance, when the object is built, and
		 * every titleOverride call in apply reads from it.
		 */
		IMessages msg = MessageFactory.load("localization.cm_messages");

		@Override
		public List<ColumnDescriptor> apply(ViewContext vc) {
			List<ColumnDescriptor> imports = Lists.newArrayList();
			// Summary and selection views get 5 columns: Name, TargetCount, ComplianceIcon,
			// IsMonitored and IsScheduled. Any other context gets 10 columns, and so does a null
			// context, because the == checks fail without throwing.
			if (vc == ViewContext.SUMMARY || vc == ViewContext.SELECTION) {
				// The name column draws the policy icon next to its text.
				imports.add(
						ColumnDescriptor.create("CMCompliancePolicy_Name").view(
								UserColumnFunctions.iconWithText(ICON, 1)));
				// Fixed widths are 65 for the target count and 72 for the monitored and scheduled
				// flags, and each branch repeats these values.
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_TargetCount")
						.titleOverride(msg.get(COL_CAT, "targetcount"))
						.width(65));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_ComplianceIcon")
						.view(UserColumnFunctions.graphicColumn(
								"CMCompliancePolicy", false)));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_IsMonitored")
						.titleOverride(msg.get(COL_CAT, "monitored")).width(72));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_IsScheduled")
						.titleOverride(msg.get(COL_CAT, "scheduled")).width(72));
			} else {
				// This branch rebuilds the shared columns with the same settings as the summary
				// branch, so an edit to one shared column must be copied into both branches.
				imports.add(
						ColumnDescriptor.create("CMCompliancePolicy_Name").view(
								UserColumnFunctions.iconWithText(ICON, 1)));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_Description"));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_TargetCount")
						.titleOverride(msg.get(COL_CAT, "targetcount"))
						.width(65));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_ComplianceIcon")
						.view(UserColumnFunctions.graphicColumn(
								"CMCompliancePolicy", false)));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_IsMonitored")
						.titleOverride(msg.get(COL_CAT, "monitored")).width(72));
				// Enabled is drawn as a boolean icon using the TRUE_FALSE state set, rather than
				// as plain text.
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_Enabled").view(
								UserColumnFunctions
										.boolIconState(BoolState.TRUE_FALSE)));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_ProscanType").width(90));
				// Type is the widest fixed column at 125. Description and NextExecutionDate are
				// given no width or title override.
				imports.add(ColumnDescriptor.create("CMCompliancePolicy_Type")
						.titleOverride(msg.get(COL_CAT, "type")).width(125));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_IsScheduled")
						.titleOverride(msg.get(COL_CAT, "scheduled")).width(72));
				imports.add(ColumnDescriptor
						.create("CMCompliancePolicy_NextExecutionDate"));
			}
			// A new list is built on every call, so callers may change the result without
			// affecting later calls.
			return imports;
		}
	}
}
