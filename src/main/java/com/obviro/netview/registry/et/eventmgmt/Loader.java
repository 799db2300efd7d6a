/*
 * Registers the event-management entities with the registry: message bundles, column sets,
 * tooltips, initial sort columns, view functions, context menus, snap-in settings and permission
 * mappings for alarms, notification history, event definitions and binding object definitions.
 * register performs these steps in sequence and ends with initFactory, which binds the suppression
 * schedule panel in the module factory. Some objects are shared, such as one
 * CorrelationMenuLocator for caused and blocked alarms and one bundle name for most entities. The
 * EventMgmtMenuLocator instances created here receive their entity type string, which decides the
 * items their menus show.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.ConfigurationException;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IModule;
import com.obviro.netview.app.eventmgmt.EMSummaryPortlet;
import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.netview.app.eventmgmt.component.NotificationPanel;
import com.obviro.netview.app.eventmgmt.component.SuppressionSchedulePanel;
import com.obviro.netview.common.view.BooleanViewFunction;
import com.obviro.netview.common.view.DateTimeViewFunction;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.registry.et.EqMgr.DetailsMenuLocator;
import com.obviro.netview.ui.component.rc.schedule.ISchedulerParams;
import com.obviro.nvcore.config.annotations.RegistryImport;
import com.obviro.nvcore.config.manager.views.MGRViewDescriptor;
import com.obviro.nvcore.registry.IRegistryImporter;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.nvsi.core.model.ImportExportType;

@RegistryImport
public class Loader implements IRegistryImporter, EMRegViewDefs {
	/**
	 * For each alarm and history entity, its column set is registered before the matching
	 * registerDerived call, and initFactory runs only after all registry entries are in place.
	 */
	public void register() {

		
		// Register alarm entities
		
		final String smsg = "localization.eventservices";
		// smsg names the shared bundle. The configuration-management alarm repeats the same value
		// as a literal, and the event-definition and binding-object registrations reuse smsg.
		Registry.register(RegistryType.MESSAGE_BUNDLE, "EM_Alarm", smsg);
		Registry.register(RegistryType.MESSAGE_BUNDLE, "EM_ConfigurationManagementAlarm", "localization.eventservices");
		
		// EM_Alarm uses the no-argument RIColumn, while the configuration-management alarm gets a
		// variant built with its own entity name.
		Registry.registerColumns("EM_Alarm", new RIColumn());
		Registry.registerColumns("EM_ConfigurationManagementAlarm", new RIColumn("EM_ConfigurationManagementAlarm"));
		// The device IP column gets the equipment-manager IP tooltip context, and the entity name
		// column gets the entity-based one.
		Registry.registerToolTip("EM_Alarm", "com.obviro.assure.alarm.Alarm_DeviceIP", ToolTipContext.EQUIPMENT_MANAGER_IP);
		Registry.registerToolTip("EM_Alarm", "com.obviro.assure.alarm.Alarm_EntityName", ToolTipContext.ENTITY_BASED);
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "EM_Alarm", "com.obviro.assure.alarm.Alarm_OpenedDateTime");
		
		Registry.register(RegistryType.CONTEXT_MENU, "EM_Alarm", new RIMenuLocator());
        Registry.register(RegistryType.CONTEXT_MENU, "RC_NotificationHistory", new RIHistoryMenuLocator());
		Registry.register(RegistryType.CONTEXT_MENU, "NotificationMappingMember",DetailsMenuLocator.getInstance());
		// A single locator instance serves as the context menu for both correlation entities.
		CorrelationMenuLocator cml = new CorrelationMenuLocator();
		Registry.register(RegistryType.CONTEXT_MENU, "EM_CausedAlarm", cml);
		Registry.register(RegistryType.CONTEXT_MENU, "EM_BlockedAlarm", cml);
		Registry.register(RegistryType.CONTEXT_MENU, "EM_ConfigurationManagementAlarm", new ConfigurationAlarmMenuLocator());

		Registry.registerColumns("EM_ConfigurationManagementAlarm", new RIColumn("EM_ConfigurationManagementAlarm"));
		
		
		
		// Each correlation entity gets columns built from its own attribute prefix, caused or
		// blocked.
		Registry.registerColumns("EM_CausedAlarm", new RIColumnCorrelation("com.obviro.assure.alarm.dataview.CausedAlarmEntity_"));
		Registry.registerColumns("EM_BlockedAlarm", new RIColumnCorrelation("com.obviro.assure.alarm.dataview.BlockedAlarmEntity_"));
	    Registry.register(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION, "EM_Alarm", Boolean.TRUE);
		// Each instance receives the same string it is registered under. EventMgmtMenuLocator uses
		// it to offer suppression items only for EquipmentManager, Interface and Port, and to find
		// locators appended for that type.
		Registry.register(RegistryType.CONTEXT_MENU,"EquipmentManager",
				new EventMgmtMenuLocator("EquipmentManager"));
		Registry.register(RegistryType.CONTEXT_MENU, "Interface",
				new EventMgmtMenuLocator("Interface"));
		Registry.register(RegistryType.CONTEXT_MENU, "Port",
				new EventMgmtMenuLocator("Port"));
		Registry.register(RegistryType.CONTEXT_MENU, "Link",
				new EventMgmtMenuLocator("Link")); 
		Registry.register(RegistryType.CONTEXT_MENU, "SC-Customer",
				new EventMgmtMenuLocator("SC-Customer"));
		Registry.register(RegistryType.CONTEXT_MENU, "SC_Service",
				new EventMgmtMenuLocator("SC_Service"));

		RISnapinPanels.register();

		// The Acknowledged column gets a boolean view function created with the AckDateTime
		// attribute name. The three severity columns share one severity view, and the two time
		// columns each get a date-time view.
		Registry.registerViewFunction(BooleanViewFunction.create("com.obviro.assure.alarm.Alarm_AckDateTime"), "com.obviro.assure.alarm.Alarm_Acknowledged");
		Registry.registerViewFunction(SeverityFunctions.getAlarmSeverityView(), "EM_EquipmentAlarm_AlarmSeverity");
		Registry.registerViewFunction(SeverityFunctions.getAlarmSeverityView(), "com.obviro.assure.alarm.Alarm_Severity");
		Registry.registerViewFunction(SeverityFunctions.getAlarmSeverityView(), "RC_NotificationHistory_Severity");
		Registry.registerViewFunction(DateTimeViewFunction.create(), "RC_NotificationHistory_RecvTime");
		Registry.registerViewFunction(DateTimeViewFunction.create(), "com.obviro.assure.alarm.Alarm_OpenedDateTime");

		// Adds NotificationPanel under the name "ASNotifPanel" as the full-user add-on for the
		// alarm manager view.
		Registry.register(RegistryType.MANAGER_FULL_USER_ADDON, "EM_Alarm",
				MGRViewDescriptor.create("ASNotifPanel",
						NotificationPanel.class));

		RIColumn.registerDerived();
		Registry.registerPortletSummary("EM_Alarm", EMSummaryPortlet.class);

		// Register RC NotificationHistory entity
		Registry.registerColumns("RC_NotificationHistory", new RINotificationHistoryColumn());
		RINotificationHistoryColumn.registerDerived();
		Registry.registerToolTip("RC_NotificationHistory", "RC_NotificationHistory_DeviceIP", ToolTipContext.EQUIPMENT_MANAGER_IP);
		Registry.register(RegistryType.COLUMN_INITIAL_SORT, "RC_NotificationHistory", "RC_NotificationHistory_RecvTime");

		// Map entities to their permissions
		PermissionManager.registerEntityToPerm("EM:ConfigureAlarms", "EM_Alarm");
		PermissionManager.registerEntityToPerm("RCCore:ConfigureEventHistory","RC_NotificationHistory");

		
		// Register RC EventDef entity

		Registry.register(RegistryType.MESSAGE_BUNDLE, "EventDefinition", smsg);
				
		// Event definitions get their menu from EventDefMenuLocator. They are also flagged for no
		// snap-in layout, excluded from the default snap-ins, and set to event-definition
		// import/export.
		Registry.register(RegistryType.CONTEXT_MENU, "EventDefinition", new EventDefMenuLocator());
		Registry.register(RegistryType.SNAPIN_LAYOUT_NONE, "EventDefinition", Boolean.TRUE);
		Registry.register(RegistryType.SNAPIN_DEFAULT_EXCLUDE, "EventDefinition", true);
		Registry.register(RegistryType.IMPORT_EXPORT,  "EventDefinition", ImportExportType.EVENT_DEFINITIONS);
		
		PermissionManager.registerEntityToPerm("RCCore:ConfigureEventDefs","EventDefinition");
		
		// Register Notification BindObjectDef entity

		Registry.register(RegistryType.MESSAGE_BUNDLE, "NotificationBindingObjectDefinition", smsg);
		// Binding object definitions get their own menu locator and column set, followed by the
		// column class's own register call.
		Registry.register(RegistryType.CONTEXT_MENU, "NotificationBindingObjectDefinition", new BindObjectDefMenuLocator());
		Registry.registerColumns("NotificationBindingObjectDefinition", new RIColumnBindObjDef());
		RIColumnBindObjDef.register();
		
		
		initFactory();
	}
	
	/**
	 * Loads one module that binds ISchedulerParams under the name "EMSuppressionScheduleItem" to
	 * SuppressionSchedulePanel. A ConfigurationException raised while loading is caught and
	 * ignored, so register still returns normally.
	 */
	void initFactory(){
		try {
			Factory.loadModules(new IModule[] { new AbstractModule() {
				protected void configure() {
					this.bind(ISchedulerParams.class).as("EMSuppressionScheduleItem")
							.to(SuppressionSchedulePanel.class);
				}
			} });
			

		} catch (ConfigurationException e) {
		}		
	}

}
