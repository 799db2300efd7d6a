package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;

/**
 * An activity of a discovery profile: a task run, in ordinal order, on what was discovered.
 */
public class DiscoveryTaskDTO implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String taskOid;
  private String taskDefOid;
  /**
   * Tasks run in ascending ordinal, so two tasks with the same ordinal have no set order between
   * them.
   */
  private int ordinal;
  private boolean isNew;
  private boolean modified;
  /**
   * Starts empty; setAttributes may replace it with null.
   */
  private List<TaskSchemaAttribute> attributes = new ArrayList<TaskSchemaAttribute>();

  public String getTaskOid()
  {
    return taskOid;
  }

  public void setTaskOid(String taskOid)
  {
    this.taskOid = taskOid;
  }

  public String getTaskDefOid()
  {
    return taskDefOid;
  }

  public void setTaskDefOid(String taskDefOid)
  {
    this.taskDefOid = taskDefOid;
  }

  public int getOrdinal()
  {
    return ordinal;
  }

  public void setOrdinal(int ordinal)
  {
    this.ordinal = ordinal;
  }

  public boolean isNew()
  {
    return isNew;
  }

  /**
   * Named setNew so the bean property pairs with isNew.
   */
  public void setNew(boolean isNew)
  {
    this.isNew = isNew;
  }

  public boolean isModified()
  {
    return modified;
  }

  public void setModified(boolean modified)
  {
    this.modified = modified;
  }

  public List<TaskSchemaAttribute> getAttributes()
  {
    return attributes;
  }

  public void setAttributes(List<TaskSchemaAttribute> attributes)
  {
    this.attributes = attributes;
  }

  /**
   * @return true when the task takes input parameters
   */
  public boolean hasParameters()
  {
    // A null list, which setAttributes allows, counts as no parameters, just like an empty one.
    return attributes != null && !attributes.isEmpty();
  }
}
