/*
 * Handles the equipment-group menu actions: opening popups to create a static or dynamic group,
 * edit a selected group, edit general properties or run link discovery, plus deleting groups and
 * adding the selected equipment to a static group. Each action reads the rows from
 * getCurrentSelection and either displays an AsyncPopup through getView or calls the group
 * service. Delete runs asynchronously: deleteGroup registers this listener under the returned
 * token with DELETE_KEY, and onMessage later turns the result into an alert and refreshes. Adding
 * equipment is synchronous, so its alert is raised at once from the returned params.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.eqmgr.view.EqGeneralView;
import com.obviro.netview.app.linkdiscovery.popup.LinkDiscoveryExecuteView;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.nvsi.inventory.link.LinkDiscoveryType;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.ifw.menubar.MenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ResourceGroupActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	// service invocation keys
	private static final int DELETE_KEY = 3;
	public static final String FACTORY_ID = "equipmentGroupMenuAction";
	private static final String POPUP_ICON = "/images/application/servers-network.png";
	private static Log log = Logger.getLogger(ResourceGroupActionImpl.class);
	/**
	 * Filled on the first call to getService and reused after that.
	 */
	private IEquipmentGroupService service;
	IDSIService dsiService;
	static final String MSG_CAT_BASE = "equipmentgroup";
	/**
	 * Resolves to "equipmentgroup.title" and holds the popup titles; alerts use MSG_CAT_BASE with
	 * keys such as "deleted".
	 */
	static final String MSG_CAT = MSG_CAT_BASE + ".title";

	IMessages msg;

	public ResourceGroupActionImpl() {
		msg = MessageFactory.loadByType("RC_EquipmentGroup");
	}

	/**
	 * Delete group.
	 *
	 * @param event
	 *            the event
	 */
	public void deleteGroup(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			// The keys of the map built from the selection form the OID list for the delete call;
			// equal keys collapse into one entry.
			List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
			ReturnParams params = getService().deleteEquipmentGroups(selectedOIDs);
			// Registering the returned token ties the later completion message to this listener,
			// tagged with DELETE_KEY.
			getListenerFactory().registerActionComplete(params.getToken(), this, Integer.valueOf(DELETE_KEY), true);

		}
	}

	private IEquipmentGroupService getService() {
		if (service == null) {
			service = ServiceFactory.get(IEquipmentGroupService.class);
		}
		return service;
	}

	/**
	 * New dynamic group.
	 *
	 * @param event
	 *            the event
	 */
	public void newDynamicGroup(ActionEvent event) {
		ResourceGroupView view = new ResourceGroupView(EquipmentGroupType.DYNAMIC, this.getHandler());
		AsyncPopup popup = new AsyncPopup(msg.get(MSG_CAT, "dynamicnew"), POPUP_ICON, view);
		getView().display(popup);
	}

	/**
	 * New static group.
	 *
	 * @param event
	 *            the event
	 */
	public void newStaticGroup(ActionEvent event) {
		ResourceGroupView view = new ResourceGroupView(EquipmentGroupType.STATIC, this.getHandler());
		AsyncPopup popup = new AsyncPopup(msg.get(MSG_CAT, "staticnew"), POPUP_ICON, view);
		getView().display(popup);
	}

	@Override
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case DELETE_KEY:
					if (action.isSuccess()) {
						getAlerts().success(msg.get(MSG_CAT_BASE, "deleted"));
					} else {
						getAlerts().warn(msg.get(MSG_CAT_BASE, "notDeleted"));
					}
					break;
				}
			}
		} catch (Exception e) {
			log.error("Exception thrown processing message:", e);
		}
		refresh();
	}

	/**
	 * Open group.
	 *
	 * @param event
	 *            the event
	 */
	public void openGroup(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		// Opens only when exactly one group is selected; the popup title is the "edit" text
		// followed by the group's RC_EquipmentGroup_Name value.
		if (entities != null && entities.size() == 1) {
			BeanEntity entity = getCurrentSelection().get(0);
			String title = msg.get(MSG_CAT, "edit") + " " + entity.getAttribute("RC_EquipmentGroup_Name").getValue();
			ResourceGroupView view = new ResourceGroupView(getCurrentSelection().get(0), this.getHandler());
			AsyncPopup popup = new AsyncPopup(title, POPUP_ICON, view);
			getView().display(popup);
		}
	}

	public void newStaticGroupWithEquipment(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (CollectionUtils.isNotEmpty(entities)) {
			ResourceGroupView view = new ResourceGroupView(EquipmentGroupType.STATIC, this.getHandler(), entities);
			AsyncPopup popup = new AsyncPopup(msg.get(MSG_CAT, "selection.staticnew"), POPUP_ICON, view);
			getView().display(popup);
		}
	}

	@SuppressWarnings("unchecked")
	public void addEquipmentToGroup(ActionEvent event) {
		// Request-scoped map from menu-item key suffixes to group OIDs; when it is absent, or
		// nothing is selected, nothing happens.
		Map<String, String> groups = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST,
				"CurrentStaticGroupList");
		if (groups != null && getCurrentSelection().size() > 0) {
			MenuItem mi = (MenuItem) event.getSource();
			String id = mi.getId();
			// The key is the menu item id from "Group_" onward, so an id of "menu:Group_3" gives
			// "Group_3". An id without "Group_" makes indexOf return -1, and substring then
			// throws.
			String key = id.substring(id.indexOf("Group_"));
			String groupOid = groups.get(key);
			BeanSummary group = NVManager.getInstance().getSummary().get(groupOid);
			// An OID with no cached summary ends the action quietly, without calling the service
			// or raising an alert.
			if (group != null) {
				String groupName = group.getName();
				List<BeanEntity> equipments = getCurrentSelection();
				List<String> equipmentOids = EntityFunctions.toOid().each(equipments);
				ReturnParams params = getService().addEquipmentToGroup(groupOid, equipmentOids);
				if (params.isSuccess()) {
					String eqSummary = getAddedSummary(equipments);
					getAlerts().success(msg.fetch(MSG_CAT_BASE + ".updated", new String[] { groupName, eqSummary }));
				} else {
					// On failure the warning combines the group name with the message from the
					// service response.
					getAlerts().warn(msg.fetch(MSG_CAT_BASE + ".notUpdated", new String[] { groupName, params.getResponse().getMessage() }));
				}
			}
		}
	}

	public void executeLinkDiscovery(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		IMessages imsg = MessageFactory.load("localization.equipmentgroup_messages");
		// The popup receives the current selection and the task definition entity fetched by its
		// fixed ID, and runs discovery in GROUP mode.
		if (entities != null && entities.size() > 0) {
			getView().display(
					new AsyncPopup(imsg.get(MSG_CAT, "linkdiscovery"), imsg.get("menu.eqpgroup", 104),
							new LinkDiscoveryExecuteView(getCurrentSelection(),
									getDSIService().getEntityByID("RC-TaskDef", null,
											"com.obviro.redcell.inventory.task.TaskDefinition::NetworkDataCollectionAndDiscoverLinks"),
									LinkDiscoveryType.GROUP)));
		}
	}

	public void editGeneralContainer(ActionEvent event) {
		editGeneral("Container");
	}

	public void editGeneral(ActionEvent event) {
		editGeneral("RC_EquipmentGroup");
	}

	/**
	 * Shared by the two editGeneral actions, which differ only in the entity type passed to
	 * EqGeneralView. Only a null selection is rejected, so an empty one still opens the popup.
	 */
	private void editGeneral(String entityType) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null) {
			IMessages msg = MessageFactory.loadByType("EquipmentManager");
			String title = msg.get("eqmgr.action.general.title");
			getView().display(
					new AsyncPopup(title, null, new EqGeneralView(entityType, entities, this.getHandler())));
		}
	}

	/**
	 * Builds the text used in the "updated" alert. For one item named R1 it gives "resource R1";
	 * for two items, "R1 and 1 other resource"; for three, "R1 and 2 other resources"; for an
	 * empty list, "".
	 */
	private String getAddedSummary(List<BeanEntity> equipments) {
		if (equipments.size() == 1) {
			return "resource " + equipments.get(0).getValue("RedCell.Config.EquipmentManager_Name");
		} else if (equipments.size() > 1) {
			return equipments.get(0).getValue("RedCell.Config.EquipmentManager_Name") + " and "
					+ (equipments.size() - 1) + " other resource" + ((equipments.size() > 2) ? "s" : "");
		}
		return "";
	}

	private IDSIService getDSIService() {
		if (dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
}
