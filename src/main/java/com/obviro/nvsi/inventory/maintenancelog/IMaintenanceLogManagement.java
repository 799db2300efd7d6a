package com.obviro.nvsi.inventory.maintenancelog;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Maintenance logs of equipment.
 */
public interface IMaintenanceLogManagement
{
  /**
   * @return the maintenance categories, with their types, for entities of the type
   */
  List<MaintenanceCategoryData> getMaintenanceLogCategories(String entityType);

  /**
   * @return the log of the equipment, oldest first
   */
  List<MaintenanceLogData> getMaintenanceLogHistory(String equipmentOid);

  /**
   * A single entry, found by its own oid rather than by the equipment oid.
   */
  MaintenanceLogData getMaintenanceLogData(String logOid);

  /**
   * @return the entry as saved
   */
  MaintenanceLogData createMaintenanceLog(String equipmentOid, String technician, Date serviceDate, String comments,
      String serviceCategoryCode, String serviceTypeCode, Map<String, String> attributes);

  /**
   * Updates the stored entry with the log's oid.
   */
  void updateMaintenanceLog(MaintenanceLogData log);
}
