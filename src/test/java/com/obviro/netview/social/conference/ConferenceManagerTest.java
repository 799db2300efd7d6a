package com.obviro.netview.social.conference;

import static org.junit.Assert.assertEquals;

import com.obviro.common.collections.Tuples;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nva.social.conference.model.ConferenceRoom;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The conferences tab offers a public room to every user and a private room to its invited users
 * only, and counts the rooms a user owns (a user may own two).
 */
public class ConferenceManagerTest {

	@Test
	public void privateRoomsAreOfferedToTheirInviteesOnly() {
		ConferenceManager cm = new ConferenceManager();
		// false makes a public room, true below a private one.
		ConferenceRoom open = cm.createRoom("Open", false);
		open.setOwner(friend(1));
		ConferenceRoom closed = cm.createRoom("Closed", true);
		closed.setOwner(friend(1));
		// Only user 2 is invited to the private room.
		closed.setInvites(Collections.singletonList(friend(2)));

		// Rooms come in the order they were made.
		assertEquals(Arrays.asList(open, closed), cm.getAvailableRooms(2));
		// User 3 is not invited, so only the public room is offered.
		assertEquals(Arrays.asList(open), cm.getAvailableRooms(3));

		Tuples.T2<Integer, List<ConferenceRoom>> owner = cm.getAvailableRoomsWithCount(1);
		// e0 counts the rooms owned: user 1 owns both, user 2 none, though both are offered to
		// user 2.
		assertEquals(2, owner.e0.intValue());
		assertEquals(0, cm.getAvailableRoomsWithCount(2).e0.intValue());
	}

	private static IFriend friend(final long userId) {
		return new IFriend() {
			public long getUserId() { return userId; }
			public String getFirstName() { return "User" + userId; }
			public String getFullName() { return "User " + userId; }
			public String getJobTitle() { return null; }
			public long getPortraitId() { return 0; }
			public boolean isOnline() { return true; }
			public String getStatusMessage() { return ""; }
			public String getLastLoginDisplay() { return "Never"; }
			public boolean isSelected() { return false; }
			public void setSelected(boolean selected) { }
			public int compareTo(IFriend o) { return getFullName().compareTo(o.getFullName()); }
		};
	}
}
