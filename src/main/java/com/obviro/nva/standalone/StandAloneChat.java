// Stand-alone stand-in for the portal host: the chat between portal users, kept in memory.
package com.obviro.nva.standalone;

import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.social.chat.model.ChatSession;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.synergy.dm.social.IChatMessage;
import com.obviro.synergy.dm.social.IChatStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of the stand-alone portal: messages go through the social service, and each user's chat
 * status is kept until it changes.
 */
public class StandAloneChat implements ChatService {

	private final StandAloneSocial social;
	/**
	 * Holds one status per user, made on first request and replaced whenever updateStatus is
	 * called.
	 */
	private final Map<Long, IChatStatus> statuses = new HashMap<Long, IChatStatus>();

	public StandAloneChat(StandAloneSocial social) {
		this.social = social;
	}

	public boolean addEntry(long toUserId, String content) {
		return social.addEntry(toUserId, content);
	}

	public List<IChatMessage> getEntries(ChatSession session) {
		List<IChatMessage> entries = new ArrayList<IChatMessage>();
		// Entries are made on each call and read through to the social message, so they always
		// match it.
		for (StandAloneSocial.Message m : social.getMessages(session.getFromUser(), session.getToUser())) {
			entries.add(new Entry(m));
		}
		return entries;
	}

	public synchronized IChatStatus getCurrentStatus(long userId) {
		// A user with no status yet gets the default one (online, no message, sound on, awake),
		// and it is kept. Later calls return the same object.
		IChatStatus status = statuses.get(userId);
		if (status == null) {
			status = new Status(userId);
			statuses.put(userId, status);
		}
		return status;
	}

	public synchronized void updateStatus(IChatStatus status) {
		// The status is kept here and also passed to the social service, so both agree on online
		// state and message.
		statuses.put(status.getUserId(), status);
		social.setStatus(status.getUserId(), status.isOnline(), status.getMessage());
	}

	public List<IFriend> getAllUsers() {
		return social.getAllUsers();
	}

	public IFriend getFriend(long userId) {
		return social.getUser(userId);
	}

	/**
	 * A message as the chat shows it.
	 */
	static class Entry implements IChatMessage, Serializable {
		private static final long serialVersionUID = 1L;

		private final StandAloneSocial.Message message;

		Entry(StandAloneSocial.Message message) {
			this.message = message;
		}

		public long getFromUserId() {
			return message.getFromUserId();
		}

		public long getToUserId() {
			return message.getToUserId();
		}

		public String getContent() {
			return message.getContent();
		}

		public Date getCreated() {
			return message.getCreated();
		}

		public boolean hasAsset() {
			// Reads the message's asset on every call, so hasAsset and getAsset agree.
			return message.getAsset() != null;
		}

		public Object getAsset() {
			return message.getAsset();
		}
	}

	/**
	 * A user's chat settings: online, status message, sound, page reload, awake.
	 */
	static class Status implements IChatStatus, Serializable {
		private static final long serialVersionUID = 1L;

		private final long userId;
		/**
		 * Defaults for a user who never set a status: online, empty message, sound on, no reload,
		 * awake.
		 */
		private boolean online = true;
		private String message = "";
		private boolean playSound = true;
		private boolean reloadPage;
		private boolean awake = true;

		Status(long userId) {
			this.userId = userId;
		}

		public long getUserId() {
			return userId;
		}

		public boolean isOnline() {
			return online;
		}

		public void setOnline(boolean online) {
			this.online = online;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public boolean isPlaySound() {
			return playSound;
		}

		public void setPlaySound(boolean playSound) {
			this.playSound = playSound;
		}

		public boolean isReloadPage() {
			return reloadPage;
		}

		public void setReloadPage(boolean reloadPage) {
			this.reloadPage = reloadPage;
		}

		public boolean isAwake() {
			return awake;
		}

		public void setAwake(boolean awake) {
			this.awake = awake;
		}
	}
}
