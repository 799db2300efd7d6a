package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

/**
 * How long the hourly, daily and weekly samples of a printer attribute are kept, in hours.
 */
public class PrinterSubPolicy implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String attributeName;
  /**
   * 1008 hours is 42 days of hourly samples. Daily and weekly retention start at 0, and archive
   * starts false.
   */
  private long hourlyRetention = 1008L;
  private long dailyRetention;
  private long weeklyRetention;
  private boolean archive;

  public String getAttributeName()
  {
    return attributeName;
  }

  public void setAttributeName(String attributeName)
  {
    this.attributeName = attributeName;
  }

  public long getHourlyRetention()
  {
    return hourlyRetention;
  }

  public void setHourlyRetention(long hourlyRetention)
  {
    this.hourlyRetention = hourlyRetention;
  }

  public long getDailyRetention()
  {
    return dailyRetention;
  }

  public void setDailyRetention(long dailyRetention)
  {
    this.dailyRetention = dailyRetention;
  }

  public long getWeeklyRetention()
  {
    return weeklyRetention;
  }

  public void setWeeklyRetention(long weeklyRetention)
  {
    this.weeklyRetention = weeklyRetention;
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
