/*
 * Builds the work order view's menu: new, edit, copy, submit and re-submit items, an optional
 * service actions submenu with deploy, undeploy and delete, then the default audit and delete
 * items. The constructor registers WorkOrderActionImpl under "WOMenuActions", the handler that
 * most items name. The submenu is included only when the ADHOC registry lacks
 * "SC-REQUIRE_APPROVAL". That check runs each time locate() is called, so registering the key
 * later changes the next menu that is built.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.WorkOrderActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderMenuLocator extends AbstractMenuLocator {
	public static final String MSG_CAT = "menu.workorder";
	public static final String DELETE_ACTION = "woDeleteId";
	public static final String NEW_ACTION = "woNewId";
	public static final String EDIT_ACTION = "woEditId";
	public static final String COPY_ACTION = "woCopyId";
	public static final String SUBMIT_ACTION = "woSubmitId";
	public static final String RE_SUBMIT_ACTION = "woRESubmitId";
	public static final String SC_ACTION = "woSCActionsId";
	public static final String SC_DEPLOY_ACTION = "woSCDeployId";
	public static final String SC_UNDEPLOY_ACTION = "woSCUnDeployId";
	public static final String SC_DELETE_ACTION = "woSCDelId";
	public static final String AUDIT = "woAudit";
	
	public WorkOrderMenuLocator() {
		super(MSG_CAT, "SC-WorkOrder", "localization.services_messages");
        
        addModule("WOMenuActions", WorkOrderActionImpl.class);
	}
	

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		
		// New carries no render restriction, whereas edit and copy are set to
		// renderOnlySingleSelect.
		items.add(
				MenuItem
					.create(NEW_ACTION, "WOMenuActions", msg(0))
					.priority(-2)
					.icon(msg(100))
					.actionNew("addAction"));
		
		items.add(
				MenuItem
					.create(EDIT_ACTION, "WOMenuActions", msg(1))
					.priority(0)
					.icon(msg(101))
					.renderOnlySingleSelect()
					.actionEdit("editAction")
			);
		
		items.add(MenuItem
				.create(COPY_ACTION, "WOMenuActions", msg(2))
				.priority(3)
				.icon(msg(102))
				.renderOnlySingleSelect()
				.actionEdit("copyAction")
		);
		// Submit and re-submit both invoke submitAction; they differ in their visibility method,
		// and submit goes through actionQuestion with msg("submit") while re-submit uses plain
		// action.
		items.add(
				MenuItem
					.create(SUBMIT_ACTION, "WOMenuActions", msg(3))
					.priority(4)
					.icon(msg(103))
					.renderMethodResultsTrue("submitVisible")
					.actionQuestion("submitAction", msg("submit")));
		
		items.add(MenuItem
				.create(RE_SUBMIT_ACTION, "WOMenuActions", msg(4))
				.priority(4)
				.icon(msg(104))
				.renderMethodResultsTrue("resumeSubmitVisible")
				.action("submitAction")
				
		);
		
		// When the approval key is registered, the submenu and its three items are left out of the
		// list entirely.
		if (!Registry.isRegistered(RegistryType.ADHOC, "SC-REQUIRE_APPROVAL")) {
			// All three children share priority 4, and each one requires its own permission:
			// EXECUTE on ServiceDeploy, EXECUTE on ServiceUndeploy, or DELETE on ServiceManager.
			MenuContainerDescriptor actions = MenuItem
					.createContainer(SC_ACTION, "ServiceMenuActions", msg(8))
					.icon(msg(108))
					.priority(4)
					.renderOnlySingleSelect();
			
			// Each child gets its visibility from its own method and passes a message keyed by
			// name (deploy, undeploy, delete) to actionQuestion.
			actions.add(MenuItem
					.create(SC_DEPLOY_ACTION, "WOMenuActions", msg(5))
					.grant(Perm.EXECUTE("SC:ServiceDeploy"))
					.priority(4)
					.icon(msg(105))
					.renderMethodResultsTrue("deployVisible")
					.actionQuestion("deployAction", msg("deploy"))
			);
			
			actions.add(MenuItem
					.create(SC_UNDEPLOY_ACTION, "WOMenuActions", msg(6))
					.grant(Perm.EXECUTE("SC:ServiceUndeploy"))
					.priority(4)
					.icon(msg(106))
					.renderMethodResultsTrue("undeployVisible")
					.actionQuestion("undeployAction", msg("undeploy"))
			);
			
			actions.add(MenuItem
					.create(SC_DELETE_ACTION, "WOMenuActions", msg(7))
					.grant(Perm.DELETE("SC:ServiceManager"))
					.priority(4)
					.icon(msg(107))
					.renderMethodResultsTrue("deleteVisible")
					.actionQuestion("deleteAction", msg("delete"))
			);
			
			items.add(actions);
		}
		
        // Audit and delete are built from defaults by id alone and are appended last; delete uses
        // renderOnSelect rather than a single-selection restriction.
        items.add(MenuItem.createDefault(AUDIT).actionAudit().lower());
        items.add(MenuItem.createDefault(DELETE_ACTION).renderOnSelect().actionDelete());
		
		return items;
	}
}
