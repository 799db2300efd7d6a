// Stand-alone stand-in for the portal host: the users as friends, messages and shared assets in memory.
package com.obviro.nva.standalone;

import com.obviro.nva.social.SocialException;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.model.IFriend;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal's social features without a portal host: the portal users are each other's friends,
 * and messages and shared assets go from the signed-in user to another user. A user counts as online
 * while signed in, unless the user's chat status says otherwise.
 */
public class StandAloneSocial implements SocialService {

	private final StandAlonePortal portal;
	/**
	 * None of these collections is concurrent; every read and write of them goes through a
	 * synchronized method of this object.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Map<Long, String> statusMessages = new HashMap<Long, String>();
	private final Map<Long, Boolean> availability = new HashMap<Long, Boolean>();

	public StandAloneSocial(StandAlonePortal portal) {
		this.portal = portal;
	}

	// ---------------------------------------------------------------- friends

	public synchronized IFriend getUser(long userId) {
		StandAloneUser user = (StandAloneUser) portal.getUser(userId);
		// A user is online only while signed in. An explicit unavailable status hides a signed-in
		// user, while no status at all leaves the user online.
		boolean online = portal.isOnline(userId) && !Boolean.FALSE.equals(availability.get(userId));
		// a user who never set a status message shows none, as the chat status starts without one
		String message = statusMessages.get(userId);
		// The result is null when the portal has no user with this id.
		return user == null ? null : new Friend(user, online, message != null ? message : "");
	}

	/** Keeps what the user's chat status shows to the other users. */
	public synchronized void setStatus(long userId, boolean available, String message) {
		availability.put(userId, available);
		// The message may be null; getUser then shows it as an empty text.
		statusMessages.put(userId, message);
	}

	public List<IFriend> getAllUsers() {
		StandAloneUser current = portal.getCurrentUser();
		List<IFriend> friends = new ArrayList<IFriend>();
		for (StandAloneUser user : portal.getUsers()) {
			// Lists everyone but the signed-in user; with nobody signed in, every user is listed.
			if (current == null || user.getUserId() != current.getUserId()) {
				friends.add(getUser(user.getUserId()));
			}
		}
		return friends;
	}

	public int getScopedUsersCount() {
		return getAllUsers().size();
	}

	// ---------------------------------------------------------------- messages

	public void shareAsset(long toUserId, String message, Serializable asset) throws SocialException {
		StandAloneUser from = portal.getCurrentUser();
		if (from == null) {
			throw new SocialException("Sign in to share");
		}
		// Checked before storing, so no message is ever kept for an unknown user id.
		if (portal.getUser(toUserId) == null) {
			throw new SocialException("No user with id " + toUserId);
		}
		add(new Message(from.getUserId(), toUserId, message, asset));
	}

	/**
	 * Sends the text from the current user to the user.
	 *
	 * @return false when nothing was sent: nobody signed in, no such recipient or no text
	 */
	public boolean addEntry(long toUserId, String content) {
		StandAloneUser from = portal.getCurrentUser();
		// Text of only whitespace counts as no text.
		if (from == null || portal.getUser(toUserId) == null || content == null || content.trim().length() == 0) {
			return false;
		}
		add(new Message(from.getUserId(), toUserId, content, null));
		return true;
	}

	private synchronized void add(Message message) {
		messages.add(message);
	}

	/** The messages between the two users, oldest first. */
	public synchronized List<Message> getMessages(long userId, long otherUserId) {
		List<Message> result = new ArrayList<Message>();
		for (Message m : messages) {
			// Either direction of the pair matches, in the order the messages were added. When
			// both ids are the same, the user's messages to themself match.
			if ((m.fromUserId == userId && m.toUserId == otherUserId)
					|| (m.fromUserId == otherUserId && m.toUserId == userId)) {
				result.add(m);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- model

	/**
	 * A portal user as a friend; equal to every friend with the same user id.
	 */
	static class Friend implements IFriend, Serializable {
		private static final long serialVersionUID = 1L;

		private final long userId;
		private final String firstName;
		private final String fullName;
		private final String jobTitle;
		private final Date lastLogin;
		private final boolean online;
		private final String statusMessage;
		private boolean selected;

		Friend(StandAloneUser user, boolean online, String statusMessage) {
			this.userId = user.getUserId();
			// Falls back to the screen name only when the first name is null; an empty first name
			// is kept.
			this.firstName = user.getFirstName() != null ? user.getFirstName() : user.getScreenName();
			this.fullName = user.getFullName();
			this.jobTitle = user.getJobTitle();
			this.lastLogin = user.getLastLoginDate();
			this.online = online;
			this.statusMessage = statusMessage;
		}

		public long getUserId() {
			return userId;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getFullName() {
			return fullName;
		}

		public String getJobTitle() {
			return jobTitle;
		}

		/** Users of the stand-alone portal have no portrait, so this is the default image. */
		public long getPortraitId() {
			return 0;
		}

		public boolean isOnline() {
			return online;
		}

		public String getStatusMessage() {
			return statusMessage;
		}

		public String getLastLoginDisplay() {
			// A new format is made on each call, as a SimpleDateFormat must not be shared between
			// threads. It uses the JVM's default time zone.
			return lastLogin == null ? "Never" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lastLogin);
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public int compareTo(IFriend other) {
			// Online friends sort before offline ones, then by full name with case ignored.
			if (online != other.isOnline()) {
				return online ? -1 : 1;
			}
			return String.CASE_INSENSITIVE_ORDER.compare(fullName, other.getFullName());
		}

		@Override
		public boolean equals(Object o) {
			// Only the user id counts, so online state, status and selection do not affect
			// equality with any IFriend.
			return o instanceof IFriend && ((IFriend) o).getUserId() == userId;
		}

		@Override
		public int hashCode() {
			// This is the same hash as Long.hashCode(userId), so equal friends hash alike.
			return (int) (userId ^ (userId >>> 32));
		}
	}

	/**
	 * A chat message, with or without a shared asset.
	 */
	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;

		final long fromUserId;
		final long toUserId;
		private final String content;
		private final Serializable asset;
		/**
		 * This is the time the message object was made, taken when it was added.
		 */
		private final Date created = new Date();

		Message(long fromUserId, long toUserId, String content, Serializable asset) {
			this.fromUserId = fromUserId;
			this.toUserId = toUserId;
			this.content = content;
			this.asset = asset;
		}

		public long getFromUserId() {
			return fromUserId;
		}

		public long getToUserId() {
			return toUserId;
		}

		public String getContent() {
			return content;
		}

		public Date getCreated() {
			return created;
		}

		public Object getAsset() {
			return asset;
		}
	}
}
