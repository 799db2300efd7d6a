/*
 * Tells RestoreView how it was opened, which selects where initInternal gets targets.
 */
package com.obviro.netview.app.netrestore.model;

public enum LaunchType {
	NONE,
	SELECTED_DEVICE,
	SELECTED_GROUP,
	EDIT
}
