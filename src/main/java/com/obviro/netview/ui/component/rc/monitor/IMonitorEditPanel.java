/*
 * Contract for monitor editor panels: pre-save check, monitor update, refresh.
 */
package com.obviro.netview.ui.component.rc.monitor;

interface IMonitorEditPanel {
  public boolean preSave();

  public boolean updateMonitor();

  public void updatePanel();
}
