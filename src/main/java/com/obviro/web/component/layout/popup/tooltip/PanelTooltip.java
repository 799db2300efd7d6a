package com.obviro.web.component.layout.popup.tooltip;

/**
 * The tooltip panel of the library's layout components; state and rendering are those of the ICEfaces
 * tooltip panel.
 */
public class PanelTooltip extends com.obviro.web.component.ifw.containers.PanelTooltip {

}
