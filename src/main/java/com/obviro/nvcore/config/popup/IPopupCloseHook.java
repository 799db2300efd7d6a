package com.obviro.nvcore.config.popup;

/**
 * Asked before a popup closes: a view inside a popup can keep it open.
 */
public interface IPopupCloseHook {

	/**
	 * False keeps the popup open when close() is called.
	 */
	boolean isClosePermitted();
}
