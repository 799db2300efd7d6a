/*
 * Subclass of the ICEfaces radio menu item that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menubar;

public class MenuItemRadio extends com.icesoft.faces.component.menubar.MenuItemRadio {

}
