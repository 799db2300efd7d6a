/*
 * Launch mode: opened on the current config or a selected one.
 */
package com.obviro.netview.app.netrestore.config.viewer;

public enum ViewType {
	CURRENT, SELECTED
}
