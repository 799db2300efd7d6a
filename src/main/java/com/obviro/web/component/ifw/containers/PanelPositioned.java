/*
 * Subclasses the ICEfaces positioned panel, adding and overriding nothing.
 */
package com.obviro.web.component.ifw.containers;

public class PanelPositioned extends com.icesoft.faces.component.panelpositioned.PanelPositioned {

}
