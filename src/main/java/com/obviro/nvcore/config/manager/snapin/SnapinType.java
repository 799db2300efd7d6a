package com.obviro.nvcore.config.manager.snapin;

/**
 * Where a snap-in can be shown: beside a table (default) or in the extended details view.
 */
public enum SnapinType {
	/**
	 * Checked against a widget through ISnapinWidget.isTypeSupported.
	 */
	DEFAULT, EXTENDED;
}
