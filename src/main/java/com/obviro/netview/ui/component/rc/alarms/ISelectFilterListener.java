/*
 * Listener interface with two callbacks: a selection that carries a severity text key, and a
 * cancellation.
 */
package com.obviro.netview.ui.component.rc.alarms;

public interface ISelectFilterListener
{
  public void clearGroupOfAlarmsSelected(String severityTextkey);
  public void clearGroupOfAlarmsCancelled();
}
