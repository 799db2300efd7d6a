/*
 * Menu action that shows user editor popups for a new or an existing user. After display returns,
 * it refreshes when the editor reports a successful save. Popup titles and the icon come from the
 * RC_USER message catalog under one category, picked by the key constants.
 */
package com.obviro.netview.app.usermgmt;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.usermgmt.UserView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class UserActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = 163830374949085114L;

	public static final String FACTORY_ID = "userMenuAction";
	
	private static final String MSGCAT = "popup.user.title";
	/**
	 * Indexes into the MSGCAT category: icon, title for a new user, and title for opening a user.
	 */
	private static final int ICON_KEY = 0, NEW_KEY = 1, OPEN_KEY=2;
	
	private IMessages msg;

	public UserActionImpl() {
		
		msg = MessageFactory.loadByType("RC_USER");
	}
	
	/**
	 * Messages received on the topic are ignored.
	 */
	@Override
	public void onMessage(Message message) { }
	

	public void newUser(ActionEvent event) {

		// A null argument gives an empty editor for a new user.
		UserView userView = UserView.create(null);

		GenericPopup popup =
			new GenericPopup(msg.get(MSGCAT, NEW_KEY), msg.get(MSGCAT, ICON_KEY), userView);
		getView().display(popup);
		if (userView.hasSavedSuccessfully()) {
			refresh();
		}
	}

	public void openUser(ActionEvent event) {

		String userId = "admin";
		
		// The user id fills the title's placeholder and is also passed to UserView.create.
		String title = msg.get(MSGCAT, OPEN_KEY, new String[]{userId});

		UserView userView = UserView.create(userId, null);

		GenericPopup popup =
			new GenericPopup(title, msg.get(MSGCAT, ICON_KEY), userView);

		getView().display(popup);
		
		if (userView.hasSavedSuccessfully()) {
			refresh();
		}
	}
}
