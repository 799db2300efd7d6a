/*
 * A JSF panel-group component behind a chat bar: it holds the owning user id, chat status, friend
 * list, the name of the open panel and per-user text, and carries message, conference, beta and
 * licence components as named facets. Status, friends and the active panel come from a field when
 * one was set directly, otherwise from the matching value expression; sessions and message state
 * always come from expressions. Changing the active panel tells the message or conference manager
 * when its panel opens or closes. saveState and restoreState carry most fields across requests
 * using one shared slot order.
 */
package com.obviro.web.component.social;

import com.obviro.nva.social.chat.MessageState;
import com.obviro.nva.social.chat.model.ChatSession;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.synergy.dm.social.IChatStatus;
import com.google.common.collect.Maps;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

public class ChatBar extends HtmlPanelGroup {

	public static final String COMPONENT_TYPE = "com.obviro.faces.ChatBar";
	public static final String COMPONENT_FAMILY = "javax.faces.ChatBar";

	/**
	 * Names of the value expressions the getters read; the active panel expression is looked up by
	 * the literal "activePanel" instead.
	 */
	public static final String VE_CHAT_STATUS = "status";
	public static final String VE_CHAT_FRIENDS = "friends";
	public static final String VE_CHAT_SESSIONS = "sessions";
	public static final String VE_MESSAGE_STATE = "messageState";

	/**
	 * Panel names compared against the active panel; a chat panel is CHAT followed by the user id,
	 * for example "chat_42".
	 */
	public static final String BUDDY_LIST = "buddylist";
	public static final String SETTINGS = "settings";
	public static final String CONFERENCES = "conferences";
	public static final String MESSAGES = "auditMessages";
	public static final String CHAT = "chat_";

	public static final String CHAT_CLOSE = "closeChat";
	/**
	 * Facet keys under which the hosted components are stored and looked up.
	 */
	public static final String MESSAGING_FACET = "messaging";
	public static final String CONFERENCE_FACET = "conference";
	public static final String BETA_FACET = "beta";
	public static final String LICENSE_FACET = "licexp";

	/**
	 * Text per user id, created only on the first non-blank add, so every reader checks for null
	 * first.
	 */
	private Map<Long, String> textCache;

	/**
	 * When set, this wins over the "status" expression in getStatus.
	 */
	IChatStatus status;

	String activePanel;
	List<IFriend> friends;

	Long userId;

	IMessageManager<?> messageManager;
	IUserConferenceManager<?> conferenceManager;

	boolean hideSocial;

	boolean isReloadPageHidden;

	String styleOverride;

	/**
	 * The renderer type reuses the component type string, so the renderer has to be registered
	 * under that name.
	 */
	public ChatBar(long forUserId) {
		setRendererType(COMPONENT_TYPE);
		this.userId = forUserId;
	}

	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	/**
	 * Returns the removed text, or null when the cache was never created or held nothing for that
	 * user.
	 */
	public String clearTextCache(long userId) {
		if (textCache == null) {
			return null;
		}
		return textCache.remove(userId);
	}

	public String getTextCache(long userId) {
		if (textCache == null) {
			return null;
		}
		return textCache.get(userId);
	}

	public void addTextCache(long userId, String text) {
		// Blank or whitespace-only text is ignored and does not overwrite or remove text already
		// cached for that user.
		if (text == null || text.trim().length() == 0) {
			return;
		}
		if (textCache == null) {
			textCache = Maps.newHashMap();
		}
		textCache.put(userId, text);
	}

	public void setReloadPageHidden(boolean isReloadPageHidden) {
		this.isReloadPageHidden = isReloadPageHidden;
	}

	public boolean isReloadPageHidden() {
		return this.isReloadPageHidden;
	}

	/**
	 * This property is tied to the user account. This should be a constant
	 * valued property.
	 * 
	 * @return long user id
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * Status set directly, otherwise taken from the "status" value expression.
	 */
	public IChatStatus getStatus() {
		if (status != null) {
			return status;
		}

		// The expression is evaluated on every call and the result is not stored in the field.
		ValueExpression ve = getValueExpression(VE_CHAT_STATUS);
		return ve != null ? (IChatStatus) ve.getValue(getFacesContext()
				.getELContext()) : null;
	}

