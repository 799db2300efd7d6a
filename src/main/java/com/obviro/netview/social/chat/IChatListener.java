package com.obviro.netview.social.chat;

import com.obviro.nva.social.chat.model.ChatSession;

/**
 * Interface for receiving messages sent to a user.
 */
public interface IChatListener{
	/**
	 * @param session the chat session that received the message.
	 */
	public void messageReceived(ChatSession session);
}
