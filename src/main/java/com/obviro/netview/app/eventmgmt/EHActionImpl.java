/*
 * Drives the context menu for selected notification-history rows. The isShow methods decide which
 * entries appear, based on which RC_NotificationHistory attributes the first selected row carries.
 * The action methods resolve the entity or equipment manager that row refers to through the
 * inventory service, build a view and display it in a popup via getView(). Each visibility check
 * is meant to match its action: isShowPerformance and showPerformance apply the same
 * Port/Interface rule. Cutthru and performance failures raise an error notification, while
 * event-definition failures only print a stack trace.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.cutthru.CutthruOptionsView;
import com.obviro.netview.ui.component.rc.eventdefinitions.EventDefinitionView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class EHActionImpl extends BaseMenuActionImpl {

	public static final String FACTORY_ID = "ehMenuAction";
	/**
	 * Starts null and is filled by getDSI on first use, then reused for later calls.
	 */
	IDSIService dsi;
	IMessages msg = MessageFactory.loadByType("EM_Alarm");
	IMessages msgPerf = MessageFactory.loadByType("PMDashboardView");
	private static final String MSGCAT = "view.eventdef.popup.title";
	public static final String EMS_CLASS_NAME = "com.obviro.assure.ems.EMS";
	public static final String EMS_STATIC_OID = "com.obviro.assure.ems.EMS::3477";

	/**
	 * Requires exactly one selected row with an entity type. Port and Interface rows qualify
	 * through an entity OID, and any row qualifies through an equipment manager OID. For example,
	 * a Card row with only an entity OID returns false.
	 */
	public boolean isShowPerformance() {

		if (this.isSingleSelected()) {
			BeanEntity entity = getCurrentSelection().get(0);

			if (entity.hasAttribute("RC_NotificationHistory_EntityType")) {
				String entityType = entity
						.getValue("RC_NotificationHistory_EntityType");
				if ("Port".equals(entityType) || "Interface".equals(entityType)) {
					if (entity.hasAttribute("RC_NotificationHistory_EntityOID")) {
						return true;
					}
				}
				if (entity.hasAttribute("RC_NotificationHistory_EquipMgrOID")) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isShowCutthru() {

		if (this.isSingleSelected()) {
			BeanEntity entity = getCurrentSelection().get(0);

			// Only the presence of the attributes is checked, not whether their values are empty.
			if (entity.hasAttribute("RC_NotificationHistory_EntityType")
					&& entity.hasAttribute("RC_NotificationHistory_EquipMgrOID")) {
				return true;
			}
		}
		return false;
	}

	public void showCutthru(ActionEvent event) {
		try {
			// Any non-empty selection passes this check, but only the first row is used.
			if (this.isSelected()) {

				BeanEntity entity = getCurrentSelection().get(0);

				// A missing OID or a failed lookup ends in the catch block, which reports message
				// 102.
				BeanEntity eqEntity = getDSI().getEntityByID(
						"EquipmentManager", null,
						entity.getValue("RC_NotificationHistory_EquipMgrOID"));

				CutthruOptionsView view = new CutthruOptionsView(eqEntity,
						getView());
				GenericPopup popup = new GenericPopup("Select Cutthru Option",
						null, view);
				getView().display(popup);
			}

		} catch (Exception e) {
			IMessages msg = MessageFactory.loadByType("EquipmentManager");
			Notify.getInstance().error(
					msg.get("eqmgr.action", 102));
		}
	}

	public void showPerformance(ActionEvent event) {
		try {

			// No selection check here, so an empty selection fails on get(0) and is reported as
			// message 101.
			BeanEntity entity = getCurrentSelection().get(0);
			List<BeanEntity> eq;
			String entityType = entity.getValue("RC_NotificationHistory_EntityType");
			// Port and Interface alarms with an entity OID chart the entity itself; every other row
			// falls back to its equipment manager, matching the checks in isShowPerformance.
			if (("Port".equals(entityType) || "Interface".equals(entityType))
					&& entity.hasAttribute("RC_NotificationHistory_EntityOID")) {
				eq = Lists.newArrayList(getDSI().getEntityByID(entityType, null,
						entity.getValue("RC_NotificationHistory_EntityOID")));
			} else {
				eq = Lists.newArrayList(getDSI().getEntityByID(
						"EquipmentManager", null,
						entity.getValue("RC_NotificationHistory_EquipMgrOID")));
			}

			// The chart window is one hour centred on the receive time: a row received at 10:00
			// charts 09:30 to 10:30. A missing receive time makes addMinutes throw, which lands in
			// the catch block.
			Date median = (Date) entity.getTypedValue("RC_NotificationHistory_RecvTime");
			APMDashboard dash = new APMDashboard(false, true,
					DateUtils.addMinutes(median, -30),
					DateUtils.addMinutes(median, 30));
			dash.setCopy(false);
			dash.selection(eq);
			dash.setDefaultViewName(dash.getTitle());
			dash.setSize(800, 600);

			AsyncPopup popup = new AsyncPopup(
					msgPerf.get("performance.dashboards", 16), null, dash);
			getView().display(popup);

		} catch (Exception e) {
			IMessages msg = MessageFactory.loadByType("EquipmentManager");
			Notify.getInstance().error(
					msg.get("eqmgr.action", 101));
		}
	}

	public void editEventDef(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			// Anything other than exactly one selected row makes this action do nothing, without
			// any message.
			if (null != entities && entities.size() == 1) {
				BeanEntity entity = entities.get(0);

				String eventDefOid = entity
						.getAttribute("RC_NotificationHistory_TypeOID").getValue();
				String eventDefName = entity
						.getValue("RC_NotificationHistory_Name");
				// The event name is passed as the argument to the localized popup title.
				String title = msg.get(MSGCAT, 4, new String[] { eventDefName });

				EventDefinitionView editor = EventDefinitionView.create(
						eventDefOid, getHandler());
				GenericPopup popup = new GenericPopup(title, null, editor);
				getView().display(popup);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowEquipmentDetails() {
		List<BeanEntity> entities = getCurrentSelection();
		if (null != entities && entities.size() > 0) {

			// Only the first selected row is checked, whatever the selection size. A non-String
			// value here would throw ClassCastException, which this method does not catch.
			String equipMgrOID = (String) entities.get(0).getTypedValue(
					"RC_NotificationHistory_EquipMgrOID");
			if (StringUtils.isNotEmpty(equipMgrOID))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public boolean isShowEntityDetails() {
		List<BeanEntity> entities = getCurrentSelection();
		if (null != entities && entities.size() > 0) {

			String equipMgrOID = (String) entities.get(0).getTypedValue(
					"RC_NotificationHistory_EquipMgrOID");
			String entityOID = (String) entities.get(0).getTypedValue(
					"RC_NotificationHistory_EntityOID");
			String entityType = entities.get(0).getValue(
					"RC_NotificationHistory_EntityType");

			// If entity is "Unknown", don't show the Entity Details
			// alternative.
			if ("Unknown".equals(entityType))
				return Boolean.FALSE;

			// Only show this when an entity OID is set that differs from both
			// the equipment OID and the static EMS OID
			if (entityOID == null)
				return Boolean.FALSE;
			// The entity must differ from the row's equipment manager and from the EMS entity. For
			// example, an entity OID of "A" with an equipment manager OID of "B" returns true,
			// while "B" with "B" returns false.
			if (!entityOID.equals(equipMgrOID)
					&& !entityOID.equals(EMS_STATIC_OID))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public boolean isShowVisualize() {
		// Visualize is offered exactly when equipment details are, that is, when the first row has
		// a non-empty equipment manager OID.
		return isShowEquipmentDetails();
	}

	private IDSIService getDSI() {
		if (dsi == null)
			dsi = ServiceFactory.get(IDSIService.class);
		return dsi;
	}
}
