/*
 * Builds and backs a conference popup with two tabs: a paginated table of joinable rooms and a
 * form that creates a room and picks invitees. Every value and action in the component tree is an
 * EL expression rooted at accessor, so the page reads and writes this instance's getters, setters
 * and listeners. In the create flow, the name, privacy and invite setters fill fields,
 * isCreateEnabled gates the start button, and createAction builds the room in the shared
 * ConferenceManager and shows it through pc. In the join flow, each table row carries a roomId
 * that joinAction resolves against a fresh getRooms result. pc exists only after getPopup has run.
 */
package com.obviro.netview.social.conference;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.social.composite.FriendSeries;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.social.IUserConferenceManager;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Holds one user's form state between requests; the flag isInviteMode decides whether the create
 * form or the invite picker is rendered.
 */
public class UserConferences implements
		IUserConferenceManager<HtmlPanelGroup>,
		IDataSourceHandler<ConferenceRoom> {
	/**
	 * Category key for msg.get lookups of labels, tooltips and image paths used by the panels
	 * below.
	 */
	public static final String MSG_CAT = "social.conference.tab";

	/**
	 * Shared manager from ConferenceManager.getInstance; removeRooms locks on this object while it
	 * walks its conference collection.
	 */
	ConferenceManager cm;
	HtmlPanelGroup root;
	IMessages msg;
	IPortletUser user;
	/**
	 * EL base used by every EL.get and EL.not binding, so it must resolve to this instance on the
	 * page.
	 */
	String accessor;

	/**
	 * Bound to the checkbox through the "private" property; a private room needs at least one
	 * invitee before creation is enabled.
	 */
	boolean isPrivate;

	/**
	 * True between inviteAction and inviteApplyAction; the create panel renders only when false
	 * and the invite panel only when true.
	 */
	boolean isInviteMode;

	/**
	 * invites stays null until the first apply; allUsers is the list shown in the picker, whose
	 * entries carry the selection flag.
	 */
	List<IFriend> invites;
	List<IFriend> allUsers;
	String inviteList;

	String conferenceName;
	String inviteMsg;

	/**
	 * Created once in getPopup; both createAction and joinAction display rooms through it.
	 */
	GenericPopupController<ConferenceRoom> pc;

	/**
	 * Number of rooms owned by the user, overwritten on every getRooms call, including each render
	 * of the join table.
	 */
	int userRooms;

	/**
	 * Private so instances come only from create.
	 */
	private UserConferences(String accessor, IPortletUser user) {
		this.accessor = accessor;
		this.user = user;
		this.cm = ConferenceManager.getInstance();
		msg = MessageFactory.loadAppBundle();
	}

	public static UserConferences create(String accessor, IPortletUser user) {
		return new UserConferences(accessor, user);
	}

	@Override
	public HtmlPanelGroup getComponent() {
		// The selected tab is fixed when the tree is built: tab 0 (join) if rooms are available,
		// otherwise tab 1 (create). The join tab's disabled state is bound to !roomsAvailable, so
		// it is evaluated again at each render.
		return Component
				.panel()
				.styleClass("confPopupPanel")
				.add(Component
						.tabset()
						.selected(isRoomsAvailable() ? 0 : 1)
						.add(Component
								.tab()
								.label(msg.get(MSG_CAT, "join"))
								.ve("disabled", EL.not(accessor, "roomsAvailable"),
										Boolean.class).add(getJoinPanel()))
						.add(Component
								.tab()
								.label(msg.get(MSG_CAT, "create"))
								.add(Component.panel().add(getCreatePanel())
										.add(getInvitePanel()))))
				.build();
	}
	
	/**
	 * Deletes the user's own rooms that have no participants and keeps the rest. For example,
	 * three owned rooms, one of which holds two participants, leave that one room in place and
	 * show one error.
	 */
	public void removeRooms(ActionEvent event) {
		if (cm.getConferences() != null) {
			boolean isDeleteFail = false;
			// The lock on the shared manager covers the whole scan, so other code that locks on cm
			// cannot change the collection mid-iteration.
			synchronized (cm) {
				Iterator<ConferenceRoom> it = cm.getConferences().iterator();
				while (it.hasNext()) {
					ConferenceRoom r = it.next();
					// Rooms without an owner, or owned by another user, are skipped.
					if (r.getOwner() != null && r.getOwner().getUserId() == user.getUserId()) {
						/*
						 * rooms that still have participants are kept
						 */
						if (r.getParticipants() != null && r.getParticipants().size() > 0) {
							isDeleteFail = true;
						} else {
							// Removal goes through the iterator so the loop can continue over the
							// same collection.
							it.remove();
						}
					}
				}
			}
			// The notice is raised once, after the lock is released, however many rooms were kept.
			if (isDeleteFail)
				Notify.getInstance().error("Not all rooms could be deleted.  There could be active users within the room.");
		}
	}
	
	/**
	 * Calls getRooms only for its side effect of refreshing userRooms. An owner of 0 or 1 rooms
	 * may create; an owner of 2 may not.
	 */
	public boolean isCreate() {
		getRooms();
		return userRooms < 2;
	}
	
	
	/**
	 * Notice text followed by a link whose action is bound to removeRooms.
	 */
	private HtmlPanelGroup getBetaPanel() {
		return Component
				.panel()
				.add(
						Component
								.grid()
								.cols(1)
								.add(Component
										.text()
										.value(
												"This is a BETA feature and is currently limited to 2 active rooms per owner.  "
														+ "Next release will automate expiration and proper room management.  Rooms currently are not persisted either and will disappear on server restarts.  "
														+ "This is all temporary.  Feel free to test all chatting features and conference behaviour.  Just keep in mind room management will be following very soon.  "
														+ "For now if you would like to cleanup your rooms..."))
								.add(Component.text().html().value("<br><br>"))
				).add(
							Component
									.link()
									.action(EL.get(accessor, "removeRooms"))
									.add(
											Component.text().value(
													"Click here to reset/delete rooms you created")))
				.build();		
	}

	/**
	 * The name input uses partial submit with change-on-empty, so setNewConferenceName runs as the
	 * user types or clears the field. createEnabled and createError are then evaluated again for
	 * the start button and its error panel. The participant text and the edit link, which calls
	 * inviteAction, read invites through getInviteDisplay and getInviteList.
	 */
	private HtmlPanelGroup getCreatePanel() {
		return Component
				.panel()
				.styleCSS("height: 150px;")
				.ve("rendered", EL.not(accessor, "inviteMode"), Boolean.class)
				.add(
						Component
								.panel()
								.style()
								.height(172)
								.margin(Corner.BOTTOM, 10)
								.end()
								.add(
										Component
												.grid()
												.cols(1)
												.style()
												.width(380)
												.end()
												.add(
														Component
																.panel()
																.add(
																		Component
																				.label()
																				.style()
																				.margin(
																						Corner.TOP,
																						10)
																				.end()
																				.value(
																						msg
																								.get(
																										MSG_CAT,
																										"cname"))
																				.forComponent(
																						"cname"))
																.add(
																		Component
																				.panel()
																				.add(
																						Component
																								.inputText(
																										"cname")
																								.style()
																								.margin(
																										Corner.TOP,
																										10)
																								.end()
																								.title(
																										msg.get(
																												MSG_CAT,
																												"cname.tooltip"))
																								.ve(
																										"value",
																										EL
																												.get(
																														accessor,
																														"newConferenceName"),
																										String.class)
																								.partialSubmit(
																										true)
																								.onChangeEmptyOrValue(
																										true)
																								.style()
																								.widthPercent(99)
																								.end())))
												.add(
														Component
																.panel()
																.style()
																.margin(
																		Corner.TOP,
																		10)
																.end()
																.add(
																		Component
																				.checkbox(
																						"cprivate")
																				.styleClass(
																						"confCB")
																				.title(
																						msg
																								.get(
																										MSG_CAT,
																										"cprivate.tooltip"))
																				.partialSubmit(
																						true)
																				.ve(
																						"value",
																						EL
																								.get(
																										accessor,
																										"private"),
																						Boolean.class))
																.add(
																		Component
																				.label()
																				.value(
																						msg
																								.get(
																										MSG_CAT,
																										"cprivate"))
																				.forComponent(
																						"cprivate")))
												.add(
														Component
																.panel()
																.style()
																.margin(
																		Corner.TOP,
																		10)
																.end()
																.add(
																		Component
																				.image()
																				.imagePath(
																						msg
																								.get(
																										MSG_CAT,
																										"participants.img"))
																				.style()
																				.floating(
																						FloatType.LEFT)
																				.margin(
																						Corner.TOP,
																						5)
																				.end())
																.add(
																		Component
																				.label()
																				.value(
																						"Invited Participants ")))
												.add(
														Component
																.panel()
																.style()
																.margin(
																		Corner.LEFT,
																		15)
																.margin(
																		Corner.TOP,
																		3)
																.end()
																.add(
																		Component
																				.text()
																				.ve(
																						"value",
																						EL
																								.get(
																										accessor,
																										"inviteDisplay"),
																						String.class))
																.add(
																		Component
																				.link()
																				.action(
																						EL
																								.get(
																										accessor,
																										"inviteAction"))
																				.add(
																						Component
																								.text()
																								.value(
																										msg
																												.get(
																														MSG_CAT,
																														"participants.edit"))
																								.styleClass(
																										"txtEdit"))))
												.add(
														Component
																.panel()
																.style()
																.margin(
																		Corner.TOP,
																		3)
																.margin(
																		Corner.LEFT,
																		15)
																.end()
																.add(
																		Component
																				.label()
																				.value(
																						msg
																								.get(
																										MSG_CAT,
																										"participants.list")))
																.add(
																		Component
																				.panel()
																				.style()
																				.margin(
																						Corner.TOP,
																						3)
																				.end()
																				.add(
																						Component
																								.text()
																								.ve(
																										"value",
																										EL
																												.get(
																														accessor,
																														"inviteList"),
																										String.class))))

												.add(
														Component
																.panel()
																.style()
																.margin(
																		Corner.TOP,
																		20)
																.end()
																.add(
																		Component
																				.grid()
																				.cols(
																						2)
																				.add(
																						Component
																								.button()
																								.title(
																										msg.get(
																												MSG_CAT,
																												"start"))
																								.ve(
																										"disabled",
																										EL
																												.not(
																														accessor,
																														"createEnabled"),
																										Boolean.class)
																								.actionListener(
																										EL
																												.get(
																														accessor,
																														"createAction"))
																								.partialSubmit(
																										false)
																				)
																				.add(
																						Component
																								.panel()
																								.style()
																								.margin(
																										Corner.LEFT,
																										14)
																								.end()
																								.ve(
																										"rendered",
																										EL
																												.not(
																														accessor,
																														"createEnabled"),
																										Boolean.class)
																								.add(
																										Component
																												.image()
																												.imagePath(
																														msg
																																.get(
																																		MSG_CAT,
																																		"start.error"))
																												.vertAlignMiddle()
																												.align(
																														FloatType.LEFT))
																								.add(
																										Component
																												.text()
																												.ve(
																														"value",
																														EL
																																.get(
																																		accessor,
																																		"createError"),
																														String.class))))))
								).build();
	}

	/**
	 * Picker shown in invite mode: FriendSeries lists the users from getUsers, and the apply
	 * button posts back partially to inviteApplyAction, which reads each entry's selection flag.
	 */
	private HtmlPanelGroup getInvitePanel() {
		return Component
				.panel()
				.ve("rendered", EL.get(accessor, "inviteMode"), Boolean.class)
				.add(Component
						.panel()
						.style()
						.height(90)
						.margin(Corner.BOTTOM, 10)
						.end()
						.add(
								Component
										.grid()
										.cols(1)
										.style()
										.width(380)
										.end()
										.add(
												Component
														.label()
														.value(
																msg
																		.get(
																				MSG_CAT,
																				"invite.panel.title")))
										.add(
												Component
														.panel()
														.style()
														.overflow()
														.Y(OverFlowType.AUTO)
														.margin(Corner.TOP, 5)
														.height(70)
														.end()
														.add(
																FriendSeries
																		.create(
																				EL
																						.get(
																								accessor,
																								"users"),
																				true)
																		.getComponent())

										)

						))
				.add(
						Component
								.panel()
								.style()
								.margin(Corner.TOP, 10)
								.end()
								.add(
										Component
												.panel()
												.add(
														Component
																.image()
																.imagePath(
																		msg
																				.get(
																						MSG_CAT,
																						"invite.msg.img"))
																.style()
																.floating(
																		FloatType.LEFT)
																.margin(
																		Corner.TOP,
																		3)
																.end())
												.add(
														Component
																.label()
																.value(
																		msg
																				.get(
																						MSG_CAT,
																						"invite.msg"))))
								.add(
										Component
												.textarea()
												.rows(3)
												.style()
												.widthPercent(96).height(27)
												.end()
												.ve(
														"value",
														EL.get(accessor,
																"inviteMessage"),
														String.class).title(
														msg.get(MSG_CAT,
																"invite.msg.tooltip"))

								))
				.add(
						Component.button().style()
								.margin(Corner.TOP, 10).end().title(
										msg.get(MSG_CAT,
												"invite.panel.apply"))
								.partialSubmit(true).actionListener(
										EL.get(accessor,
												"inviteApplyAction"))

				)
				.build();
	}

	/**
	 * The table model is bound to getRooms, seven rows per page. The final column reuses the
	 * userCount field, but its content comes from JoinTableActions, which renders a join link
	 * bound to joinAction.
	 */
	private HtmlPanelGroup getJoinPanel() {
		return Component
				.panel()
				.add(
						Component
								.table()
								.bean("cjTbl")
								.paginated(7)
								.style(SkinType.SIMPLE_CLEAN)
								.modelEL(EL.get(accessor, "rooms"))
								.column(
										"created",
										"Created",
										UserColumnFunctions
												.dateTimeColumn(), 114)
								.column("owner.fullName", "Owner")
								.column("name", "Name")
								.column("userCount", "# Users")
								.column(
										"userCount",
										"",
										JoinTableActions
												.getInstance(EL.get(accessor,
														"joinAction")), 30)).build();
	}

	/**
	 * Builds the controller once with this instance as its data source handler; later calls return
	 * a component from the same controller.
	 */
	public UIComponent getPopup() {
		if (pc == null) {
			pc = GenericPopupController.create("crpc", this);
		}
		return pc.getComponent();
	}

	/**
	 * Order matters: the room is created with the current name and privacy, then gets the
	 * invitees, message and owner, and only then are the fields reset and the invitees notified.
	 * resetFields replaces invites with null rather than clearing the list, so the list object
	 * handed to setInvites is not emptied.
	 */
	public void createAction(ActionEvent event) {
		try {
				ConferenceRoom room = cm.createRoom(conferenceName, isPrivate);
				room.setInvites(invites);
				room.setInviteMessage(this.inviteMsg);
				room.setOwner(
						Factory.
								getInstance(SocialService.class)
								.getUser(user.getUserId()));
				resetFields();
				cm.notifyInvites(room);

			// Any failure in this block is printed and swallowed; no notice reaches the user.
			pc.display(ConferenceComponent.createPopup(room));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Row click from the join table; the roomId parameter comes from the link built in
	 * JoinTableActions.
	 */
	public void joinAction(ActionEvent event) {
		// The value comes from the link parameter that JoinTableActions adds; a non-numeric value
		// makes Long.parseLong throw.
		String oRoomId = FacesUtils.getRequestParameter("roomId");
		if (oRoomId != null) {
			// The clicked room is found by its id in a fresh getRooms result, so rooms created or
			// removed since the table was rendered do not change which room is joined; pc is
			// created lazily in getPopup, so the popup has to be built before this action runs.
			if (!joinAction(Long.parseLong(oRoomId)))
				Notify.getInstance().error("The conference could not be launched.  The conference might have been closed or is no longer valid");
		}
	}
	
	/**
	 * Linear search of a fresh getRooms result, which also refreshes userRooms. Returns false when
	 * the list is null or holds no room with that id, and true once the room's popup is displayed.
	 */
	@Override
	public boolean joinAction(long roomId) {
		List<ConferenceRoom> rooms = getRooms();
		ConferenceRoom room = null;
		if (rooms != null) {
			for (ConferenceRoom r : rooms) {
				if (r.getRoomId() == roomId) {
					room = r;
					break;
				}
			}
		
			if (room != null) {
				pc.display(ConferenceComponent.createPopup(room));
				return true;
			}
		}
		return false;
	}

	/**
	 * Leaves isInviteMode and allUsers untouched, so the picker state survives a create.
	 */
	private void resetFields() {
		invites = null;
		conferenceName = null;
		isPrivate = false;
		inviteMsg = null;
	}

	/**
	 * Joins first names with a comma and two spaces, then drops the last three characters. For
	 * example, Ann and Bob give "Ann,  Bob,  " (12 chars), cut to 9 as "Ann,  Bob".
	 */
	public String getInviteList() {
		if (invites == null || invites.isEmpty()) {
			return "No participant.";
		} else {
			{
				Iterator<IFriend> it = invites.iterator();
				String strList = "";
				while (it.hasNext()) {
					strList += it.next().getFirstName().toString() + ",  ";
				}
				return strList.substring(0, strList.length() - 3);
			}
		}
	}

	/**
	 * Only flips the mode; the create panel disappears and the picker renders on the next render.
	 */
	public void inviteAction(ActionEvent event) {
		isInviteMode = true;
	}

	/**
	 * Rebuilds invites from the entries whose selection flag is set; for example, 5 users with 2
	 * selected give 2 invitees. allUsers is then emptied, so the next getUsers loads a fresh list
	 * without old selection flags. If the picker never loaded users, invites is left as it was.
	 */
	public void inviteApplyAction(ActionEvent event) {
		if (allUsers != null) {
			if (invites == null) {
				invites = Lists.newArrayList();
			} else {
				invites.clear();
			}
			for (IFriend f : allUsers) {
				if (f.isSelected())
					invites.add(f);
			}
			allUsers.clear();
		}
		isInviteMode = false;
	}

	/**
	 * Fills the participants message with the invitee count as its only argument, using "0" when
	 * invites is null.
	 */
	public String getInviteDisplay() {
		return msg
				.fetch(
						"social.conference.tab.participants",
						new String[] { invites != null ? String
								.valueOf(invites.size()) : "0", });
	}

	/**
	 * Reloads from SocialService whenever the cached list is null or empty, so an empty result is
	 * fetched again on every call.
	 */
	public List<IFriend> getUsers() {
		if (allUsers == null || allUsers.isEmpty()) {
			SocialService ss = Factory
					.getInstance(SocialService.class);
			allUsers = ss.getAllUsers();
		}
		return allUsers;
	}

	public String getInviteMessage() {
		return inviteMsg;
	}

	/**
	 * Blank or whitespace-only text is stored as null.
	 */
	public void setInviteMessage(String inviteMsg) {
		if (inviteMsg != null && inviteMsg.trim().length() > 0) {
			this.inviteMsg = inviteMsg;
		} else {
			this.inviteMsg = null;
		}
	}

	public String getNewConferenceName() {
		return conferenceName;
	}

	/**
	 * Null or blank input is ignored, so clearing the field keeps the previous name rather than
	 * removing it.
	 */
	public void setNewConferenceName(String conferenceName) {
		if (conferenceName != null && conferenceName.trim().length() > 0) {
			this.conferenceName = conferenceName;
		}
	}

	/**
	 * Checks the name first, then a private room without invitees; returns null exactly when
	 * isCreateEnabled is true.
	 */
	public String getCreateError() {
		if (conferenceName == null) {
			return msg.get(MSG_CAT, "validate.name");
		} else {
			if (isPrivate && (invites == null || invites.size() == 0)) {
				return msg.get(MSG_CAT, "validate.private");
			}
		}
		return null;
	}

	public boolean isInviteMode() {
		return isInviteMode;
	}

	/**
	 * Needs a name in every case, plus at least one invitee when private. For example, a named
	 * private room with zero invites gives false.
	 */
	public boolean isCreateEnabled() {
		return !isPrivate && conferenceName != null
				|| (isPrivate && (invites != null && invites.size() > 0) && conferenceName != null);
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * Queries the manager on every call.
	 */
	public boolean isRoomsAvailable() {
		List<ConferenceRoom> rooms = cm.getAvailableRooms(user.getUserId());
		return rooms != null && rooms.size() > 0;
	}

	public List<ConferenceRoom> getRooms() {
		// also refreshes the count of rooms owned by the user
		Tuples.T2<Integer,List<ConferenceRoom>> t = cm.getAvailableRoomsWithCount(user.getUserId());
				
		userRooms = t.e0;
		
		return t.e1;
	}

	/**
	 * The data source callbacks below do nothing or return fixed values; this class keeps no
	 * selection, columns or parent key for the popup controller.
	 */
	@Override
	public void notifyManagerVisible(boolean isVisible) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public ConferenceRoom getCurrentSelection() {
		return null;
	}

	@Override
	public boolean rendersForm() {
		return true;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}

	/**
	 * Table column that renders a join link passing the row's room id as the roomId request
	 * parameter.
	 */
	public static class JoinTableActions extends ColumnFunctions.ColumnView {
		/**
		 * EL method expression used as the action of each row's link.
		 */
		String joinAction;
		private static final String JTA_MSG_CAT = "social.conference.tab.jointable";

		/**
		 * Resolved once, when the class loads, from the message bundle.
		 */
		static final String joinImage = MessageFactory.get(JTA_MSG_CAT,
				"join");

		private JoinTableActions(String joinAction) {
			super(0);
			this.joinAction = joinAction;
		}

		public static JoinTableActions getInstance(String joinAction) {
			return new JoinTableActions(joinAction);
		}

		/**
		 * Ignores the column descriptor. The roomId parameter is taken from each row's
		 * dataItem.roomId, which is the value joinAction(ActionEvent) later reads from the
		 * request.
		 */
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			return Component
					.link()
					.action(joinAction)
					.param("roomId", "#{dataItem.roomId}")
					.add(
							Component
									.image()
									.imagePath(joinImage)
									.vertAlignMiddle()
									.alt(
											MessageFactory
													.get(
															JTA_MSG_CAT,
															"join.tooltip")))
					.build();
		}
	}

	/**
	 * Delegates to refresh, which is empty, so nothing is rebuilt here.
	 */
	@Override
	public void updateView() {
		this.refresh();
	}

	/**
	 * No filter is applied to this handler's data.
	 */
	@Override
	public Filter getFilter() {
		return null;
	}
}
