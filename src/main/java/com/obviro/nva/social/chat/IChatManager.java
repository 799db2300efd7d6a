package com.obviro.nva.social.chat;

import com.obviro.nva.social.chat.model.ChatSession;

import java.util.Map;

/**
 * Keeps the open chat sessions of the users and pushes chat changes to their screens.
 */
public interface IChatManager {

	/** Opens a session of the user with the other user. */
	void addSession(long userId, long toUserId);

	/**
	 * Closes only the user's side; the other user's session of the same chat is separate.
	 */
	void removeSession(long userId, long toUserId);

	/** The user's session with the other user, or null. */
	ChatSession getChatSession(long userId, long toUserId);

	/** The user's open sessions by the id of the other user. */
	Map<Long, ChatSession> getChatSessions(long userId);

	/**
	 * True when the user has at least one open session.
	 */
	boolean hasSessions(long userId);

	/** Tells the recipient that the sender wrote to him. */
	void notifyListener(long fromUserId, long toUserId);

	/** Tells the user that a new message arrived in the message center. */
	void notifyNewMessage(long userId);

	/** Renders the user's screen again without telling the other users. */
	void pushUpdateWithoutBroadcast(long userId);

	/**
	 * The holder of the user's unread message count.
	 */
	MessageState getMessageState(long userId);
}
