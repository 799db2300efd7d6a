/*
 * Supplies the context menu for VlanDomainMembership entities. A single shared instance, built
 * when the class loads, links VlanDomainMemActionImpl's FACTORY_ID to that class. locate() returns
 * a one-item list holding a Delete entry. Before onDelete runs on the action class, the entry asks
 * for confirmation using this locator's "delete.confirm" text, with Delete and Cancel buttons.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuCommonType;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class VlanDomainMemMenuLocator extends AbstractMenuLocator {
	public static final String VLAN_DOMAIN_MEM_INVTYPE = "VlanDomainMembership";
	public static final String MSG_CAT = "menu.vlanDomainMembership.action";
	public static final String DEL_ACTION_ID = "vlanDomainMembershipDelete";
	static final VlanDomainMemMenuLocator instance = new VlanDomainMemMenuLocator();

	public static VlanDomainMemMenuLocator getInstance() {
		return instance;
	}

	public VlanDomainMemMenuLocator() {
		super(MSG_CAT, VLAN_DOMAIN_MEM_INVTYPE, "localization.vlanDomainMem_messages");
		// Binds the factory id named by the Delete item to the class that defines onDelete.
		addModule(VlanDomainMemActionImpl.FACTORY_ID, VlanDomainMemActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		// Delete
		items.add(MenuItem.create(uniqueId(DEL_ACTION_ID), VlanDomainMemActionImpl.FACTORY_ID, MenuCommonType.DELETE.label()).lower()
				.icon(MenuCommonType.DELETE.icon()).actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.confirm"),
						MessageFactory.get("button.delete", 1), MessageFactory.get("button.cancel", 1)));
		return items;
	}
}
