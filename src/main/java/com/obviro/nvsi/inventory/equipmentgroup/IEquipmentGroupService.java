package com.obviro.nvsi.inventory.equipmentgroup;

import java.util.List;
import java.util.Map;

import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupParams;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;

/**
 * Equipment groups.
 */
public interface IEquipmentGroupService
{
  EquipmentGroupParams getEquipmentGroup(String groupOid);

  /**
   * @return a new, unsaved group of the type
   */
  EquipmentGroupParams createEquipmentGroup(EquipmentGroupType type);

  /**
   * Builds an unsaved static group that lists the given equipment.
   */
  EquipmentGroupParams createStaticEquipmentGroup(List<BeanEntity> equipment);

  /**
   * Builds an unsaved dynamic group whose equipment is what the filter finds.
   */
  EquipmentGroupParams createDynamicEquipmentGroup(Filter filter);

  /**
   * A group with no oid counts as new, as EquipmentGroupData.isNew() tells.
   */
  ModificationParams saveEquipmentGroup(EquipmentGroupData group);

  ReturnParams deleteEquipmentGroups(List<String> groupOids);

  ReturnParams addEquipmentToGroup(String groupOid, List<String> equipmentOids);

  /**
   * isNew matches EquipmentGroupData.isNew(). groupOid names the group being edited when it is not
   * new.
   */
  boolean isGroupIdInUse(boolean isNew, String name, String groupOid);

  /**
   * @return the groups of the type, by category name
   */
  Map<String, List<BeanEntity>> getGroupEntitiesByCategory(EquipmentGroupType type);
}
