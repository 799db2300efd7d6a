/*
 * A popup style provides its renderer and header text CSS class.
 */
package com.obviro.netview.ui.component.popup;

import com.obviro.netview.ui.component.popup.styles.IPopupStyleRenderer;

public interface IPopupStyle {
	public IPopupStyleRenderer getRenderer();
	public String getHeaderTextClass();
}
