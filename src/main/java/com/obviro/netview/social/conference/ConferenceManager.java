/*
 * Application-wide registry of conference rooms, registered as conferenceMgr and created at
 * startup. Rooms get increasing ids from a static counter and are kept in a lazily created list.
 * createRoom, getAvailableRoomsWithCount and AbstractConference.removeRoom all hold this object's
 * monitor while they touch that list. It also works out which rooms a user may see, sends
 * invitations to a room's invitees, and maps numeric keys to bubble colour style classes for EL.
 */
package com.obviro.netview.social.conference;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.social.chat.ChatManager;
import com.obviro.nva.social.SocialException;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.synergy.dm.social.dto.ConferenceAsset;
import com.obviro.web.component.common.BubblePanel;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.context.FacesContext;

@Controller(name="conferenceMgr", scope=Scope.APPLICATION, startup=true)
public class ConferenceManager {

	/**
	 * Shared by all instances and starting at 0, so the first room created gets id 1.
	 */
	private static AtomicLong id = new AtomicLong(0);
	/*
	 * Return the rooms available to the user.
	 */
	public List<ConferenceRoom> getAvailableRooms(long userId) {
		// Yields only the room list from the pair. That list is null, not empty, when no room is
		// visible to the user.
		return getAvailableRoomsWithCount(userId).e1;
	}
	
	//returns the count of rooms owned by the user and the rooms available to the user
	public synchronized Tuples.T2<Integer, List<ConferenceRoom>> getAvailableRoomsWithCount(long userId) {
		if (conferences == null) {
			// Before any room exists, the result is zero and a null list.
			return Tuples.t(0, null);
		}
		List<ConferenceRoom> userRooms = null;
		int ownerCount = 0;
		for (ConferenceRoom room: conferences) {
			if (room.getOwner() != null && room.getOwner().getUserId() == userId) {
				ownerCount++;
			} 
			if (room.getRoomType() == ConferenceRoom.Type.PUBLIC) {
				if (userRooms == null) {
					userRooms = Lists.newArrayList();
				}
				userRooms.add(room);
			} else if (room.getRoomType() == ConferenceRoom.Type.PRIVATE && 
					room.hasInvite(userId)) {
				if (userRooms == null) {
					userRooms = Lists.newArrayList();
				}
				userRooms.add(room);
			}
		}
		return Tuples.t(ownerCount, userRooms);
	}
	
	List<ConferenceRoom> conferences; 

	public List<ConferenceRoom> getConferences() {
		return conferences;
	}

	/**
	 * A room keeps the type that ConferenceRoom.create gives it unless isPrivate is set.
	 */
	public synchronized ConferenceRoom createRoom(String name, boolean isPrivate) {
		ConferenceRoom room = ConferenceRoom.create(name);
		room.setRoomId(id.incrementAndGet());
		if (isPrivate) {
			room.setRoomType(ConferenceRoom.Type.PRIVATE);
		}
		// The list is created lazily and is a plain list; access is guarded by this manager's lock.
		if (conferences == null) {
			conferences = Lists.newArrayList();
		}
		conferences.add(room);
		return room;
	}
	
	/**
	 * A blank or whitespace-only invite message falls back to the default invite text with the
	 * room name. Each invitee is sent a conference asset and then a chat notice from the room
	 * owner. A SocialException while sharing stops neither the notice nor the loop.
	 */
	public void notifyInvites(ConferenceRoom room) {
		if (room.getInvites() != null) {
			SocialService service = Factory.getInstance(SocialService.class);
			ChatManager cm = Factory.getInstance(ChatManager.class);
			String inviteMsg;
			if (room.getInviteMessage() != null && room.getInviteMessage().trim().length() > 0) {
				inviteMsg = room.getInviteMessage();
			} else {
				inviteMsg = MessageFactory.fetch("social.conference.default.invite", room.getName());
			}
			for (IFriend f: room.getInvites()) {
				try {
					service
							.shareAsset(
									f.getUserId(),
									inviteMsg,
									ConferenceAsset.create(room.getRoomId(), room.getName()));
				} catch (SocialException se) {
				}
				cm.notifyListener(room.getOwner().getUserId(), f.getUserId());
			}
		}
	}

	ColorMap colorMap;
	public ColorMap getColor() {
		// Created on first use and reused afterwards.
		if (colorMap == null) {
			colorMap = new ColorMap();
		}
		return colorMap;
		
	}

	public static ConferenceManager getInstance() {
		// Looks up the instance by the name given in @Controller, so it needs a current
		// FacesContext.
		return (ConferenceManager) FacesContext.getCurrentInstance().getExternalContext().getApplicationMap()
				.get("conferenceMgr");
	}

	public static class ColorMap extends ELValueConverter {

		protected ColorMap() {
			super(null);
		}

		/**
		 * Parses the key as an integer and returns that colour's style class. A non-numeric,
		 * negative or too-large key gives orange. Example: key "1" picks the second colour, as
		 * long as there are at least two.
		 */
		@Override
		public String get(Object key) {
			try {
				Integer idx = Integer.parseInt(String.valueOf(key));
				if (idx < BubblePanel.Colors.values().length) {
					return BubblePanel.Colors.values()[idx].getStyleClass();
				}
			} catch (Throwable t) {
			}
			return BubblePanel.Colors.ORANGE.getStyleClass();
		}

	}

}
