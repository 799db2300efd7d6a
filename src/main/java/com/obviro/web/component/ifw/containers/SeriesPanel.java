/*
 * Subclasses the ICEfaces PanelSeries under another name, adding nothing.
 */
package com.obviro.web.component.ifw.containers;

import com.icesoft.faces.component.panelseries.PanelSeries;

public class SeriesPanel extends PanelSeries {

}
