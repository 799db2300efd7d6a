/*
 * Supplies the alarm table column layouts for two entity types, EM_Alarm and
 * EM_ConfigurationManagementAlarm, chosen by the entityType string fixed at construction. apply
 * maps the requested view context onto one of three private builders. Each builder starts a fresh
 * list and branches on entityType, and the full builder then appends optional columns through
 * addOptional. The static registerDerived puts severity column overrides, an MIB text attribute
 * provider and column dependencies into the global Registry, and reads no instance state. An
 * entity type other than the two literals yields an empty list in every view.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.MIBTextFunction;
import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

/**
 * An instance is bound to one entity type for life. Every builder calls contentEquals on that
 * field, so it must be non-null or each apply call throws NullPointerException.
 */
public class RIColumn implements IColumnRegistrant
{
  /**
   * Defaults to EM_Alarm when the no-argument constructor is used; only the two literal type names
   * tested below produce any columns.
   */
  private String entityType = "EM_Alarm";

  public RIColumn()
  {
  }

  /**
   * Any string is accepted here, but a name matching neither literal later makes every view empty,
   * and null makes the builders throw.
   */
  public RIColumn(String entityType)
  {
    this.entityType = entityType;
  }

  /**
   * Selection and summary contexts each have their own builder. Every other context falls through
   * to the full layout with optional columns, including FULL and a null view, since the == tests
   * never dereference it.
   */
  @Override
  public List<ColumnDescriptor> apply(ViewContext view)
  {
    if (view == ViewContext.SELECTION)
      return createSelection();
    else if (view == ViewContext.SUMMARY)
      return createSummary();
    else
      return createAll();
  }

  /**
   * Writes only to the global Registry and reads no instance field, so the entityType of any
   * RIColumn has no effect here. Each override is keyed by the same id that is passed to
   * ColumnDescriptor.create, so the key and the descriptor must be changed together.
   */
  public static void registerDerived()
  {
    // This configuration management override is the only one that uses the config derived style
    // class and the two-argument getColumnSeverity, which is given the entity type and the column
    // id explicitly; the rest use the no-argument form.
    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity", 
        ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity").titleOverride("Severity").width(110).styleClassEL(SeverityFunctions.COL_CONFIG_CLASS_DERRIVED_EL)
        .view(SeverityFunctions.getColumnSeverity("EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity")));
    
    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "EM_EquipmentAlarm_AlarmSeverity", 
        ColumnDescriptor.create("EM_EquipmentAlarm_AlarmSeverity").titleOverride("Severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_DERRIVED_EL)
        .view(SeverityFunctions.getColumnSeverity()));

