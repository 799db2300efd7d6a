package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;

/**
 * Aging of RTCP session data: how long sessions, and their good, marginal and bad samples, are
 * kept.
 */
public class RTCPSessionDAP implements IDAPParams, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * The defaults rank the samples: good 1, marginal 7 and bad 30, the same as sessions. Nothing
   * here keeps a sample period within the session period once they are set. The threshold starts
   * at 0.
   */
  private int sessionRetentionPeriod = 30;
  private int sessionDataThreshold;
  private int goodRetentionPeriod = 1;
  private int marginalRetentionPeriod = 7;
  private int badRetentionPeriod = 30;
  private boolean archive;

  public int getSessionRetentionPeriod()
  {
    return sessionRetentionPeriod;
  }

  public void setSessionRetentionPeriod(int sessionRetentionPeriod)
  {
    this.sessionRetentionPeriod = sessionRetentionPeriod;
  }

  public int getSessionDataThreshold()
  {
    return sessionDataThreshold;
  }

  public void setSessionDataThreshold(int sessionDataThreshold)
  {
    this.sessionDataThreshold = sessionDataThreshold;
  }

  public int getGoodRetentionPeriod()
  {
    return goodRetentionPeriod;
  }

  public void setGoodRetentionPeriod(int goodRetentionPeriod)
  {
    this.goodRetentionPeriod = goodRetentionPeriod;
  }

  public int getMarginalRetentionPeriod()
  {
    return marginalRetentionPeriod;
  }

  public void setMarginalRetentionPeriod(int marginalRetentionPeriod)
  {
    this.marginalRetentionPeriod = marginalRetentionPeriod;
  }

  public int getBadRetentionPeriod()
  {
    return badRetentionPeriod;
  }

  public void setBadRetentionPeriod(int badRetentionPeriod)
  {
    this.badRetentionPeriod = badRetentionPeriod;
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
