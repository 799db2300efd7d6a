package com.obviro.nva.social.conference.model;

import com.obviro.nva.social.chat.model.IFriend;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A line in a conference room: something a participant wrote, or a room action such as joining.
 * Bubbles stay on one side while the same participant writes and change sides with the writer.
 */
public class RoomMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The writer of a message with the bubble colour the room gave him.
	 */
	public static class Sender implements Serializable {
		private static final long serialVersionUID = 1L;

		private final long userId;
		private final String fullName;
		private final int colorIndex;

		/**
		 * Id and name are read from the friend once, here, so later changes to the friend do not
		 * show on messages already made.
		 */
		Sender(IFriend friend, int colorIndex) {
			this.userId = friend.getUserId();
			this.fullName = friend.getFullName();
			this.colorIndex = colorIndex;
		}

		public long getUserId() {
			return userId;
		}

		public String getFullName() {
			return fullName;
		}

		public int getColorIndex() {
			return colorIndex;
		}
	}

	private final Sender sender;
	private final String message;
	private final boolean roomAction;
	private final boolean orientationRight;
	/**
	 * Set once, when the message is made, so the time shown is when the line entered the room and
	 * not when it is rendered.
	 */
	private final Date created = new Date();

	RoomMessage(Sender sender, String message, boolean roomAction, boolean orientationRight) {
		this.sender = sender;
		this.message = message;
		this.roomAction = roomAction;
		this.orientationRight = orientationRight;
	}

	public Sender getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	/** True for a room action such as joining or leaving. */
	public boolean isRoomAction() {
		return roomAction;
	}

	public boolean isOrientationRight() {
		return orientationRight;
	}

	/** Style that puts the bubble on its side. */
	public String getStyle() {
		return orientationRight ? "float:right;" : "float:left;";
	}

	public Date getCreated() {
		return created;
	}

	public String getCreatedDisplay() {
		// A new format on every call, since SimpleDateFormat is not thread-safe; 15:07 shows as
		// "3:07 PM" in the default locale and time zone.
		return new SimpleDateFormat("h:mm a").format(created);
	}
}
