/*
 * Handles menu actions for Vlan entities. onNew and onEdit open a BeanObjectEditor popup titled
 * from the Vlan message bundle, read through msg under the "vlan.action" category. onMessage
 * reports the outcome of a finished delete job and refreshes the view. VlanMenuLocator registers
 * this class under FACTORY_ID.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

/**
 * Implementation of the Menu Action Methods
 * 
 */
public class VlanActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	private static final long serialVersionUID = 6597074432628757050L;
        private static final String VLAN_INVTYPE = "Vlan";
	private static final Log LOG = LoggerUtil.getLog(VlanActionImpl.class);
	public static final String FACTORY_ID = "vlanMenuAction";
	private static final int DELETE_KEY = 1;
	public static final String MSG_CATEGORY = "vlan.action";
	IMessages msg = MessageFactory.loadByType(VLAN_INVTYPE);

	public void onNew(ActionEvent event) {
		String entityType = getHandler().getParentTypeKey();
		LOG.debug("new key: " + entityType);
		showPopupAsync(msg.fetch(MSG_CATEGORY + ".new", new String[] { entityType }), msg.get(MSG_CATEGORY, "icon"),
				BeanObjectEditor.create(entityType, getHandler()));
	}

	/**
	 * Delegates to isSingleSelected; VlanMenuLocator ties its Edit item to this result under the
	 * name editEnabled.
	 */
	public boolean isEditEnabled() {
		return isSingleSelected();
	}

	public void onEdit(ActionEvent event) {
		String oid = getCurrentSelection().get(0).getEntityID();
		String et = getSingleSelection().getEntityType();
		LOG.debug("edit et =: " + et + " -- oid = " + oid);
		// The title argument is the selected entity's name from getName, while the editor itself
		// is built from the entity type and the oid of the first selected row.
		showPopupAsync(msg.fetch(MSG_CATEGORY + ".edit", new String[] { getName(getSingleSelection().getEntityType()) }),
				msg.get(MSG_CATEGORY, "icon"), BeanObjectEditor.create(et, oid, getHandler()));
	}

	/**
	 * Returns the value of the first attribute met whose name ends in "_name", such as Vlan_name,
	 * or "" when nothing is selected or no attribute matches.
	 */
	private String getName(String entityType) {
		BeanEntity entity = getSingleSelection();
		if (entity != null) {
			for (BeanAttribute ba : entity.getAttributes().values()) {
				if (ba.getName().endsWith("_name")) {
					return ba.getValue();
				}
			}
		}
		return "";
	}

	@Override
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();
			// Negative user keys are skipped. Key 1 shows a success alert or an error alert with
			// the action's error text, then refreshes in both cases; other keys are ignored. Any
			// exception, including a failed payload cast, is printed and not rethrown.
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess()) {
						getAlerts(message).success(msg.get(MSG_CATEGORY, "deleted"));
					} else {
						getAlerts(message).error(msg.get(MSG_CATEGORY, "deleted.error") + " " + action.getError().getMessage());
					}
					refresh();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
