/*
 * Subclasses the ICEfaces collapsible panel, adding and overriding nothing.
 */
package com.obviro.web.component.ifw.containers;

public class PanelCollapsible extends com.icesoft.faces.component.panelcollapsible.PanelCollapsible {

}
