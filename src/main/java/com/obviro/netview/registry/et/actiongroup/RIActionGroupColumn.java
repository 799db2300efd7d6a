/*
 * Supplies the columns for the action-group table: name, description, execution mode and creation
 * time, with execution mode drawn by ActionGroupExecutionModeColumn. apply() ignores its view
 * context, requests the execution-mode valid values, and returns a new list from createSummary().
 * Because the list is new, each caller gets its own mutable copy. createSelection() extends the
 * summary with a type column. createAll() builds a separate list of equipment-manager columns, led
 * by a health-status column.
 */
package com.obviro.netview.registry.et.actiongroup;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.registry.et.EqMgr.RIColumn;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.transport.beans.BeanInfo;

import java.util.ArrayList;
import java.util.List;

public class RIActionGroupColumn implements IColumnRegistrant {

  public static void registerDerived() {
  }

  //~ Public Methods ---------------------------------------------------------------------------------
  @Override
  public List<ColumnDescriptor> apply(ViewContext view) {
    BeanInfo descriptor = NVManager.getInstance().getEntityMap().get("ActionGroup");
    // The combined valid values requested here are the same map that the rendered expressions of
    // ActionGroupExecutionModeColumn index with each row's value.
    descriptor
        .getAttribute("com.obviro.redcell.common.action.ActionGroup_executionMode")
        .getCombinedValidValues();
    return createSummary();
  }

  private List<ColumnDescriptor> createSummary() {
    // A new list is built on every call, so createSelection can append to it without affecting
    // other results.
    List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
    imports.add(ColumnDescriptor.create("com.obviro.redcell.common.action.ActionGroup_name"));
    imports.add(ColumnDescriptor.create("com.obviro.redcell.common.action.ActionGroup_description"));
    // Only this column sets a custom view; the other three set none.
    imports.add(ColumnDescriptor.create("com.obviro.redcell.common.action.ActionGroup_executionMode")
                    .view(new ActionGroupExecutionModeColumn()));
    imports.add(ColumnDescriptor.create("com.obviro.redcell.common.action.ActionGroup_created"));
    return imports;
  }

  private List<ColumnDescriptor> createSelection() {
    List<ColumnDescriptor> imports = createSummary();
    // Appends a fifth column after the four summary columns, with its title overridden to "Type".
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType")
                    .titleOverride("Type"));
    return imports;
  }

  private List<ColumnDescriptor> createAll() {
    // Builds twelve columns from scratch instead of extending the summary list.
    List<ColumnDescriptor> imports = new ArrayList<ColumnDescriptor>();
    // The first column has no title, a width of 28, and is drawn by RIColumn.HealthStatusFunction.
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_HealthStatus")
                    .noTitle()
                    .width(28)
                    .view(new RIColumn.HealthStatusFunction(false)));
    // Only the Name and Type columns override their titles in this list.
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Name")
                    .titleOverride("Name"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_IPAddress"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Vendor"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Model"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType")
                    .titleOverride("Type"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_FirmwareVersion"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_SoftwareVersion"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_LastBackup"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_Location"));
    imports.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_HardwareVersion"));
    imports.add(ColumnDescriptor.create("TA_Exporter_Registered"));
    return imports;
  }
}
