/*
 * Renders a ChatBar component as an HTML tree and turns its form submits back into chat actions,
 * using an ICEfaces DOM renderer. decode reads the request parameters and takes the first branch
 * that matches: a typing notice, a settings save, a message sent from the textarea, or otherwise a
 * tab action (join a conference, close a chat, switch the open panel, or start a chat).
 * encodeBegin creates the root div once. encodeChildren empties it on every render and rebuilds
 * everything from the component's state: a sound target, an alerts tab, the child components, beta
 * and license blocks, then the social tabs (colleagues, conferences, settings and one tab per chat
 * session). Each clickable tab carries a JavaScript snippet that partially submits the form with a
 * named parameter, and decode reads that parameter on the next request. Element ids and request
 * parameter names both come from getId, so the names written here are the same names decode looks
 * up.
 */
package com.obviro.web.component.social;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.MessageState;
import com.obviro.nva.social.chat.model.ChatSession;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.synergy.dm.social.IChatMessage;
import com.obviro.synergy.dm.social.IChatStatus;
import com.obviro.synergy.dm.social.dto.ConferenceAsset;
import com.obviro.synergy.dm.social.dto.EntityAsset;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.social.support.EmotIcons;
import com.obviro.web.component.util.ComponentUtils;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.SessionRenderer;
import com.icesoft.faces.component.util.CustomComponentUtils;
import com.icesoft.faces.context.DOMContext;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.renderkit.dom_html_basic.DomBasicRenderer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Holds one mutable field, textOverride, which encodeChildren sets at the start of a render and
 * the private tab builders read later in that same render.
 */
public class ChatBarRenderer extends DomBasicRenderer {
    /**
     * SimpleDateFormat is not thread safe, so each render that formats message times uses its own
     * copy of this instance.
     */
    private static final SimpleDateFormat CHAT_DF = new SimpleDateFormat("EEE hh:mm aa");
    /**
     * Separator used only inside message element ids in addMessages, between the portlet user id
     * and the message index. getId joins its parts with a literal ":" instead.
     */
    private static final String SEP = ":";
    private static final String BL_ID = "bl";
    /**
     * Id suffix of the alerts tab list item.
     */
    private static final String MV_ID = "amv";
    /**
     * Id suffix and request parameter name of the chat textarea. decode reads it both as the
     * message body and as the ice.event.captured value that marks a send.
     */
    private static final String TEXT_AREA = "ta";
    /**
     * Hidden field that carries the id of the user in the open chat window. decode parses it with
     * Long.parseLong, so a non-numeric value throws NumberFormatException.
     */
    private static final String TO_USER_HIDDEN = "toUserHdn";
    /**
     * Prefix of each chat tab's list item id, followed by the colleague's user id. For example,
     * user 42 gives "c_42".
     */
    private static final String CP_ID = "c_";
    private static final String SETTINGS_ID = "settingsPnl";
    private static final String CONFERENCES_ID = "conferencesPnl";
    /**
     * Parameter that getTrigger adds. Its value is a panel key such as "buddylist", "settings",
     * "conferences", "auditMessages" or "chat_42", or "" to collapse the open panel.
     */
    private static final String ACTIVE_ID = "activeId";
    /**
     * Parameter added by a click on a colleague in the list. Its value is that colleague's user id
     * as text.
     */
    private static final String NEW_CHAT = "newChatId";
    /**
     * Parameter added by the link on a conference invite. Its value is the room id.
     */
    private static final String JOIN_CONF = "joinConference";
    /**
     * ICEfaces sends this parameter with the full id of the element that caused the submit. decode
     * compares it with the full ids of the Save button and the textarea.
     */
    private static final String EVENT_CAPTURED = "ice.event.captured";
    /**
     * Only the presence of this parameter selects the typing branch. Its value is then read as a
     * boolean.
     */
    private static final String EVENT_TYPING = "chat.typing";
    private static final String SETTING_MESSAGE = "statusMessage";
    /**
     * The checkboxes under these names are sent only when checked, so decode tests them with
     * containsKey rather than by reading a value.
     */
    private static final String SETTING_ONLINE = "onlineStatus";
    private static final String SETTING_PLAYSOUND = "playSound";
    private static final String SETTING_SAVE = "saveSettings";
    private static final String SETTING_RELOADPAGE = "reloadPage";
    /**
     * Enum values are cached once so that convertContent can scan them for every message without
     * copying the array each time.
     */
    private static final EmotIcons[] emotIcons = EmotIcons.values();
    /**
     * Set from chatBar.styleOverride at the start of each encodeChildren. When true, the
     * trigger-name class gets a "-black" suffix. For example, a style containing "orange" gives
     * "trigger-name-black".
     */
    private Boolean textOverride = Boolean.FALSE;


