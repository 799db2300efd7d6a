/*
 * Supplies a one-entry menu holding only the resync action, under the same message category and
 * "eqMgrMenuAction" module as EqMgrMenuLocator.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class EqMgrGroupMenuLocator extends AbstractMenuLocator{
	
	public EqMgrGroupMenuLocator() {
		super(EqMgrMenuLocator.MSG_CAT, "EquipmentManager", "localization.eqmgr_messages");
		addModule("eqMgrMenuAction", EqMgrActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> opMenuList = new ArrayList<BaseMenuDescriptor<?>>();
			// Same RESYNC_ID, action and permission as the resync entry in EqMgrMenuLocator, but
			// labelled msg(20) with icon msg(120) instead of msg(10) and msg(110).
			opMenuList.add(MenuItem
					.create(EqMgrMenuLocator.RESYNC_ID, "eqMgrMenuAction", msg(20))
					.icon(msg((120)))
					.renderOnSelect()
					.action("resync")
					.grant(Perm.EXECUTE("RCCore:DeviceResync")));
		return opMenuList;
	}

}
