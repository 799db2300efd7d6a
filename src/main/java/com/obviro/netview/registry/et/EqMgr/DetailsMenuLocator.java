/*
 * Builds the equipment "show details" menu entry, either as the one-item list from locate or per
 * object through the getCustomMenuItem overloads, all on a single instance created at class load.
 * Every variant sets priority 1, the msg(101) icon, single-selection rendering, navigation target
 * 23 and the "showDetails" action. Only the ID, the module, the label and the entity type and
 * object ID passed to navigate differ.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This MenuDescriptor supports showing details for an element.
 */
public class DetailsMenuLocator extends AbstractMenuLocator {
	static final String MSG_CAT = "menu.eqmgr";
	/**
	 * Set in the static block, so getInstance always returns this object; other classes in the
	 * package can still call the package-private constructor.
	 */
	static final DetailsMenuLocator instance;

	static {
		instance = new DetailsMenuLocator();
	}

	DetailsMenuLocator() {
		super(MSG_CAT, "EquipmentManager", "localization.eqmgr_messages");
		addModule("mgrMenuActions", DefaultActionImpl.class);

	}

	/**
	 * 
	 * @return instance of DetailsMenuLocator
	 */
	public static DetailsMenuLocator getInstance() {
		return instance;
	}

	public static final String DETAILS_ACTION_ID = "detailsmId";

	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> opMenuList = new ArrayList<BaseMenuDescriptor<?>>();
		opMenuList.add(MenuItem.create(uniqueId(DETAILS_ACTION_ID), "mgrMenuActions", msg(1)).priority(1)
				.icon(msg(101)).renderOnlySingleSelect()
				.navigate(23).action("showDetails"));

		return opMenuList;
	}

	/**
	 * Generate the show Details Menu.
	 */
	public UserMenuItemDescriptor getCustomMenuItem(String id, String etype, String oid) {
		// Falls back to msg(1), the same label locate uses, as the name.
		return getCustomMenuItem(id, msg(1), etype, oid);
	}

	/**
	 * Generate the show Details Menu.
	 */
	public UserMenuItemDescriptor getCustomMenuItem(String id, String name, String etype, String oid) {
		UserMenuItemDescriptor descriptor = MenuItem.create(uniqueId(id), "mgrMenuActions", name).priority(1)
				.icon(msg(101)).renderOnlySingleSelect().navigate(23, etype, oid).action("showDetails");

		return descriptor;
	}

	/**
	 * Generate the show Details Menu for the given menu factory.
	 */
	public UserMenuItemDescriptor getCustomMenuItem(String id, String menuFactory, String name, String etype,
			String oid) {
		// Takes the action module from the caller instead of "mgrMenuActions", the only module the
		// constructor registers.
		UserMenuItemDescriptor descriptor = MenuItem.create(uniqueId(id), menuFactory, name).priority(1).icon(msg(101))
				.renderOnlySingleSelect().navigate(23, etype, oid).action("showDetails");

		return descriptor;
	}
}
