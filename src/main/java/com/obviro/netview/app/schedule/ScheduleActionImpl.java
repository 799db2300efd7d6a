/*
 * Handles the scheduler administration menu: creating, opening, executing, enabling, disabling and
 * deleting schedules, and deciding when the Enable and Disable items show. Enable, disable and
 * delete send the selected schedule OIDs to the schedule service and register the returned token
 * with a user key. The completion message later reaches onMessage, which picks the alert text by
 * that key and then refreshes. The map from schedule type ids to descriptions is static: the first
 * instance loads it and all later instances share it. It supplies the popup description in
 * newSchedule and decides the branch taken in open.
 */
package com.obviro.netview.app.schedule;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.schedule.SchedulerExecutePopup;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.schedule.IScheduleService;
import com.obviro.nvsi.schedule.model.ScheduleParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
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

/**
 * Manages the menu items needed by the scheduler administration area.  It handles
 * actions generated from menu items and listens for the response messages.
 *
 */
public class ScheduleActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic> {

  /**
   * User keys registered with each asynchronous action; onMessage switches on them to choose the
   * result alert.
   */
  private final static int DELETE_KEY = 3;
  private final static int DISABLE_KEY = 2;
  private final static int ENABLE_KEY = 1;

  public static final String FACTORY_ID = "scheduleMenuAction";

  /**
   * Registry key of the request-scoped map that newSchedule reads to turn a menu item key into a
   * schedule type id.
   */
  public static final String SCHEDULE_TYPE_KEY = "scheduleTypeKey";

  private static Log log = Logger.getLogger(ScheduleActionImpl.class);

  private static final long serialVersionUID = 895834300115427645L;

  private IScheduleService scheduleService;

  /**
   * Type id to description; because it is static, the service call in initInternal happens once
   * per class, not once per instance.
   */
  private static Map<String, String> scheduledTypes;

  private IMessages msg;
  
  /**
   * Message categories: popup titles here, result alerts in MSG_CAT_MSG, and menu texts in
   * MSG_CAT.
   */
  private static final String MSG_CAT_POPUP = "schedule.popup";
  
  public static final String MSG_CAT_MSG = "msg.schedule";
  public static final String MSG_CAT = "menu.schedule";
  
  /**
   * CTOR
   */
  public ScheduleActionImpl() {
    // Makes sure the shared type map is loaded before any menu handler reads it.
    initInternal();
    msg = MessageFactory.load("localization.schedule_messages");
  }

  /**
   * Loads the schedule types once.
   */
  private void initInternal() {

    // fetch schedule  types
    if (scheduledTypes == null) {
      scheduledTypes = getService().getScheduleTypes();
    }

  }

  /**
   * Executes when New Schedule menu item was clicked.
   * @param event action event
   */
  public void newSchedule(ActionEvent event) {

    MenuItem mi = (MenuItem) event.getSource();
    String key = mi.getId();

    // Keys that already start with SCHEDULE_TYPE are used as they are. Other keys lose everything
    // up to and including the first underscore, e.g. "new_42" becomes "42". A key with no
    // underscore stays whole, because indexOf gives -1 and substring(0) is the full key.
    if (!key.startsWith("SCHEDULE_TYPE")) {
      key = key.substring(key.indexOf("_") + 1);
    }

    @SuppressWarnings("unchecked")
    Map<String, String> idToDAPTypes = (Map<String, String>) Registry.getScopedValue(Scope.REQUEST,
        SCHEDULE_TYPE_KEY);

    // The request map turns the key into a type id, and the static map turns that id into the
    // description shown in the popup title.
    String id = idToDAPTypes.get(key);
    String description = scheduledTypes.get(id);

    // Opens the schedule editor for a new schedule of the chosen type id, wired to this menu's
    // handler.
    getView().display(new AsyncPopup(
        msg.fetch("schedule.popup.new", description), //$NON-NLS-1$
        msg.get(MSG_CAT, 105), //$NON-NLS-1$
        new SchedulerView(id, getHandler())));
  }

