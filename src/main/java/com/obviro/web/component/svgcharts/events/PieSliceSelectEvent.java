/*
 * A chart item-selection event that also carries the selected pie slice's label, value, color and
 * data field as strings. The three-argument constructor leaves those four fields null, and the
 * seven-argument one fills them. The index getters and listener dispatch pass straight through to
 * ItemSelectEvent, so listener matching and delivery work exactly as for the parent event.
 */
package com.obviro.web.component.svgcharts.events;

import com.obviro.web.component.chart.events.ItemSelectEvent;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesListener;

public class PieSliceSelectEvent extends ItemSelectEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemLabel;
	private String itemValue;
	private String itemColor;
	
	private String itemDataField;
    
    /**
     * Label, value, color and data field stay null here, so their getters return null for events
     * built this way.
     */
    public PieSliceSelectEvent(UIComponent component, int itemIndex, int seriesIndex) {
        super(component, itemIndex, seriesIndex);
    }
    
    public PieSliceSelectEvent(UIComponent component, int itemIndex, int seriesIndex, 
        String itemLabel, String itemValue, String itemColor, String itemDataField) {
    
        super(component, itemIndex, seriesIndex);
        this.itemLabel = itemLabel;
        this.itemValue = itemValue;
        this.itemColor = itemColor;
        this.itemDataField = itemDataField;
    }

    
    public int getItemIndex() {
    	
        return super.getItemIndex();
    }

    public int getSeriesIndex() {
    	
        return super.getSeriesIndex();
    }

    public boolean isAppropriateListener(FacesListener faceslistener) {
    	
        return super.isAppropriateListener(faceslistener);
    }

    public void processListener(FacesListener faceslistener) {
    	
        super.processListener(faceslistener);
    }

	public String getItemLabel() {
		return itemLabel;
	}

	public String getItemValue() {
		return itemValue;
	}

	public String getItemColor() {
		return itemColor;
	}

	/**
	 * @return the itemDataField
	 */
	public String getItemDataField() {
		return itemDataField;
	}

}
