package com.obviro.nvsi.inventory.task.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.schedule.model.ScheduleData;
import com.obviro.nvsi.transport.model.BeanObject;

/**
 * Saved input for an action (action data): the action, its input attributes, the targets it runs
 * on and the schedule it runs by.
 */
public class TaskDataParams implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String actionDefId;
  private String schemaOid;
  private String description;
  private String targetType;
  /**
   * Starts empty; setTargets keeps the given list itself, and a null is stored as null.
   */
  private List<String> targets = new ArrayList<String>();
  /**
   * Null when the action takes no input; hasParams tests only this field.
   */
  private BeanObject attributes;
  private ScheduleData scheduleModel;

  /**
   * @return the id under which the server keeps the saved input; null while it is new
   */
  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public String getActionDefId()
  {
    return actionDefId;
  }

  public void setActionDefId(String actionDefId)
  {
    this.actionDefId = actionDefId;
  }

  public String getSchemaOid()
  {
    return schemaOid;
  }

  public void setSchemaOid(String schemaOid)
  {
    this.schemaOid = schemaOid;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getTargetType()
  {
    return targetType;
  }

  public void setTargetType(String targetType)
  {
    this.targetType = targetType;
  }

  /**
   * @return true when the action runs on targets
   */
  public boolean hasTargets()
  {
    // An empty string counts as no targets, the same as null. The targets list is not looked at,
    // so a set type with an empty list still gives true.
    return targetType != null && targetType.length() > 0;
  }

  public List<String> getTargets()
  {
    return targets;
  }

  public void setTargets(List<String> targets)
  {
    this.targets = targets;
  }

  public BeanObject getAttributes()
  {
    return attributes;
  }

  public void setAttributes(BeanObject attributes)
  {
    this.attributes = attributes;
  }

  /**
   * @return true when the action takes input
   */
  public boolean hasParams()
  {
    return attributes != null;
  }

  public ScheduleData getScheduleModel()
  {
    return scheduleModel;
  }

  public void setScheduleModel(ScheduleData scheduleModel)
  {
    this.scheduleModel = scheduleModel;
  }
}
