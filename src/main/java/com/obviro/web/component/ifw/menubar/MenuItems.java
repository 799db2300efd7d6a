/*
 * Subclass of the ICEfaces menu items component that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menubar;

public class MenuItems extends com.icesoft.faces.component.menubar.MenuItems {

}
