/*
 * Registers the Vendor entity type. The registry is handed this object as the column registrant,
 * so its columns come from apply. Vendor also gets a configure permission, two context menu
 * locators and three snapin descriptors. The registered model snapin is listed as both a full
 * snapin and a summary snapin under the same id, next to an alarms summary snapin.
 */
package com.obviro.netview.registry.et.vendor;

import com.obviro.netview.app.eqmgr.snapin.EquipmentAlarmsSummary;
import com.obviro.netview.app.vendor.RegisteredModelSnapin;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

@RegistryImport
public class Loader implements IRegistryImporter, IColumnRegistrant {
	public static final String LOCATION_SNAP_ID = "LOC_General";
	public static final String VIEW_MSG_CAT = "view.location.edit";


    @Override
	public void register() {

    	Registry.registerColumns("Vendor", this);

    	PermissionManager.registerEntityToPerm("RCCore:ConfigureVendors", "Vendor");

		// Two locators are registered under the same key. The vendor locator supplies new, edit
		// and delete items, and the shared details locator is the singleton instance.
		Registry.register(RegistryType.CONTEXT_MENU, "Vendor", new VendorMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "Vendor", DetailsMenuLocator.getInstance());

		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Vendor",
				SnapinDescriptor.create("vendorAlarmSumSI", EquipmentAlarmsSummary.class));
		Registry.register(RegistryType.SNAPIN_DEFINITION, "Vendor",
				SnapinDescriptor.create("vendRMSnapId", RegisteredModelSnapin.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "Vendor",
				SnapinDescriptor.create("vendRMSnapId", RegisteredModelSnapin.class));
	}

	@Override
	public List<ColumnDescriptor> apply(final ViewContext from) {
		final List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
		imports.add(ColumnDescriptor.create("RedCell.Config.Vendor_VendorID")
				.titleOverride("Name")
				.view(UserColumnFunctions.summary())
		);
		imports.add(ColumnDescriptor.create("RedCell.Config.Vendor_EnterpriseNumber"));
		return imports;
	}

}
