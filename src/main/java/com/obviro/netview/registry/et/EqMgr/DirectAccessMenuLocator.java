/*
 * Builds the "direct access" container of MIB, terminal, ping and HTTP launch entries for the
 * entity type given at construction, with each entry gated by its named render method. Only
 * "EquipmentManager" and "STORAGE-StorageArray" get the container.
 */
package com.obviro.netview.registry.et.EqMgr;

import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DirectAccessMenuLocator extends AbstractMenuLocator {
	/**
	 * Never reassigned; a null value makes locate throw NullPointerException at the first equals
	 * call.
	 */
	private String entityType;

	public DirectAccessMenuLocator(String entityType) {
		super("menu.eqmgr", "EquipmentManager", "localization.eqmgr_messages");
		this.entityType = entityType;
		addModule("eqMgrMenuAction", EqMgrActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> opMenuList = new ArrayList<BaseMenuDescriptor<?>>();
		// Any other type gets an empty list, not an empty container.
		if (!entityType.equals("EquipmentManager")
				&& !entityType.equals("STORAGE-StorageArray"))
			return opMenuList;

		// Entry IDs come from EqMgrMenuLocator constants, and the container carries the
		// "RCCore:AnyCutThru" execute permission.
		MenuContainerDescriptor directGroup = MenuItem
				.createContainer(EqMgrMenuLocator.DIRECT_ACCESS_ID,
						"eqMgrMenuAction", msg(7))
				.renderMethodResultsTrue("showCutThru")
				.grant(Perm.EXECUTE("RCCore:AnyCutThru"))
				.icon(msg((107)));


		directGroup.add(MenuItem
				.create(EqMgrMenuLocator.MIB_LAUNCH_ID,
						"eqMgrMenuAction", msg(8))
				.icon(msg((108)))
				.renderMethodResultsTrue("showSNMP")
				.action("launchMib"));

		// Example: for "STORAGE-StorageArray" this block is skipped, leaving MIB, ping and HTTP
		// (three entries), while "EquipmentManager" gets all five.
		if (!entityType.equals("STORAGE-StorageArray"))
		{
			// This terminal entry opens the "TerminalPortlet" drop-in with target 88140 rather
			// than calling an action. Both terminal entries share the "showCLI" check and the
			// msg(109) icon.
			directGroup
			.add(MenuItem
					.create(EqMgrMenuLocator.TERMINAL_LAUNCH2_ID, 
							"eqMgrMenuAction", msg(92))
					.renderMethodResultsTrue("showCLI")
					.navigateDropIn(88140, "TerminalPortlet")
					.icon(msg((109))));

			directGroup
			.add(MenuItem
					.create(
							EqMgrMenuLocator.TERMINAL_LAUNCH_ID,
							"eqMgrMenuAction", msg(9))
							.renderMethodResultsTrue("showCLI")
							.action("launchTerminal")
							.icon(msg((109))));
		}

		directGroup
		.add(MenuItem
				.create(EqMgrMenuLocator.PING_LAUNCH_ID,
						"eqMgrMenuAction", msg(21))
				.renderMethodResultsTrue("showPing")
				.action("launchPing")
				.icon(msg((121))));

		directGroup
		.add(MenuItem
				.create(EqMgrMenuLocator.HTTP_LAUNCH_ID,
						"eqMgrMenuAction", msg(22))
				.renderMethodResultsTrue("showHTTP")
				.action("launchHTTP")
				.icon(msg((122))));

		opMenuList.add(directGroup);
		return opMenuList;

	}

}
