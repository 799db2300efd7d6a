/*
 * Contract for showing a given component in a popup and hiding it again.
 */
package com.obviro.netview.ui.component.rc.monitor;

import javax.faces.component.UIComponent;

interface IMonitorPopupProvider {

  void showPopup(UIComponent component);

  void hidePopup();
}
