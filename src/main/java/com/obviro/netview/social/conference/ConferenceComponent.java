/*
 * Builds the conference window for one room: a chat history and a text input beside a shared
 * canvas, above a strip that lists participants with their typing state. The object registers
 * itself under an id derived from the user id, and every EL expression in the built tree points at
 * that id. Message submits, typing events and the message, user and typing lists therefore all
 * come back into this instance. Sending or typing updates the shared ConferenceRoom and re-renders
 * the room's render group. getComponent must run before getMessages, since scrolling needs the
 * output panel that it builds.
 */
package com.obviro.netview.social.conference;

import com.obviro.netview.social.composite.FriendSeries;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.social.conference.model.ConferenceRoom;
import com.obviro.nva.social.conference.model.RoomMessage;
import com.obviro.web.component.input.events.TypingEvent;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/*
 * Conference retrieves the latest room updates and displays them.  Messages are sent on a per room basis.
 */
public class ConferenceComponent extends AbstractConference {

	// keep shared component id to reference back to this object
	String controller = CID_PREFIX + user.getUserId();
	/**
	 * The chat output panel built by getComponent. scrollFix reads its client id.
	 */
	UIComponent output;
	ArrayList<String> cmdQueue;


	/*
	 * MANAGER CONSTRUCTORS
	 * --------------------------------------------------------------------
	 */

	protected ConferenceComponent(ConferenceRoom room) {
		super(room);
		// Registering under controller lets the EL expressions built in getComponent resolve to
		// this instance. The field initializer that sets controller runs after super(room), so
		// user is already set by then.
		ComponentRegistry.register(controller, this);
	}

	public static ConferenceComponent create(ConferenceRoom r) {
		return new ConferenceComponent(r);
	}

	public static ConferencePopup<ConferenceComponent> createPopup(
			ConferenceRoom r) {
		// The popup wraps a fresh component. Closing or hiding the popup makes that component
		// leave the room.
		return new ConferencePopup<ConferenceComponent>(new ConferenceComponent(r));
	}

	/*
	 * COMPONENT
	 * ------------------------------------------------------------------------
	 * --
	 */

	@Override
	public UIComponent getComponent() {
		// Each build creates and registers a CanvasManager for this room, and the canvas value
		// expression EL.get("CanvasManager", "data") reads and writes through it. The id passed is
		// the bare room id; CanvasManager adds the canvas prefix.
		cm = CanvasManager.create(Long.toString(room.getRoomId()));
		output = Component
				.panel()
				.styleCSS("height: 355px;")
				.styleClass("confSplitInner clearfix")
				.add(getOutputWindow())
				.build();
		// chat output and input on the left, canvas on the right, participants below
		return Component.panel()
				.style().size(937, 520).end()
				.add(
						Component
								.panelSplit()
								.horizontal()
								.position(90)
								.first(
										Component
												.panel()
												.styleCSS("height: 461px;")
												.add(
														Component.panelSplit()
																.vertical()
																.position(38)
																.style().height(460).width(935).end()
																.first(
																		Component
																				.panel()
																				.add(Component.panel().style().width(345).height(458).end()
																						.add(
																								Component
																										.panelSplit()
																										.horizontal()
																										.position(80)
																										.first(output)
																										.second(
																												Component.panel()
																												.add(getInputPanel())
																												.size(325,55)
																												.build())))
																				.build())
																.second(
																		Component
																		.panel()
																		.add(Component
																				.canvas("rnd" + System.currentTimeMillis())
																				.isTest(false)
																				.user(user.getUserId())
																				.room(room)
																				.ve("value", EL.get("CanvasManager", "data"), String.class))
																		.build()))
												.build())
								.second(
										Component
										.panel()
										.styleCSS(
												"width:930px;" + "height:40px;")
										.add(
												Component
														.panel()
														.add(Component.image().imagePath("/images/application/user-silhouette.png").style().margin(new int[]{4, 4, 0, 4}).end()
																.align(FloatType.LEFT))
														.add(
																Component
																		.panel()
																		.add(FriendSeries.createParticipant(EL.get(controller, "users"),
																					EL.get(controller, "typingState[item]")))
																		.<UIComponent>build()))
										.build()))
				.build();
	}

