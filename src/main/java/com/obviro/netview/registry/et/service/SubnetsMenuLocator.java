/*
 * Builds the subnet view's menu: an edit item, a "new" submenu for subnets and allocations, a
 * default delete item and an actions submenu with eight state-changing subnet operations. The
 * constructor passes the menu.subnets message category and the entity name to the base locator and
 * registers SubnetActionImpl under "SubnetsMenuActions", the module that the items name as their
 * handler. locate() builds a fresh list on each call and fetches every label and icon through
 * msg() with numeric keys.
 */
package com.obviro.netview.registry.et.service;

import com.obviro.netview.app.service.menu.SubnetActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class SubnetsMenuLocator extends AbstractMenuLocator {
	public static final String MSG_CAT = "menu.subnets";
	public static final String NEW_MENU_ID = "subnetNewMenu"; 
	static final String DELETE_SUBNET_ID = "delSubnetActID";
	static final String NEW_SUBNET_ID = "newSubnetActID";
	static final String EDIT_SUBNET_ID = "editSubnetActID";
	static final String NEW_IP_ID = "newIPSubnetID";
	static final String ACTIONS_ID = "subnetActionsId";
	static final String ACTION_ITEM = "subAI";
	static final String ACTION_RM  = "isActionEnabled";
	
	/**
	 * Constants are declared alphabetically, but menu order comes from the priorities in locate()
	 * and not from ordinals; each constant is handed, together with ACTION_RM, to the render check
	 * of exactly one action entry.
	 */
	public static enum Actions {ALLOCATE, ASSIGN, FREE, RECOVER, RESERVE, SPLIT, UNASSIGN, UNRESERVE};
    
	public SubnetsMenuLocator() {
		super(MSG_CAT, "Subnet", "localization.services_messages");
        
        // Registered here, before any call to locate(), because the items built there refer to
        // this module by name.
        addModule("SubnetsMenuActions", SubnetActionImpl.class); 
	}
	

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		 List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
    	 
		 // Label and icon keys pair up as msg(n) and msg(100 + n), so edit uses 0 and 100, and the
		 // actions below use 30..37 with 300..307.
		 items.add(MenuItem.create(EDIT_SUBNET_ID, "SubnetsMenuActions", msg(0)).icon(msg(100)).priority(0).renderOnlySingleSelect().actionEdit("editSubnet"));
		 
		 // The container names no handler module, and its priority of -3 is the lowest in this
		 // list, the same as its new-subnet child.
		 MenuContainerDescriptor newmenu = MenuItem.createContainer(NEW_MENU_ID, msg(4)).priority(-3).icon(msg(104));
 		 newmenu.add(MenuItem.create( NEW_SUBNET_ID, "SubnetsMenuActions", msg(1)).priority(-3).icon(msg(101)).actionNew("addSubnet")).grant(Perm.ADD("POOL:Subnet"));
 		 newmenu.add(MenuItem.create( NEW_IP_ID, "SubnetsMenuActions", msg(2)).priority(2).icon(msg(102)).renderOnlySingleSelect().actionNew("addAllocation").grant(Perm.ADD("POOL:Allocation")));
 		 items.add(newmenu);
		 
		 // Unlike the other items, this one is built from defaults by id alone and uses
		 // renderOnSelect in place of renderOnlySingleSelect.
		 items.add(MenuItem.createDefault(DELETE_SUBNET_ID).renderOnSelect().actionDelete().lower());
		 
		 
		 // Child priorities 0..7 match their id index, so id(2), which is "subAI2", is SPLIT at
		 // priority 2.
		 MenuContainerDescriptor actions =  MenuItem.createContainer( ACTIONS_ID, "SubnetsMenuActions", msg(3)).priority(3).icon(msg(103)).renderOnlySingleSelect();
		 // All eight entries share the ACTION_RM method name and differ only by their Actions
		 // constant, so one method decides visibility for every entry; each entry also requires
		 // WRITE on POOL:Subnet.
		 actions.add(MenuItem.create(id(0) ,"SubnetsMenuActions", msg(30)).priority(0).icon(msg(300)).renderMethodResultsTrue(ACTION_RM, Actions.ALLOCATE, Actions.class ).actionEdit("onAllocate").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(1) ,"SubnetsMenuActions", msg(31)).priority(1).icon(msg(301)).renderMethodResultsTrue(ACTION_RM, Actions.FREE, Actions.class ).actionEdit("onFree").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(2) ,"SubnetsMenuActions", msg(32)).priority(2).icon(msg(302)).renderMethodResultsTrue(ACTION_RM, Actions.SPLIT, Actions.class ).actionEdit("onSplit").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(3) ,"SubnetsMenuActions", msg(33)).priority(3).icon(msg(303)).renderMethodResultsTrue(ACTION_RM, Actions.RECOVER, Actions.class ).actionEdit("onRecover").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(4) ,"SubnetsMenuActions", msg(34)).priority(4).icon(msg(304)).renderMethodResultsTrue(ACTION_RM, Actions.ASSIGN, Actions.class ).actionEdit("onAssign").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(5) ,"SubnetsMenuActions", msg(35)).priority(5).icon(msg(305)).renderMethodResultsTrue(ACTION_RM, Actions.UNASSIGN, Actions.class ).actionEdit("onUnAssign").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(6) ,"SubnetsMenuActions", msg(36)).priority(6).icon(msg(306)).renderMethodResultsTrue(ACTION_RM, Actions.RESERVE, Actions.class ).actionEdit("onReserve").grant(Perm.WRITE("POOL:Subnet")));
		 actions.add(MenuItem.create(id(7) ,"SubnetsMenuActions", msg(37)).priority(7).icon(msg(307)).renderMethodResultsTrue(ACTION_RM, Actions.UNRESERVE, Actions.class ).actionEdit("onUnReserve").grant(Perm.WRITE("POOL:Subnet")));
		 items.add(actions);
		 
		return items;
	}
	
	/**
	 * Appends the index to ACTION_ITEM, so id(3) gives "subAI3"; distinct indexes keep the child
	 * ids unique within the container.
	 */
	private String id(int index) {
		return ACTION_ITEM + index;
	}
}
