package com.obviro.netview.ui.component.tooltip;

import com.obviro.web.component.layout.popup.tooltip.PanelTooltip;

/**
 * Interface for tooltip components. There are classes provided as helpers for
 * this tooltip: AbstractToolTip that implements IToolTip and AbstractRendererTT
 * that renders the tooltip body
 * 
 */
public interface IToolTip {
    
    /**
     * Serves both as component id and as the EL name of the display listener.
     */
    String getUniqueId();

	/**
	 * @return component containing the data, and tooltip displays
	 */
	PanelTooltip getComponent();
}
