/*
 * Provides the single context-menu entry for "CMComplianceHistory" entities. The entry is shown
 * only when the viewIssues method returns true, and it then runs showIssues on ChangeMgmtActions.
 * Its label is message 50 and its icon is message 500.
 */
package com.obviro.netview.registry.et.changemgmt;

import com.obviro.netview.app.changemgmt.ChangeMgmtActions;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class RIHistoryMenuLocator extends AbstractMenuLocator implements IChangeMgmtDefs {

	static final String MSG_CAT = "menu.cm";
	static final String ISSUE_ID = "cmIssueVActId";
	
	/**
	 * The module registered here must use the same name that MenuItem.create receives in locate,
	 * or the action cannot resolve.
	 */
	public RIHistoryMenuLocator() {
		super(MSG_CAT, "CMComplianceHistory", "localization.cm_messages");
		addModule("ChangeMgmtMenuActions", ChangeMgmtActions.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		// A new single-element list is returned on each call.
		List<BaseMenuDescriptor<?>> items = Lists.newArrayList();
		
		items.add(MenuItem.create(ISSUE_ID, 
					"ChangeMgmtMenuActions", msg(50))
		                     .icon(msg(500))
		                     .renderMethodResultsTrue("viewIssues")
		                     .action("showIssues"));

		return items;
	}
}
