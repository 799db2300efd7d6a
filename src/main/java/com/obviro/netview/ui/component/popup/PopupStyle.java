/*
 * Named popup styles that map to renderer objects and header text CSS classes. getRenderer builds
 * a new renderer on each call, and getHeaderTextClass picks the class for the header text.
 */
package com.obviro.netview.ui.component.popup;

import com.obviro.netview.ui.component.popup.styles.BasicLBStyle;
import com.obviro.netview.ui.component.popup.styles.DefaultStyle;
import com.obviro.netview.ui.component.popup.styles.IPopupStyleRenderer;

/**
 * Popups can have different styles. You can add a new one here.
 *
 */
public enum PopupStyle implements IPopupStyle{


	DEFAULT, DEFAULT_BLACK, DEFAULT_RED, DEFAULT_GREEN,DEFAULT_ORANGE,DEFAULT_NO_PAD,DEFAULT_NO_PAD_BLACK,
	DEFAULT_NO_PAD_RED, DEFAULT_NO_PAD_GREEN, DEFAULT_NO_PAD_ORANGE,DEFAULT_NO_HEADER, BASIC_LIGHTBLUE;


	@Override
	public IPopupStyleRenderer getRenderer() {

		// The paired cases share a header colour, and the flag is true only for the member without
		// NO_PAD. DEFAULT_NO_PAD uses the single-flag constructor with false, and
		// DEFAULT_NO_HEADER passes no colour.
		switch (this) {
			case BASIC_LIGHTBLUE:
				return new BasicLBStyle();
			case DEFAULT_NO_PAD:
				return new DefaultStyle(false);
			case DEFAULT_NO_PAD_BLACK:
			case DEFAULT_BLACK:
				return new DefaultStyle(DefaultStyle.HeaderColor.BLACK,this==PopupStyle.DEFAULT_BLACK);
			case DEFAULT_NO_PAD_RED:
			case DEFAULT_RED:
				return new DefaultStyle(DefaultStyle.HeaderColor.RED,this==PopupStyle.DEFAULT_RED);
			case DEFAULT_NO_PAD_GREEN:
			case DEFAULT_GREEN:
				return new DefaultStyle(DefaultStyle.HeaderColor.GREEN,this==PopupStyle.DEFAULT_GREEN);
			case DEFAULT_NO_PAD_ORANGE:
			case DEFAULT_ORANGE:
				return new DefaultStyle(DefaultStyle.HeaderColor.ORANGE,this==PopupStyle.DEFAULT_ORANGE);
			case DEFAULT_NO_HEADER:
				return new DefaultStyle(DefaultStyle.HeaderColor.NONE,false);
			case DEFAULT:
			default:
				return new DefaultStyle();
		}
	}

	@Override
	public String getHeaderTextClass() {
		// Only BASIC_LIGHTBLUE has its own class; every other member falls through to the default.
		switch (this) {
			case BASIC_LIGHTBLUE:
				return "basicLBHeaderText";
			case DEFAULT:
			default:
				return "popupHeaderText";
		}
	}
}
