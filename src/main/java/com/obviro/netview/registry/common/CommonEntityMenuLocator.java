/*
 * Supplies the common entity menu: one item that runs the "showEntityPDF" action through the
 * "mgrMenuActions" executor. The single instance is built in a static initializer. Its constructor
 * registers DefaultActionImpl under that id; addModule does nothing if that id is already bound.
 * Each locate call builds a new list, and the item id gets a random numeric suffix.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the common menu options for a given entity.
 */
public class CommonEntityMenuLocator extends AbstractMenuLocator {
	static final String MSG_CAT = "menu.manager.common";
	static final CommonEntityMenuLocator instance;
	CommonEntityMenuLocator () {
		// "localization.messages" is used as the entity type, so the bundle name comes from the
		// registry's MESSAGE_BUNDLE entry for that key.
		super (MSG_CAT, "localization.messages");
		this.addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	static {
		instance =  new CommonEntityMenuLocator ();
	}

	public static final CommonEntityMenuLocator getInstance () {
		return instance;
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate () {

		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>> ();
		// <-- make the list

		UserMenuItemDescriptor pdfMenu =  MenuItem.create (uniqueId("topdfId"), "mgrMenuActions", msg(0)) // <-- message category
			.icon(msg(100)) // <-- message id
			.renderOnSelect()
		.lower();
		// The label is msg(0) and the icon is msg(100), both from category "menu.manager.common".
		items.add (pdfMenu.action("showEntityPDF"));
		
		return items;
	}
}
