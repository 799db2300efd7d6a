/*
 * Fallback view provider for alert messages. Only a payload that is a PayloadAction carrying an
 * error gets a linkable view with a red icon and an error popup. Every other message gets the
 * shared non-linkable view and no popup.
 */
package com.obviro.netview.messaging.view.providers;

import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.messaging.view.IMessageViewProvider;
import com.obviro.netview.messaging.view.MessageView;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.layout.popup.PanelPopup;

public class GeneralProvider implements IMessageViewProvider {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GeneralProvider instance;
	/**
	 * Shared default view for every message without an action error; its null icon is shown as
	 * NO_ICON.
	 */
	private final static MessageView mv = MessageView.get(false);

	public static GeneralProvider getInstance() {
		if (instance == null) {
			instance = new GeneralProvider();
		}
		return instance;
	}

	public IPopupPanel<Message, PanelPopup> getPopup(IAlertMessage message) {
		if (message.getPayload() != null
				&& message.getPayload() instanceof PayloadAction) {
			PayloadAction action = (PayloadAction) message.getPayload();
			if (action.hasError()) {
				// The popup text is the message of the action's error.
				return new AlertPanel<Message>(AlertType.ERROR, "Error",
						action.getError().getMessage());
			}
		}
		return null;
	}

	public MessageView getMessageView(IAlertMessage message) {
		if (message.getPayload() != null
				&& message.getPayload() instanceof PayloadAction) {
			PayloadAction pa = (PayloadAction) message.getPayload();
			if (pa.hasError()) {
				return MessageView.get(true,
						"/images/application/redesclamation.png");
			}
		}
		return mv;
	}

}
