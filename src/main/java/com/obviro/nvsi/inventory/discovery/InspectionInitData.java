package com.obviro.nvsi.inventory.discovery;

import java.io.Serializable;

/**
 * Sent when an inspection starts: how many addresses it covers and the licensing settings that
 * decide whether new devices are licensed.
 */
public class InspectionInitData implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Number of addresses the inspection covers.
   */
  private int total;
  private boolean rtmEnabled;
  private boolean canManageDefaultRTM;

  /**
   * Leaves total at 0 and both flags false.
   */
  public InspectionInitData()
  {
  }

  public InspectionInitData(int total, boolean rtmEnabled, boolean canManageDefaultRTM)
  {
    this.total = total;
    this.rtmEnabled = rtmEnabled;
    this.canManageDefaultRTM = canManageDefaultRTM;
  }

  public int getTotal()
  {
    return total;
  }

  public void setTotal(int total)
  {
    this.total = total;
  }

  public boolean isRtmEnabled()
  {
    return rtmEnabled;
  }

  public void setRtmEnabled(boolean rtmEnabled)
  {
    this.rtmEnabled = rtmEnabled;
  }

  public boolean isCanManageDefaultRTM()
  {
    return canManageDefaultRTM;
  }

  public void setCanManageDefaultRTM(boolean canManageDefaultRTM)
  {
    this.canManageDefaultRTM = canManageDefaultRTM;
  }
}