	public void setStatus(IChatStatus status) {
		this.status = status;
	}

	public void setHideSocial(boolean hideSocial) {
		this.hideSocial = hideSocial;
	}

	public boolean isSocialHidden() {
		return this.hideSocial;
	}

	public int getFriendCount() {
		// count the friends that are online
		List<IFriend> f = getFriends();
		// A null list counts as 0; for three friends with two online the result is 2.
		if (f != null) {
			int count = 0;
			for (IFriend friend : f) {
				if (friend.isOnline()) {
					count++;
				}
			}
			return count;
		}

		return 0;
	}

	public String getActivePanel() {
		if (activePanel != null) {
			return activePanel;
		}
		ValueExpression ve = getValueExpression("activePanel");
		return ve != null ? (String) ve.getValue(getFacesContext()
				.getELContext()) : null;
	}

	public void setActivePanel(String activePanel) {
		// special case must react to msg component closed event (activePanel !=
		// entry)
		if (activePanel != null && messageManager != null) {
			// Compares against the stored field, not getActivePanel(), so a panel that came only
			// from the expression counts as no panel open. Example: stored "auditMessages", new
			// "buddylist" sends notifyManagerVisible(false); stored null, new "auditMessages"
			// sends true; the same panel twice sends nothing. A null argument sends no notice but
			// still clears the field.
			if (this.activePanel != null
					&& this.activePanel.equals(MESSAGES)
					&& !activePanel.equals(MESSAGES)) {
				// audit closed, notify component
				messageManager.notifyManagerVisible(false);
			} else if (activePanel.equals(MESSAGES)
					&& (this.activePanel == null || !this.activePanel
							.equals(MESSAGES))) {
				// audit pressed, notify component
				messageManager.notifyManagerVisible(true);
			}
		}

		// Checked separately from the message block, so going from messages straight to
		// conferences sends false to the message manager and true to the conference manager.
		if (activePanel != null && conferenceManager != null) {
			if (this.activePanel != null
					&& this.activePanel.equals(CONFERENCES)
					&& !activePanel.equals(CONFERENCES)) {
				// conferences closed, notify component
				conferenceManager.notifyManagerVisible(false);
			} else if (activePanel.equals(CONFERENCES)
					&& (this.activePanel == null || !this.activePanel
							.equals(CONFERENCES))) {
				// conferences pressed, notify component
				conferenceManager.notifyManagerVisible(true);
			}
		}

		// Stored only after both checks, because they need the previous value.
		this.activePanel = activePanel;
	}

	public List<IFriend> getFriends() {
		if (friends != null) {
			return friends;
		}

		ValueExpression ve = getValueExpression(VE_CHAT_FRIENDS);
		return ve != null ? (List<IFriend>) ve.getValue(getFacesContext()
				.getELContext()) : null;
	}

	/**
	 * No local field backs this; without an expression the result is null.
	 */
	public Map<Long, ChatSession> getSessions() {
		ValueExpression ve = getValueExpression(VE_CHAT_SESSIONS);
		return ve != null ? (Map<Long, ChatSession>) ve
				.getValue(getFacesContext().getELContext()) : null;
	}

	public MessageState getMessageState() {
		ValueExpression ve = getValueExpression(VE_MESSAGE_STATE);
		// Without an expression a new empty MessageState is returned on each call, so changes made
		// to it are not kept.
		return ve != null ? (MessageState) ve.getValue(getFacesContext()
				.getELContext()) : new MessageState();
	}

	/*
	 * Message Facet
	 */

	public void addMessageComponent(IMessageManager<?> messageManager) {
		// The manager is kept so setActivePanel can notify it; an existing messaging facet is
		// replaced.
		this.messageManager = messageManager;
		getFacets().put(MESSAGING_FACET, messageManager.getComponent());
	}

	public boolean hasMessageComponent() {
		return getFacets().containsKey(MESSAGING_FACET);
	}

	public UIComponent getMessageComponent() {
		return getFacets().get(MESSAGING_FACET);
	}

