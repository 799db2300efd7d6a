/*
 * Builds the context menu for the RC_NotificationHistory view, passing the menu.eventhistory
 * category to the base class and registering EHActionImpl as the ehMenuAction module that most
 * items target. Each locate call returns a new list holding an open group, a details group, and
 * then the visualize, performance and cut-through items.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.EHActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.netview.registry.common.VisualizeMenuLocator;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class RIHistoryMenuLocator extends AbstractMenuLocator {
	private static final String MSG_CAT = "menu.eventhistory";
	static final String OPEN_ACTION_ID 		= "EventHistoryOpen";
	static final String OPEN_EVENTDEF_ID 	= "openEventDef";
	static final String OPEN_EQUIPMENT_ID 	= "openEquipment";
	static final String OPEN_ENTITY_ID 		= "openEntity";
	static final String DETAILS_ID 			= "DetailsSubmenu";
	static final String VISUALIZE_ID 		= "visualizeEquipment";
	static final String SHOWCUTTHRU_ACTION_ID = "showCutthru";
	
	public RIHistoryMenuLocator() {
		super(MSG_CAT, "RC_NotificationHistory", "localization.eventservices");
		addModule("ehMenuAction", EHActionImpl.class);
	}

	@Override
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		
		// The open group has priority 0 and shows only for a single selection; its icon index is
		// the label index plus 100, a pairing most items here follow.
		MenuContainerDescriptor editGroup = ((MenuContainerDescriptor)MenuItem.createContainer(OPEN_ACTION_ID, "ehMenuAction", msg(0)).priority(0))
				.renderOnlySingleSelect().icon(msg(100));
		editGroup.add(MenuItem.create(OPEN_EVENTDEF_ID, "ehMenuAction", msg(1))
				.icon(msg(101)).renderOnSelect()
				.grant(Perm.WRITE("RCCore:ConfigureEventDefs")).actionEdit("editEventDef"));
		items.add(editGroup);

		MenuContainerDescriptor detailsGroup = ((MenuContainerDescriptor)MenuItem.createContainer(DETAILS_ID, "ehMenuAction", msg(114)).priority(1)).renderOnlySingleSelect().icon(msg(115));
    	// This entry targets the mgrMenuActions module instead of ehMenuAction and gets a
    	// generated id from uniqueId rather than a fixed constant.
    	detailsGroup.add(MenuItem.create(uniqueId("detailsmId"), "mgrMenuActions",
    			msg(116)).priority(1).icon(msg(117)).renderOnlySingleSelect().navigate(23)
    		    .action("showDetails"));
		
		detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem(OPEN_EQUIPMENT_ID, "ehMenuAction", msg(2), "EquipmentManager", "RC_NotificationHistory_EquipMgrOID")
				.renderMethodResultsTrue("showEquipmentDetails")
	    		.grant(Perm.READ("RCCore:ConfigureManagedObjects")));
		
		// Entity details pass null where equipment details pass EquipmentManager, which leaves
		// RC_NotificationHistory_EntityOID alone to identify the target; read permission on
		// RCCore:Ports is required.
		detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem(OPEN_ENTITY_ID, "ehMenuAction", msg(3), null, "RC_NotificationHistory_EntityOID")
				.renderMethodResultsTrue("showEntityDetails")
	    		.grant(Perm.READ("RCCore:Ports")));
		items.add(detailsGroup);

		// Visualization reads the same EquipMgrOID attribute as equipment details, and its
		// priority of 2 follows the 0 and 1 given to the two groups.
		items.add(new VisualizeMenuLocator().getCustomMenuItem(VISUALIZE_ID, "ehMenuAction", "EquipmentManager", "RC_NotificationHistory_EquipMgrOID")
				.priority(2).renderMethodResultsTrue("showVisualize"));
		items.add(MenuItem.create("showPerf", "ehMenuAction", msg(4))
				.icon(msg(104))
				.renderMethodResultsTrue("showPerformance").action("showPerformance"));
		// Cut-through needs execute permission on RCCore:AnyCutThru; the constant serves as both
		// the item id and the action name.
		items.add(MenuItem.create(SHOWCUTTHRU_ACTION_ID, "ehMenuAction", msg(10))
			    .icon(msg(110))
			    .grant(Perm.EXECUTE("RCCore:AnyCutThru"))
			    .renderMethodResultsTrue("showCutthru")
				.action(SHOWCUTTHRU_ACTION_ID));
		
		return items;
	}

}
