package com.obviro.web.component.ifw.menupopup;

/**
 * MenuPopup component - popup menu
 */
public class MenuPopup extends com.icesoft.faces.component.menupopup.MenuPopup {
}
