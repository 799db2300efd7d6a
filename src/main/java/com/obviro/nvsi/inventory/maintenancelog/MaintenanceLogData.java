package com.obviro.nvsi.inventory.maintenancelog;

import java.io.Serializable;
import java.util.Date;

/**
 * A maintenance log entry of equipment: who did what kind of maintenance when. The edit mode flag
 * marks an entry opened for editing.
 */
public class MaintenanceLogData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * oid names this entry, and equipmentOID names the equipment it belongs to.
   */
  private String oid;
  private String equipmentOID;
  private String technician;
  private Date serviceDate;
  private String comments;
  private String serviceCategoryCode;
  /**
   * The shown name of the category, kept beside its code. Both are copied by copy().
   */
  private String serviceCategory;
  private String serviceTypeCode;
  private String serviceType;
  /**
   * copy() carries this flag over like the other fields.
   */
  private boolean editMode;

  /**
   * @return a copy of the entry, to edit without changing it
   */
  public MaintenanceLogData copy()
  {
    // Fields are set directly, so the copy holds the same values without going through the
    // setters.
    MaintenanceLogData copy = new MaintenanceLogData();
    copy.oid = oid;
    copy.equipmentOID = equipmentOID;
    copy.technician = technician;
    // Date is mutable, so the copy gets its own. The Strings are immutable and can be shared.
    copy.serviceDate = serviceDate == null ? null : new Date(serviceDate.getTime());
    copy.comments = comments;
    copy.serviceCategoryCode = serviceCategoryCode;
    copy.serviceCategory = serviceCategory;
    copy.serviceTypeCode = serviceTypeCode;
    copy.serviceType = serviceType;
    copy.editMode = editMode;
    return copy;
  }

  public String getOid()
  {
    return oid;
  }

  public void setOid(String oid)
  {
    this.oid = oid;
  }

  public String getEquipmentOID()
  {
    return equipmentOID;
  }

  public void setEquipmentOID(String equipmentOID)
  {
    this.equipmentOID = equipmentOID;
  }

  public String getTechnician()
  {
    return technician;
  }

  public void setTechnician(String technician)
  {
    this.technician = technician;
  }

  public Date getServiceDate()
  {
    return serviceDate;
  }

  /**
   * Keeps the Date passed, not a copy, unlike copy().
   */
  public void setServiceDate(Date serviceDate)
  {
    // A change to the caller's Date afterwards changes this entry's service date.
    this.serviceDate = serviceDate;
  }

  public String getComments()
  {
    return comments;
  }

  public void setComments(String comments)
  {
    this.comments = comments;
  }

  public String getServiceCategoryCode()
  {
    return serviceCategoryCode;
  }

  public void setServiceCategoryCode(String serviceCategoryCode)
  {
    this.serviceCategoryCode = serviceCategoryCode;
  }

  public String getServiceCategory()
  {
    return serviceCategory;
  }

  public void setServiceCategory(String serviceCategory)
  {
    this.serviceCategory = serviceCategory;
  }

  public String getServiceTypeCode()
  {
    return serviceTypeCode;
  }

  public void setServiceTypeCode(String serviceTypeCode)
  {
    this.serviceTypeCode = serviceTypeCode;
  }

  public String getServiceType()
  {
    return serviceType;
  }

  public void setServiceType(String serviceType)
  {
    this.serviceType = serviceType;
  }

  public boolean isEditMode()
  {
    return editMode;
  }

  public void setEditMode(boolean editMode)
  {
    this.editMode = editMode;
  }
}
