package com.obviro.nvsi.inventory.equipmentgroup.model;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * An equipment group as the server hands it out for editing.
 */
public class EquipmentGroupParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  private EquipmentGroupData model;

  /**
   * The model stays null until it is set.
   */
  public EquipmentGroupParams()
  {
  }

  public EquipmentGroupParams(EquipmentGroupData model)
  {
    this.model = model;
  }

  public EquipmentGroupData getModel()
  {
    return model;
  }

  public void setModel(EquipmentGroupData model)
  {
    this.model = model;
  }
}
