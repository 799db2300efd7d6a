/*
 * Subclass of the ICEfaces popup menu helper that adds no behavior of its own.
 */
package com.obviro.web.component.ifw.menupopup;

public class MenuPopupHelper extends com.icesoft.faces.component.menupopup.MenuPopupHelper {

}
