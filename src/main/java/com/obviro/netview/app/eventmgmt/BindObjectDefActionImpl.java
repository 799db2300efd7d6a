/*
 * Menu action that opens a popup editor for one selected notification binding object definition.
 * openBindObjectDef needs exactly one selected entity. It builds the title from that definition's
 * name through the alarm message catalog, creates the editor view for the entity's oid with the
 * menu handler, and shows it in an async popup. onMessage ignores every message it receives.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.bindobjdefs.BindObjectDefinitionView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class BindObjectDefActionImpl extends BaseMenuActionImpl implements
		Serializable, IMessageListener<Topic> {
	private static final long serialVersionUID = -3222792188297033608L;
	private static final String MSGCAT = "view.bindobjdef.popup.title";
	private static final String MSGCAT_MSG = "msg.bindobjdef";
	private static final String ICON_MSGCAT = "menu.bindobjdef";
	public static final String FACTORY_ID = "bindObjDefMenuAction";
	/**
	 * OPEN_KEY picks the title entry in MSGCAT, and OPEN_ICON_KEY picks the icon entry in
	 * ICON_MSGCAT.
	 */
	public static final int OPEN_KEY = 4;
	public static final int OPEN_ICON_KEY = 400;
	IMessages msg = MessageFactory.loadByType("EM_Alarm");
	IEventService eventService;

	@Override
	public void onMessage(Message message) {
	}

	public void openBindObjectDef(ActionEvent e) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			// No selection, or more than one, leaves the action doing nothing.
			if (entities == null || entities.size() != 1)
				return;
			BeanEntity bindObjDefEntity = entities.get(0);
			String bindObjDefOid = bindObjDefEntity.getEntityID();
			String bindObjDefName = bindObjDefEntity
					.getValue("NotificationBindingObjectDefinition_Name");
			// The definition name fills the single placeholder argument of the title message.
			String title = msg.get(MSGCAT, OPEN_KEY,
					new String[] { bindObjDefName });

			BindObjectDefinitionView editor = BindObjectDefinitionView.create(
					bindObjDefOid, getHandler());
			AsyncPopup popup = new AsyncPopup(title,
					msg.get(ICON_MSGCAT, OPEN_ICON_KEY), editor);
			getView().display(popup);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
