/*
 * Backs the alarm-list menu: the is* predicates decide which entries appear for the current
 * selection, and the action handlers call the event service, then update the in-memory alarm
 * beans, refresh or update the view and post an alert. Several handlers open AsyncPopups. The
 * assignment and clear-group popups are kept in fields so that the listener callbacks can close
 * them later, which means the opening method must run before its callback. Stop-suppression
 * requests complete asynchronously: each returned token is registered under an integer key, and
 * onMessage maps that key back to a message. The event and DSI services are fetched on first use
 * and cached in fields.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.core.support.MailSettings;
import com.obviro.netview.app.eventmgmt.actions.EmailAlarm;
import com.obviro.netview.app.eventmgmt.actions.ShowAlarmsAction;
import com.obviro.netview.app.eventmgmt.component.ActiveSuppressionPanel;
import com.obviro.netview.app.eventmgmt.component.SuppressionPanel;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.AlarmChangeController;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.alarms.ISelectFilterListener;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.core.UserSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IUserSelectorListener;
import com.obviro.netview.ui.component.rc.cutthru.CutthruOptionsView;
import com.obviro.netview.ui.component.rc.eventdefinitions.EventDefinitionView;
import com.obviro.netview.ui.component.rc.schedule.SchedulerView;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.SocialService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.synergy.dm.social.dto.EntityAsset;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class EMAlarmActionImpl extends BaseMenuActionImpl
  implements Serializable, IMessageListener<Topic>, IUserSelectorListener, ISelectFilterListener
{
  private static final long serialVersionUID = 1134789516637964691L;
  private static Log LOG = Logger.getLogger(EMAlarmActionImpl.class);
  public static final String FACTORY_ID = "esMenuAction";
  /**
   * User keys passed to registerActionComplete and read back in onMessage to choose the success
   * message. The values must stay distinct and non-negative, because onMessage ignores any key
   * below zero.
   */
  public static final int START_SUPPRESS_KEY = 1;
  public static final int STOP_SUPPRESS_KEY = 2;
  public static final int STOPALL_SUPPRESS_KEY = 3;
  static final String MSGCAT = "msg.alarm";
  static final String MSGCAT_ACKED = "msg.alarm.acknowledged";
  static final String MSGCAT_UNACKED = "msg.alarm.unAcknowledged";
  static final String MSGCAT_CLEARED = "msg.alarm.cleared";
  static final String MSGCAT_ASSIGNED = "msg.alarm.assigned";
  /**
   * Both services start null and are filled on first use by getService and getDSI. Always go
   * through those getters rather than reading the fields directly.
   */
  IEventService eventService;
  IDSIService dsi;
  /**
   * Loaded once when the object is built and shared by most handlers. A few handlers load the same
   * "EM_Alarm" bundle again into a local variable that shadows this field.
   */
  IMessages msg = MessageFactory.loadByType("EM_Alarm");
  /**
   * Set by assignUserEvent and closed by userSelected or userSelectionCancelled. It stays null
   * until assignUserEvent has run.
   */
  AsyncPopup assignPopup;
  /**
   * Set by clearGroupOfAlarmsPopup and closed by the two clearGroupOfAlarms callbacks.
   */
  AsyncPopup clearAlarmsPopup;
  public static final String EMS_CLASS_NAME = "com.obviro.assure.ems.EMS";

  /**
   * isShowEntityDetails compares against the same literal, so the two must be kept in step.
   */
  public static final String EMS_STATIC_OID = "com.obviro.assure.ems.EMS::3477";

  /**
   * Shows Acknowledge when several alarms are selected and their acknowledged values differ. A
   * mixed selection makes both isShowAck and isShowUnAck true. Otherwise the first alarm's value
   * decides: it must contain "false" in any case, so "False" gives true and a null value gives
   * false.
   */
  public boolean isShowAck()
  {
    if (isSelected()) {
      String ack = getCurrentSelection().get(0).getAttributes().get("com.obviro.assure.alarm.Alarm_Acknowledged").getValue();
      if (isSelectionMultiple() && !isSelectedValuesEqual("com.obviro.assure.alarm.Alarm_Acknowledged")) {
        return true;
      }

      if (ack != null && ack.toLowerCase().indexOf("false") > -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Mirror of isShowAck, matching "true" instead of "false". This is the string that ackAction
   * writes back after a successful unacknowledge or acknowledge.
   */
  public boolean isShowUnAck() {
    if (isSelected()) {
      String ack = getCurrentSelection().get(0).getAttributes().get("com.obviro.assure.alarm.Alarm_Acknowledged").getValue();
      if (isSelectionMultiple() && !isSelectedValuesEqual("com.obviro.assure.alarm.Alarm_Acknowledged")) {
        return true;
      }

      if (ack != null && ack.toLowerCase().indexOf("true") > -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * True as soon as any selected alarm is not suppressing. Boolean.parseBoolean treats null or any
   * text other than "true" (ignoring case) as false, so a missing value counts as not suppressing.
   * An empty selection gives false.
   */
  public boolean isStartSuppression() {
    for (BeanEntity bean : getCurrentSelection()) {
      if (!Boolean.parseBoolean(bean.getValue("EM_EquipmentAlarm_AlarmIsSuppressing"))) {
        return true;
      }

    }

    return false;
  }

  /**
   * True as soon as any selected alarm is suppressing. For a mixed selection, both this and
   * isStartSuppression return true.
   */
  public boolean isStopSuppression() {
    for (BeanEntity bean : getCurrentSelection()) {
      if (Boolean.parseBoolean(bean.getValue("EM_EquipmentAlarm_AlarmIsSuppressing"))) {
        return true;
      }

    }

    return false;
  }

  /**
   * Needs exactly one selected alarm that has an entity-type attribute. A Port or Interface
   * qualifies only when its entity OID has a value; any other type qualifies only when it has an
   * equipment-manager OID attribute and a type of "Managed Equipment" or "EquipmentManager". For
   * example, a Port with an empty entity OID gives false without looking at the manager OID.
   */
  public boolean isShowPerformance() {
    if (isSingleSelected()) {
      BeanEntity entity = getCurrentSelection().get(0);
      if (entity.hasAttribute("com.obviro.assure.alarm.Alarm_EntityType")) {
        if (isPort(entity)) {
          return entity.hasValue("com.obviro.assure.alarm.Alarm_EntityOID");
        }

        if (entity.hasAttribute("com.obviro.assure.alarm.Alarm_EquipMgrOID")) {
          return ("Managed Equipment".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType"))) || ("EquipmentManager".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType")));
        }

      }

    }

    return false;
  }

  /**
   * Uses the same equipment test as the non-port branch of isShowPerformance. A Port or Interface
   * alarm never enables cut-through.
   */
  public boolean isShowCutthru() {
    if (isSingleSelected()) {
      BeanEntity entity = getCurrentSelection().get(0);
      if ((entity.hasAttribute("com.obviro.assure.alarm.Alarm_EntityType")) && (entity.hasAttribute("com.obviro.assure.alarm.Alarm_EquipMgrOID")))
      {
        return ("Managed Equipment".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType"))) || ("EquipmentManager".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType")));
      }

    }

    return false;
  }

  private boolean isPort(BeanEntity entity) {
    return ("Port".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType"))) || ("Interface".equals(entity.getValue("com.obviro.assure.alarm.Alarm_EntityType")));
  }

  /**
   * Resolves the entity the dashboard should chart. Ports and interfaces are looked up by the
   * alarm's entity OID, and every other type falls back to the equipment manager by its OID,
   * matching the cases that isShowPerformance allows.
   */
  public void showPerformance(ActionEvent event)
  {
    try {
      BeanEntity entity = getCurrentSelection().get(0);
      String entityType = entity.getValue("com.obviro.assure.alarm.Alarm_EntityType");
      BeanEntity eqEntity;
      if ("Port".equals(entityType)) {
        eqEntity = getDSI().getEntityByID("Port", null, entity.getValue("com.obviro.assure.alarm.Alarm_EntityOID"));
      }
      else if ("Interface".equals(entityType)) {
        eqEntity = getDSI().getEntityByID("Interface", null, entity.getValue("com.obviro.assure.alarm.Alarm_EntityOID"));
      }
      else
      {
        eqEntity = getDSI().getEntityByID("EquipmentManager", null, entity.getValue("com.obviro.assure.alarm.Alarm_EquipMgrOID"));
      }

      List<BeanEntity> eq = Lists.newArrayList(new BeanEntity[] { eqEntity });

      // show performance for 30 minutes either side of the alarm opening time
      Date median = (Date)entity.getTypedValue("com.obviro.assure.alarm.Alarm_OpenedDateTime");
      // An alarm opened at 10:00 gives a window from 09:30 to 10:30. If the opened time is null,
      // DateUtils.addMinutes throws IllegalArgumentException, which the catch below handles.
      APMDashboard dash = new APMDashboard(false, true, DateUtils.addMinutes(median, -30), DateUtils.addMinutes(median, 30));
      dash.setCopy(false);
      dash.selection(eq);
      dash.setDefaultViewName(dash.getTitle());
      dash.setSize(800, 600);
      getView().display(new AsyncPopup(MessageFactory.loadByType("PMDashboardView").get("performance.dashboards", 16), null, dash));
    }
    catch (Exception e)
    {
      // Any failure in the lookup, the cast or the dashboard setup is logged and reported as a
      // generic equipment-manager error, message 101.
      LOG.error("Exception", e);
      IMessages msg = MessageFactory.loadByType("EquipmentManager");

      Notify.getInstance().error(msg.get("eqmgr.action", 101));
    }
  }

  public void showCutthru(ActionEvent event) {
    try {
      // Only the first selected alarm is used; its equipment manager is loaded from DSI and handed
      // to the cut-through options view.
      if (isSelected()) {
        BeanEntity entity = getCurrentSelection().get(0);

        BeanEntity eqEntity = getDSI().getEntityByID("EquipmentManager", null, entity.getValue("com.obviro.assure.alarm.Alarm_EquipMgrOID"));
        CutthruOptionsView view = new CutthruOptionsView(eqEntity, getView());
        getView().display(new AsyncPopup("Select Cutthru Option", null, view));
      }
    }
    catch (Exception ex) {
      IMessages msg = MessageFactory.loadByType("EquipmentManager");

      // Unlike showPerformance, the exception is not logged here; only message 102 is shown.
      Notify.getInstance().error(msg.get("eqmgr.action", 102));
    }
  }

  public void showAlarms(ActionEvent event) {
    if (isSelected())
      getView().display(new AsyncPopup("Show Alarm(s)", null, new ShowAlarmsAction(getSingleSelection())));
  }

  public void scheduleSuppression(ActionEvent event)
  {
    IMessages msg = MessageFactory.load("localization.schedule_messages");
    if (isSelected()) {
      // Places the selection in request scope under "suppression.targets". The popup opens either
      // way, and with nothing selected this key is left unchanged.
      Registry.setScopedValue(Scope.REQUEST, "suppression.targets", getCurrentSelection());
    }

    getView().display(new AsyncPopup(msg.get("schedule.popup.suppress.alarm"), msg.get("menu.schedule", 105), new SchedulerView("EMSuppressionScheduleItem", getHandler())));
  }

  public void resyncAlarms(ActionEvent event)
  {
    // Sends the OID of every selected alarm in a single resync request. On failure, the service's
    // response message is shown as it is.
    ReturnParams p = getService().resyncAlarms(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
    if (p.isSuccess()) {
      getAlerts().success(this.msg.get("msg.alarm", "resync"));
    }
    else
      getAlerts().error(p.getResponse().getMessage());
  }

  public void startSuppression(ActionEvent event)
  {
    IMessages msg = MessageFactory.loadByType("EM_Alarm");
    // Passes this object to the panel as its owner. onMessage handles START_SUPPRESS_KEY
    // completions.
    getView().display(new AsyncPopup(msg.get("menu.suppression", 1), msg.get("menu.suppression", 101), SuppressionPanel.create(this)));
  }

  public void stopSuppression(ActionEvent event)
  {
    // With nothing selected, ids is null. That is the same request stopAllSuppression sends, but
    // the completion is reported under STOP_SUPPRESS_KEY.
    List<String> ids = isSelected() ? EntityFunctions.toOid().each(getCurrentSelection()) : null;

    ReturnParams params = getService().stopAlarmSuppression(ids);
    // Registers the token returned by the service, so that the later completion message reaches
    // onMessage together with this key.
    getListenerFactory().registerActionComplete(params.getToken(), this, Integer.valueOf(STOP_SUPPRESS_KEY), true);
  }

  public void stopAllSuppression(ActionEvent event)
  {
    ReturnParams params = getService().stopAlarmSuppression(null);
    getListenerFactory().registerActionComplete(params.getToken(), this, Integer.valueOf(STOPALL_SUPPRESS_KEY), true);
  }

  public void activeSuppression(ActionEvent event) {
    IMessages msg = MessageFactory.loadByType("EM_Alarm");
    getView().display(new AsyncPopup(msg.get("menu.suppression", 5), msg.get("menu.suppression", 105), new ActiveSuppressionPanel()));
  }

  public void ackEvent(ActionEvent event)
  {
    ackAction(true);
  }

  public void unAckEvent(ActionEvent event) {
    ackAction(false);
  }

  /**
   * Shared by ackEvent and unAckEvent. It sends one service call for the whole selection, then
   * updates the local beans only if that call succeeds, so the menu predicates see the new state
   * without a reload.
   */
  public void ackAction(boolean isAck)
  {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering ackAction");
    }
    List<BeanEntity> entities = getCurrentSelection();

    // A null selection does nothing. An empty list still reaches the service call with no OIDs.
    if (entities == null) {
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("calling service.acknowledgeAlarm");
    }

    ReturnParams outparams = getService().acknowledgeAlarm(EntityFunctions.toOid().each(entities), isAck);

    if (LOG.isDebugEnabled()) {
      LOG.debug("out of service.acknowledgeAlarm");
    }

    if (outparams.isSuccess())
    {
      if (LOG.isDebugEnabled()) {
        LOG.debug("updating alarm entities");
      }

      for (BeanEntity entity : entities) {
        // Stores "true" or "false" as a string; isShowAck and isShowUnAck later match on this
        // text.
        entity.getAttributes().get("com.obviro.assure.alarm.Alarm_Acknowledged").setValue(isAck + "");

        // Acknowledging stamps the current time, adding the attribute if the bean lacks it.
        // Unacknowledging leaves any existing timestamp in place.
        if (isAck)
          if (entity.getAttributes().containsKey("com.obviro.assure.alarm.Alarm_AckDateTime"))
          {
            entity.getAttributes().get("com.obviro.assure.alarm.Alarm_AckDateTime").setValue(IDSIService.DATE_STANDARD.format(new Date()));
          }
          else
          {
            BeanAttribute ba = new BeanAttribute();
            ba.setName("com.obviro.assure.alarm.Alarm_AckDateTime");
            ba.setType(DataType.DATETIME.value());
            ba.setValue(IDSIService.DATE_STANDARD.format(new Date()));
            entity.getAttributes().put("com.obviro.assure.alarm.Alarm_AckDateTime", ba);
          }
      }
      String notifyMsg;
      if (LOG.isDebugEnabled()) {
        if (getHandler() != null) {
          LOG.debug("updating view handler = " + getHandler().getClass().getName());
        }
      }

      // Runs after the beans are changed, so the view shows the new acknowledged values.
      updateView();

      // Chooses the plural key when more than one alarm is affected. For example, 3 alarms give
      // "msg.alarm.acknowledged.multi" with the argument "3".
      boolean isMulti = entities.size() > 1;

      if (isAck) {
        if (isMulti)
          notifyMsg = msg.fetch("msg.alarm.acknowledged.multi", new String[] { entities.size() + "" });
        else
          notifyMsg = msg.get("msg.alarm.acknowledged");
      }
      else if (isMulti)
        notifyMsg = msg.fetch("msg.alarm.unAcknowledged.multi", new String[] { entities.size() + "" });
      else {
        notifyMsg = msg.get("msg.alarm.unAcknowledged");
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("displaying alert message");
      }
      getAlerts().success(notifyMsg);
    }
    else
    {
      if (LOG.isDebugEnabled()) {
        LOG.debug("displaying error message");
      }
      // Puts the generic alarm error text before the service's own message.
      getAlerts().error(msg.get("msg.alarm", "error") + " " + outparams.getResponse().getMessage());
    }

    if (LOG.isDebugEnabled())
      LOG.debug("leaving ackAction");
  }

  /**
   * Closes every selected alarm in one service call. On success it refreshes the view, posts an
   * alert, may notify other views, and then marks each local bean's state.
   */
  public void clearAlarm(ActionEvent event)
  {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering clearAlarm");
    }
    List<BeanEntity> entities = getCurrentSelection();

    if (entities == null) {
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("calling service.closeAlarms");
    }

    ReturnParams outparams = getService().closeAlarms(EntityFunctions.toOid().each(entities));

    if (LOG.isDebugEnabled()) {
      LOG.debug("out of service.closeAlarms");
    }

    if (outparams.isSuccess())
    {
      if (LOG.isDebugEnabled()) {
        LOG.debug("calling refresh");
      }
      // refresh runs before the loop below sets Alarm_State. The local state change therefore
      // happens after the view is refreshed.
      refresh();

      // The plural key gets the count as its only argument; a single alarm uses the plain key.
      String notifyMsg = entities.size() > 1 ? msg.fetch("msg.alarm.cleared.multi", new String[] { entities.size() + "" }) : msg.get("msg.alarm.cleared");

      if (LOG.isDebugEnabled()) {
        LOG.debug("displaying alert message");
      }
      getAlerts().success(notifyMsg);

      // Other views are told about the change only when this portlet is not maximized.
      if (!ContextUtil.isPortletMaximized()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("minimized portlet calling notifyForChange");
        }
        AlarmChangeController.notifyForChange(true);
      }
      else if (LOG.isDebugEnabled()) {
        LOG.debug("maximized portlet not calling notifyForChange");
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("updating alarm states");
      }
      for (BeanEntity entity : entities) {
        // Writes "1" into each selected bean's Alarm_State in memory. The attribute must already
        // be present, because it is fetched rather than created.
        entity.getAttributes().get("com.obviro.assure.alarm.Alarm_State").setValue("1");
      }

    }

    if (LOG.isDebugEnabled())
      LOG.debug("leaving clearAlarm");
  }

  public void clearGroupOfAlarmsPopup(ActionEvent event)
  {
    // Passes this object as the filter listener, so the view's answer arrives in
    // clearGroupOfAlarmsSelected or clearGroupOfAlarmsCancelled, and both of those close this
    // popup.
    this.clearAlarmsPopup = new AsyncPopup(this.msg.get("action.alarm.clearGroup"), this.msg.get("menu.alarms", 112), SelectFilterView.getInstance(this));

    getView().display(this.clearAlarmsPopup);
  }

  public void clearGroupOfAlarmsCancelled()
  {
    this.clearAlarmsPopup.close();
  }

  public void clearGroupOfAlarmsSelected(String filter)
  {
    // The filter string goes to the service unchanged. On failure, the popup stays open and the
    // service's message is shown through Notify.
    ReturnParams outparams = getService().closeGroupOfAlarms(filter);
    if (outparams.isSuccess()) {
      AlarmChangeController.notifyForChange(true);
      Notify.getInstance().success(this.msg.fetch("view.alarm.clearGroup.success", new String[0]));
      this.clearAlarmsPopup.close();
      refresh();
    }
    else
    {
      Notify.getInstance().error(outparams.getResponse().getMessage());
    }
  }

  public void assignUserEvent(ActionEvent event)
  {
    // Registers this object as the user-selection listener, so that userSelected or
    // userSelectionCancelled later close this popup.
    this.assignPopup = new AsyncPopup(this.msg.get("action.alarm.assign"), this.msg.get("menu.alarms", 102), UserSelectionView.getInstance(this));

    getView().display(this.assignPopup);
  }

  public void userSelected(long userId)
  {
    // Resolves the portal user from the chosen ID. If no user is found, or the selection is empty,
    // nothing is assigned, but the popup is still closed at the end.
    IPortletUser user = AdapterFactory.getPortal().getUser(userId);
    List<BeanEntity> entities = getCurrentSelection();

    if ((user != null) && (!entities.isEmpty())) {
      String username = user.getScreenName();

      // Assigns every selected alarm to the user's screen name in one call; that same name is
      // written into each bean below.
      ReturnParams outparams = getService().assignUser(EntityFunctions.toOid().each(entities), username);

      if (outparams.isSuccess())
      {
        // share a single assigned alarm with the assignee unless they assigned it to themselves
        if (entities.size() == 1) {
          // Sharing is best effort: any Throwable is printed and swallowed, so a social or chat
          // failure never blocks the rest of the assignment.
          try
          {
            // Skipped when the selected user is the current user, so nobody is sent a share of
            // their own assignment.
            if (user.getUserId() != NVManager.getCurrentUserID()) {
              BeanEntity entity = entities.get(0);
              NVContext context = NVContext.getCurrent();

              SocialService socialService = Factory.getInstance(SocialService.class);

              socialService.shareAsset(user.getUserId(), "Please review this Alarm", EntityAsset.create(entity.getEntityType(), entity.getEntityID(), context.getInstanceId(), context.getUserId()));

              IChatManager chatManager = Factory.getInstance(IChatManager.class);

              chatManager.notifyListener(context.getUserId(), user.getUserId());
            }
          }
          catch (Throwable t) {
            t.printStackTrace();
          }

        }

        updateView();

        // For 2 alarms the plural key receives ["2", username]; a single alarm passes only the
        // username.
        String notifyMsg = entities.size() > 1 ? this.msg.fetch("msg.alarm.assigned.multi", new String[] { entities.size() + "", username }) : this.msg.fetch("msg.alarm.assigned", new String[] { username });

        getAlerts().success(notifyMsg);

        for (BeanEntity entity : entities) {
          // Local assigned-user values are written after updateView and the alert. The view
          // refresh therefore does not include them.
          entity.getAttributes().get("com.obviro.assure.alarm.Alarm_AssignedUser").setValue(username);
        }

      }

    }

    this.assignPopup.close();
  }

  public void userSelectionCancelled()
  {
    this.assignPopup.close();
  }

  /**
   * Checks the mail setup first. Only the first selected alarm's entity ID is passed to the email
   * view, even when several alarms are selected.
   */
  public void displayEmail(ActionEvent event) {
    if (MailSettings.isSetupCompleted()) {
      List<BeanEntity> entities = getCurrentSelection();
      if ((entities != null) && (entities.size() > 0)) {
        IMessages msg = MessageFactory.loadByType("EM_Alarm");
        getView().display(new AsyncPopup(msg.get("action.alarm.email", 7), msg.get("action.alarm.email", 6), new EmailAlarm(entities.get(0).getEntityID())));
      }
    }
    else
    {
      MailSettings.displaySetupRequiredMessage();
    }
  }

  public void editAlarm(ActionEvent event) {
    // Opens the generic bean editor for the single selected alarm; the popup title is filled in
    // with that alarm's name.
    BeanObjectEditor boe = BeanObjectEditor.create("EM_Alarm", getSingleSelection().getEntityID(), getHandler());

    getView().display(new AsyncPopup(this.msg.fetch("view.edit.alarm", new String[] { getSingleSelection().getValue("com.obviro.assure.alarm.Alarm_Name") }), null, boe));
  }

  public void editEventDef(ActionEvent event)
  {
    try {
      List<BeanEntity> entities = getCurrentSelection();
      // Acts only when exactly one alarm is selected. The alarm's notification-type OID identifies
      // the event definition, and the service is asked for its name, which goes into the popup
      // title.
      if ((entities != null) && (entities.size() == 1)) {
        BeanEntity entity = entities.get(0);
        String eventDefOid = entity.getAttribute("com.obviro.assure.alarm.Alarm_NotificationTypeOID").getValue();

        String eventDefName = getService().getEventDefinition(eventDefOid).getName();

        String title = this.msg.get("view.eventdef.popup.title", 4, new String[] { eventDefName });

        EventDefinitionView editor = EventDefinitionView.create(eventDefOid, getHandler());

        AsyncPopup popup = new AsyncPopup(title, null, editor);
        getView().display(popup);
      }
    } catch (Exception e) {
      // Any failure in the lookup or in creating the editor is printed and no popup is shown.
      e.printStackTrace();
    }
  }

  /**
   * True when the first selected alarm carries a non-empty equipment-manager OID; the other alarms
   * in the selection are not checked.
   */
  public boolean isShowEquipmentDetails()
  {
    List<BeanEntity> entities = getCurrentSelection();
    if ((entities != null) && (entities.size() > 0)) {
      String equipMgrOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.Alarm_EquipMgrOID");
      if (StringUtils.isNotEmpty(equipMgrOID))
        return Boolean.TRUE.booleanValue();
    }
    return Boolean.FALSE.booleanValue();
  }

  /**
   * Shows entity details only for an alarm raised on something other than its equipment manager.
   * The result is false for type "Unknown", for a null entity OID, for an entity OID equal to the
   * manager OID, and for the static EMS OID. For example, entity OID "X" with manager OID "X"
   * gives false.
   */
  public boolean isShowEntityDetails()
  {
    List<BeanEntity> entities = getCurrentSelection();

    if ((entities != null) && (entities.size() > 0)) {
      String equipMgrOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.Alarm_EquipMgrOID");
      String entityOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.Alarm_EntityOID");

      String entityType = entities.get(0).getValue("com.obviro.assure.alarm.Alarm_EntityType");

      if ("Unknown".equals(entityType)) {
        return Boolean.FALSE.booleanValue();
      }

      if ((entityOID == null) || (entityOID.equals(equipMgrOID)) || (entityOID.equals("com.obviro.assure.ems.EMS::3477")))
      {
        return Boolean.FALSE.booleanValue();
      }

      return Boolean.TRUE.booleanValue();
    }

    return Boolean.FALSE.booleanValue();
  }

  public boolean isShowVisualize()
  {
    // Visualize follows exactly the same rule as equipment details.
    return isShowEquipmentDetails();
  }

  /**
   * Lazily gets the DSI service from ServiceFactory and keeps it for later calls.
   */
  private IDSIService getDSI() {
    if (this.dsi == null) {
      this.dsi = ServiceFactory.get(IDSIService.class);
    }
    return this.dsi;
  }

  /**
   * Same lazy pattern for the event service used by all alarm actions.
   */
  private IEventService getService() {
    if (this.eventService == null) {
      this.eventService = ServiceFactory.get(IEventService.class);
    }

    return this.eventService;
  }

  public void onMessage(Message message)
  {
    // The payload is cast without a check, so every message sent to this listener must carry a
    // PayloadAction.
    PayloadAction action = (PayloadAction)message.getPayload();

    // the user key carries the suppression action that completed
    if (message.getUserKey() > -1) {
      // A key that matches none of the three cases posts no success alert. A failure is reported
      // through getAlerts() without the message, unlike the success path, and refresh runs in both
      // cases.
      if (action.isSuccess())
        switch (message.getUserKey())
        {
        case START_SUPPRESS_KEY:
          getAlerts(message).success(this.msg.get("msg.alarm", "suppressionStarted"));
          break;
        case STOP_SUPPRESS_KEY:
          getAlerts(message).success(this.msg.get("msg.alarm", "suppressionStopped"));
          break;
        case STOPALL_SUPPRESS_KEY:
          getAlerts(message).success(this.msg.get("msg.alarm", "suppressionStoppedAll"));
        }
      else {
        getAlerts().error(action.getError().getMessage());
      }

      refresh();
    }
  }
}
