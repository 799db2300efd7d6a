/*
 * Supplies the Vendor context menu. Its new and edit items dispatch to the action module
 * registered as vendorMenuAction, and a default delete item is added after them.
 */
package com.obviro.netview.registry.et.vendor;

import com.obviro.netview.app.vendor.VendorActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.google.common.collect.Lists;

import java.util.List;

public class VendorMenuLocator extends AbstractMenuLocator {

	final static String MSG_CAT = "menu.vendor";

	final static String NEW_ACTION = "newVendor";
	final static String EDIT_ACTION = "editVendor";
	final static String DELETE_ACTION = "deleteVendor";


	public VendorMenuLocator() {
		// The message category, entity key and bundle are passed to the base locator, and
		// addModule names the action class that the menu items refer to.
		super(MSG_CAT, "Vendor", "localization.vendor_messages");
		addModule("vendorMenuAction", VendorActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

		// Labels come from msg(0) and msg(1), and icons from msg(100) and msg(101). New has
		// priority -1 and edit has priority 0, and edit renders only on a single selection.
		items.add( MenuItem.create(NEW_ACTION, "vendorMenuAction", msg(0)).icon(msg(100)).actionNew("onNew").priority(-1));
		items.add( MenuItem.create(EDIT_ACTION, "vendorMenuAction", msg(1)).icon(msg(101)).renderOnlySingleSelect().actionEdit("onEdit").priority(0));

		// Delete uses the default item builder instead of the vendor action module, renders when
		// there is a selection, and is marked lower.
		items.add( MenuItem.createDefault(DELETE_ACTION).actionDelete().renderOnSelect().lower());

		return items;
	}
}
