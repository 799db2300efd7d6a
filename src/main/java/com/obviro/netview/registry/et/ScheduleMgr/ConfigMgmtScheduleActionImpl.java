/*
 * Handles menu actions for configuration schedules through IScheduleService: creating, opening,
 * enabling, disabling, deleting and executing them. Enable, disable and delete are asynchronous:
 * each sends the selected object ids to the service, then registers the returned token with this
 * object and a user key. onMessage later turns that key into a success or warning alert and
 * refreshes the view. isShowEnable and isShowDisable decide which toggle to offer from the
 * selection's enabled attribute. A static map of schedule types is shared by all instances and
 * loaded on first construction.
 */
package com.obviro.netview.registry.et.ScheduleMgr;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerExecutePopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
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

public class ConfigMgmtScheduleActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {
	
	/**
	 * User keys passed with each async registration and switched on in onMessage, so they must
	 * stay distinct.
	 */
	private static final int DELETE_KEY 	= 3;
	private static final int DISABLE_KEY 	= 2;
	private static final int ENABLE_KEY 	= 1;
	
	public static final String FACTORY_ID = "configScheduleMenuAction";
	
	public static final String SCHEDULE_TYPE_KEY = "configScheduleTypeKey";
	
	private static Log log = Logger.getLogger(ConfigMgmtScheduleActionImpl.class);
	
	private static final long serialVersionUID = 895834300115427645L;
	
	private IScheduleService scheduleService;
	/**
	 * Maps schedule type id to description; static, so one service call fills it for all instances
	 * until it is set.
	 */
	private static Map<String, String> scheduledTypes;
	private IMessages msg;
	
	private final static String MSG_CAT_POPUP = "schedule.popup";
	
	public final static String MSG_CAT_MSG 	= "msg.schedule";
	public static final String MSG_CAT 		= "menu.schedule";

	public ConfigMgmtScheduleActionImpl() {
		// initInternal runs before msg is loaded; it needs only the service, which getService
		// creates lazily.
		initInternal();
		msg = MessageFactory.load("localization.schedule_messages");
	}
	
	private void initInternal() {
		if (scheduledTypes == null) {
			scheduledTypes = getService().getScheduleTypes();
		}
	}
	
	/**
	 * The clicked menu item's id is reduced to a key, mapped to a type id through a request-scoped
	 * map, and then to a description for the popup title. The map must already be stored in
	 * request scope under SCHEDULE_TYPE_KEY in this request; otherwise the lookup throws a
	 * NullPointerException.
	 */
	public void newSchedule(ActionEvent event) {
		MenuItem mi = (MenuItem) event.getSource();
		String key = mi.getId();
		if (!key.startsWith("SCHEDULE_TYPE")) {
			// Ids not starting with "SCHEDULE_TYPE" lose everything up to the first underscore:
			// "m_SCHEDULE_TYPE_X" becomes "SCHEDULE_TYPE_X". An id with no underscore gives
			// indexOf -1, so substring(0) keeps it whole.
			key = key.substring(key.indexOf("_") + 1);
		}
		Map<String, String> idToDAPTypes = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST, SCHEDULE_TYPE_KEY);
		String id = idToDAPTypes.get(key);
		String description = scheduledTypes.get(id);

