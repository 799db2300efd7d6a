/*
 * Subclass of the ICEfaces panel divider component that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.paneldivider;

public class PanelDivider extends com.icesoft.faces.component.paneldivider.PanelDivider {

}
