package com.obviro.nva.social.conference.model;

import com.obviro.nva.social.chat.model.IFriend;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A conference room: its owner, invited users, participants and the messages written in it. Each
 * participant keeps the bubble colour he got on first joining.
 */
public class ConferenceRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		/** Open to every user. */
		PUBLIC,
		/** Open to the invited users. */
		PRIVATE
	}

	private long roomId;
	private String name;
	private Type roomType = Type.PUBLIC;
	private IFriend owner;
	/**
	 * Null until set; hasInvite then finds nobody.
	 */
	private List<IFriend> invites;
	private String inviteMessage;
	private final List<IFriend> participants = new ArrayList<IFriend>();
	private final List<RoomMessage> messages = new ArrayList<RoomMessage>();
	/**
	 * Colour index by user id, handed out in first-seen order 0, 1, 2. Entries are never removed,
	 * so a user who leaves and comes back keeps his colour.
	 */
	private final Map<Long, Integer> colors = new HashMap<Long, Integer>();
	/**
	 * Null until set from outside.
	 */
	private Map<IFriend, Boolean> typingState;
	/**
	 * The time this object was made.
	 */
	private final Date created = new Date();

	/**
	 * A public room with id 0 until setRoomId, and no owner or invites.
	 */
	public static ConferenceRoom create(String name) {
		ConferenceRoom room = new ConferenceRoom();
		room.name = name;
		return room;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public String getName() {
		return name;
	}

	public Type getRoomType() {
		return roomType;
	}

	public void setRoomType(Type roomType) {
		this.roomType = roomType;
	}

	public IFriend getOwner() {
		return owner;
	}

	public void setOwner(IFriend owner) {
		this.owner = owner;
	}

	public List<IFriend> getInvites() {
		return invites;
	}

	public void setInvites(List<IFriend> invites) {
		this.invites = invites;
	}

	public boolean hasInvite(long userId) {
		if (invites != null) {
			for (IFriend friend : invites) {
				if (friend.getUserId() == userId) {
					return true;
				}
			}
		}
		return false;
	}

	public String getInviteMessage() {
		return inviteMessage;
	}

	public void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * The participants, each with the bubble colour the room gave him (the participant list shows
	 * it).
	 */
	public synchronized List<IFriend> getParticipants() {
		// New wrappers on each call, so changing the returned list does not change the room.
		List<IFriend> list = new ArrayList<IFriend>();
		for (IFriend friend : participants) {
			Integer color = colors.get(friend.getUserId());
			// addParticipant always gives a colour, so 0 here only covers a participant that has
			// none.
			list.add(new Participant(friend, color != null ? color.intValue() : 0));
		}
		return list;
	}

	/**
	 * A participant of the room: the user, with the index of his bubble colour. Equal to every
	 * friend with the same user id.
	 */
	public static class Participant implements IFriend, Serializable {
		private static final long serialVersionUID = 1L;

		private final IFriend friend;
		private final int colorIndex;

		Participant(IFriend friend, int colorIndex) {
			// Unwraps a participant so that wrappers never nest.
			this.friend = friend instanceof Participant ? ((Participant) friend).friend : friend;
			this.colorIndex = colorIndex;
		}

		public int getColorIndex() {
			return colorIndex;
		}

		public long getUserId() {
			return friend.getUserId();
		}

		public String getFirstName() {
			return friend.getFirstName();
		}

		public String getFullName() {
			return friend.getFullName();
		}

		public String getJobTitle() {
			return friend.getJobTitle();
		}

		public long getPortraitId() {
			return friend.getPortraitId();
		}

		public boolean isOnline() {
			return friend.isOnline();
		}

		public String getStatusMessage() {
			return friend.getStatusMessage();
		}

		public String getLastLoginDisplay() {
			return friend.getLastLoginDisplay();
		}

		public boolean isSelected() {
			return friend.isSelected();
		}

		public void setSelected(boolean selected) {
			friend.setSelected(selected);
		}

		/**
		 * Sorts as the wrapped friend does; the colour plays no part.
		 */
		public int compareTo(IFriend other) {
			return friend.compareTo(other);
		}

		@Override
		public boolean equals(Object o) {
			// Any IFriend with the same user id is equal, as the IFriend rule says.
			return o instanceof IFriend && ((IFriend) o).getUserId() == getUserId();
		}

		@Override
		public int hashCode() {
			long userId = getUserId();
			// The same fold as Long.hashCode, e.g. user id 5 hashes to 5.
			return (int) (userId ^ (userId >>> 32));
		}
	}

	public synchronized int getUserCount() {
		return participants.size();
	}

	public synchronized void addParticipant(IFriend friend) {
		// contains goes by user id equality, so a second join adds no duplicate.
		if (!participants.contains(friend)) {
			participants.add(friend);
		}
		// colors.size() is the next index: the first user gets 0, the second 1. A colour already
		// given is kept.
		if (!colors.containsKey(friend.getUserId())) {
			colors.put(friend.getUserId(), colors.size());
		}
	}

	public synchronized void removeParticipant(IFriend friend) {
		// The colour stays in colors, so rejoining gives the same one.
		participants.remove(friend);
	}

	public synchronized List<RoomMessage> getMessages() {
		// A copy taken under the lock, so callers can iterate it while messages are added.
		return new ArrayList<RoomMessage>(messages);
	}

	/**
	 * A plain chat message, not a room action.
	 */
	public void addMessage(IFriend sender, String message) {
		addMessage(sender, message, false);
	}

	/**
	 * @param roomAction true for a room action such as joining or leaving
	 */
	public synchronized void addMessage(IFriend sender, String message, boolean roomAction) {
		// A sender who never joined still gets the next free colour.
		Integer color = colors.get(sender.getUserId());
		if (color == null) {
			color = colors.size();
			colors.put(sender.getUserId(), color);
		}
		// Bubble side: the first message goes left. A message keeps the previous side when the
		// sender is the same and switches when he differs. E.g. senders A, A, B, A give left,
		// left, right, left.
		boolean right = false;
		if (!messages.isEmpty()) {
			RoomMessage last = messages.get(messages.size() - 1);
			right = last.getSender().getUserId() == sender.getUserId() ? last.isOrientationRight()
					: !last.isOrientationRight();
		}
		messages.add(new RoomMessage(new RoomMessage.Sender(sender, color), message, roomAction, right));
	}

	public Map<IFriend, Boolean> getTypingState() {
		return typingState;
	}

	public void setTypingState(Map<IFriend, Boolean> typingState) {
		this.typingState = typingState;
	}
}
