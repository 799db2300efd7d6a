/*
 * Registers the detail and summary snapins for the EM_Alarm and RC_NotificationHistory entities in
 * the Registry. register is the only public entry point and runs six private steps in a fixed
 * order, registering all detail snapins before the summary ones. The alarm chart snapin is added
 * only when the configured default JDBC driver name contains mysql. The alarm panels take their
 * field lists from the EMRegViewDefs interface this class implements, and the MIB text titles come
 * from the EM_Alarm message bundle.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.snapin.AdvisoryTextSnapin;
import com.obviro.netview.app.eventmgmt.snapin.ESChartSnapIn;
import com.obviro.netview.app.eventmgmt.snapin.HistoryBindings;
import com.obviro.netview.app.eventmgmt.snapin.MibTextInfoSnapin;
import com.obviro.netview.app.eventrules.EventRulesSummaryPortlet;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.snapin.NVPSnapConfig;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

public class RISnapinPanels implements EMRegViewDefs
{
  /**
   * The bundle is loaded once at class initialization, so the history snapin's title is also read
   * from the EM_Alarm bundle.
   */
  private static IMessages msg = MessageFactory.loadByType("EM_Alarm");
  private static final String MSGCAT = "details.widget.title";

  public static void register() {
    registerSnapin_AlarmDetails();
    registerSnapin_MIBTextDetails();
    // A missing property yields the empty default, which does not contain mysql, so the chart is
    // skipped; a driver name such as com.mysql.jdbc.Driver enables it.
    if(AdapterFactory.getProperties().get("jdbc.default.driverClassName", "").contains("mysql")) {
    	registerSnapin_Chart();
    }
    registerSnapin_HistoryBindings();
    register_AlarmDetailsViewSummary();
    register_HistoryDetailsViewSummary();
  }

  private static void registerSnapin_AlarmDetails()
  {
    // The alarm details title is a literal string, unlike the MIB text titles, which come from the
    // bundle.
    NVPSnapConfig config = NVPSnapConfig.create("EM_Alarm_Details", "Alarm Details", 
      DETAIL_PANEL_FIELDS);
    Registry.register(RegistryType.SNAPIN_DEFINITION, "EM_Alarm", 
      SnapinDescriptor.createDetails(config));
  }

  private static void registerSnapin_MIBTextDetails() {
    NVPSnapConfig config = NVPSnapConfig.create("EM_Alarm_MIBTEXT", msg.get("details.widget.title", "mibdetails"), MIBTEXT_PANEL_FIELDS);

    Registry.register(RegistryType.SNAPIN_DEFINITION, "EM_Alarm", 
      SnapinDescriptor.createDetails(config));
  }

  private static void registerSnapin_Chart() {
    Registry.register(RegistryType.SNAPIN_DEFINITION, "EM_Alarm", 
      SnapinDescriptor.create("ESChartSnapIn", ESChartSnapIn.class));
  }

  private static void registerSnapin_HistoryBindings() {
    Registry.register(RegistryType.SNAPIN_DEFINITION, "RC_NotificationHistory", 
      SnapinDescriptor.create("HistoryBindingsSnapId", HistoryBindings.class));
    // The history MIB text panel lists its fields by hand: the type OID, plus
    // RC_NotificationHistory_MIBText, the attribute that
    // RINotificationHistoryColumn.registerDerived binds to a MIBTextFunction provider.
    NVPSnapConfig config = NVPSnapConfig.create("EM_Alarm_MIBTEXT", msg.get("details.widget.title", "mibdetails"));
    config.add("RC_NotificationHistory_TypeOID");
    config.add("RC_NotificationHistory_MIBText").label("MIB Text");
    config.skipDataLookup(true);
    Registry.register(RegistryType.SNAPIN_DEFINITION, "RC_NotificationHistory", 
      SnapinDescriptor.createDetails(config));
  }
  
	private static void register_AlarmDetailsViewSummary() {
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EM_Alarm", SnapinDescriptor.create("alarmRefTreeSI", RefTreeSnapIn.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EM_Alarm", SnapinDescriptor.create("eventRulesSumm", EventRulesSummaryPortlet.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EM_Alarm", SnapinDescriptor.create("mibTextInfo", MibTextInfoSnapin.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "EM_Alarm", SnapinDescriptor.create("advisoryTextInfo", AdvisoryTextSnapin.class));
	}
	
	private static void register_HistoryDetailsViewSummary() {
		// The history summary reuses the event rules and MIB text snapins of the alarm summary but
		// replaces advisory text with HistoryBindings, which is also registered as a detail snapin
		// above.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RC_NotificationHistory", SnapinDescriptor.create("historyRefTreeSI", RefTreeSnapIn.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RC_NotificationHistory", SnapinDescriptor.create("eventRulesSumm", EventRulesSummaryPortlet.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RC_NotificationHistory", SnapinDescriptor.create("historyBindings", HistoryBindings.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RC_NotificationHistory", SnapinDescriptor.create("mibTextInfo", MibTextInfoSnapin.class));
	}
}
