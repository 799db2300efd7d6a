/*
 * Supplies one menu item that runs "onCustomAttributeEdit" through the "mgrMenuActions" executor.
 * A write permission on "RCCore:InventoryConfiguration" is attached to the item. The constructor
 * passes "*" as the entity type, so the bundle name comes from the registry entry for "*". It also
 * registers DefaultActionImpl under "mgrMenuActions", which does nothing if
 * CommonEntityMenuLocator already bound it.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the menu option for editing custom attributes.
 */
public class CustomAttributeMenuLocator extends AbstractMenuLocator {
	static final String MSG_CAT = "custom.attr.menu";
	static final String EDIT_ID = "editCstAttr";
	static final String PERM = "RCCore:InventoryConfiguration";
	/**
	 * Built during class initialization, which also runs the constructor's addModule.
	 */
	static final CustomAttributeMenuLocator instance = new CustomAttributeMenuLocator ();

	public static CustomAttributeMenuLocator getInstance () {
		return instance;
	}

	protected CustomAttributeMenuLocator () {
		super ("custom.attr.menu", "*");
		this.addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate () {

		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>(1); // <-- make the list
		// The label is msg(0) and the icon is msg(100) from category "custom.attr.menu"; the id
		// gets a random suffix on each call.
		items.add(
MenuItem.create(uniqueId(EDIT_ID), "mgrMenuActions", msg(0))
					.icon(msg(100))
					.grant(new Perm[]{Perm.WRITE(PERM)})
					.action("onCustomAttributeEdit").lower());
		return items;
	}
}
