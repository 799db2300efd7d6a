/*
 * Produces a visualize menu item that navigates to the topology portlet. The item shows on
 * selection with priority 2 and is granted EXECUTE on "RCCore:Topology". locate returns an empty
 * list inside a widget popup. getCustomMenuItem builds a variant with the caller's action id,
 * factory, label and attribute names passed on to navigate. It adds no permission grant and does
 * not check for the popup.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class VisualizeMenuLocator extends AbstractMenuLocator
{
	private static final String MSG_CAT = "menu.visualize";

	private static final String VISUALIZE_ID = "visActionID";

	public VisualizeMenuLocator()
	{
		super(MSG_CAT, "VISUALIZE", "localization.messages");
		addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = new ArrayList();
		// Inside a widget popup the result is an empty list, not null.
		if (ContextUtil.isViewInWidgetPopup())
		{
			return items;
		}
		// The topology portlet id is parsed as an int on each call, so a non-numeric id throws
		// NumberFormatException here.
		items.add(MenuItem.create(uniqueId(VISUALIZE_ID), "mgrMenuActions", msg(0))
				.navigate(Integer.parseInt(Portlets.TOPOLOGY.getPortletId()))
				.priority(2).renderOnSelect().grant(
				Perm.EXECUTE("RCCore:Topology")).action("visualize").icon(msg(100)));

		return items;
	}

	/**
	 * This allows you to customize the label and parameters that are used to create the visualization menu item.
	 * 
	 */
	public UserMenuItemDescriptor getCustomMenuItem(String actionId, String factoryId, String label, String etAttribute,
			String oidAttribute)
	{
		// The attribute names are passed to navigate together with the portlet id; unlike locate,
		// no grant is added and the popup is not checked.
		return MenuItem.create(uniqueId(actionId), factoryId,
				label).priority(2).icon(msg(100)).renderOnSelect()
				.navigate(Integer.parseInt(Portlets.TOPOLOGY.getPortletId()), etAttribute, oidAttribute).action("visualize");
	}

	/**
	 * This allows you to customize the parameters that are used to create the visualization menu item, using the default label.
	 * 
	 */
	public UserMenuItemDescriptor getCustomMenuItem(String actionId, String factoryId, String etAttribute, String oidAttribute)
	{
		// Uses the label from key 0, the same label locate gives its item.
		return getCustomMenuItem(actionId, factoryId, msg(0), etAttribute, oidAttribute);
	}

}
