/*
 * Subclasses the ICEfaces panel tooltip, adding and overriding nothing.
 */
package com.obviro.web.component.ifw.containers;

public class PanelTooltip extends com.icesoft.faces.component.paneltooltip.PanelTooltip {

}