    // Original and highest severity have no titleOverride, unlike their neighbours, which rename
    // the column to Severity or Status.
    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "com.obviro.assure.alarm.Alarm_OriginalSeverity", 
        ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_OriginalSeverity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_DERRIVED_EL).view(SeverityFunctions.getColumnSeverity()));

    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "com.obviro.assure.alarm.Alarm_HighestSeverity", 
        ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_HighestSeverity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_DERRIVED_EL)
        .view(SeverityFunctions.getColumnSeverity()));

    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "EventDefinition_Severity", 
        ColumnDescriptor.create("EventDefinition_Severity").titleOverride("Severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_DEFINITION_EL)
        .view(SeverityFunctions.getColumnSeverity()));
    
    // Narrower than the other severity overrides (68 against 110) and sets no style class, so only
    // the view function is applied.
    Registry.register(RegistryType.COLUMN_DERIVED_OVERRIDE, "EM_EquipmentAlarm_AlarmEntitySeverity", 
        ColumnDescriptor.create("EM_EquipmentAlarm_AlarmEntitySeverity").titleOverride("Status").width(68)
        .view(SeverityFunctions.getColumnSeverity()));
    

    // The same MIB text attribute id appears as an optional EM_Alarm column in addOptional.
    Registry.register(RegistryType.ATTRIBUTE_PROVIDER, "com.obviro.assure.alarm.Alarm_MIBText", new MIBTextFunction());
    // Five EM_Alarm attribute ids are registered as dependencies of that entity type.
    // Alarm_EntityOID is not itself a listed column; it is the id handed to
    // UserColumnFunctions.summary for the entity name column below.
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm", "com.obviro.assure.alarm.Alarm_State");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm", "com.obviro.assure.alarm.Alarm_AssignedUser");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm", "com.obviro.assure.alarm.Alarm_EntityType");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm", "com.obviro.assure.alarm.Alarm_EntityOID");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_Alarm", "com.obviro.assure.alarm.Alarm_Acknowledged");
    
    // Four dependencies for the configuration management type; the severity id is the same one
    // given a derived override at the top of this method.
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_openedDateTime");
    Registry.register(RegistryType.COLUMN_DEPENDENCY, "EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName");
  }

  /**
   * Six columns per known type, in the order severity, opened time, third column, device IP, event
   * name, description. The third is equipMgrOID for configuration alarms and entity name for
   * EM_Alarm, and no optional columns are added here.
   */
  private List<ColumnDescriptor> createSummary()
  {
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    if (entityType.contentEquals("EM_ConfigurationManagementAlarm"))
    {
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity").width(110).styleClassEL(SeverityFunctions.COL_CONFIG_CLASS_EL)
          .view(SeverityFunctions.getColumnSeverity("EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity")));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_openedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_deviceIP").width(90));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_description"));
    }
    else if (entityType.contentEquals("EM_Alarm"))
    {
      // EM_Alarm severity uses the plain COL_CLASS_EL style and the no-argument severity view,
      // unlike the configuration branch above.
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_EL).view(SeverityFunctions.getColumnSeverity()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_OpenedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      // The entity name is rendered through a summary view keyed by the entity OID attribute,
      // which registerDerived also lists as an EM_Alarm dependency.
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_EntityName").width(120).view(UserColumnFunctions.summary("com.obviro.assure.alarm.Alarm_EntityOID")));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_DeviceIP").width(90));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Name").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Description"));
    }

    return columns;
  }

  /**
   * The summary layout without its two middle columns, leaving four: severity, opened time, event
   * name and description. For EM_Alarm that drops entity name and device IP; for configuration
   * alarms it drops equipMgrOID and device IP.
   */
  private List<ColumnDescriptor> createSelection()
  {
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    if (entityType.contentEquals("EM_ConfigurationManagementAlarm"))
    {
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity").width(110).styleClassEL(SeverityFunctions.COL_CONFIG_CLASS_EL)
          .view(SeverityFunctions.getColumnSeverity("EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity")));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_openedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_description"));
    }
    else if (entityType.contentEquals("EM_Alarm"))
    {
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_EL)
          .view(SeverityFunctions.getColumnSeverity()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_OpenedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Name").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Description"));
    }

    return columns;
  }

  /**
   * Primary columns for the known type come first: nine for configuration alarms and ten for
   * EM_Alarm. Ten optional ones from addOptional follow, so an EM_Alarm table gets 20 descriptors
   * in this order. An unknown type still reaches addOptional but gets nothing there either.
   */
  private List<ColumnDescriptor> createAll()
  {
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    if (entityType.contentEquals("EM_ConfigurationManagementAlarm"))
    {
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity").width(110).styleClassEL(SeverityFunctions.COL_CONFIG_CLASS_EL)
          .view(SeverityFunctions.getColumnSeverity("EM_ConfigurationManagementAlarm", "com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_severity")));

      // Assigned user and acknowledged are narrow columns (32 and 28 wide), each given a short
      // title and the full name through titleOverride.
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_assignedUser").titleOverride("AU", "Assigned User").width(32).view(SeverityFunctions.getColumnAssignedUser()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged").titleOverride("A", "Acknowledged").width(28));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_openedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_count").width(60).titleOverride("Count"));

      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_deviceIP").width(90));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_description"));
    }
    else if (entityType.contentEquals("EM_Alarm"))
    {
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_EL).view(SeverityFunctions.getColumnSeverity()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_AssignedUser").titleOverride("AU", "Assigned User").width(32)
          .view(SeverityFunctions.getColumnAssignedUser()));

      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Acknowledged").titleOverride("A", "Acknowledged").width(28));

      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_OpenedDateTime").width(114).view(UserColumnFunctions.dateTimeSecondsColumn()));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Count").width(60).titleOverride("Count"));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_EntityName").width(120).view(UserColumnFunctions.summary("com.obviro.assure.alarm.Alarm_EntityOID")));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_DeviceIP").width(90));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_EntityType").width(120));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Name").width(180));
      columns.add(ColumnDescriptor.create("com.obviro.assure.alarm.Alarm_Description"));
    }

    // Runs after both branches, so the optional columns always come after the primary columns of
    // the same type.
    addOptional(columns);

    return columns;
  }

  /**
   * Appends ten optional descriptors per known type, in matching order for the two types. It
   * mutates the caller's list rather than returning one, and only createAll calls it, so summary
   * and selection views never include these columns.
   */
  private void addOptional(List<ColumnDescriptor> columns)
  {
    if (entityType.contentEquals("EM_ConfigurationManagementAlarm"))
    {
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_state"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_closedDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_updateDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_notificationTypeOID"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_assignedDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_assignedBy"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_ackDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_closedBy"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_mIBText"));
    }
    else if (entityType.contentEquals("EM_Alarm"))
    {
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_State"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_ClosedDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_UpdateDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_NotificationTypeOID"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_EquipMgrOID"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_AssignedDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_AssignedBy"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_AckDateTime"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_ClosedBy"));
      columns.add(ColumnDescriptor.optional("com.obviro.assure.alarm.Alarm_MIBText"));
    }
  }
}
