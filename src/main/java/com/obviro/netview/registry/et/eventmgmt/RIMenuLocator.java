/*
 * Builds the context menu for the EM_Alarm view, passing the menu.alarms category to the base
 * class and registering EMAlarmActionImpl as the esMenuAction module. Each locate call returns a
 * new list: an open group for alarm and event-definition editing, a details group, a visualize
 * item, and then acknowledge, unacknowledge, assign, clear, clear-group, email, performance and
 * cut-through items. It follows the notification history menu's layout but adds the alarm
 * lifecycle actions and reads alarm attribute names.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.EMAlarmActionImpl;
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

public class RIMenuLocator extends AbstractMenuLocator {
    static final String MSG_CAT = "menu.alarms";

    static final String ACK_ACTION_ID = "AckAlarmMI";
    static final String UNACK_ACTION_ID = "unAckAlarmMI";
    static final String SHOWPERF_ACTION_ID = "showPerf";
    static final String SHOWCUTTHRU_ACTION_ID = "showCutthru";
    
    static final String EDIT_ID = "emalarmedit";
    static final String OPEN_ACTION_ID = "AlarmOpen";
    static final String OPEN_EVENTDEF_ID = "openAlarmEventDef";
    static final String OPEN_EQUIPMENT_ID = "openAlarmEquipment";
    static final String OPEN_ENTITY_ID = "openAlarmEntity";
    static final String DETAILS_ID = "DetailsSubmenu";
    static final String VISUALIZE_ID = "visualizeAlarmEquipment";
    
    public RIMenuLocator() {
	super(MSG_CAT, "EM_Alarm", "localization.eventservices");
	addModule("esMenuAction", EMAlarmActionImpl.class);
    }

    @Override
    public List<BaseMenuDescriptor<?>> locate() {
	List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
	// The open group has priority 0 and appears only for one selected row; its icon index is its
	// label index plus 100, here 6 and 106, a pairing most items follow.
	MenuContainerDescriptor editGroup = ((MenuContainerDescriptor) MenuItem
		.createContainer(OPEN_ACTION_ID, "ehMenuAction",
			msg(6)).priority(0)).renderOnlySingleSelect().icon(
		msg(106));
	// Alarm editing requires write permission on EM:ConfigureAlarms and a single selection, while
	// the event-definition entry below uses renderOnSelect instead.
	editGroup
		.add(MenuItem.create(EDIT_ID, "esMenuAction", msg(11)).icon(msg(111))
			.grant(Perm.WRITE("EM:ConfigureAlarms"))
			.renderOnlySingleSelect()
			.actionEdit("editAlarm"));
	editGroup
		.add(MenuItem.create(OPEN_EVENTDEF_ID, "esMenuAction", msg(7))
			.icon(msg(107))
			.grant(Perm.WRITE("RCCore:ConfigureEventDefs"))
			.renderOnSelect()
			.actionEdit("editEventDef"));
	items.add(editGroup);

	MenuContainerDescriptor detailsGroup = ((MenuContainerDescriptor)MenuItem.createContainer(DETAILS_ID, "esMenuAction", msg(114)).priority(1)).renderOnlySingleSelect().icon(msg(115));
	detailsGroup.add(MenuItem.create(uniqueId("detailsmId"), "mgrMenuActions",
			msg(116)).priority(1).icon(msg(101)).renderOnlySingleSelect().navigate(23)
		    .action("showDetails"));
	// Unlike the history menu, the equipment and entity entries here carry no grant, and they find
	// their targets through the com.obviro.assure.alarm.Alarm_EquipMgrOID and Alarm_EntityOID
	// attributes.
	detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem(OPEN_EQUIPMENT_ID, "esMenuAction", msg(8), "EquipmentManager", "com.obviro.assure.alarm.Alarm_EquipMgrOID")
		.renderMethodResultsTrue("showEquipmentDetails"));

	detailsGroup.add(DetailsMenuLocator.getInstance().getCustomMenuItem(OPEN_ENTITY_ID, "esMenuAction", msg(9), null, "com.obviro.assure.alarm.Alarm_EntityOID")
		.renderMethodResultsTrue("showEntityDetails"));
	items.add(detailsGroup);

	items.add(new VisualizeMenuLocator().getCustomMenuItem(VISUALIZE_ID, "esMenuAction", "EquipmentManager", "com.obviro.assure.alarm.Alarm_EquipMgrOID")
		.priority(2).renderMethodResultsTrue("showVisualize"));
	// Acknowledge and unacknowledge share priority 3 and the same write permission, and each one's
	// rendering is tied to its own named method, showAck or showUnAck.
	items.add(MenuItem.create(ACK_ACTION_ID, "esMenuAction", msg(0))
		.icon(msg(100)).priority(3)
		.renderMethodResultsTrue("showAck")
		.grant(Perm.WRITE("EM:ConfigureAlarms")).action("ackEvent"));
	items.add(MenuItem.create(UNACK_ACTION_ID, "esMenuAction", msg(1))
		.priority(3).icon(msg(101))
		.renderMethodResultsTrue("showUnAck")
		.grant(Perm.WRITE("EM:ConfigureAlarms")).action("unAckEvent"));
	items.add(MenuItem.create("assignedUserRootMI", "esMenuAction", msg(2))
		.grant(Perm.EXECUTE("EM:AssignUser")).icon(msg(102)).renderOnSelect().action("assignUserEvent"));
	// Clearing alarms uses renderOnSelect, whereas clearing a group and emailing require a single
	// selection; both clear entries need execute permission on EM:CloseAlarm, while email needs
	// only read permission on EM:ConfigureAlarms.
	items.add(MenuItem.create("ClearAlarmMI", "esMenuAction", msg(3))
		.renderOnSelect().icon(msg(103))
		.grant(Perm.EXECUTE("EM:CloseAlarm")).action("clearAlarm"));
	items.add(MenuItem.create("ClearGroupOfAlarmsMI", "esMenuAction", msg(12))
		.renderOnlySingleSelect().icon(msg(112))
		.grant(Perm.EXECUTE("EM:CloseAlarm")).action("clearGroupOfAlarmsPopup"));
	items.add(MenuItem.create("EmailAlarmMI", "esMenuAction", msg(4))
		.renderOnlySingleSelect().icon(msg(104))
		.grant(Perm.READ("EM:ConfigureAlarms")).action("displayEmail"));

	// Unlike the history menu's performance entry, this one requires execute permission on
	// PM:ConfigureDashboardViews.
	items.add(MenuItem.create("showPerf", "esMenuAction", msg(5))
		.icon(msg(105))
		.grant(Perm.EXECUTE("PM:ConfigureDashboardViews"))
		.renderMethodResultsTrue("showPerformance").action("showPerformance"));
	items.add(MenuItem.create("showCutthru", "esMenuAction", msg(10))
		.icon(msg(110))
		.grant(Perm.EXECUTE("RCCore:AnyCutThru"))
		.renderMethodResultsTrue("showCutthru").action("showCutthru"));

	return items;
    }
}