	/*
	 * Conference Facet
	 */

	public void addConferenceComponent(IUserConferenceManager<?> conferenceManager) {
		// Same pattern as the message facet: the manager receives conference panel notices and its
		// component replaces any earlier conference facet.
		this.conferenceManager = conferenceManager;
		getFacets().put(CONFERENCE_FACET, conferenceManager.getComponent());
	}

	/**
	 * Exposes the conference manager so its join action can be invoked.
	 */
	public IUserConferenceManager<?> getConferenceManager() {
		return conferenceManager;
	}

	public boolean hasConferenceComponent() {
		return getFacets().containsKey(CONFERENCE_FACET);
	}

	public UIComponent getConferenceComponent() {
		return getFacets().get(CONFERENCE_FACET);
	}

	/*
	 * Beta Space Facet
	 */

	public boolean hasBetaComponent() {
		return getFacets().containsKey(BETA_FACET);
	}

	/*
	 * License Facet
	 */

	public boolean hasLicenseComponent() {
		return getFacets().containsKey(LICENSE_FACET);
	}

	public UIComponent getBetaComponent() {
		return getFacets().get(BETA_FACET);
	}

	public UIComponent getLicenseComponent() {
		return getFacets().get(LICENSE_FACET);
	}

	public void setFriends(List<IFriend> friends) {
		this.friends = friends;
	}

	boolean isAuditMessagesSelected() {
		// These checks go through getActivePanel(), so unlike setActivePanel they also see a panel
		// supplied by the expression.
		String ap = getActivePanel();
		return ap != null && ap.equals(MESSAGES);
	}

	boolean isFriendPanelSelected() {
		String ap = getActivePanel();
		return ap != null && ap.equals(BUDDY_LIST);
	}

	boolean isChatSelected(long userId) {
		String ap = getActivePanel();
		return ap != null && ap.equals(CHAT + userId);
	}

	boolean isSettingsSelected() {
		String ap = getActivePanel();
		return ap != null && ap.equals(SETTINGS);
	}

	boolean isConferencesSelected() {
		String ap = getActivePanel();
		return ap != null && ap.equals(CONFERENCES);
	}

	/**
	 * Queues a script for the given context that registers ICEfaces connection-trouble and
	 * connection-lost callbacks on 'content', each reloading the page; it is static and does not
	 * read the reload flag.
	 */
	public static void invokeReloadPageJSListenerCall(FacesContext context) {
		StringBuilder builder = new StringBuilder();

		builder.append("Ice.onConnectionTrouble('content', function() { ")
				.append("location.reload(); ");
		builder.append("}); ");
		builder.append("Ice.onConnectionLost('content', function() { ").append(
				"location.reload(); ");
		builder.append("});");
		JavascriptContext.addJavascriptCall(context, builder.toString());
	}

	/**
	 * CSS style override.
	 */
	public String getStyleOverride() {
		return styleOverride;
	}

	/**
	 * Style override
	 *  
	 * @param styleOverride
	 */
	public void setStyleOverride(String styleOverride) {
		this.styleOverride = styleOverride;
	}

	/*
	 * State keeping
	 */

	@Override
	public Object saveState(FacesContext context) {
		// Slot indexes must match restoreState exactly; a new field needs the array size and both
		// methods changed together.
		Object[] values = new Object[9];
		values[0] = super.saveState(context);
		values[1] = this.status;
		values[2] = this.friends;
		values[3] = this.activePanel;
		values[4] = this.userId;
		values[5] = this.hideSocial;
		values[6] = this.textCache;
		values[7] = this.messageManager;
		values[8] = this.conferenceManager;
		return values;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		this.status = (IChatStatus) values[1];
		this.friends = (List<IFriend>) values[2];
		this.activePanel = (String) values[3];
		this.userId = (Long) values[4];
		// Unboxed from the Boolean saved in slot 5.
		this.hideSocial = (Boolean) values[5];
		this.textCache = (Map<Long, String>) values[6];
		this.messageManager = (IMessageManager<?>) values[7];
		this.conferenceManager = (IUserConferenceManager<?>) values[8];
	}
}