    /**
     * Only one branch runs per request. The typing branch returns before the others, even if
     * ice.event.captured is also present, and the last branch handles every partial submit from
     * the tab triggers.
     */
    @Override
    public void decode(FacesContext facesContext, UIComponent uiComponent) {
        ChatBar chatBar = (ChatBar) uiComponent;
        String clientId = uiComponent.getClientId(facesContext);
        Map<String, String> params = facesContext.getExternalContext().getRequestParameterMap();
        //typing notification
        if (params.containsKey(EVENT_TYPING)) {
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other value, or
            // null, counts as not typing.
            boolean typing = Boolean.parseBoolean(params.get(EVENT_TYPING));
            String toUserIdText = params.get(getId(clientId, TO_USER_HIDDEN));
            //cache user's incomplete msg since things are happening
            if (!typing && toUserIdText != null && toUserIdText.trim().length() > 0) {
                // The draft is cached only when typing has stopped, so that createChatWindow can
                // put the unsent text back into the rebuilt textarea through getTextCache.
                String cache = params.get(getId(clientId, TEXT_AREA));
                if (cache != null && cache.trim().length() > 0) {
                    chatBar.addTextCache(Long.parseLong(toUserIdText), params.get(getId(clientId, TEXT_AREA)));
                }
            }
            if (toUserIdText != null && toUserIdText.trim().length() > 0) {
                long toUserId = Long.parseLong(toUserIdText);
                //check if there's a change to push to screen
                IChatManager chatManager = Factory.getInstance(IChatManager.class);
                // updateTyping returns null when no session exists between the two users. In that
                // case nothing is pushed.
                ChatSession s = updateTyping(toUserId, chatBar.getUserId(), typing, chatManager);
                if (s != null) {
                    // The update is pushed only for the other user, and only when a session was
                    // found.
                    chatManager.pushUpdateWithoutBroadcast(toUserId);
                }
            }
            // Returning here stops a typing notice from also being handled as a settings or tab
            // action.
            return;
            //handled settings
        } else if (params.containsKey(EVENT_CAPTURED) &&
                    params.get(EVENT_CAPTURED).equals(getId(clientId, SETTING_SAVE))) {
            ChatService service = Factory.getInstance(ChatService.class);
            IChatStatus status = chatBar.getStatus();
            String message = params.get(getId(clientId, SETTING_MESSAGE));
            // An unchecked checkbox is absent from the request, so absence means false. Unticking
            // "online" therefore sets the user offline.
            boolean online = params.containsKey(getId(clientId, SETTING_ONLINE));
            boolean sound = params.containsKey(getId(clientId, SETTING_PLAYSOUND));
            // This is computed before the setters run, because it compares the old status with the
            // new one. A null stored message is compared without throwing. It is false when only
            // the sound setting changed.
            boolean render = online != status.isOnline() || !StringUtils.equals(status.getMessage(), message);
            status.setMessage(message);
            status.setOnline(online);
            status.setPlaySound(sound);
            // Every save marks the status as awake, whatever the user changed.
            status.setAwake(true);
            // The reload option is read only when its checkbox was rendered. Otherwise its absence
            // would look like "off", so the stored value is kept.
            if (!chatBar.isReloadPageHidden()) {
                boolean reloadPage = params.containsKey(getId(clientId, SETTING_RELOADPAGE));
                //start the reload page javascript listener when newly enabled
                if (!status.isReloadPage() && reloadPage) {
                    // The page reload listener starts only on a change from off to on. Turning the
                    // option off runs no script here.
                    ChatBar.invokeReloadPageJSListenerCall(facesContext);
                }
                status.setReloadPage(reloadPage);
            }
            service.updateStatus(status);
            // An empty active panel collapses every tab after a save.
            chatBar.setActivePanel("");
            //re-render the other users' chat bars
            if (render) {
                // Other sessions are re-rendered only when the online flag or the message changed,
                // as computed before the setters ran.
                SessionRenderer.render("CPRenderGroup");
            }
            //handled chat using inputtext
        } else if (params.containsKey(EVENT_CAPTURED) &&
                    params.get(EVENT_CAPTURED).equals(getId(clientId, TEXT_AREA))) {
            String content = params.get(getId(clientId, TEXT_AREA));
            // createChatWindow renders this hidden field in the same open window as the textarea,
            // so a send from the textarea carries both values.
            long toUserId = Long.parseLong(params.get(getId(clientId, TO_USER_HIDDEN)));
            //only send chat if non-null
            if (content != null && content.trim().length() > 0 && toUserId > 0) {
                // Reached only for non-blank content and a positive id. Otherwise nothing is sent
                // and the draft cache stays in place.
                ChatService service = Factory.getInstance(ChatService.class);
                //No Longer Need Text, Clear it
                chatBar.clearTextCache(toUserId);
                //used by typing check
                //no longer typing as this is user's statement
                IChatManager chatManager = Factory.getInstance(IChatManager.class);
                // The typing flag is cleared before the send. The session is kept so that the
                // cleared flag can still be pushed if addEntry returns false.
                ChatSession s = updateTyping(toUserId, chatBar.getUserId(), false, chatManager);
                //add entry
                if (service.addEntry(toUserId, content)) {
                    // When the entry is added, the listener for the sender and receiver pair is
                    // notified instead of sending a plain typing push.
                    chatManager.notifyListener(chatBar.getUserId(), toUserId);
                    //otherwise push the typing change
                } else if (s != null) {
                    chatManager.pushUpdateWithoutBroadcast(toUserId);
                }
            }
            return;
        } else {
            // Steps in order: save any draft and clear typing, join a conference, close a chat
            // (which returns), switch panels, then start a new chat. Several of these can act on
            // one request.
            IChatManager chatManager = Factory.getInstance(IChatManager.class);
            String toUserIdText = params.get(getId(clientId, TO_USER_HIDDEN));
            if (toUserIdText != null && toUserIdText.trim().length() > 0) {
                // Any partial submit from a page with an open chat window also carries the
                // textarea, so the draft is cached before the panel switch rebuilds the DOM.
                String cache = params.get(getId(clientId, TEXT_AREA));
                long tu = Long.parseLong(toUserIdText);
                if (cache != null && cache.trim().length() > 0) {
                    chatBar.addTextCache(tu, params.get(getId(clientId, TEXT_AREA)));
                }
                //check to see if there's a session with this, if there are, see if there is typing
                ChatSession cs = chatManager.getChatSession(tu, chatBar.getUserId());
                // A push is sent only if the typing flag was set. A plain navigation with no
                // typing in progress pushes nothing.
                if (cs != null && cs.isTyping()) {
                    //no longer typing as this is the user actually moving around the page
                    updateTyping(tu, chatBar.getUserId(), false, chatManager);
                    //push the update to the screen as this person is typing
                    chatManager.pushUpdateWithoutBroadcast(tu);
                }
            }
            //check if tab is trying to join a conference
            if (params.containsKey(JOIN_CONF)) {
                // A non-numeric room id throws NumberFormatException. Without a conference manager
                // the parameter is ignored. A failed join shows an error and leaves the active
                // panel unchanged.
                long roomId = Long.parseLong(params.get(JOIN_CONF));
                if (chatBar.getConferenceManager() != null) {
                    if (!chatBar.getConferenceManager().joinAction(roomId)) {
                        Notify.getInstance(facesContext).error("The conference could not be launched.  The conference might have been closed or is no longer valid");
                    } else {
                        chatBar.setActivePanel("");
                    }
                }
            }
            //see if we killing a chat at the source by hand
            if (params.containsKey("closeChat")) {
                // Sent by a chat window's close button. The return skips the panel and new-chat
                // checks for that request.
                long toUserId = Long.parseLong(params.get("closeChat"));
                chatManager.removeSession(chatBar.getUserId(), toUserId);
                chatBar.setActivePanel("");
                return;
            }
            //IGNORE IF BOTH EXIST
            if (params.containsKey(ACTIVE_ID) && !params.containsKey(NEW_CHAT)) {
                // When newChatId is also present, this branch is skipped and the new chat's panel
                // wins below.
                chatBar.setActivePanel(params.get(ACTIVE_ID));
                return;
            }
            //set the user, we going in
            if (params.containsKey(NEW_CHAT)) {
                long toUserId = Long.parseLong(params.get(NEW_CHAT));
                // The panel key matches what a chat tab's trigger sends. For example, user 42
                // gives "chat_42", which isChatSelected then matches when the window is built.
                chatBar.setActivePanel("chat_" + toUserId);
                // Adding the session makes encodeChildren render a tab for it, which is already
                // selected through the panel set just above.
                chatManager.addSession(chatBar.getUserId(), toUserId);
            }
        }
    }

