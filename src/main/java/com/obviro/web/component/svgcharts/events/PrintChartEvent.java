/*
 * Carries a chart's rendered image bytes to listeners. JSF delivers the event only to
 * PrintChartListener instances, and processListener hands the event to their processPrinting
 * method.
 */
package com.obviro.web.component.svgcharts.events;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

public class PrintChartEvent extends FacesEvent implements Serializable {

	private static final long serialVersionUID = -7076453727811701811L;
		
	private byte[] imageData;

	public PrintChartEvent(UIComponent component, byte[] imageData) {
		
		super(component);
		this.imageData = imageData;
	}

	/**
	 * @return the imageData
	 */
	public  byte[] getImageData() {
		return imageData;
	}

	/**
	 * @param imageData the imageData to set
	 */
	public void setImageData( byte[] imageData) {
		this.imageData = imageData;
	}

	public boolean isAppropriateListener(FacesListener faceslistener) {
			
		return (faceslistener instanceof PrintChartListener);
	}

	/**
	 * JSF checks isAppropriateListener before calling this, so the cast only sees
	 * PrintChartListener instances.
	 */
	public void processListener(FacesListener faceslistener) {
	   	
	  	((PrintChartListener)faceslistener).processPrinting(this);
	}

	
}
