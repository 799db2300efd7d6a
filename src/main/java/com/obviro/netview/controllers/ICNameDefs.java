/*
 * Names under which controllers and portlets are published. ALARM_CHANGE, for example, is both the
 * name in AlarmChangeController's Controller annotation and the application-map key its
 * getInstance reads.
 */
package com.obviro.netview.controllers;

public interface ICNameDefs {
	String APP_FACTORY = "appFactory";
	String NVMANAGER = "nvManager";
	String NVCONVERTER = "nvConverter";
	String NVPREFERENCES = "nvPreferences";
	String PERM_MANAGER = "permissionManager";

	// View NameDefs
	String NV_VIEWMANAGER = "nvViewManager";
	String NVPORTLET_SUMARRY = "nvPSummary";
	String NVPORTLET_DETAIL = "nvPDetail";

	String ALARM_CHANGE = "nvAlarmChngCntrl";

	String SERVICE_FACTORY = "serviceFactory";

	String MESSAGE_BROKER = "msgb";

	String NV_RELEASEINFO = "nvRelease";
	String NV_CHAT = "chatPortlet";
	
	// RedCell Authentication
	String REDCELL_AUTH = "redcellPortlet";
	String REDCELL_GROUPS = "redcellGrpPortlet";

	String NV_CHAT_MANAGER = "chatManager";
	String NV_CONFERENCE_MANAGER = "conferenceMgr";

	String ENTITY_MANAGER = "entityManager";

	String NVTHREADSERVICE = "nvts";
	String NVPORTLET = "nvportlet";

	String JOBCONTROLLER = "jobController";
	
	String TESTCONTROLLER = "testController";
	
	String C_ALARMS_CLEARED = "esClearedAlarms";
	String C_ALARMS_NOTIFICATIONS = "eventHistoryManager";
	String VC_EVENT_HISTORY = "eventHistoryVC";
	
	String C_ALARMS_MANAGER = "eventServicesManager";
	String VC_EVENT_SERVICES = "eventServicesVC";
	String CONTAINERCONTROLLER = "containerController";
}