    /**
     * Looks the session up with the other user's id first and the current user's id second. The
     * flag is set only when a session exists, and the session or null is returned so the caller
     * decides whether to push.
     */
    private ChatSession updateTyping(long toUserId, long myUserId, boolean isTyping, IChatManager cm) {
        ChatSession s = cm.getChatSession(toUserId, myUserId);
        if (s != null) {
            s.setTyping(isTyping);
        }
        return s;
    }

    /**
     * Returning true makes this renderer responsible for its children, which encodeChildren
     * renders itself through CustomComponentUtils.renderChild.
     */
    public boolean getRendersChildren() {
        return true;
    }

    /**
     * The root div is created and given the component's id only on first attachment. Later renders
     * reuse it, and encodeChildren empties it.
     */
    public void encodeBegin(FacesContext facesContext, UIComponent uiComponent)
            throws IOException {

        DOMContext domContext =
                DOMContext.attachDOMContext(facesContext, uiComponent);

        if (!domContext.isInitialized()) {
            Element root = domContext.createRootElement("div");
            domContext.setRootNode(root);
            setRootElementId(facesContext, root, uiComponent);
        }
    }

    /**
     * Everything under the root is removed and rebuilt from state on each call. The order of the
     * appends fixes the order in the page: sound target, alerts, children, beta, license, status
     * and tabs. The sound div's id, clientId plus ":sound", is the target that createChatWindow
     * passes to playSound.
     */
    public void encodeChildren(FacesContext facesContext,
                               UIComponent uiComponent) throws IOException {
        DOMContext domContext =
                DOMContext.getDOMContext(facesContext, uiComponent);
        ChatBar chatBar = (ChatBar) uiComponent;
        String clientId = uiComponent.getClientId(facesContext);

        IChatStatus status = chatBar.getStatus();
        IPortletUser user = Factory.getInstance(IPortletUser.class);

        //override is to put the text in black if the page background is light (only yellow/orange pages exist for now)
        textOverride = chatBar != null && chatBar.styleOverride != null && (chatBar.styleOverride.contains("yellow") || chatBar.styleOverride.contains("orange"));

        Element root = (Element) domContext.getRootNode();
        root.setAttribute("class", "chat-bar-div chat-portlet");

        //demolish all children (this is OK as we are just returning updated state to the browser)
        DOMContext.removeChildren(root);

        //sound watcher -- critical to JS sound operations
        root.appendChild(createElement(domContext, "div", clientId, "sound", "chat-sound"));

        // The style override is applied to the root only when a license component is present.
        if (chatBar.hasLicenseComponent()) {
            root.setAttribute("style", chatBar.getStyleOverride());
        }
        //start manipulating DOM elements
// SHOW MESSAGES
        if (chatBar.hasMessageComponent()) {
            //main start
            Element chatMailbox = createElement(domContext, "div", clientId, "amcccc", "chat-messaging", root);
            // Alerts are built in their own tab container, separate from the social tabs created
            // further down.
            Element mmContainer = createElement(domContext, "div", clientId, "anvctc", "chat-tabs-container", chatMailbox);
            Element mmTab = createElement(domContext, "ul", clientId, "amvctabs", "chat-tabs", mmContainer);

            createMailbox(facesContext, domContext, chatBar, mmTab, uiComponent);
        }
        //MAIN CONTROLS

        if (chatBar.getChildCount() > 0) {
            Element chatChildren = createElement(domContext, "div", clientId, "ccc", "chat-children", root);
            Iterator<UIComponent> it = chatBar.getChildren().iterator();
            while (it.hasNext()) {
                UIComponent child = it.next();
                // The cursor parent is reset before every child so that each one is rendered into
                // the chat-children div.
                domContext.setCursorParent(chatChildren);
                CustomComponentUtils.renderChild(facesContext, child);
            }
        }
        if (chatBar.hasBetaComponent()) {
            Element bf = createElement(domContext, "div", clientId, "betafeedback", "chat-status");
            root.appendChild(bf);
            domContext.setCursorParent(bf);
            // The beta block is appended to the root before its component is rendered, so the
            // component is rendered into a div already in the tree.
            CustomComponentUtils.renderChild(facesContext, chatBar.getBetaComponent());

        }
        //LICENSE
        if (chatBar.hasLicenseComponent()) {
            Element bf = createElement(domContext, "div", clientId, "licensewarn", "chat-license");
            root.appendChild(bf);
            domContext.setCursorParent(bf);
            CustomComponentUtils.renderChild(facesContext, chatBar.getLicenseComponent());

        }
//SOCIAL
        if (!chatBar.isSocialHidden()) {
            // Rendered only when the social part is not hidden. The colleagues and settings tabs
            // are then always built, and conferences only when that component exists.
            Element chatStatus = createElement(domContext, "div", clientId, "status", "chat-status", root);
            Element message = createElement(domContext, "div", clientId, "csmsg", "status-message", chatStatus);
            if (status.getMessage() != null && status.getMessage().length() > 0) {
                // The message is HTML-escaped before it goes into an unescaped text node, so only
                // the strong tag is markup. For example, "a<b" is shown as text.
                message.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, String.format("you are <strong>%s</strong>", StringEscapeUtils.escapeHtml(status.getMessage()))));
            }

