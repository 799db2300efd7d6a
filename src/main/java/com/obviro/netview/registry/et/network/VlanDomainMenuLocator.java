/*
 * Supplies the VlanDomain context menu through the shared instance that Loader registers. locate()
 * builds New, Edit and Delete items that call onNew, onEdit and onDelete on VlanDomainActionImpl,
 * which is named through its FACTORY_ID.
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

public class VlanDomainMenuLocator extends AbstractMenuLocator {
	public static final String VLAN_DOMAIN_INVTYPE = "VlanDomain";
	public static final String MSG_CAT = "menu.vlanDomain.action";
	public static final String DETAILS_ACTION_ID = "vlanDomainDetails";
	public static final String NEW_ACTION_ID = "vlanDomainNew";
	public static final String DEL_ACTION_ID = "vlanDomainDelete";
	public static final String EDIT_ID = "vlanDomainEdit";
	/**
	 * Built once when the class loads and handed out by getInstance.
	 */
	static final VlanDomainMenuLocator instance = new VlanDomainMenuLocator();

	public static VlanDomainMenuLocator getInstance() {
		return instance;
	}

	public VlanDomainMenuLocator() {
		super(MSG_CAT, VLAN_DOMAIN_INVTYPE, "localization.vlanDomain_messages");
		// Links the factory id used by each item below to VlanDomainActionImpl.
		addModule(VlanDomainActionImpl.FACTORY_ID, VlanDomainActionImpl.class);
	}
	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		// Items are added in the order New, Edit, Delete. Delete is tied to the deleteEnabled
		// method result, and it asks for confirmation with Delete and Cancel buttons before
		// onDelete is called.
		List<BaseMenuDescriptor<?>> items = new ArrayList<>();
		// New
		{
			items.add(MenuItem.create(uniqueId(NEW_ACTION_ID), VlanDomainActionImpl.FACTORY_ID, msg(4)).icon(msg(104))
					.actionNew("onNew").priority(-10));
		}

		// Edit
		items.add(MenuItem.create(uniqueId(EDIT_ID), VlanDomainActionImpl.FACTORY_ID, msg(5)).priority(0)
				.icon(msg(105)).actionEdit("onEdit"));
		// Delete
		items.add(MenuItem.create(uniqueId(DEL_ACTION_ID), VlanDomainActionImpl.FACTORY_ID, MenuCommonType.DELETE.label()).lower()
				.icon(MenuCommonType.DELETE.icon()).renderMethodResultsTrue("deleteEnabled")
				.actionConfirm("onDelete", AlertType.RESTRICTED, msg("delete.confirm"), MessageFactory.get("button.delete", 1),
						MessageFactory.get("button.cancel", 1)));
		return items;
	}

}
