package com.obviro.nvsi.inventory.equipmentgroup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.transport.beans.BeanEntity;

/**
 * An equipment group: its name and category, and its equipment (static) or filter (dynamic). A
 * group has no oid until it is saved.
 */
public class EquipmentGroupData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String oid;
  private String name;
  /**
   * A group is static unless another type is given.
   */
  private EquipmentGroupType type = EquipmentGroupType.STATIC;
  private BeanEntity category;
  /**
   * Starts empty, not null, so equipment can be added to a new group at once.
   */
  private List<BeanEntity> staticData = new ArrayList<BeanEntity>();
  /**
   * Null until set, even in a group made as DYNAMIC.
   */
  private DynamicGroupData dynamicData;

  public EquipmentGroupData()
  {
  }

  /**
   * Passing null leaves the type null, not STATIC.
   */
  public EquipmentGroupData(EquipmentGroupType type)
  {
    this.type = type;
  }

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  /**
   * The oid alone marks a saved group. Setting it back to null makes the group count as new.
   */
  public boolean isNew()
  {
    return oid == null;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public EquipmentGroupType getType()
  {
    return type;
  }

  public void setType(EquipmentGroupType type)
  {
    this.type = type;
  }

  public BeanEntity getCategory()
  {
    return category;
  }

  public void setCategory(BeanEntity category)
  {
    this.category = category;
  }

  /**
   * @return the equipment of a static group
   */
  public List<BeanEntity> getStaticData()
  {
    return staticData;
  }

  /**
   * Keeps the list passed, not a copy. Passing null replaces the empty default.
   */
  public void setStaticData(List<BeanEntity> staticData)
  {
    this.staticData = staticData;
  }

  public DynamicGroupData getDynamicData()
  {
    return dynamicData;
  }

  public void setDynamicData(DynamicGroupData dynamicData)
  {
    this.dynamicData = dynamicData;
  }
}
