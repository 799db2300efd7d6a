package com.obviro.nva.social.chat.model;

/**
 * A portal user as the social features show him. Friends are equal when their user ids are; they
 * sort online users first, then by full name.
 */
public interface IFriend extends Comparable<IFriend> {

	long getUserId();

	String getFirstName();

	String getFullName();

	String getJobTitle();

	/** Id of the user's portrait image. */
	long getPortraitId();

	boolean isOnline();

	String getStatusMessage();

	/** When the user last signed in, for display. */
	String getLastLoginDisplay();

	/** Whether the user is ticked in a list of users to pick from. */
	boolean isSelected();

	/**
	 * Changes this object only. SocialService.getAllUsers makes new objects each time, so a tick
	 * does not carry over to the next call.
	 */
	void setSelected(boolean selected);
}
