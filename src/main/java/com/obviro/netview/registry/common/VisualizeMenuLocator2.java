/*
 * Builds the same kind of visualize item as VisualizeMenuLocator, with its own message category
 * and action id. It navigates with 1 and "_WAR_visualizerportlet" instead of the topology portlet
 * id. Inside a widget popup it returns an empty list.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.app.core.menu.DefaultActionImpl;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.web.component.util.ContextUtil;

import java.util.ArrayList;
import java.util.List;

public class VisualizeMenuLocator2 extends AbstractMenuLocator
{
	private static final String MSG_CAT = "menu.visualize2";

	private static final String VISUALIZE_ID = "vis2ActionID";

	public VisualizeMenuLocator2()
	{
		super(MSG_CAT, "VISUALIZE", "localization.messages");
		addModule("mgrMenuActions", DefaultActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = new ArrayList();
		if (ContextUtil.isViewInWidgetPopup())
		{
			return items;
		}
		// EXECUTE on "RCCore:Topology" is required here too, and the item shows on selection with
		// priority 2.
		items.add(MenuItem.create(uniqueId(VISUALIZE_ID), "mgrMenuActions", msg(0))
				.navigate(1, "_WAR_visualizerportlet")
				.priority(2).renderOnSelect().grant(
				Perm.EXECUTE("RCCore:Topology")).action("visualize").icon(msg(100)));

		return items;
	}

}
