/*
 * Builds the context menu for event definitions: four top-level items (open, restore defaults, add
 * extended, delete), then three submenus for behavior, severity and MIB load/unload. The
 * constructor registers EventDefActionImpl under the name "eventDefMenuAction". Every item and
 * container in locate passes that same name together with a named action or render method, so the
 * two must change together. locate builds fresh descriptors on each call and keeps no state
 * between calls. Loader registers one instance as the context menu for "EventDefinition".
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.EventDefActionImpl;
import com.obviro.netview.registry.common.AbstractMenuLocator;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItem;
import com.obviro.nvcore.config.manager.menu.UserMenuItemDescriptor;

import java.util.ArrayList;
import java.util.List;

public class EventDefMenuLocator extends AbstractMenuLocator {
	/**
	 * Same value as the first argument the constructor passes to super.
	 */
	public static final String MSG_CAT = "menu.eventdef";
	static final String OPEN_MI = "EventDefOpen";
	static final String ADD_EXTENDED_MI = "AddExtended";
	static final String RESTORE_DEFAULTS_MI = "RestoreDefaults";
	static final String DELETE_MI = "Delete";
	
	static final String BEHAVIOR_MENU_ID = "SetBehaviorMenu";
	static final String BEHAVIOR_ALARM_MI = "AlarmBehavior";
	static final String BEHAVIOR_SUPPRESS_MI = "SuppressBehavior";
	static final String BEHAVIOR_REJECT_MI = "RejectBehavior";
	
	static final String SEVERITY_MENU_ID = "SetSeverityMenu";
	static final String SEVERITY_CLEARED_MI = "SetCleared";
	static final String SEVERITY_INFORMATIONAL_MI = "SetInformational";
	static final String SEVERITY_INDETERMINATE_MI = "SetIndeterminate";
	static final String SEVERITY_WARNING_MI = "SetWarning";
	static final String SEVERITY_MINOR_MI = "SetMajor";
	static final String SEVERITY_MAJOR_MI = "SetMinor";
	static final String SEVERITY_CRITICAL_MI = "SetCritical";
	
	static final String MIB_MENU_ID = "MIBActionId";
	static final String MIB_LOAD_ID = "MIBActLoad";
	static final String MIB_UNLOAD_ID = "MIBActionUnL";
	
	public EventDefMenuLocator() {
		super("menu.eventdef","EventDefinition","localization.eventservices");
		// "eventDefMenuAction" is the module name that every item built in locate refers to, so
		// renaming it here means renaming it in each create call below.
		addModule("eventDefMenuAction",EventDefActionImpl.class);
	}
	/**
	 * Returns a new list whose order follows the add calls: the four plain items first, then the
	 * behavior, severity and MIB containers. The plain items carry priorities 0 (open), 1 (add
	 * extended) and 3 (delete), and restore defaults sets none. Label keys follow a digit scheme:
	 * each container uses one digit (1, 2, 3) and its children use two-digit keys that start with
	 * it, e.g. 11 to 13 under behavior and 21 to 27 under severity.
	 */
	public List<BaseMenuDescriptor<?>> locate() {
		List<BaseMenuDescriptor<?>> items = new ArrayList<BaseMenuDescriptor<?>>();
		
		// build behavior menu
		
		MenuContainerDescriptor behaviorMenu = (MenuContainerDescriptor)
				MenuItem.createContainer(BEHAVIOR_MENU_ID,"eventDefMenuAction",msg(1))
					.priority(1)
					.icon(msg(101))
					.grant(Perm.WRITE("RCCore:ConfigureEventDefs"))
					.renderOnSelect();
		
		// The behavior container carries the WRITE grant on RCCore:ConfigureEventDefs, and its
		// three children add no grant of their own; each child only names the action to run.
		behaviorMenu.add( MenuItem.create(BEHAVIOR_ALARM_MI,"eventDefMenuAction",msg(11))
					.icon(msg(111))
					.action("setBehaviorAlarm")
					);
		
		behaviorMenu.add( MenuItem.create(BEHAVIOR_SUPPRESS_MI,"eventDefMenuAction",msg(12))
					.icon(msg(112))
					.action("setBehaviorSuppress")
					);
	
		behaviorMenu.add( MenuItem.create(BEHAVIOR_REJECT_MI,"eventDefMenuAction",msg(13))
					.icon(msg(113))
					.action("setBehaviorReject")
					);
		
		
		// build severity menu
		
		MenuContainerDescriptor severityMenu = (MenuContainerDescriptor)
				MenuItem.createContainer(SEVERITY_MENU_ID,"eventDefMenuAction",msg(2))
					.priority(2)
					.icon(msg(201))
					.grant(Perm.WRITE("RCCore:ConfigureEventDefs"))
					.renderOnSelect();

		// Seven severity items are added in this order, with labels msg(21) to msg(27) and icons
		// msg(202) to msg(208). Like behavior, they rely on the WRITE grant set on their
		// container.
		severityMenu.add( MenuItem.create(SEVERITY_CLEARED_MI,"eventDefMenuAction",msg(21))
					.icon(msg(202))
					.action("setSeverityCleared")
					);

		severityMenu.add( MenuItem.create(SEVERITY_INFORMATIONAL_MI,"eventDefMenuAction",msg(22))
					.icon(msg(203))
					.action("setSeverityInformational")
					);
		
		severityMenu.add( MenuItem.create(SEVERITY_INDETERMINATE_MI,"eventDefMenuAction",msg(23))
					.icon(msg(204))
					.action("setSeverityIndeterminate")
					);
		
		severityMenu.add( MenuItem.create(SEVERITY_WARNING_MI,"eventDefMenuAction",msg(24))
					.icon(msg(205))
					.action("setSeverityWarning")
					);	

		severityMenu.add( MenuItem.create(SEVERITY_MINOR_MI,"eventDefMenuAction",msg(25))
					.icon(msg(206))
					.action("setSeverityMinor")
					);
		
		severityMenu.add( MenuItem.create(SEVERITY_MAJOR_MI,"eventDefMenuAction",msg(26))
					.icon(msg(207))
					.action("setSeverityMajor")
					);	
		
		severityMenu.add( MenuItem.create(SEVERITY_CRITICAL_MI,"eventDefMenuAction",msg(27))
					.icon(msg(208))
					.action("setSeverityCritical")
					);	
		
		
		// build MIB menu
		
		MenuContainerDescriptor mibMenu = (MenuContainerDescriptor)
				MenuItem.createContainer(MIB_MENU_ID,"eventDefMenuAction",msg(3))
					.icon(msg(300));
		
		// The MIB container has no grant, so permission is checked per item instead: loading
		// requires ADD on RCCore:ConfigureEventDefs.
		mibMenu.add( MenuItem.create(MIB_LOAD_ID,"eventDefMenuAction",msg(31))
					.icon(msg(301))
					.action("loadMIB")
					.grant(Perm.ADD("RCCore:ConfigureEventDefs"))
					);
		
		// Unloading requires DELETE on the same permission, and its rendering is tied to the
		// result of the showUnloadMib method.
		mibMenu.add( MenuItem.create(MIB_UNLOAD_ID,"eventDefMenuAction",msg(32))
					.icon(msg(302))
					.action("unloadMIB")
					.grant(Perm.DELETE("RCCore:ConfigureEventDefs"))
					.renderMethodResultsTrue("showUnloadMib")
					);
		
		
		// Open menu item

		items.add( MenuItem.create(OPEN_MI,"eventDefMenuAction",msg(4))
					.icon(msg(400))
					.actionEdit("openEventDefinition")
					.priority(0)
					.renderOnlySingleSelect()
					);

		// Restore Defaults menu item
		
		items.add( MenuItem.create(RESTORE_DEFAULTS_MI,"eventDefMenuAction",msg(7))
					.icon(msg(700))
					.action("restoreEventDefDefaults")
					.grant(Perm.WRITE("RCCore:ConfigureEventDefs"))
					.renderMethodResultsTrue("showRestoreDefaults")
					);

		// Add Extended menu item

		items.add( MenuItem.create(ADD_EXTENDED_MI,"eventDefMenuAction",msg(5))
					.icon(msg(500))
					.actionEdit("addExtendedEventDefinition")
					.grant(Perm.WRITE("RCCore:EventDefExtensions"))
					.renderMethodResultsTrue("showAddExtendedEvent")
					.priority(1)
					);
		
		

		// Delete menu item
		
		items.add( 
				MenuItem.create(DELETE_MI,"eventDefMenuAction",msg(6))
					.icon(msg(600))
					.actionDelete("deleteEventDef")
					.priority(3)
					.renderMethodResultsTrue("showDelete")
					);

		
		// Add Submenus to collection
		
		items.add(behaviorMenu);
		// The containers are added after the plain items, so the returned list always ends with
		// behavior, severity and MIB in that order.
		items.add(severityMenu);
		items.add(mibMenu);

		// Nothing here keeps a reference to the list or its descriptors.
		return items;
	}
}
