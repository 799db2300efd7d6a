/*
 * Message-catalog keys for icon views; the two *_MSGCAT values are prefixes, and each other key
 * extends one of them with a state suffix such as online, locked, true or clear.
 */
package com.obviro.netview.common.view;

public interface IViewFunctionDefs {
	String BOOL_ICON_MSGCAT = "view.attribute.icon";
	String CV_ICONS_MSGCAT = "view.attribute.cv";
	String MSG_ICON_OFFLINE = "view.attribute.cv.offline";
	String MSG_ICON_ONLINE = "view.attribute.cv.online";
	String MSG_ICON_LOCKED = "view.attribute.cv.locked";
	String MSG_ICON_UNLOCKED = "view.attribute.cv.unlocked";

	String MSG_ICON_TRUE = "view.attribute.icon.true";
	String MSG_ICON_FALSE = "view.attribute.icon.false";
	
	String MSG_ICON_CLEAR = "view.attribute.icon.clear";
}
