/*
 * Subclass of the ICEfaces menu bar component that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menubar;

public class MenuBar extends com.icesoft.faces.component.menubar.MenuBar {

}
