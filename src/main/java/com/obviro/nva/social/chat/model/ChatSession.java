package com.obviro.nva.social.chat.model;

import java.io.Serializable;

/**
 * One user's chat with another user, as that user's chat bar shows it.
 */
public class ChatSession implements Serializable {

	private static final long serialVersionUID = 1L;

	/** True until the user has looked at the session. */
	public boolean isNew = true;
	/** True once the arrival sound was played for the session. */
	public boolean isSoundPlayed;

	/**
	 * The session belongs to fromUser, so each side of a chat holds its own session.
	 */
	private final long fromUser;
	private final long toUser;
	private boolean typing;
	private int unread;

	public ChatSession(long fromUser, long toUser) {
		this.fromUser = fromUser;
		this.toUser = toUser;
	}

	/** The user whose session it is. */
	public long getFromUser() {
		return fromUser;
	}

	/** The user chatted with. */
	public long getToUser() {
		return toUser;
	}

	/** True while the other user is typing. */
	public boolean isTyping() {
		return typing;
	}

	public void setTyping(boolean typing) {
		this.typing = typing;
	}

	public int getUnread() {
		return unread;
	}

	/**
	 * Counted per session, apart from the user's MessageState.
	 */
	public void addUnread() {
		unread++;
	}

	/**
	 * Reading the session also ends its new state; isSoundPlayed is left as it is.
	 */
	public void clearUnread() {
		unread = 0;
		isNew = false;
	}
}