  /**
   * Executes when Delete menu item was clicked.
   * @param event action event
   */
  public void delete(ActionEvent event) {

    List<BeanEntity> entities = getCurrentSelection();
    if (entities != null && entities.size() > 0) {
      // The OIDs are the keys of the map that EntityFunctions builds from the selected beans.
      List<String> selectedOIDs = new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
      ReturnParams params = getService().deleteSchedule(selectedOIDs);
      // The result arrives later in onMessage under DELETE_KEY; a null or empty selection sends no
      // request.
      getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
    }
  }

  /**
   * Executes when Disable menu item was clicked.
   * @param event action event
   */
  public void disable(ActionEvent event) {

    // Errors from the selection or the service call are logged and not rethrown, so the menu
    // action still returns normally.
    try {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        List<String> selectedOIDs =
            new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
        ReturnParams params = getService().enableSchedules(selectedOIDs, false);
        getListenerFactory().registerActionComplete(params.getToken(), this, DISABLE_KEY, true);
      }
    } catch (Exception e) {
      // we can proceed normally. just log
      // the error and display
      log.error("Exception thrown:", e);
    }
  }

  /**
   * Executes when Enable menu item was clicked.
   * @param event action event
   */
  public void enable(ActionEvent event) {

    try {
      List<BeanEntity> entities = getCurrentSelection();
      if (entities != null && entities.size() > 0) {
        List<String> selectedOIDs =
            new ArrayList<String>(EntityFunctions.toMap(entities).keySet());
        // Same flow as disable, but true switches the schedules on and the result is reported
        // under ENABLE_KEY.
        ReturnParams params = getService().enableSchedules(selectedOIDs, true);

        getListenerFactory().registerActionComplete(params.getToken(), this, ENABLE_KEY, true);
      }
    } catch (Exception e) {
      // we can proceed normally. just log
      // the error and display
      log.error("Exception thrown:", e);
    }
  }

  /**
   * Execute the schedules selected.
   */
  public void execute(ActionEvent event) {
    List<BeanEntity> entities = getCurrentSelection();

    if (CollectionUtils.isNotEmpty(entities)) {
      // Only a non-empty selection opens the execution popup, which receives every selected
      // schedule.
      showPopupAsync("Schedule Execution", null, new SchedulerExecutePopup(entities));
    }
  }

  /**
   * Accessor for schedule service.
   * @return an IScheduleService
   */
  private IScheduleService getService() {
    // Looked up on first use and kept for later calls.
    if (scheduleService == null) {
      scheduleService = ServiceFactory.get(IScheduleService.class);
    }

    return scheduleService;
  }

  /**
   * Controls the visibility of the Disable menu.
   * @return true if Disable should be shown
   */
  public boolean isShowDisable() {

    if (isSelected()) {

      // Only the first selected bean's Enabled value is read; a value containing "true" in any
      // letter case, such as "True", counts as enabled.
      String enabled =
          getCurrentSelection().get(0).getAttributes()
              .get("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled")
              .getValue();

      boolean isEnabled = enabled != null && enabled.toLowerCase().indexOf("true") > -1;

      // A disabled first bean hides the item. A single enabled bean shows it. A multiple selection
      // shows it only when all selected beans share the same Enabled value, so a mix of enabled
      // and disabled hides it.
      if (!isEnabled) {
        return false;
      } else if (!isSelectionMultiple()) {
        return isEnabled;
      } else if (isSelectedValuesEqual("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Controls the visibility of the Enable menu.
   * @return true if Enable should be shown
   */
  public boolean isShowEnable() {
    if (isSelected()) {

      BeanEntity bean = getCurrentSelection().get(0);
      String enabled = bean.getAttributes()
          .get("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled").getValue();

      // Mirrors isShowDisable, looking for "false" so that Enable shows only for disabled
      // schedules.
      boolean isDisabled = enabled != null && enabled.toLowerCase().indexOf("false") > -1;

      if (!isDisabled) {
        return false;
      } else if (!isSelectionMultiple()) {
        return isDisabled;
      } else if (isSelectedValuesEqual("com.obviro.oware.core.scheduler.OWScheduleItemBean_Enabled")) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void onMessage(Message message) {

    try {
      // The payload carries the success flag that each case below reports.
      PayloadAction action = (PayloadAction) message.getPayload();

      // Only messages with a non-negative user key are handled.
      if (message.getUserKey() > -1) {

        // Keys other than 1, 2 and 3 reach default and raise no alert.
        switch (message.getUserKey()) {
        case ENABLE_KEY:
          if (action.isSuccess()) {
            getAlerts().success(msg.get(MSG_CAT_MSG, "enabled")); //$NON-NLS-1$
          } else {
            getAlerts().warn(msg.get(MSG_CAT_MSG, "notEnabled")); //$NON-NLS-1$
          }
          break;
        case DISABLE_KEY:
          if (action.isSuccess()) {
            getAlerts().success(msg.get(MSG_CAT_MSG, "disabled")); //$NON-NLS-1$
          } else {
            getAlerts().warn(msg.get(MSG_CAT_MSG, "notDisabled")); //$NON-NLS-1$
          }
          break;
        case DELETE_KEY:
          if (action.isSuccess()) {
            getAlerts().success(msg.get(MSG_CAT_MSG, "deleted")); //$NON-NLS-1$
          } else {
            getAlerts().warn(msg.get(MSG_CAT_MSG, "notDeleted")); //$NON-NLS-1$
          }
          break;
        default:
          break;
        }
      }
    } catch (Exception e) {
      log.error("Exception thrown processing message:", e);
    }

    // Runs after every message, including one whose handling threw, so the view reloads the
    // changed schedules.
    refresh();
  }

  public void open(ActionEvent event) {

    List<BeanEntity> entities = getCurrentSelection();

    // Editing opens only when exactly one schedule is selected.
    if (entities != null && entities.size() == 1) {
      BeanEntity scheduleBean = getCurrentSelection().get(0);
      String category = scheduleBean.getValue("com.obviro.oware.core.scheduler.OWScheduleItemBean_Category");

      // Known types and the bare "Redcell-" category open the schedule editor. If the map has no
      // entry for the category, the description shows as "< pending >".
      if (category.equals("Redcell-")||scheduledTypes.containsKey(category)) {

        String description = (scheduledTypes.containsKey(category)) ? scheduledTypes.get(category) : "< pending >";

        getView().display(new AsyncPopup(
                msg.fetch("schedule.popup.editWithDescription", description), 
                msg.get(MSG_CAT, 102), new SchedulerView(scheduleBean, getHandler())));

      } else if (category.equals("Redcell-RC:Task")) {
        // Task schedules are reloaded together with their task data; if that call fails, nothing
        // is displayed.
        ScheduleParams<Serializable> params =  getService().getScheduleWithTaskData(scheduleBean.getEntityID());

        if (params.isSuccess()) {
          // With a task context, the task execution view opens in inline-schedule mode using this
          // handler; otherwise the plain schedule editor opens.
          if (params.getTaskContext()!=null&&params.getTaskContext()!=null) {
            DefaultTaskExecutionView ev = new DefaultTaskExecutionView(scheduleBean, params);
            ev.setInlineSchedule(true);
            ev.handler = getHandler();
            getView().display(new AsyncPopup(msg.get(MSG_CAT_POPUP,"editTask"), msg.get("menu.schedule",102), ev));
          } else {
            getView().display(new AsyncPopup(
                msg.get(MSG_CAT_POPUP, "edit"), 
                msg.get(MSG_CAT, 102), new SchedulerView(scheduleBean, getHandler())));
          }
        }
      } else {
        // Any other category takes its popup description from the bean's own Description
        // attribute.
        String description = scheduleBean.getValue("com.obviro.oware.core.scheduler.OWScheduleItemBean_Description");
        getView().display(new AsyncPopup( 
                msg.fetch("schedule.popup.editWithDescription", description), 
                msg.get(MSG_CAT, 102), new SchedulerView(scheduleBean, getHandler())));
      }
    }
  }

}
