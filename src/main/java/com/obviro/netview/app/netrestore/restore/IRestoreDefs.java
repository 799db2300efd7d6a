/*
 * String keys for restore email settings. Each constant's value is the same text as its own name.
 */
package com.obviro.netview.app.netrestore.restore;

public interface IRestoreDefs {
	public static final String EMAIL_LABEL = "EMAIL_LABEL";
	public static final String EMAIL_ONLY_ON_CHANGES = "EMAIL_ONLY_ON_CHANGES";
	public static final String EMAIL_FREQUENCY = "EMAIL_FREQUENCY";
	public static final String EMAIL_RECIPIENTS = "EMAIL_RECIPIENTS";
}
