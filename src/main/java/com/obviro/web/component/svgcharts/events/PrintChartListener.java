/*
 * Callback for PrintChartEvent; an implementation may throw AbortProcessingException to stop
 * further processing of the event.
 */
package com.obviro.web.component.svgcharts.events;

import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesListener;

public interface PrintChartListener extends FacesListener {

	  public void processPrinting(PrintChartEvent event)
		      throws AbortProcessingException;

}
