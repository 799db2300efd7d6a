/*
 * Base for a user's view of one conference room. Constructing it adds the current session to the
 * room's render group and joins the room, which posts a join message. Chat, typing and participant
 * changes are written into the shared ConferenceRoom, and updateRoom then pushes a render to every
 * session in that group. Leaving undoes the join, and when no participant is left it also drops
 * the room's canvas session and removes any empty rooms this user owns from ConferenceManager.
 * Equality and the cached hash code depend only on the room id and the user id.
 */
package com.obviro.netview.social.conference;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nvcore.msg.IMessages;
import com.google.common.collect.Maps;
import com.icesoft.faces.async.render.SessionRenderer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public abstract class AbstractConference implements ICustomComponent<UIComponent> {

	public static final String MSG_CAT = "social.conference.room";
	protected static final String CID_PREFIX = "confcomp_";

	protected SocialService social;
	protected ConferenceRoom room;
	protected IMessages msg;
	protected CanvasManager cm;
	protected Map<String, Object> appMap;
	// store room key to manage cleanup of CanvasSession
	String roomKey;

	ConferenceManager confManager = ConferenceManager.getInstance();
	protected IPortletUser user;
	protected IFriend sender;
	private final int hashcode;
	// render group is provided to record the session
	String renderGroup;

	/**
	 * The order of steps matters. hashcode needs room and user, and sender needs user. msg must be
	 * loaded before joinRoom fetches the join text. The session joins renderGroup before joinRoom,
	 * so the render that joinRoom triggers also reaches this session. It must run inside a JSF
	 * request, since it reads FacesContext.
	 */
	AbstractConference(ConferenceRoom room) {
		ExternalContext ec = FacesContext.getCurrentInstance()
				.getExternalContext();
		appMap = ec.getApplicationMap();
		this.room = room;
		this.roomKey = CanvasController.ROOMPREFIX + Long.toString(room.getRoomId());
		user = Factory
				.getInstance(IPortletUser.class);

		hashcode = generateHashCode();

		social = Factory
				.getInstance(SocialService.class);

		sender = social.getUser(user.getUserId());

		renderGroup = CID_PREFIX + room.getRoomId();

		msg = MessageFactory.loadAppBundle();

		SessionRenderer.addCurrentSession(renderGroup);
		joinRoom();
	}

	protected void updateRoom() {
		SessionRenderer.render(renderGroup);
	}

	protected void joinRoom() {
		room.addParticipant(sender);
		room.addMessage(
				sender,
				msg.fetch(MSG_CAT + ".action.join", new String[]{sender.getFullName()}),
				true);
		// The first joiner creates the typing map, and every later view of the room shares it.
		if (room.getTypingState() == null) {
			room.setTypingState(new TypingMap());
		}
		updateRoom();
	}

	public void leaveRoom() {
		room.removeParticipant(social.getUser(user.getUserId()));
		room.addMessage(
				sender,
				msg.fetch(MSG_CAT + ".action.leave", new String[]{sender.getFullName()}),
				true);
		// Clears this user's typing flag, so the others don't keep seeing them as typing after
		// they leave.
		updateTyping(sender, false);
		updateRoom();
		try {
			SessionRenderer.removeCurrentSession(renderGroup);
		} catch (Throwable t) {
		}

		// When nobody is left, the canvas session keyed by roomKey is cleared and dropped, and
		// this session leaves the canvas render group. Owned empty rooms are removed after that.
		if (room.getUserCount() < 1) {
			ICanvasController cc = Factory.getInstance(ICanvasController.class);
			cc.removeSession(roomKey);
			SessionRenderer.removeCurrentSession(roomKey);
			removeRoom();
			updateRoom();
		}
	}

	/**
	 * Removes only rooms that this user owns and that have no participants. An owned room that is
	 * still occupied is kept, and the user gets one error notice. Example: owning one empty room
	 * and one with two participants removes the first, keeps the second and shows the notice.
	 */
	public void removeRoom() {
		if (confManager.getConferences() != null) {
			boolean isDeleteFail = false;
			// Locks the manager, which is the same monitor its synchronized createRoom and
			// getAvailableRoomsWithCount use. Removal goes through the iterator, so the list is
			// not changed behind the loop.
			synchronized (confManager) {
				Iterator<ConferenceRoom> it = confManager.getConferences()
						.iterator();
				while (it.hasNext()) {
					ConferenceRoom r = it.next();
					// only rooms owned by this user are removed
					if (r.getOwner() != null
							&& (r.getOwner().getUserId() == user.getUserId())) {
						// remove only when there are no active participants
						if (r.getParticipants() == null
								|| r.getParticipants().size() <= 0) {
							it.remove();
						} else {
							isDeleteFail = true;
						}
					}
				}
			}
			if (isDeleteFail) {
				Notify.getInstance()
						.error("Not all rooms could be deleted.  There could be active users within the room.");
			}
		}
	}

	/**
	 * Does nothing before a typing map exists. Otherwise it records the flag and re-renders the
	 * room group.
	 */
	public void updateTyping(IFriend friend, boolean isTyping) {
		if (room.getTypingState() != null) {
			room.getTypingState().put(friend, isTyping);
			updateRoom();
		}
	}

	public Map<IFriend, Boolean> getTypingState() {
		return room.getTypingState();
	}

	private int generateHashCode() {
		final int prime = 31;
		int result = 1;
		// Each long id is folded into an int the way Long.hashCode does it. With room id 5 and
		// user id 7 the result is 31*(31*1+5)+7 = 1123.
		result = prime * result
				+ (int) (room.getRoomId() ^ (room.getRoomId() >>> 32));
		result = prime * result
				+ (int) (user.getUserId() ^ (user.getUserId() >>> 32));
		return result;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass, so two different subclasses for the same room and user are never equal.
		if (getClass() != obj.getClass())
			return false;
		AbstractConference other = (AbstractConference) obj;
		if (room.getRoomId() != other.room.getRoomId())
			return false;
		if (user.getUserId() != other.user.getUserId())
			return false;
		return true;
	}

	public List<IFriend> getUsers() {
		return room.getParticipants();
	}

	/**
	 * Typing flags per participant. get answers false for anyone not yet recorded, so EL lookups
	 * such as typingState[item] never yield null.
	 */
	public static class TypingMap extends AbstractELMap<IFriend, Boolean> {

		private Map<IFriend, Boolean> state;

		@Override
		public Boolean put(IFriend friend, Boolean typing) {
			if (state == null) {
				state = Maps.newHashMap();
			}
			return state.put(friend, typing);
		}

		@Override
		public Boolean get(Object key) {
			if (state != null && state.containsKey(key)) {
				return state.get(key);
			}
			return false;
		}
	}

	/*
	 * Popup to disconnect room
	 */
	public static class ConferencePopup<T extends AbstractConference> extends
			AnyPopup<ConferenceRoom> {

		private static final long serialVersionUID = 1386658898212590082L;

		T parent;

		public ConferencePopup(T parent) {
			super(parent.room.getName(), UserConferences.JoinTableActions.joinImage, parent);
			setDraggable(false);
			this.parent = parent;
		}

		/*
		 * Override the disconnection to notify other participants
		 */
		@Override
		public void close() {
			// Leaves first, so the leave message and the re-render reach the others before the
			// popup closes.
			parent.leaveRoom();
			super.close();
		}

		@Override
		public void setVisible(boolean visible) {
			// Hiding the popup is treated as closing it, so the user leaves the room either way.
			if (!visible) {
				close();
			} else {
				super.setVisible(visible);
			}
		}
	}

}