		getView().display(new AsyncPopup(msg.fetch(MSG_CAT_POPUP + ".new", new String[] { description }), 
				msg.get(MSG_CAT, 105), new SchedulerView(id, getHandler())));
	}

	public void delete(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0) {
			// Object ids are the key set of the entity map, copied into a list for the service
			// call.
			List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
			ReturnParams params = getService().deleteSchedule(selectedOIDs);
			// The returned token lets the completion message reach onMessage with DELETE_KEY.
			getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
		}
	}
	
	public void disable(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() > 0) {
				List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
				// enableSchedules with false disables the schedules; enable() makes the same call
				// with true.
				ReturnParams params = getService().enableSchedules(selectedOIDs, false);
				getListenerFactory().registerActionComplete(params.getToken(), this, DISABLE_KEY, true);
			}
		} catch (Exception e) {
			log.error("Exception thrown:", e);
		}
	}
	
	public void enable(ActionEvent event) {
		try {
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() > 0) {
				List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
				ReturnParams params = getService().enableSchedules(selectedOIDs, true);
				getListenerFactory().registerActionComplete(params.getToken(), this, ENABLE_KEY, true);
			}
		} catch (Exception e) {
			log.error("Exception thrown:", e);
		}
	}
	
	public void execute(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if (CollectionUtils.isNotEmpty(entities)) {
			// The selection is handed to the execution popup, which does the work asynchronously.
			showPopupAsync("Schedule Execution", null, new SchedulerExecutePopup(entities));
		}
	}
	
	private IScheduleService getService() {
		if (scheduleService == null) {
			scheduleService = ServiceFactory.get(IScheduleService.class);
		}
		return scheduleService;
	}

	/**
	 * Reads the enabled attribute of the first selected entity and treats it as enabled when its
	 * lowercased text contains "true", so "TRUE" qualifies. With a single selection that alone
	 * decides. With several selections the item also requires all selected values to be equal; for
	 * example, a first entity "true" with a second "false" gives false.
	 */
	public boolean isShowDisable() {
	  if (isSelected()) {
		  String enabled = getCurrentSelection().get(0).getAttributes()
		  			.get("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled").getValue();
		  boolean isEnabled = (enabled != null && enabled.toLowerCase().indexOf("true") > -1);
		  if (isEnabled) {
			  if (isSelectionMultiple()) {
				  // with multiple selections, only offer disable
				  // when all share the same enabled value.
				  if (isSelectedValuesEqual("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled")) {
				    return true;  
				  }
			  } else {
			  	return isEnabled;
			  }
		  }
	  }
	  return false;
	}
	
	/**
	 * Mirrors isShowDisable, testing for "false" instead. A value containing neither word makes
	 * both methods return false.
	 */
	public boolean isShowEnable() {
	  if (isSelected()) {
		  BeanEntity bean = getCurrentSelection().get(0);
		  String enabled = bean.getAttributes()
		  			.get("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled").getValue();
		  boolean isDisabled = (enabled != null && enabled.toLowerCase().indexOf("false") > -1);
		  if (isDisabled) {
			  if (isSelectionMultiple()) {
				  // with multiple selections, only offer enable
				  // when all share the same enabled value.
				  if (isSelectedValuesEqual("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_enabled")) {
				    return true;  
				  }
			  } else {
			  	return isDisabled;
			  }
		  }
	  }
	  return false;
	}
	
	@Override
	public void onMessage(Message message) {
		try {
			PayloadAction action = (PayloadAction) message.getPayload();
			if (message.getUserKey() > -1) {
				switch (message.getUserKey()) {
				case (ENABLE_KEY): {
					if (action.isSuccess()) {
						getAlerts().success(msg.get(MSG_CAT_MSG, "enabled"));
					} else {
						getAlerts().warn(msg.get(MSG_CAT_MSG, "notEnabled"));
					}
					break;
				}
				case (DISABLE_KEY): {
					if (action.isSuccess()) {
						getAlerts().success(msg.get(MSG_CAT_MSG, "disabled"));
					} else {
						getAlerts().warn(msg.get(MSG_CAT_MSG, "notDisabled"));
					}
					break;
				}
				case (DELETE_KEY): {
					if (action.isSuccess()) {
						getAlerts().success(msg.get(MSG_CAT_MSG, "deleted"));
					} else {
						getAlerts().warn(msg.get(MSG_CAT_MSG, "notDeleted"));
					}
					break;
				}
				}
			}
		} catch (Exception e) {
			log.error("Exception thrown processing message:", e);
		}
		refresh();
	}

	/**
	 * Opens the edit popup only when exactly one schedule is selected. Unlike newSchedule, which
	 * passes a type id, this passes the bean to SchedulerView, and uses its description in the
	 * title.
	 */
	public void open(ActionEvent event) {
		List<BeanEntity> entities = getCurrentSelection();
		if ((entities != null) && (entities.size() == 1)) {
			BeanEntity scheduleBean = getCurrentSelection().get(0);
			String description = scheduleBean.getValue("com.obviro.redcell.netrestore.inventory.schedule.model.CfgMgmtScheduleEntity_description");
			getView().display(new AsyncPopup(msg.fetch(MSG_CAT_POPUP + ".editWithDescription", 
					new String[] {description}), 
					msg.get(MSG_CAT, 102), new SchedulerView(
					scheduleBean, getHandler())));
		}
	}
}
