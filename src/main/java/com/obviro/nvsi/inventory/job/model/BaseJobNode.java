package com.obviro.nvsi.inventory.job.model;

import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a job tree: a job ({@link #JOB}) or a message of a job ({@link #MESSAGE}), with the
 * time it was made and the user it was made for.
 */
public abstract class BaseJobNode extends DefaultMutableTreeNode
{
  private static final long serialVersionUID = 1L;

  /**
   * The values of nodeType. Each subclass passes one of them to the constructor.
   */
  public static final int JOB = 0;
  public static final int MESSAGE = 1;

  private String id;
  private int nodeType;
  private Date time;
  private String userID;

  /**
   * Only subclasses set the node type: JobNode passes JOB and JobMessage passes MESSAGE.
   */
  protected BaseJobNode(int nodeType)
  {
    this.nodeType = nodeType;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public int getNodeType()
  {
    return nodeType;
  }

  public void setNodeType(int nodeType)
  {
    this.nodeType = nodeType;
  }

  public Date getTime()
  {
    return time;
  }

  public void setTime(Date time)
  {
    this.time = time;
  }

  public String getUserID()
  {
    return userID;
  }

  public void setUserID(String userID)
  {
    this.userID = userID;
  }
}
