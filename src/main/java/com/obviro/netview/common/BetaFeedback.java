package com.obviro.netview.common;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Feedback form of the chat bar: the text the user writes is sent as a chat message to each
 * administrator. Registering this class in the ad-hoc registry hides the feedback link.
 */
public class BetaFeedback implements ICustomComponent<UIComponent>, IPopupContext, Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CID = "betaFeedback";
	private static final String MSG_CAT = "social.feedback";

	private IPopupPanel<?, ?> popup;
	private String text;

	@Override
	public UIComponent getComponent() {
		// The EL bindings below resolve this form by CID.
		ComponentRegistry.register(CID, this);
		IMessages msg = MessageFactory.loadAppBundle();
		return Component.panel()
				.size(420, 220)
				.add(Component.label().value(msg.get(MSG_CAT, "label")))
				.add(Component.textarea()
						.id("fbText")
						.rows(8)
						.style().widthPercent(98).end()
						.partialSubmit(true)
						.ve("value", EL.get(CID, "text"), String.class))
				.add(Component.panel()
						.style().margin(Corner.TOP, 5).end()
						.add(Component.button()
								.title(msg.get(MSG_CAT, "send"))
								.ve("disabled", EL.get(CID, "textEmpty"), Boolean.class)
								.actionListener(EL.get(CID, "sendAction")))
						.add(Component.button()
								.title(msg.get(MSG_CAT, "cancel"))
								.style().margin(Corner.LEFT, 5).end()
								.immediate(true)
								.actionListener(EL.get(CID, "cancelAction"))))
				.build();
	}

	/**
	 * Sends the text to every administrator other than the sender.
	 */
	public void sendAction(ActionEvent e) {
		if (isTextEmpty()) {
			return;
		}
		IPortletUser sender = AdapterFactory.getUser();
		ChatService chat = Factory.getInstance(ChatService.class);
		IChatManager chatManager = Factory.getInstance(IChatManager.class);
		// The text is trimmed and inserted into the message template.
		String content = MessageFactory.fetch(MSG_CAT + ".message", text.trim());
		int sent = 0;
		for (IFriend friend : chat.getAllUsers()) {
			IPortletUser u = AdapterFactory.getPortal().getUser(friend.getUserId());
			// Chat users unknown to the portal, non-administrators and the sender are skipped.
			if (u != null && u.isAdmin() && u.getUserId() != sender.getUserId()
					&& chat.addEntry(u.getUserId(), content)) {
				chatManager.notifyListener(sender.getUserId(), u.getUserId());
				sent++;
			}
		}
		if (sent > 0) {
			Notify.getInstance().success(MessageFactory.get(MSG_CAT + ".sent"));
			// The text is cleared only once a message was sent; after a failure it is kept so the
			// user can retry.
			text = null;
			close();
		} else {
			// This is also reached when the sender is the only administrator.
			Notify.getInstance().error(MessageFactory.get(MSG_CAT + ".notsent"));
		}
	}

	public void cancelAction(ActionEvent e) {
		close();
	}

	private void close() {
		// Without a popup reference, closing does nothing.
		if (popup != null) {
			popup.close();
		}
	}

	public boolean isTextEmpty() {
		return StringUtils.isBlank(text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}
}
