/*
 * Subclasses the ICEfaces panel stack, adding and overriding nothing.
 */
package com.obviro.web.component.ifw.containers;

public class PanelStack extends com.icesoft.faces.component.panelstack.PanelStack {

}
