/*
 * Subclass of the ICEfaces checkbox menu item that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menubar;

public class MenuItemCheckbox extends com.icesoft.faces.component.menubar.MenuItemCheckbox {

}
