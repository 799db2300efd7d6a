package com.obviro.nva.social.chat;

import com.obviro.nva.social.chat.model.ChatSession;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.synergy.dm.social.IChatMessage;
import com.obviro.synergy.dm.social.IChatStatus;

import java.util.List;

/**
 * Chat messages between portal users and each user's chat status.
 */
public interface ChatService {

	/**
	 * Sends the text from the current user to the user.
	 *
	 * @return false when nothing was sent: nobody signed in, no such recipient or no text
	 */
	boolean addEntry(long toUserId, String content);

	/** The messages between the two users of the session, oldest first. */
	List<IChatMessage> getEntries(ChatSession session);

	/** The user's status, made with the defaults when the user has none yet. */
	IChatStatus getCurrentStatus(long userId);

	/**
	 * Saves the status handed in, e.g. one got from getCurrentStatus and then changed.
	 */
	void updateStatus(IChatStatus status);

	/** Every user except the current one. */
	List<IFriend> getAllUsers();

	/** The user as a friend, or null. */
	IFriend getFriend(long userId);
}
