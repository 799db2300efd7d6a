/*
 * Handles the Delete action for VlanDomainMembership entities. onDelete sends the selected
 * memberships to the IDSIService in one request and registers this object for the job's
 * completion. onMessage then shows the result and refreshes. Texts come from the
 * VlanDomainMembership bundle under "vlanDomainMem.action", and VlanDomainMemMenuLocator binds its
 * Delete item to onDelete through FACTORY_ID.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LoggerUtil;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Implementation of the Menu Action Methods
 * 
 */
public class VlanDomainMemActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	private static final long serialVersionUID = 8283048178853942371L;
	private static final String VLAN_DOM_MEM_INVTYPE = "VlanDomainMembership";
	private static final Log LOG = LoggerUtil.getLog(VlanDomainActionImpl.class);
	public static final String FACTORY_ID = "vlanDomainMemMenuAction";
	/**
	 * Given to registerJobComplete in onDelete and compared with the message user key in
	 * onMessage.
	 */
	private static final int DELETE_KEY = 1;
	public static final String MSG_CATEGORY = "vlanDomainMem.action";
	IMessages msg = MessageFactory.loadByType(VLAN_DOM_MEM_INVTYPE);

	/**
	 * Returns the first attribute value ending in "_name" on the single selection, or "" when
	 * nothing is selected or nothing matches.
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

	public void onDelete(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		// A null or empty selection does nothing. Otherwise one call deletes every selected oid
		// under the first entity's type. An immediate error is alerted, and the completion
		// listener is registered with the returned token in either case.
		if (entities != null && entities.size() > 0) {
			if (entities.size() == 1) {
				NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
			}
			ReturnParams params = ServiceFactory.get(IDSIService.class).deleteEntities(entities.get(0).getEntityType(),
					Functions.foreach(entities, EntityFunctions.toOid()));
			if (params.hasError()) {
				getAlerts().error(params.getResponse().getMessage());
			}
			getListenerFactory().registerJobComplete(params.getToken(), this, Integer.valueOf(DELETE_KEY), false);
		}
	}

	@Override
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();
			// Only user key 1 is handled: a success or error alert, then a refresh. Exceptions are
			// printed and not rethrown.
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
