package com.obviro.nvsi.inventory.dap.model;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * An aging policy: which data it removes (its type and type-specific parameters), when (its
 * schedule) and whether removed data are archived, and where. A policy has no oid until it is
 * saved; the modified and deleted flags tell a save what to do with it.
 */
public class DAP implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String oid;
  private String name;
  private String description;
  private DAPType type;
  private IDAPParams params;
  /**
   * New policies start enabled.
   */
  private boolean enabled = true;
  private String scheduleId;
  private String baseArchiveName;
  private boolean compress;
  private String archiveLocation;
  /**
   * Read by saveAgingPolicies together with deleted, to choose between saving and deleting the
   * policy.
   */
  private boolean modified;
  private boolean deleted;

  public DAP()
  {
  }

  /**
   * Nothing checks that the params class goes with the type; a mismatch only shows later in
   * getParams.
   */
  public DAP(DAPType type, IDAPParams params)
  {
    this.type = type;
    this.params = params;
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
   * A policy stays new until a save gives it an oid; clearing the oid makes it new again.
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

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public DAPType getType()
  {
    return type;
  }

  public void setType(DAPType type)
  {
    this.type = type;
  }

  /**
   * @return the parameters of the policy's type
   */
  @SuppressWarnings("unchecked")
  public <T extends IDAPParams> T getParams()
  {
    return (T) params;
  }

  public void setParams(IDAPParams params)
  {
    this.params = params;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public String getScheduleId()
  {
    return scheduleId;
  }

  public void setScheduleId(String scheduleId)
  {
    this.scheduleId = scheduleId;
  }

  public String getBaseArchiveName()
  {
    return baseArchiveName;
  }

  public void setBaseArchiveName(String baseArchiveName)
  {
    this.baseArchiveName = baseArchiveName;
  }

  public boolean isCompress()
  {
    return compress;
  }

  public void setCompress(boolean compress)
  {
    this.compress = compress;
  }

  /**
   * @return the repository the archives go to
   */
  public String getArchiveLocation()
  {
    return archiveLocation;
  }

  public void setArchiveLocation(String archiveLocation)
  {
    this.archiveLocation = archiveLocation;
  }

  public boolean isModified()
  {
    return modified;
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public void setDeleted(boolean deleted)
  {
    this.deleted = deleted;
  }
}
