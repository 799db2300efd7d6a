/*
 * Supplies the column sets for storage array tables: a short set for the summary view and a longer
 * one otherwise, plus a renderer that shows status as an icon with optional text. Most columns
 * read equipment manager attributes, addressed as the entity type, a $$ separator and the
 * inherited attribute name. Capacity columns use the array's own attributes. The registry calls
 * apply with the view context, while Loader calls registerDerived separately so the inherited
 * common-type column has its dependency recorded.
 */
package com.obviro.netview.registry.et.storage;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvcore.registry.functions.IColumnRegistrant;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

public class RIColumn implements IColumnRegistrant {


  /**
   * Column renderer building a panel with a status icon and, when showText is true, the column's
   * value as text. With showText false the value moves into the icon's tooltip instead.
   */
  public static class OnlineStatusFunction implements IColumnViewFunction {
    /**
     * Defaults to true, so the no-argument constructor shows both icon and text.
     */
    boolean showText = true;

    public OnlineStatusFunction() {}

    public OnlineStatusFunction(boolean showText) {
      this.showText = showText;
    }

    @Override
    public UIComponent apply(ColumnDescriptor col) {
      // The icon path comes from the STORAGE-StorageArray_Status attribute whatever column this
      // renderer is attached to, while the text comes from the column's own attribute. For a
      // status value of OK the image resolves to /images/alerts/status-OK.png.
      String imgEL = String.format("%s/status-#{dataItem.attributes['%s'].value}.png", "/images/alerts", "STORAGE-StorageArray_Status");
      String textEL = String.format("#{dataItem.attributes['%s'].value}", col.getAttrName());

      // The boolean passed first to ve and add gates that piece: the tooltip is set only when text
      // is hidden, and the text child is added only when it is shown, so the value appears once.
      PanelBuilder builder =
          Component
              .panel()
              .add(
                  Component
                      .image()
                      .ve("value", imgEL, String.class)
                      .ve(!showText, "title", "Status: ".concat(textEL), String.class)
                      .styleClass("tblimg-left"))
              .add(showText, Component.text().ve("value", textEL, String.class));

   
      return builder.build();
    }

  }

	@Override
	public List<ColumnDescriptor> apply(ViewContext view) {
		// Only ViewContext.SUMMARY gets the five-column list; any other context, null included,
		// gets the eleven-column list.
		return (view == ViewContext.SUMMARY) ? createSummary(): createAll();
	}
	
	public static void registerDerived() {
		// Attributes inherited from the equipment manager are keyed as <entity>$$<attribute>
		Registry.register(RegistryType.COLUMN_DEPENDENCY, "STORAGE-StorageArray",
				String.format("%s%s%s", "STORAGE-StorageArray", "$$", "RedCell.Config.EquipmentManager_CommonType"));
	}

  /**
   * Summary list: health status with the equipment manager's health renderer at width 114, name
   * with the user summary renderer, IP address, vendor and total capacity.
   */
  private List<ColumnDescriptor> createSummary() {
    List<ColumnDescriptor> columns = new ArrayList<>();

    // Builds the key STORAGE-StorageArray$$RedCell.Config.EquipmentManager_HealthStatus; the same
    // String.format pattern yields every inherited key below.
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_HealthStatus")).width(114)
        .view(new com.obviro.netview.registry.et.EqMgr.RIColumn.HealthStatusFunction())); 

    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_Name")).view(UserColumnFunctions.summary()));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_IPAddress")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_Vendor")));
    columns.add(ColumnDescriptor.create("STORAGE-StorageArray_TotalCapacity"));
    

    return columns;
  }


  /**
   * Full list starts with the same four inherited columns as the summary, adds model, common type,
   * firmware and software versions, then the array's three capacity attributes.
   */
  private List<ColumnDescriptor> createAll() {
    List<ColumnDescriptor> columns = new ArrayList<>();


    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_HealthStatus")).width(114)
        .view(new com.obviro.netview.registry.et.EqMgr.RIColumn.HealthStatusFunction()));
    
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_Name")).view(UserColumnFunctions.summary()));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_IPAddress")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_Vendor")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_Model")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_CommonType")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_FirmwareVersion")));
    columns.add(ColumnDescriptor.create(String.format("%s%s%s", "STORAGE-StorageArray", "$$",
        "RedCell.Config.EquipmentManager_SoftwareVersion")));
    
    
    // Capacity keys carry no $$ because these attributes belong to the storage array entity rather
    // than to the equipment manager.
    columns.add(ColumnDescriptor.create("STORAGE-StorageArray_TotalCapacity"));
    columns.add(ColumnDescriptor.create("STORAGE-StorageArray_AssignedCapacity"));
    columns.add(ColumnDescriptor.create("STORAGE-StorageArray_AllocatedCapacity"));
    


    return columns;
  }
}
