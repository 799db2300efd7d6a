package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

/**
 * How long jobs of a status (-2 for every status) are kept.
 */
public class JobStatusSubPolicy implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * A new sub-policy covers every status, keeps a count of 30 and does not archive.
   */
  private int status = -2;
  private int retainCount = 30;
  private boolean archive;

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public int getRetainCount()
  {
    return retainCount;
  }

  public void setRetainCount(int retainCount)
  {
    this.retainCount = retainCount;
  }

  public boolean isArchive()
  {
    return archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }
}
