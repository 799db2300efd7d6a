/*
 * Adds one change-management submenu to the EquipmentManager context menu, where Loader registers
 * it. The container only appears on selection and needs EXECUTE permission on "CM:ProScan". It
 * holds three items that call the actionNew handlers executeChangeDetermination, executeProscan
 * and executeProscanPolicy on ChangeMgmtActions. Labels use message numbers 10–13, and the
 * matching icons use 1010–1013.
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

public class RIEqMgrMenuLocator extends AbstractMenuLocator implements IChangeMgmtDefs {

	static final String MSG_CAT = "menu.cm";
	static final String CHANGE_MGMT_ID = "cmTasksId";
	static final String CHG_DETERMINATION_ID = "cmDeterminationId";
	static final String EXEC_PSCAN_ID = "cmExecPscanId";
	static final String EXEC_PSCAN_POLICY_ID = "cmExecPscanPolId";
	
	/**
	 * addModule ties the module name "ChangeMgmtMenuActions", which every MenuItem.create call
	 * passes, to ChangeMgmtActions; the action names resolve against that module.
	 */
	public RIEqMgrMenuLocator() {
		super(MSG_CAT, "CMCompliancePolicy", "localization.cm_messages");
		addModule("ChangeMgmtMenuActions", ChangeMgmtActions.class);
	}
	
	public List<BaseMenuDescriptor<?>> locate()
	{
		List<BaseMenuDescriptor<?>> items = Lists.newArrayList();
		
		// The permission grant and renderOnSelect are set on the container, while the child items
		// set only a label, an icon and an action.
		MenuContainerDescriptor container = MenuItem.createContainer(CHANGE_MGMT_ID, 
										"ChangeMgmtMenuActions", msg(10))
										.icon(msg(1010))
										.renderOnSelect().grant(Perm.EXECUTE("CM:ProScan"));										
		
		container.add(MenuItem.create(CHG_DETERMINATION_ID, "ChangeMgmtMenuActions", msg(11))
											.icon(msg(1011))
											.actionNew("executeChangeDetermination"));										
				
		container.add(MenuItem.create(EXEC_PSCAN_ID, "ChangeMgmtMenuActions", msg(12))
											.icon(msg(1012))
											.actionNew("executeProscan"));

		container.add(MenuItem.create(EXEC_PSCAN_POLICY_ID, "ChangeMgmtMenuActions", msg(13))
											.icon(msg(1013))
											.actionNew("executeProscanPolicy"));

		// Only the container is added to the result, so the three items reach the menu solely as
		// its children.
		items.add(container);
		return items;
	}
}