	/*
	 * IS CALLED WHENEVER THIS USER PRESSES SEND
	 */
	public void setMessage(String message) {
		// Null or empty submits are ignored. A sent message also clears this user's typing flag
		// before the room group is re-rendered.
		if (message != null && !message.isEmpty()) {
			room.addMessage(sender, message);
			updateTyping(sender, false);
			updateRoom();
		}
	}

	public String getMessage() {
		// Returning null makes the bound textarea render empty after each send, instead of
		// repeating the last message.
		return null;
	}

	public List<RoomMessage> getMessages() {
		// With more than three messages, for example four, each read scrolls the output panel to
		// its bottom so the newest message stays in view.
		if (room.getMessages() != null && room.getMessages().size() > 3) {
			scrollFix();
		}
		return room.getMessages();
	}

	public void typingEvent(TypingEvent e) {
		// Forwards the textarea's typing state into the room's shared typing map.
		updateTyping(sender, e.isTyping());
	}

	/* ==================== QUEUE methods ==================== */
	private ArrayList<String> getCmdQueue() {
		return cmdQueue;
	}

	private void setCmdQueue(ArrayList<String> cmdQueue) {
		this.cmdQueue = cmdQueue;
	}
	
	private void getQueue() {
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		Map<String, Object> appMap = ec.getApplicationMap();
		if (!appMap.containsKey(controller)) {
			appMap.put(controller, new ConferenceComponent(room));
		}
	}
	/*
	 * builders for the dynamic ui parts
	 * -----------------------------------------
	 */

	private UIComponent getInputPanel() {
		// Submits go through the value binding to setMessage. Key activity goes through the typing
		// listener to typingEvent.
		return Component.textarea()
				.styleClass("confTxtArea").styleCSS("height: 64px; width: 325px;")
				.ve("value", EL.get(controller, "message"), String.class)
				.typingListener(EL.get(controller, "typingEvent")).build();
	}

	private UIComponent getOutputWindow() {
		// Each message gets two alternative rows, chosen by its roomAction flag. When the flag is
		// false it shows a bubble with the sender name, text and date; when true, a centred line
		// with the date and text. Each row ends with a clearing spacer.
		return Component
				.series()
				.ve("value", EL.get(controller, "messages"), List.class)
				.add(
						Component
								.panel()
								.ve("style", "width:90%; #{item.style}",
										String.class)
								.ve("rendered",
										FriendSeries.itemNotVE("roomAction"),
										Boolean.class)
								.add(
										Component
												.bubblePanel()
												.ve("message", "#{item}",
														RoomMessage.class)
												.add(
														Component
																.panel()
																.style()
																.margin(new int[]{5})
																.end()
																.add(
																		Component
																				.label()
																				.style()
																				.lineHeight(100)
																				.end()
																				.ve("value",
																						"#{item.sender.fullName}: ",
																						String.class))
																.add(
																		Component
																				.text()
																				.ve("value",
																						FriendSeries
																								.itemVE("message"),
																						String.class))
																.add(
																		Component
																				.text()
																				.styleClass("confMsgDate")
																				.ve("value",
																						FriendSeries
																								.itemVE("createdDisplay"),
																						String.class))))

								.add(Component.panel().style().widthPercent(100).height(5)
										.clear(ClearType.BOTH).end()))
				.add(
						Component
								.panel()
								.style()
								.widthPercent(100)
								.clear(ClearType.BOTH)
								.textAlign(TextAlign.CENTER)
								.end()
								.ve("rendered",
										FriendSeries.itemVE("roomAction"),
										Boolean.class)
								.add(
										Component
												.text()
												.styleClass("confAction")
												.ve("value",
														FriendSeries
																.itemVE("createdDisplay"),
														String.class))
								.add(
										Component
												.text()
												.styleClass("confAction")
												.ve("value",
														FriendSeries
																.itemVE("message"),
														String.class))
								.add(Component.panel().style().widthPercent(100).height(5)
										.clear(ClearType.BOTH).end()))
				.build();
	}

	/*
	 * Scroll the content of the output panel to bottom
	 */
	private void scrollFix() {
		// Relies on output having been built by getComponent on this instance.
		FacesContext fc = FacesContext.getCurrentInstance();
		JavaScriptUtil.scrollPanelToBottom(fc, output.getClientId(fc));
	}

}
