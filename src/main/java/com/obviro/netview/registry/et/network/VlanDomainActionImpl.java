/*
 * Handles menu actions for VlanDomain entities: creating and editing through a BeanObjectEditor
 * popup, deciding whether Delete may be offered, and deleting. onDelete submits the deletion to
 * the IDSIService and registers this object for the job's completion under DELETE_KEY. onMessage
 * then receives that job message, shows the outcome and refreshes. Texts come from the VlanDomain
 * bundle under the "vlanDomain.action" category, and VlanDomainMenuLocator registers the class
 * under FACTORY_ID.
 */
package com.obviro.netview.registry.et.network;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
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
public class VlanDomainActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	private static final String VLAN_DOM_INVTYPE = "VlanDomain";
	private static final Log LOG = LoggerUtil.getLog(VlanDomainActionImpl.class);
	private static final long serialVersionUID = 136978413546638441L;
	public static final String FACTORY_ID = "vlanDomainMenuAction";
	/**
	 * Tag passed to registerJobComplete in onDelete and matched again in onMessage; both uses read
	 * this one constant.
	 */
	private static final int DELETE_KEY = 1;
	public static final String MSG_CATEGORY = "vlanDomain.action";
	IMessages msg = MessageFactory.loadByType(VLAN_DOM_INVTYPE);

	public void onNew(ActionEvent event) {
		String entityType = getHandler().getParentTypeKey();
		LOG.debug("new key: " + entityType);
		showPopupAsync(msg.fetch(MSG_CATEGORY + ".new", new String[] { entityType }), msg.get(MSG_CATEGORY, "icon"),
				BeanObjectEditor.create(entityType, getHandler()));
	}

	public void onEdit(ActionEvent event) {
		String oid = getCurrentSelection().get(0).getEntityID();
		String et = getSingleSelection().getEntityType();
		LOG.debug("edit et =: " + et + " -- oid = " + oid);
		showPopupAsync(msg.fetch(MSG_CATEGORY + ".edit", new String[] { getName(getSingleSelection().getEntityType()) }),
				msg.get(MSG_CATEGORY, "icon"), BeanObjectEditor.create(et, oid, getHandler()));
	}

	/**
	 * First attribute value ending in "_name" on the single selection, e.g. VlanDomain_name, or ""
	 * when nothing is selected or none matches.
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

	/**
	 * Traced cases: a null or empty selection gives true; two or more selected gives false;
	 * exactly one gives false only when its VlanDomain_description value is "Default Vlan Domain",
	 * otherwise true. VlanDomainMenuLocator ties the Delete item to this result as deleteEnabled.
	 */
	public boolean isDeleteEnabled() {
		@SuppressWarnings("unchecked")
		List<BeanEntity> entities = getHandler().getCurrentSelection();
		boolean isDelEnabled = false;
		if (entities != null && entities.size() != 0) {
			if (entities.size() == 1) {
				String selectedDomain = entities.get(0)
						.getAttribute("com.obviro.network.domain.model.vlan.VlanDomain_description").getValue();
				if (selectedDomain.equals("Default Vlan Domain"))
					isDelEnabled = false;
				else
					isDelEnabled = true;
			} else
				isDelEnabled = false;
		} else
			isDelEnabled = true;
		return isDelEnabled;
	}

	public void onDelete(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			if (entities.size() == 1) {
				NVManager.getInstance().getSummary().get(entities.get(0).getEntityID());
			}
			// One call covers the whole selection, with the type of the first entity and the oids
			// of all entities; for example, two selected domains give one call with two oids.
			ReturnParams params = ServiceFactory.get(IDSIService.class).deleteEntities(entities.get(0).getEntityType(),
					Functions.foreach(entities, EntityFunctions.toOid()));
			// An immediate error is shown as an alert, and the completion listener below is still
			// registered with the returned token.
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
			// Only user key 1 is acted on: it alerts success or the error text, then refreshes
			// either way. Exceptions are printed and swallowed.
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
