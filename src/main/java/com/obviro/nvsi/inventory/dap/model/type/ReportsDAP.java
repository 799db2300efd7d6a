package com.obviro.nvsi.inventory.dap.model.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Aging of the runs of historical reports: of all reports or of the target reports, kept for the
 * retention value in units of the retention type.
 */
public class ReportsDAP extends AbstractDAPParams
{
  private static final long serialVersionUID = 1L;

  /**
   * A new policy covers every report, with targetOids empty.
   */
  private boolean allReports = true;
  private List<String> targetOids = new ArrayList<String>();
  private int retentionValue = 30;
  /**
   * Gives the unit of retentionValue. It starts at 1, so a new policy keeps 30 of that unit.
   */
  private int retentionType = 1;

  public boolean isAllReports()
  {
    return allReports;
  }

  public void setAllReports(boolean allReports)
  {
    this.allReports = allReports;
  }

  public List<String> getTargetOids()
  {
    return targetOids;
  }

  public void setTargetOids(List<String> targetOids)
  {
    this.targetOids = targetOids;
  }

  public int getRetentionValue()
  {
    return retentionValue;
  }

  public void setRetentionValue(int retentionValue)
  {
    this.retentionValue = retentionValue;
  }

  public int getRetentionType()
  {
    return retentionType;
  }

  public void setRetentionType(int retentionType)
  {
    this.retentionType = retentionType;
  }
}
