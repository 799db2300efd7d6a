/*
 * Callback for chart item selection; throwing AbortProcessingException stops processing that
 * event.
 */
package com.obviro.web.component.chart.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

public interface ItemSelectListener extends FacesListener {
  public void processItemSelect(ItemSelectEvent event)
      throws AbortProcessingException;
}
