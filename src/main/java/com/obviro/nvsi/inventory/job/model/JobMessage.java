package com.obviro.nvsi.inventory.job.model;

/**
 * A message of a job, of a message type (1 to 5, from debug to critical error), with its text and
 * optional details.
 */
public class JobMessage extends BaseJobNode
{
  private static final long serialVersionUID = 1L;

  /**
   * 1 to 5, from debug to critical error. Nothing here checks the range, and it is 0 until set.
   */
  private int type;
  private String msgText;
  private String details;

  public JobMessage()
  {
    super(MESSAGE);
    // A message is a leaf, so DefaultMutableTreeNode's insert and add throw IllegalStateException
    // on it.
    setAllowsChildren(false);
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public String getMsgText()
  {
    return msgText;
  }

  public void setMsgText(String msgText)
  {
    this.msgText = msgText;
  }

  public String getDetails()
  {
    return details;
  }

  public void setDetails(String details)
  {
    this.details = details;
  }
}
