/*
 * Builds a fixed four-column layout for correlated events whose column ids share a caller-supplied
 * prefix. The view context is ignored, so every view gets the same columns.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.netview.app.eventmgmt.SeverityFunctions;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;

import java.util.ArrayList;
import java.util.List;

public class RIColumnCorrelation implements IColumnRegistrant
{
  String prefix;

  public RIColumnCorrelation(String prefix)
  {
    this.prefix = prefix;
  }

  @Override
  public List<ColumnDescriptor> apply(ViewContext input)
  {
    // The prefix is joined directly to each suffix, so it must carry its own separator. With
    // prefix "X_" the ids are X_severity, X_openedDateTime, X_EventName and X_description.
    List<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();
    columns.add(ColumnDescriptor.create(prefix + "severity").width(110).styleClassEL(SeverityFunctions.COL_CLASS_EL).view(SeverityFunctions.getColumnSeverity()));
    columns.add(ColumnDescriptor.create(prefix + "openedDateTime").width(114));
    columns.add(ColumnDescriptor.create(prefix + "EventName").width(160));

    columns.add(ColumnDescriptor.create(prefix + "description"));
    return columns;
  }
}
