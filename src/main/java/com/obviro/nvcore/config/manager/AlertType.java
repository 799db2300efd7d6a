package com.obviro.nvcore.config.manager;

/**
 * Kinds of alerts and confirmations; the kind selects the image shown.
 */
public enum AlertType {
	/**
	 * The first six are plain notices; the two below carry their own meaning.
	 */
	INFO, SUCCESS, WARN, ERROR, QUESTION, HELP,
	/** an action that cannot be undone */
	RESTRICTED,
	/** shown with an image of its own */
	CUSTOM;
}