            Element container = createElement(domContext, "div", clientId, "ctc", "chat-tabs-container", root);

            // tab for control panels
            Element tabs = createElement(domContext, "ul", clientId, "ctabs", "chat-tabs", container);

            //setup the panels

            createFriendList(facesContext, domContext, chatBar, tabs, uiComponent);
            // Tab order is colleagues, then conferences, then settings, then one tab per chat
            // session.
            if (chatBar.hasConferenceComponent()) {
                createConferences(facesContext, domContext, chatBar, tabs, uiComponent);
            }
            createSettings(facesContext, domContext, chatBar, tabs, user, status, uiComponent);

            //check to launch any pre-existing messages
            IChatManager chatManager = Factory.getInstance(IChatManager.class);
            ChatService chatService = Factory.getInstance(ChatService.class);
            if (chatManager.hasSessions(chatBar.getUserId())) {
                // Sessions are copied into a new list before rendering. A session whose colleague
                // lookup returns null gets no tab.
                List<ChatSession> sessions = Lists.newArrayList(chatManager.getChatSessions(chatBar.getUserId()).values());
                for (ChatSession session : sessions) {
                    IFriend f = chatService.getFriend(session.getToUser());
                    if (f != null) {
                        createChatWindow(facesContext, domContext, chatBar, tabs, f, session, chatService, user, uiComponent);
                    }
                }
            }
        }
    }

    /**
     * Builds the alerts tab. When selected, the tab resets the unread count and renders the
     * message component inside a window. When not selected, it shows an unread badge and marks the
     * message component as not rendered.
     */
    private void createMailbox(FacesContext facesContext,
                               DOMContext domContext,
                               ChatBar chatBar,
                               Element tabs,
                               UIComponent component) throws IOException {
        boolean selected = chatBar.isAuditMessagesSelected();

        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        // Clicking an open tab sends "" and collapses it. Clicking a closed tab sends
        // "auditMessages".
        String trigger = getTrigger(selected ? "" : "auditMessages", formId);
        MessageState state = chatBar.getMessageState();

        String chatTriggerCSS = selected ? "chat-messaging-trigger-selected" : "chat-messaging-trigger";
        Element chatMail = createElement(domContext, "li", clientId, MV_ID, "message-list" + (selected ? " selected" : ""), tabs);
        Element pt = createElement(domContext, "div", clientId, "amvpt", "panel-trigger " + chatTriggerCSS, chatMail);
        pt.setAttribute("onclick", trigger);
        createElement(domContext, "span", clientId, "amvtn", "trigger-name" + (textOverride ? "-black" : ""), pt).appendChild(domContext.createTextNode("My Alerts"));
        // The badge appears only while the tab is closed and at least one alert is unread.
        if (!selected && (state.getUnread() > 0)) {
            createElement(domContext, "div", clientId, "amvunread", "unread", pt).appendChild(domContext.createTextNode(state.getUnread() + ""));
        }

        UIComponent message = chatBar.getMessageComponent();
        if (selected) {
            // The count is reset before rendering, so the badge shown after the tab closes counts
            // only newer alerts.
            state.resetUnread();

            Element pw = createWindow(facesContext, domContext, "amvchw", "My Alert/Action History", trigger, chatMail, component);
            Element cpc = createElement(domContext, "div", clientId, "amvvcpc", "panel-content clearfix", pw);
            // The rendered flag is switched on here and off in the else branch, so the message
            // component is drawn only inside the open window.
            message.setRendered(true);
            domContext.setCursorParent(cpc);
            CustomComponentUtils.renderChild(facesContext, message);
        } else {
            message.setRendered(false);
        }
    }

    /**
     * Builds the colleagues tab. The tab shows an online or offline icon and the count. When open,
     * it lists each colleague with a state icon and portrait, and a click starts a chat.
     */
    private void createFriendList(FacesContext facesContext,
                                  DOMContext domContext,
                                  ChatBar chatBar,
                                  Element tabs,
                                  UIComponent component
    ) {
        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        boolean isSelected = chatBar.isFriendPanelSelected();
        String trigger = getTrigger(isSelected ? "" : "buddylist", formId);
        int friendCount = chatBar.getFriendCount();

        // The li id here is the literal "bl".
        Element buddyList = createElement(domContext, "li", clientId, "bl", "buddy-list" + (chatBar.isFriendPanelSelected() ? " selected" : ""), tabs);

        Element pt = createElement(domContext, "div", clientId, "fpt", "panel-trigger", buddyList);
        pt.setAttribute("onclick", trigger);
        Element ftn = createElement(domContext, "span", clientId, "ftn", "trigger-name" + (textOverride ? "-black" : ""), pt);
        // The image is created with no parent and attached through appendChild. Its icon is
        // offline.png only when the count is 0.
        ftn.appendChild(updateTabImage(createElement(domContext, "img", clientId, "imgFL", "tabbedImage", null), "/netview/images/alerts/" + (friendCount == 0 ? "offline.png" : "online.png"),
                String.format("%d Colleagues Online", friendCount)));
        ftn.appendChild(domContext.createTextNode(getFriendsText(friendCount)));
        if (isSelected) {
            Element pw = createWindow(facesContext, domContext, "bdlst", getFriendsText(friendCount), trigger, buddyList, component);
            Element cpc = createElement(domContext, "div", clientId, "fcpc", "panel-content", pw);

            Element users = createElement(domContext, "ul", clientId, "flfrou", "lfr-component online-users", cpc);
            // get the friends and then render out with active and if it is online, do last login.. otherwise do not show
            // TODO: flag those that are on the buddy list
            List<IFriend> friends = chatBar.getFriends();
            if (friends != null) {
                // Sorts the list that getFriends returned in place, using IFriend's natural order.
                Collections.sort(friends);
                Iterator<IFriend> it = friends.iterator();
                while (it.hasNext()) {
                    IFriend friend = it.next();
                    //buddy class = active
                    Element user = createElement(domContext, "li", clientId, "af" + friend.getUserId(), "active", users);
                    // For example, colleague 42 submits q.add('newChatId','42'), which decode
                    // turns into an open "chat_42" panel.
                    user.setAttribute("onclick", getChatTrigger(NEW_CHAT, friend.getUserId() + "", formId));

                    user.setAttribute("title", "Last Login: " + friend.getLastLoginDisplay());

                    //Set the State of the Person (either online or offline
                    Element uState = createElement(domContext, "img", clientId, "imgState" + friend.getUserId(), "cufstate", user);

                    // The state icon file follows the online flag, giving status-ONLINE.gif or
                    // status-OFFLINE.gif.
                    uState.setAttribute("src", "/netview/images/alerts/status-" + (friend.isOnline() ? "ONLINE.gif" : "OFFLINE.gif"));
                    uState.setAttribute("title", String.format("%s is %s", friend.getFullName(), friend.isOnline() ? "Online" : "Offline"));
                    createElement(domContext, "img", clientId, "img" + friend.getUserId(), null, user).setAttribute("src", getImage(friend.getPortraitId()));
                    createElement(domContext, "div", clientId, "un" + friend.getUserId(), "name", user).appendChild(domContext.createTextNode(friend.getFullName()));
                }
            }
            //add additional explicit break
            createElement(domContext, "div", clientId, "clr", null, pw).setAttribute("style", "clear:both;");
        }
    }

    /**
     * For example, portrait id 7 gives "/image/user_portrait?img_id=7".
     */
    private String getImage(long imageId) {
        return "/image/user_portrait?img_id=" + imageId;
    }

    /**
     * Builds one chat tab. When selected, it adds a window with the colleague's status message,
     * the conversation, a textarea restored from the draft cache and the hidden field holding the
     * colleague's id. When not selected, it can show an unread badge and play the alert sound.
     */
    private void createChatWindow(FacesContext facesContext,
                                  DOMContext domContext,
                                  ChatBar chatBar,
                                  Element tabs,
                                  IFriend friend,
                                  ChatSession session,
                                  ChatService service,
                                  IPortletUser user,
                                  UIComponent component
    ) {
        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        long userId = friend.getUserId();
        boolean selected = chatBar.isChatSelected(userId);
        //calculate is waiting
        String waitingCss = session.isNew ? " waiting" : "";
        String trigger = getTrigger(selected ? "" : "chat_" + userId, formId);
        // An offline colleague's tab and window title get a suffix, as in "Name (offline)".
        String name = friend.isOnline() ? friend.getFullName() : String.format("%s (%s)", friend.getFullName(), "offline");

        Element userChat = createElement(domContext, "li", clientId, CP_ID + userId, "user user_" + userId + (selected ? " selected" : waitingCss), tabs);
        Element pt = createElement(domContext, "div", clientId, "pttt" + userId, session.isTyping() ? "panel-trigger typing" : "panel-trigger", userChat);
        pt.setAttribute("onclick", trigger);
        createElement(domContext, "span", clientId, "tnnn" + userId, "trigger-name" + (textOverride ? "-black" : ""), pt).appendChild(domContext.createTextNode(name));
        //hidden div for the typing flag (signal typist)
        createElement(domContext, "div", clientId, "type" + userId, session.isTyping() ? "typing typing-status" : "typing-status", pt);

        //only show unread message if not selected
        if (!selected && session.getUnread() > 1) {
            // The count appears only when more than one message is unread, so a single unread
            // message shows no badge.
            createElement(domContext, "div", clientId, "unread" + userId, "unread", pt).appendChild(domContext.createTextNode(session.getUnread() + ""));
        }
        //play sound if session asks for it, then turn off
        if (!selected && session.isNew && !session.isSoundPlayed) {
            // The status is looked up by the current user's id, since the sound setting is their own.
            IChatStatus me = service.getCurrentStatus(chatBar.getUserId());
            // The sound plays at most once per session. The played flag is set only when the
            // user's setting allows sound; if sound is off the flag stays false, and later renders
            // check again.
            if (me.isPlaySound()) {
                session.isSoundPlayed = true;
                JavascriptContext.addJavascriptCall(facesContext, "Dorado.playSound('" + getId(clientId, "sound") + "','chatsnd','/netview/css/css-images/chat/alert.swf');");
            }
        }
        if (selected) {
            // Passing true with a colleague gives this window a close button that submits
            // closeChat.
            Element pw = createWindow(facesContext, domContext, "chw" + userId, name, trigger, userChat, true, friend, component);

            // profile

            Element profile = createElement(domContext, "div", clientId, "prof" + userId, "panel-profile", pw);
            // The colleague's status message is set as a text node, so it is not read as markup.
            profile.appendChild(domContext.createTextNode(friend.getStatusMessage()));
            // content output
            Element output = createElement(domContext, "div", clientId, "output" + userId, "panel-output", pw);
            //read it, while writing it
            session.clearUnread();
            // Unread is cleared before the messages are written, so an open window shows no badge
            // on the next render.
            addMessages(facesContext, domContext, output, chatBar, friend, session, service, user, component);
            Element input = createElement(domContext, "div", clientId, "input" + userId, "panel-input", pw);
            // Text area

            Element text = createElement(domContext, "textarea", clientId, TEXT_AREA, null, input);
            text.setAttribute("onkeydown", "return Dorado.SubmitOnEnter(event,true);");
            text.setAttribute("tabindex", "0");
            // The name matches what decode reads for both the message body and the draft cache.
            text.setAttribute("name", getId(clientId, TEXT_AREA));
            //get the text
            String textCache = chatBar.getTextCache(userId);
            // A draft saved by an earlier request is put back, so switching panels does not lose
            // unsent text.
            if (textCache != null) {
                text.appendChild(domContext.createTextNode(textCache));
            }
            if (!friend.isOnline()) {
                // Browsers do not submit disabled fields, so no message can be sent to an offline
                // colleague from this textarea.
                text.setAttribute("disabled", "true");
            }
            //add back channel field
            Element hidden = createElement(domContext, "input", clientId, TO_USER_HIDDEN, null, pw);
            // The hidden field sits in the window rather than the input div. Its value is the
            // colleague's id, which decode parses as the target of the send.
            hidden.setAttribute("type", "hidden");
            hidden.setAttribute("name", getId(clientId, TO_USER_HIDDEN));
            hidden.setAttribute("value", userId + "");
        }
    }

    /**
     * Writes each message as a floated bubble with escaped content, emoticon images, an optional
     * asset link and a date. It then queues a script that scrolls the output panel to the bottom.
     * Nothing is written when getEntries returns null.
     */
    private void addMessages(FacesContext facesContext,
                             DOMContext domContext,
                             Element output,
                             ChatBar chatBar,
                             IFriend friend,
                             ChatSession session,
                             ChatService service,
                             IPortletUser user,
                             UIComponent component
    ) {
        List<IChatMessage> entries = service.getEntries(session);
        if (entries != null) {
            String clientId = component.getClientId(facesContext);
            String formId = findForm(component).getClientId(facesContext);

            Element rText;
            int idx = 0;
            Iterator<IChatMessage> it = entries.iterator();
            while (it.hasNext()) {
                IChatMessage entry = it.next();

                // A message is incoming when it is addressed to this bar's user. Incoming messages
                // float right in mint, outgoing ones float left in orange.
                boolean incoming = entry.getToUserId() == chatBar.getUserId();

                String cssClass = incoming ? "bubble-right mint" : "bubble-left orange";

                // bubble-right mint - off right side of the screen
                rText = createElement(domContext, "div", clientId, "rt" + user.getUserId() + SEP + idx, "clearfix", output);
                // Ids use the portlet user id and the index. For example, user 5's third message
                // gets the suffixes "rt5:2", "e5:2" and "ec5:2".
                rText.setAttribute("style", "clear:both;");
                Element text = createElement(domContext, "div", clientId, "e" + user.getUserId() + SEP + idx, "bubble " + cssClass, rText);
                if (incoming) {
                    text.setAttribute("style", "float:right;width:82%;");
                } else {
                    text.setAttribute("style", "float:left;width:82%;");
                }
                Element span = createElement(domContext, "span", clientId, "ec" + user.getUserId() + SEP + idx, "text", text);
                // Each message formats its date with its own clone of the shared format. For
                // example, "Mon 03:15 PM" is written as "mon 03:15 pm". The content is markup and
                // is inserted unescaped.
                span.appendChild(ComponentUtils.createTextNodeUnescaped(domContext, convertContent(entry, formId) + "<span class=\"date\">" + ((SimpleDateFormat) CHAT_DF.clone()).format(entry.getCreated()).toLowerCase() + "</span>"));
                idx++;
            }
            // make sure that output is automatically scrolled to the bottom when new messages are added
            JavaScriptUtil.scrollPanelToBottom(facesContext, getId(clientId, "output" + friend.getUserId()));

        }
    }

    private String convertContent(IChatMessage entry, String formId) {
        // Content is HTML-escaped first, so the only markup in the result comes from emoticon
        // images and asset links.
        String content = StringEscapeUtils.escapeHtml(entry.getContent());


        for (EmotIcons ei : emotIcons) {
            // Each symbol is escaped too, so that it matches the escaped content. For example, a
            // symbol containing "<" is looked for as "&lt;". When symbols overlap, the order of
            // the enum values decides which replacement wins.
            content = StringUtils.replace(content, StringEscapeUtils.escapeHtml(ei.getSymbol()), ei.getImage());
        }

        if (entry.hasAsset()) {
            String link = createAssetLink(entry, formId);
            // A null link, meaning an asset type with no case below, adds nothing to the content.
            if (link != null) {
                content += link;
            }
        }
        return content;
    }

    /**
     * Builds HTML for a shared item. An entity becomes a details link with an icon and name, or a
     * generic link when no summary is found. A conference becomes a join link. Any other type
     * returns null.
     */
    private String createAssetLink(IChatMessage entry, String formId) {
        switch (entry.getAssetType()) {
            case ENTITY:
                EntityAsset asset = (EntityAsset) entry.getAsset();

                BeanSummary summary = (BeanSummary) Registry.getAsset(RegistryType.SUMMARY_BEAN, asset.getDomainId(), asset.getEntityType(), asset.getEntityId());

                if (summary != null) {
                    // fill in the domain ID of the summary from the asset
                    if (summary.domainId == null) {
                        // This fills in a missing domain id on the summary object returned by the
                        // registry, using the asset's domain id.
                        summary.domainId = asset.getDomainId();
                    }
                    // An icon containing "http" anywhere, in any case, is used as it is. Otherwise
                    // it is prefixed, so "/images/x.png" becomes "/netview/images/x.png".
                    String imageHTML = (summary.getIcon() != null && summary.getIcon().toLowerCase().indexOf("http") > -1)
                            ? summary.getIcon()
                            : "/netview" + summary.getIcon();
                    // Only the summary name is HTML-escaped. The icon path is inserted as it is.
                    String textImage = String.format("<img src=\"%s\" align=left style=\"max-height: 16px;\"><span class=\"iceOutTxt\" style=\"margin-left:4px;\">%s</span>", imageHTML, StringEscapeUtils.escapeHtml(summary.getName()));

                    // A leading br puts the link on its own line below the message text.
                    return String.format("<br><a href=\"%s\" class=\"nou\">%s</a>", NVManager.getAssetDetailsURL(asset), textImage);
                } else {
                    return String.format("<br><a href=\"%s\" class=\"nou\">view shared content</a>", NVManager.getAssetDetailsURL(asset));
                }
            case CONFERENCE:
                ConferenceAsset ca = (ConferenceAsset) entry.getAsset();

                // The onClick submits joinConference with the room id, which decode passes to the
                // conference manager's joinAction.
                return String.format("<br><a href=\"javascript;\" onClick=\"%s\">%s</a>", getChatTrigger(JOIN_CONF, ca.getRoomId() + "", formId), MessageFactory.get("social.conference.default.invitecustom"));
            default:
                return null;
        }
    }

    /**
     * Builds the conferences tab with a users icon. When the tab is selected, the conference
     * component is rendered inside its window.
     */
    private void createConferences(FacesContext facesContext,
                                   DOMContext domContext,
                                   ChatBar chatBar,
                                   Element tabs,
                                   UIComponent component) throws IOException {
        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        boolean isSelected = chatBar.isConferencesSelected();
        // Same toggle as the other tabs: an open tab sends "" to collapse, a closed one sends
        // "conferences".
        String trigger = getTrigger(isSelected ? "" : "conferences", formId);

        Element conferences = createElement(domContext, "li", clientId, CONFERENCES_ID, "conference-list" + (isSelected ? " selected" : ""), tabs);

        Element pt = createElement(domContext, "div", clientId, "ptConferences", "panel-trigger", conferences);
        pt.setAttribute("onclick", trigger);
        createElement(domContext, "span", clientId, "tnConferences", "trigger-name" + (textOverride ? "-black" : ""), pt).appendChild(updateTabImage(createElement(domContext, "img", clientId, "imgconf", "tabbedImage", null), "/netview/images/application/users.png", "Conferences"));

        if (isSelected) {
            Element pw = createWindow(facesContext, domContext, "amvconfw", "Conferences", trigger, conferences, component);
            Element cpc = createElement(domContext, "div", clientId, "amvvconf", "panel-content clearfix", pw);
            domContext.setCursorParent(cpc);
            // The cursor parent is set first, so the conference component is rendered into the
            // content div.
            CustomComponentUtils.renderChild(facesContext, chatBar.getConferenceComponent());
        }
    }

    /**
     * Builds the settings tab. When it is open, it holds a status message field, online and sound
     * checkboxes, an optional reload checkbox and a Save button. Each input's name matches a key
     * decode looks for.
     */
    private void createSettings(FacesContext facesContext,
                                DOMContext domContext,
                                ChatBar chatBar,
                                Element tabs,
                                IPortletUser user,
                                IChatStatus status,
                                UIComponent component) {
        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        boolean isSelected = chatBar.isSettingsSelected();
        String trigger = getTrigger(isSelected ? "" : "settings", formId);

        Element settings = createElement(domContext, "li", clientId, SETTINGS_ID, "chat-settings" + (chatBar.isSettingsSelected() ? " selected" : ""), tabs);
        Element pt = createElement(domContext, "div", clientId, "ptsettings", "panel-trigger pfirst", settings);
        pt.setAttribute("onclick", trigger);
        createElement(domContext, "span", clientId, "tnsettings", "trigger-name" + (textOverride ? "-black" : ""), pt).appendChild(updateTabImage(createElement(domContext, "img", clientId, "imgsettings", "tabbedImage", null), "/netview/images/application/toolbox.png", "Settings"));

        if (isSelected) {
            Element pw = createWindow(facesContext, domContext, "setPnl", "Settings", trigger, settings, component);
            //Settings Section
            Element settingsUL = createElement(domContext, "ul", clientId, "lfsetPnl", "lfr-component settings", pw);

            Element liMessage = createElement(domContext, "li", clientId, "liSM", null, settingsUL);
            Element msgLabel = createElement(domContext, "label", clientId, "lblSM", null, liMessage);
            msgLabel.setAttribute("for", getId(clientId, SETTING_MESSAGE));
            msgLabel.appendChild(domContext.createTextNode(user.getScreenName() + " is..."));
            liMessage.appendChild(domContext.createElement("br"));
            Element msgInput = createElement(domContext, "input", clientId, SETTING_MESSAGE, null, liMessage);
            msgInput.setAttribute("name", getId(clientId, SETTING_MESSAGE));
            msgInput.setAttribute("type", "text");
            msgInput.setAttribute("size", "32");
            // A null status leaves the message field empty.
            msgInput.setAttribute("value", status != null ? status.getMessage() : "");

            Element liOnline = createElement(domContext, "li", clientId, "liOS", null, settingsUL);
            Element onlineInput = createElement(domContext, "input", clientId, SETTING_ONLINE, null, liOnline);
            onlineInput.setAttribute("type", "checkbox");
            onlineInput.setAttribute("name", getId(clientId, SETTING_ONLINE));
            if (status != null && status.isOnline()) {
                // The checkbox state reflects the stored status, so saving without changes sends
                // the same values back.
                onlineInput.setAttribute("checked", "checked");
            }
            Element onlineLabel = createElement(domContext, "label", clientId, "lblOS", null, liOnline);
            onlineLabel.setAttribute("for", getId(clientId, SETTING_ONLINE));
            onlineLabel.appendChild(domContext.createTextNode("Show me as online."));

            Element liSound = createElement(domContext, "li", clientId, "liSnd", null, settingsUL);
            Element soundInput = createElement(domContext, "input", clientId, SETTING_PLAYSOUND, null, liSound);
            soundInput.setAttribute("type", "checkbox");
            soundInput.setAttribute("name", getId(clientId, SETTING_PLAYSOUND));
            if (status != null && status.isPlaySound()) {
                soundInput.setAttribute("checked", "checked");
            }
            Element soundLabel = createElement(domContext, "label", clientId, "lblPSnd", null, liSound);
            soundLabel.setAttribute("for", getId(clientId, SETTING_PLAYSOUND));
            soundLabel.appendChild(domContext.createTextNode("Play a sound when I receive a new message in a hidden window."));

            // refresh page in the event of a lost connection
            if (!chatBar.isReloadPageHidden()) {
                // Rendered under the same condition that decode uses before reading this setting,
                // so a hidden option is never read as unticked.
                Element liReloadPage = createElement(domContext, "li", clientId, "liRelPg", null, settingsUL);
                Element reloadPageInput = createElement(domContext, "input", clientId, SETTING_RELOADPAGE, null, liReloadPage);
                reloadPageInput.setAttribute("type", "checkbox");
                reloadPageInput.setAttribute("name", getId(clientId, SETTING_RELOADPAGE));
                if (status != null && status.isReloadPage()) {
                    reloadPageInput.setAttribute("checked", "checked");
                }
                Element reloadPageLabel = createElement(domContext, "label", clientId, "lblRlPg", null, liReloadPage);
                reloadPageLabel.setAttribute("for", getId(clientId, SETTING_RELOADPAGE));
                reloadPageLabel.appendChild(domContext.createTextNode("Refresh page in the event of connection timeout"));
            }

            Element controls = createElement(domContext, "div", clientId, "cntrl", "ctrl-holder", pw);
            Element saveInput = createElement(domContext, "input", clientId, SETTING_SAVE, null, controls);
            saveInput.setAttribute("name", getId(clientId, SETTING_SAVE));
            saveInput.setAttribute("type", "submit");
            saveInput.setAttribute("value", "Save");
            // A full submit from this button makes decode see the Save button's id as the captured
            // event and take the settings branch. return false stops the browser's own submit.
            saveInput.setAttribute("onclick", String.format("iceSubmit(%s,this,event); return false;", getFormTag(formId)));
        }
    }

    /**
     * Sets title only when it is non-null, then src and left alignment. It returns the same
     * element so that callers can append it in one expression.
     */
    private Element updateTabImage(Element element, String image, String title) {
        if (title != null) {
            element.setAttribute("title", title);
        }
        element.setAttribute("src", image);
        element.setAttribute("align", "left");
        return element;
    }

    private Element createWindow(FacesContext facesContext,
                                 DOMContext domContext,
                                 String panelId,
                                 String title,
                                 String trigger,
                                 Element parent,
                                 UIComponent component) {
        // Windows built through this overload have no close button and no portrait.
        return createWindow(facesContext, domContext, panelId, title, trigger, parent, false, null, component);
    }

    /**
     * Builds a chat-panel div holding a panel-window with a minimize button, an optional close
     * button, an optional portrait and a title. It returns the panel-window for the caller to
     * fill.
     */
    private Element createWindow(FacesContext facesContext,
                                 DOMContext domContext,
                                 String panelId,
                                 String title,
                                 String trigger,
                                 Element parent,
                                 boolean createClosed,
                                 IFriend friend,
                                 UIComponent component) {
        String clientId = component.getClientId(facesContext);
        String formId = findForm(component).getClientId(facesContext);

        // The panel id is used inside every child id. For example, "setPnl" gives "cpsetPnl",
        // "pwsetPnl" and "pnltitlesetPnl".
        Element cp = createElement(domContext, "div", clientId, "cp" + panelId, "chat-panel", parent);
        Element pw = createElement(domContext, "div", clientId, "pw" + panelId, "panel-window" + (friend != null ? " chat-window" : ""), cp);
        //minimize button
        Element pbm = createElement(domContext, "div", clientId, "pbm" + panelId, "panel-button minimize", pw);
        // Callers pass the tab's own trigger. Windows are built only for open tabs, whose trigger
        // sends "", so minimize collapses the panel.
        pbm.setAttribute("onclick", trigger);
        if (createClosed && friend != null) {
            Element pbmc = createElement(domContext, "div", clientId, "pbmc" + panelId, "panel-button close", pw);
            // The close button sends closeChat with the colleague's id, which decode uses to
            // remove the session.
            pbmc.setAttribute("onclick", getChatTrigger("closeChat", friend.getUserId() + "", formId));
        }

        if (friend != null) {
            //Big Picture
            Element img = createElement(domContext, "img", clientId, "ic_" + friend.getUserId(), "panel-icon", pw);
            img.setAttribute("src", getImage(friend.getPortraitId()));
        }
        createElement(domContext, "div", clientId, "pnltitle" + panelId, "panel-title", pw).appendChild(domContext.createTextNode(title));
        return pw;
    }

    /**
     * For example, a count of 3 gives "Colleagues (3)".
     */
    private String getFriendsText(int friendCount) {
        return String.format("Colleagues (%d)", friendCount);
    }

    private Element createElement(DOMContext domContext, String tag, String baseId, String id, String cssClass) {
        return createElement(domContext, tag, baseId, id, cssClass, null);
    }

    /**
     * The id is always set to getId(baseId, id). The class is set only when non-null, and the
     * element is appended only when a parent is given, so callers can attach it later themselves.
     */
    private Element createElement(DOMContext domContext, String tag, String baseId, String id, String cssClass, Element parent) {
        Element e = domContext.createElement(tag);
        e.setAttribute("id", getId(baseId, id));
        if (cssClass != null) {
            e.setAttribute("class", cssClass);
        }
        if (parent != null) {
            parent.appendChild(e);
        }
        return e;
    }

    /**
     * For example, clientId "f:chat" with "ta" gives "f:chat:ta". The same string serves as the
     * element id and the request parameter name.
     */
    private String getId(String baseId, String id) {
        return baseId + ":" + id;
    }

    /**
     * For example, "settings" gives q.add('activeId','settings') followed by a partial submit of
     * the form. return false stops the default click action.
     */
    private String getTrigger(String value, String formId) {
        String q = "var q = new Ice.Parameter.Query(); q.add('" + ACTIVE_ID + "','" + value + "');";
        return String.format("%s iceSubmitPartial(%s,this,event,q); return false;", q, getFormTag(formId));
    }

    /**
     * Same as getTrigger, except that the caller chooses the parameter name. For example,
     * closeChat with "42" gives q.add('closeChat','42').
     */
    private String getChatTrigger(String type, String value, String formId) {
        String q = "var q = new Ice.Parameter.Query(); q.add('" + type + "','" + value + "');";
        return String.format("%s iceSubmitPartial(%s,this,event,q); return false;", q, getFormTag(formId));
    }

    private String getFormTag(String formId) {
        // The form id is placed between single quotes inside a document.forms lookup.
        return "document.forms['" + formId + "']";
    }
     
}
