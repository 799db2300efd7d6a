package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.CustomerActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.DefaultMenuItemDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class CustomerMenuLocator extends AbstractMenuLocator
{
	public static final String MSG_CAT = "menu.customer";

	static final String ADD_ID = "addCustomerId";

	static final String ADDSUB_ID = "addSubCustomerId";

	static final String EDIT_ID = "editCustomerId";

	static final String DELETE_ID = "deleteCustomerId";

	static final String COPY_ID = "copyCustomerId";

	static final String NEW_WO = "newWOCustomerId";

	public CustomerMenuLocator()
	{
		// MSG_CAT is the message category, so each msg(n) below resolves under "menu.customer".
		super(MSG_CAT, "SC-Customer", "localization.services_messages");
		addModule("CustomerMenuActions",
				CustomerActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();

		// Priorities range from -4 (add) up to 3 (copy), with edit at -1; reordering means
		// changing these numbers, not the add calls.
		items.add(MenuItem
				.create(EDIT_ID, "CustomerMenuActions", msg(0))
				.icon(msg(100)).priority(-1).renderOnlySingleSelect()
				.actionEdit("editCustomer"));
		items.add(MenuItem
				.create(ADD_ID, "CustomerMenuActions", msg(1)).priority(-4)
				.icon(msg(101)).actionNew("addCustomer"));
		// Adding a sub-customer creates a new record, yet it still needs exactly one selected
		// parent row.
		items.add(MenuItem
				.create(ADDSUB_ID, "CustomerMenuActions", msg(4))
				.priority(-3).icon(msg(104)).actionNew("addChildCustomer")
				.renderOnlySingleSelect());
		items.add(MenuItem
				.create(COPY_ID, "CustomerMenuActions", msg(2)).icon(msg(102))
				.priority(3).renderOnlySingleSelect().actionEdit("copyCustomer"));
		// A work order is started from the selected customer, and only users holding EXECUTE on
		// "SC:WorkOrders" see it.
		items.add(MenuItem
				.create(NEW_WO, "CustomerMenuActions", msg(3))
				.icon(msg(103)).priority(-2).renderOnlySingleSelect().actionEdit(
				"newWorkOrder").grant(Perm.EXECUTE("SC:WorkOrders")));
		items.add(MenuItem
				.createDefault(DELETE_ID).renderOnSelect().actionDelete());

		return items;
	}
}
