package com.obviro.nva.social.chat;

import java.io.Serializable;

/**
 * How many of a user's messages are unread.
 */
public class MessageState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts up from 0 until resetUnread.
	 */
	private int unread;

	public int getUnread() {
		return unread;
	}

	public void addUnread() {
		unread++;
	}

	public void resetUnread() {
		unread = 0;
	}
}
