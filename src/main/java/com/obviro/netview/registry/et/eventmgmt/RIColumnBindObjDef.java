/*
 * Provides column layouts for notification binding object definitions and registers a summary view
 * function for that type. apply picks one of three builders by view context, and the full layout
 * reuses the summary list and appends one more column.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RIColumnBindObjDef implements IColumnRegistrant
{
  public RIColumnBindObjDef()
  {
  }

  /**
   * Static and separate from apply; it registers the summary view function under the bare type
   * name, not under any column id.
   */
  public static void register()
  {

    Registry.register(RegistryType.COLUMN_VIEW_FUNCTION, "NotificationBindingObjectDefinition", UserColumnFunctions.summary());

  }

  @Override
  public List<ColumnDescriptor> apply(ViewContext view)
  {
    // A null view makes this enum switch throw NullPointerException. Any context other than the
    // three cases returns null rather than an empty list, so callers must handle null.
    switch (view)
    {
    case SUMMARY:
      return createSummary();
    case FULL:
      return createAll();
    case SELECTION:
      return createSelection();

    }
    return null;

  }

  /**
   * Six columns in fixed order. Each call builds a new list, which lets createAll append to the
   * returned list without affecting later summary calls.
   */
  private List<ColumnDescriptor> createSummary()
  {
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_MibName"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_Name"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_ObjectOID"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_ObjectType"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_CorrelationType"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_ForcedConversion"));
    return columns;

  }

  /**
   * Only the first four summary columns, without correlation type and forced conversion.
   */
  private List<ColumnDescriptor> createSelection()
  {
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_MibName"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_Name"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_ObjectOID"));
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_ObjectType"));
    return columns;
  }

  /**
   * The six summary columns plus MineVarBindObjects, seven in all.
   */
  private List<ColumnDescriptor> createAll()
  {
    List<ColumnDescriptor> columns = createSummary();
    columns.add(ColumnDescriptor.create("NotificationBindingObjectDefinition_MineVarBindObjects"));
    return columns;
  }
}
