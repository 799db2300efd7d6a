/*
 * Edits how long inventory changes are kept by showing one time-range field and translating
 * between its TimeDuration and the InventoryChangeDAP's separate integer value and unit code.
 * getPanel binds the field through EL to this view's keepInterval property, so reads go through
 * getKeepInterval and submitted values through setKeepInterval. Both accessors dereference
 * modelDTO, so initialize must run before the form is evaluated.
 */
package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvsi.inventory.dap.model.type.InventoryChangeDAP;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.EnumSet;

public class InventoryTrackDAPTypeView
  extends BaseTypeView<InventoryChangeDAP>
{
  private static final String MSG_CAT = "dap.view.editor.inventorytrack";
  private InventoryChangeDAP modelDTO;
  
  public InventoryChangeDAP getData()
  {
    return this.modelDTO;
  }
  
  public PanelBuilder getPanel()
  {
    // Only days, weeks, months and years can be chosen, so any unit that setKeepInterval writes
    // into the DTO is one of those four.
    PanelBuilder pnl = Component.panel().add(Component.formLayout().id("DAPEditorInventoryTrackPanel").localization(getMsg(), "dap.view.editor.inventorytrack").columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(70).addField((AbstractInputBuilder)Component.timeRange("keepInterval").units(EnumSet.of(TimeUnit.DAYS, TimeUnit.WEEKS, TimeUnit.MONTHS, TimeUnit.YEARS)).ve("value", EL.get(this.accessor, "keepInterval"), TimeDuration.class)));
    
    return pnl;
  }
  
  public void setKeepInterval(TimeDuration obj)
  {
    // The long duration is narrowed to int, so a duration above Integer.MAX_VALUE wraps instead of
    // failing; the unit is stored as its int code in the DTO's type field.
    this.modelDTO.setValue((int)obj.getDuration());
    this.modelDTO.setType(obj.getUnit().intValue());
  }
  
  public TimeDuration getKeepInterval()
  {
    // Any exception while rebuilding the duration from the stored value and unit code is printed,
    // and the fallback of 30 days below is shown instead.
    try
    {
      int value = this.modelDTO.getValue();
      int timeUnit = this.modelDTO.getType();
      TimeDuration td = new TimeDuration(value, TimeUnit.fromIntValue(timeUnit));
      return td;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return new TimeDuration(30L, TimeUnit.DAYS);
  }
  
  public void initialize(String accessor, boolean isNew, InventoryChangeDAP model)
  {
    this.accessor = accessor;
    this.isNew = isNew;
    this.modelDTO = model;
  }
}
