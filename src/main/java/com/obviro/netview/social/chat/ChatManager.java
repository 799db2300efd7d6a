package com.obviro.netview.social.chat;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.IPortalUserPush;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.MessageState;
import com.obviro.nva.social.chat.model.ChatSession;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The open chat sessions and alert states of all users, shared by the whole application (every
 * instance sees the same state), and the pushes that show their changes on the users' screens.
 */
public class ChatManager implements IChatManager, Serializable {

	private static final long serialVersionUID = 1L;

	/** user id -> (id of the other user -> the user's session with him) */
	private static final ConcurrentMap<Long, ConcurrentMap<Long, ChatSession>> SESSIONS = new ConcurrentHashMap<Long, ConcurrentMap<Long, ChatSession>>();

	/**
	 * Maps a user id to the user's alert state, created on first access by getMessageState.
	 */
	private static final ConcurrentMap<Long, MessageState> STATES = new ConcurrentHashMap<Long, MessageState>();

	/**
	 * Serialization carries no state: the maps are static, so every instance reads and writes the
	 * same ones.
	 */
	private static final ChatManager INSTANCE = new ChatManager();

	public static ChatManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the user's map on first use. putIfAbsent settles a race: when two threads create it
	 * at once, both end up with the map stored first and the other map is dropped.
	 */
	private ConcurrentMap<Long, ChatSession> sessionsOf(long userId) {
		ConcurrentMap<Long, ChatSession> sessions = SESSIONS.get(userId);
		if (sessions == null) {
			ConcurrentMap<Long, ChatSession> made = new ConcurrentHashMap<Long, ChatSession>();
			sessions = SESSIONS.putIfAbsent(userId, made);
			if (sessions == null) {
				sessions = made;
			}
		}
		return sessions;
	}

	@Override
	public void addSession(long userId, long toUserId) {
		// An existing session is kept, with its unread count and flags, and is not replaced.
		sessionsOf(userId).putIfAbsent(toUserId, new ChatSession(userId, toUserId));
	}

	@Override
	public void removeSession(long userId, long toUserId) {
		// Reads use get rather than sessionsOf, so asking about a user never creates an empty
		// entry for him.
		Map<Long, ChatSession> sessions = SESSIONS.get(userId);
		if (sessions != null) {
			sessions.remove(toUserId);
		}
	}

	@Override
	public ChatSession getChatSession(long userId, long toUserId) {
		Map<Long, ChatSession> sessions = SESSIONS.get(userId);
		return sessions != null ? sessions.get(toUserId) : null;
	}

	@Override
	public Map<Long, ChatSession> getChatSessions(long userId) {
		// Creates the entry if needed and returns the live map: changes to it are changes to the
		// manager's state.
		return sessionsOf(userId);
	}

	@Override
	public boolean hasSessions(long userId) {
		Map<Long, ChatSession> sessions = SESSIONS.get(userId);
		return sessions != null && !sessions.isEmpty();
	}

	/**
	 * Opens (or reopens) the recipient's session with the sender, counts the message as unread
	 * there and shows it on the recipient's screen.
	 */
	@Override
	public void notifyListener(long fromUserId, long toUserId) {
		ConcurrentMap<Long, ChatSession> sessions = sessionsOf(toUserId);
		ChatSession session = sessions.get(fromUserId);
		if (session == null) {
			// The recipient owns the session, so he comes first, and it is keyed by the sender.
			// The race is settled as in sessionsOf.
			ChatSession made = new ChatSession(toUserId, fromUserId);
			session = sessions.putIfAbsent(fromUserId, made);
			if (session == null) {
				session = made;
			}
		}
		session.addUnread();
		// waiting again, with a new sound
		session.isNew = true;
		session.isSoundPlayed = false;
		render(toUserId);
	}

	@Override
	public void notifyNewMessage(long userId) {
		getMessageState(userId).addUnread();
		render(userId);
	}

	@Override
	public void pushUpdateWithoutBroadcast(long userId) {
		render(userId);
	}

	@Override
	public MessageState getMessageState(long userId) {
		MessageState state = STATES.get(userId);
		if (state == null) {
			MessageState made = new MessageState();
			state = STATES.putIfAbsent(userId, made);
			if (state == null) {
				state = made;
			}
		}
		return state;
	}

	/**
	 * Renders the user's screen again, when the user has one open.
	 */
	private void render(long userId) {
		Factory.getInstance(IPortalUserPush.class).requestRender(userId);
	}
}
