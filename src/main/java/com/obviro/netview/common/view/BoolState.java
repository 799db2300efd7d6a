/*
 * Pairs of message keys for the icons of a two-state value, resolved through MessageFactory on
 * each call.
 */
package com.obviro.netview.common.view;

import com.obviro.netview.common.msg.MessageFactory;

public enum BoolState implements IViewFunctionDefs {
	ONLINE_OFFLINE("view.attribute.cv.offline", "view.attribute.cv.online"), LOCKED_UNLOCKED("view.attribute.cv.unlocked", "view.attribute.cv.locked"), TRUE_FALSE(
	        "view.attribute.icon.false", "view.attribute.icon.true"), TRUE_ONLY("view.attribute.icon.clear", "view.attribute.icon.true");

	final String iconTrue;
	final String iconFalse;

	/**
	 * Takes the false key first and then the true key, the reverse of the field order.
	 */
	BoolState(String iconFalse, String iconTrue) {
		this.iconFalse = iconFalse;
		this.iconTrue = iconTrue;
	}

	/**
	 * With reverse set, the true state shows the false icon, and getFalseIcon(true) does the
	 * mirror.
	 */
	public String getTrueIcon(boolean reverse) {
		if (reverse) {
			return getFalseIcon();
		}
		return getTrueIcon();
	}

	public String getFalseIcon(boolean reverse) {
		if (reverse) {
			return getTrueIcon();
		}
		return getFalseIcon();
	}

	public String getTrueIcon() {
		return MessageFactory.get(iconTrue);
	}

	public String getFalseIcon() {
		return MessageFactory.get(iconFalse);
	}
}
