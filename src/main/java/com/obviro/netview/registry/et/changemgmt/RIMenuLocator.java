/*
 * Builds the context menu for compliance policies as eight top-level entries. These are execute,
 * refresh, delete, add targets, open, a "new" container (holding new group and new policy), audit
 * and schedule. Labels use message numbers 0–9, and each icon is 100 plus its label number.
 * Visibility differs per entry. Execute depends on the execAllowed method, refresh and delete need
 * a selection, and the target, open, audit and schedule entries need exactly one selected row.
 * Three entries carry permission grants.
 */
package com.obviro.netview.registry.et.changemgmt;

import com.obviro.netview.app.changemgmt.ChangeMgmtActions;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;
import com.obviro.nvsi.changemgmt.IChangeMgmtDefs;
import com.google.common.collect.Lists;

import java.util.List;

public class RIMenuLocator extends AbstractMenuLocator implements IChangeMgmtDefs {

	static final String MSG_CAT = "menu.cm";
	static final String EXEC_ID = "cmExecActId";
	static final String REFRESH_ID = "cmRefrActId";
	static final String DELETE_ID = "cmDeleActId";
	static final String TARGET_ID = "cmTargetActId";
	static final String OPEN_ID = "cmOpenActId";
	static final String NEW_ID = "cmNewActId";
	static final String NEW_POLICY_ID = "cmNewPolicyActId";
	static final String NEW_GROUP_ID = "cmNewGroupActId";
	static final String AUDIT_ID = "cmAudiutActId";
	static final String SCHEDULE_ID = "cmScheduleActId";

	/**
	 * All item creation below names the "ChangeMgmtMenuActions" module, which this constructor
	 * binds to ChangeMgmtActions.
	 */
	public RIMenuLocator() {
		super(MSG_CAT, "CMCompliancePolicy", "localization.cm_messages");
		addModule("ChangeMgmtMenuActions", ChangeMgmtActions.class);
	}

	public List<BaseMenuDescriptor<?>> locate() {

		List<BaseMenuDescriptor<?>> items = Lists.newArrayList();

		// Priorities across this menu are -3 (new), -1 (open), 2 (delete), 3 (execute), 4
		// (refresh), 5 (targets), 6 (schedule) and 7 (audit), so no two entries share a value.
		items.add(MenuItem.create(EXEC_ID, 
						"ChangeMgmtMenuActions", msg(0))
		                    .icon(msg(100))
		                    .renderMethodResultsTrue("execAllowed")
		                    .action("executeCompliance")
		                    .priority(3));		

		items.add(MenuItem.create(REFRESH_ID, 
						"ChangeMgmtMenuActions", msg(1))
										.icon(msg(101))
										.renderOnSelect()
										.action("refreshTargets")
										.priority(4));

		// Delete is the only entry that uses actionDelete together with lower().
		items.add(MenuItem.create(DELETE_ID, 
						"ChangeMgmtMenuActions", msg(2))
										.icon(msg(102))
										.renderOnSelect()
										.actionDelete("deleteCompliances")
										.lower()
										.priority(2));

		// Adding targets needs WRITE on "CM:ProScan", which is stricter than the selection rule
		// alone.
		items.add(MenuItem.create(TARGET_ID, 
						"ChangeMgmtMenuActions", msg(3))
										.icon(msg(103))
										.renderOnlySingleSelect()
										.action("addTargets")
										.priority(5)
										.grant(Perm.WRITE("CM:ProScan")));

		items.add(MenuItem.create(OPEN_ID, 
						"ChangeMgmtMenuActions", msg(4))
										.icon(msg(104))
										.renderOnlySingleSelect()
										.actionEdit("open")
										.priority(-1));

		// The container is created without a module name. Its children each carry
		// "ChangeMgmtMenuActions", and the ADD grant on the container covers both creation
		// actions.
		MenuContainerDescriptor autoContainer = MenuItem
				.createContainer(NEW_ID, msg(5))
				.icon(msg(105)).priority(-3)
				.grant(Perm.ADD("CM:ProScan"));

		autoContainer.add(MenuItem.create(NEW_GROUP_ID, 
						   "ChangeMgmtMenuActions", msg(6))
								        .icon(msg(106))
								        .actionNew("newGroup"));

		autoContainer.add(MenuItem.create(NEW_POLICY_ID, 
						   "ChangeMgmtMenuActions", msg(7))
								        .icon(msg(107))
								        .actionNew("newPolicy"));

		items.add(autoContainer);

		items.add(MenuItem.create(AUDIT_ID, 
						   "ChangeMgmtMenuActions", msg(8))
								        .icon(msg(108))
								        .renderOnlySingleSelect()
								        .action("openAudit")
								        .priority(7));

		// Scheduling is gated by a different permission, "RCCore:ConfigureScheduleMgr", and not by
		// the "CM:ProScan" permission used elsewhere in this menu.
		items.add(MenuItem.create(SCHEDULE_ID, 
						   "ChangeMgmtMenuActions", msg(9))
								        .icon(msg(109))
								        .renderOnlySingleSelect()
								        .action("schedule")
								        .priority(6)
								        .grant(Perm.ADD("RCCore:ConfigureScheduleMgr")));

		return items;
	}

}
