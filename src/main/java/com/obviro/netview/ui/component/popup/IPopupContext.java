/*
 * Lets a context hold a reference to a popup panel.
 */
package com.obviro.netview.ui.component.popup;

import com.obviro.nvcore.config.popup.IPopupPanel;

public interface IPopupContext {
	public void setPopupReference(IPopupPanel<?,?> popup);
}
