package com.obviro.nvsi.inventory.job.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A job: its description, state (100 once finished) and status (1 for success), when it started
 * and ended, with its messages and sub-jobs as children in time order.
 */
public class JobNode extends BaseJobNode
{
  private static final long serialVersionUID = 1L;

  public static final int STATE_FINISHED = 100;
  public static final int STATUS_SUCCESS = 1;

  private String description;
  /**
   * Compare with STATE_FINISHED. It is 0 until set.
   */
  private int state;
  /**
   * Compare with STATUS_SUCCESS. It is 0 until set, which does not count as success.
   */
  private int status;
  private Date completedTime;

  public JobNode()
  {
    super(JOB);
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public int getState()
  {
    return state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public Date getCompletedTime()
  {
    return completedTime;
  }

  public void setCompletedTime(Date completedTime)
  {
    this.completedTime = completedTime;
  }

  /**
   * @return the child nodes, in order
   */
  public List<BaseJobNode> getChildren()
  {
    // Builds a new list, so changing it leaves the tree as it is. A child that is not a
    // BaseJobNode throws ClassCastException.
    List<BaseJobNode> list = new ArrayList<BaseJobNode>(getChildCount());
    for (int i = 0; i < getChildCount(); i++)
      list.add((BaseJobNode) getChildAt(i));
    return list;
  }
}
