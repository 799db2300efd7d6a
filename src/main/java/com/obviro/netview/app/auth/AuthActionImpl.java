/*
 * Menu actions for authentication entries: open a popup to create or edit one, show an audit popup
 * for a single selection, and delete the selected entries. Deletion is asynchronous. The service
 * call returns a token, and the listener factory is asked to notify this object when the action
 * completes, tagged with DELETE_KEY. onMessage then shows a success, error or warning alert and
 * refreshes. Popup titles and the icon come from one message category, indexed by the integer keys
 * below.
 */
package com.obviro.netview.app.auth;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.auth.AuthEntityView;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class AuthActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

	private static final long serialVersionUID = -3976212684897055330L;
	public static final String FACTORY_ID = "authMenuAction";

	/**
	 * Indexes into the popup title message category. DELETE_KEY also serves as the user key that
	 * tags delete-completion messages.
	 */
	private static final int ICON_KEY = 0;
	private static final int NEW_KEY = 1;
	private static final int OPEN_KEY = 2;
	private static final int DELETE_KEY = 3;

	private static final String MSGCAT = "popup.auth.title";
	private static final String MSGCAT_AUTH = "auth";

	IAuthenticationService auditService;
	IMessages msg = MessageFactory.loadByType("RC-Authentication");

	public AuthActionImpl() {
	}

	public void auditAuth(ActionEvent e) {
		if (isSelected() && isSingleSelected()) {
			String subjectOID = getSingleSelection().getEntityID();

			showAuditPopup(subjectOID);
		}
	}

	public void newAuth(ActionEvent event) {
		AuthEntityView authView = AuthEntityView.create(getHandler());
		getView().display(new AsyncPopup(msg.get(MSGCAT, NEW_KEY), msg.get(MSGCAT, ICON_KEY), authView));
	}

	public void openAuth(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();

		// Opening needs exactly one selected entry. That entry's domain is impersonated before its
		// ID is formatted into the title and the edit view is built.
		if (entities != null && entities.size() == 1) {
			ServiceFactory.impersonateDomain(entities.get(0));
			String title = msg.get(MSGCAT, OPEN_KEY,
					new String[] { entities.get(0).getValue("RC-Authentication_ID") });
			AuthEntityView authView = AuthEntityView.create(entities.get(0), title, getHandler());
			getView().display(new AsyncPopup(title, msg.get(MSGCAT, ICON_KEY), authView));
		}
	}

	public void deleteAuth(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();

		if (entities != null && entities.size() > 0) {
			// All selected entries are turned into OIDs and removed in a single call. The returned
			// token identifies the completion message that onMessage later receives.
			ReturnParams params = getAuthService().deleteAuthentications(EntityFunctions.toOid().each(entities));
			getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
		}
	}

	/**
	 * Looks the service up on first use and caches it in the field.
	 */
	private IAuthenticationService getAuthService() {
		if (auditService == null) {
			auditService = ServiceFactory.get(IAuthenticationService.class);

		}
		return auditService;
	}

	@Override // IMessageListener<Topic>
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();

			// Messages with a negative user key are ignored. Only DELETE_KEY is handled; any other
			// key does nothing.
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSGCAT_AUTH, "deleted"));
					} else {
						NVSError error = action.getError();

						if (error != null) {
							getAlerts(message).show(AlertType.ERROR, msg.get(MSGCAT_AUTH, "notDeleted"),
									error.getMessage(), 10);
						} else {
							getAlerts(message).warn(msg.get(MSGCAT_AUTH, "notDeleted") + ": " + message.getMessage());
						}
					}

					this.refresh();
					break;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
