package com.obviro.nvsi.inventory.dap.model.type;

import java.io.Serializable;

/**
 * How long the audit trail of a component and action is kept; the display texts are filled in for
 * tables.
 */
public class AuditTrailSubPolicy implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String component;
  private String componentDisplay;
  private String action;
  private String actionDisplay;
  /**
   * The period starts at 30 and archive starts false.
   */
  private long retainPeriod = 30L;
  /**
   * The display fields are texts for tables. Changing component, action, retainPeriod or archive
   * does not update them; whoever changes a value sets its text again.
   */
  private String retainPeriodDisplay;
  private boolean archive;
  private String archiveDisplay;

  public String getComponent()
  {
    return component;
  }

  public void setComponent(String component)
  {
    this.component = component;
  }

  public String getComponentDisplay()
  {
    return componentDisplay;
  }

  public void setComponentDisplay(String componentDisplay)
  {
    this.componentDisplay = componentDisplay;
  }

  public String getAction()
  {
    return action;
  }

  public void setAction(String action)
  {
    this.action = action;
  }

  public String getActionDisplay()
  {
    return actionDisplay;
  }

  public void setActionDisplay(String actionDisplay)
  {
    this.actionDisplay = actionDisplay;
  }

  public long getRetainPeriod()
  {
    return retainPeriod;
  }

  public void setRetainPeriod(long retainPeriod)
  {
    this.retainPeriod = retainPeriod;
  }

  public String getRetainPeriodDisplay()
  {
    return retainPeriodDisplay;
  }

  public void setRetainPeriodDisplay(String retainPeriodDisplay)
  {
    this.retainPeriodDisplay = retainPeriodDisplay;
  }

  public boolean isArchive()
  {
    return archive;
  }

  public void setArchive(boolean archive)
  {
    this.archive = archive;
  }

  public String getArchiveDisplay()
  {
    return archiveDisplay;
  }

  public void setArchiveDisplay(String archiveDisplay)
  {
    this.archiveDisplay = archiveDisplay;
  }
}
