/*
 * Subclass of the ICEfaces menu item separator that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menubar;

public class MenuItemSeparator extends com.icesoft.faces.component.menubar.MenuItemSeparator {

}
