package com.obviro.netview.messaging.view;

import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.transport.messaging.Message;
import com.obviro.web.component.layout.popup.PanelPopup;

/**
 * Retrieve MessageView and the pop-up component for an Alert Message
 */
public interface IMessageViewProvider {
	/**
	 * Chooses the icon and whether the alert entry can be clicked for one alert message.
	 */
	MessageView getMessageView(IAlertMessage message);

	/**
	 * May return null when the message has nothing to show in a popup.
	 */
	IPopupPanel<Message, PanelPopup> getPopup(IAlertMessage message);
}
