package com.obviro.nvsi.inventory.task.model;

import java.util.ArrayList;
import java.util.List;

import com.obviro.nvsi.transport.BaseOutParams;

/**
 * A task as the server reports it: its oid, its schedule (for a scheduled task), the job that a
 * call started and the input attributes of its action.
 */
public class TaskParams extends BaseOutParams
{
  private static final long serialVersionUID = 1L;

  /**
   * scheduleId is set only for a scheduled task and jobID only when the call started a job;
   * otherwise they stay null.
   */
  private String taskOid;
  private String scheduleId;
  private String jobID;
  private List<TaskSchemaAttribute> attributes = new ArrayList<TaskSchemaAttribute>();

  public String getTaskOid()
  {
    return taskOid;
  }

  public void setTaskOid(String taskOid)
  {
    this.taskOid = taskOid;
  }

  public String getScheduleId()
  {
    return scheduleId;
  }

  public void setScheduleId(String scheduleId)
  {
    this.scheduleId = scheduleId;
  }

  public String getJobID()
  {
    return jobID;
  }

  public void setJobID(String jobID)
  {
    this.jobID = jobID;
  }

  public List<TaskSchemaAttribute> getAttributes()
  {
    return attributes;
  }

  /**
   * The list is kept as given, not copied; after setAttributes(null), getAttributes returns null.
   */
  public void setAttributes(List<TaskSchemaAttribute> attributes)
  {
    this.attributes = attributes;
  }
}
