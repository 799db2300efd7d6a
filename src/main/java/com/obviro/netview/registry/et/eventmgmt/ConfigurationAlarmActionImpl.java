/*
 * Menu actions and menu-visibility checks for configuration-management alarm views. The boolean
 * is* properties inspect the current selection's alarm attributes to decide which menu items
 * appear. The action methods either call the event service directly (acknowledge, close, assign,
 * resync, stop suppression) or open an AsyncPopup whose view calls back into this object through
 * the user-selection and filter-selection listener methods. The popup callbacks rely on the popup
 * fields set when the matching popup was opened. Suppression stops finish asynchronously: each
 * call's token is registered with a key, and onMessage reports the result and refreshes.
 */
package com.obviro.netview.registry.et.eventmgmt;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.core.support.MailSettings;
import com.obviro.netview.app.eventmgmt.SelectFilterView;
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

public class ConfigurationAlarmActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic>,
			IUserSelectorListener, ISelectFilterListener
{

	private static final long	serialVersionUID		= 1134789516637964691L;
	private static Log			LOG						= Logger.getLogger(ConfigurationAlarmActionImpl.class);
	public static final String	FACTORY_ID				= "configureAlarmMenuAction";

	/**
	 * These keys are registered together with a service token and come back as the message user
	 * key in onMessage, where they choose the success text, so their values must stay distinct and
	 * non-negative.
	 */
	public static final int		START_SUPPRESS_KEY		= 1;
	public static final int		STOP_SUPPRESS_KEY		= 2;
	public static final int		STOPALL_SUPPRESS_KEY	= 3;

	/**
	 * Message category and keys; the notification code appends ".multi" to a key when more than
	 * one alarm was affected, passing the count as an argument.
	 */
	static final String			MSGCAT					= "msg.alarm";
	static final String			MSGCAT_ACKED			= "msg.alarm.acknowledged";
	static final String			MSGCAT_UNACKED			= "msg.alarm.unAcknowledged";
	static final String			MSGCAT_CLEARED			= "msg.alarm.cleared";
	static final String			MSGCAT_ASSIGNED			= "msg.alarm.assigned";

	/**
	 * Both services start null and are looked up on first use by getService and getDSI; code
	 * should go through those getters rather than read the fields.
	 */
	IEventService				eventService;
	IDSIService					dsi;
	/**
	 * Bundle loaded when the object is constructed; several methods load a local bundle of the
	 * same name, which hides this field inside them.
	 */
	IMessages					msg						= MessageFactory.loadByType("EM_Alarm");
	/**
	 * Set by assignUserEvent and closed by userSelected or userSelectionCancelled, so those
	 * callbacks must only run after that popup has been opened.
	 */
	AsyncPopup					assignPopup;
	/**
	 * Set by clearGroupOfAlarmsPopup and closed by the cancel and success callbacks, which
	 * therefore depend on it having been opened first.
	 */
	AsyncPopup					clearAlarmsPopup;

	// ********************** UI Enablement Properties *******************//

	public ConfigurationAlarmActionImpl()
	{

	}

	/**
	 * Whether the acknowledge action applies to the current selection.
	 * @return true if any selected alarm may still be acknowledged.
	 */
	public boolean isShowAck()
	{
		// The first selected entity must carry the acknowledged attribute, because its value is
		// read before the multi-selection check. Mixed values across a multiple selection show the
		// item, since some alarms can still be acknowledged; otherwise the first value is matched
		// case-insensitively, so "False" gives true.
		if (isSelected())
		{
			String ack = getCurrentSelection().get(0).getAttributes()
					.get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged").getValue();
			if (isSelectionMultiple() && !isSelectedValuesEqual("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged"))
			{
				return true;
			}
			else if (ack != null && ack.toLowerCase().indexOf("false") > -1)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Mirror of isShowAck: true for mixed values in a multiple selection, or when the first
	 * alarm's acknowledged value contains "true" in any case.
	 */
	public boolean isShowUnAck()
	{
		if (isSelected())
		{
			String ack = getCurrentSelection().get(0).getAttributes()
					.get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged").getValue();
						
			if (isSelectionMultiple() && !isSelectedValuesEqual("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged"))
			{
				return true;
			}
			else if (ack != null && ack.toLowerCase().indexOf("true") > -1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A single alarm can start suppression unless its suppressing value parses as true; a missing
	 * value counts as not suppressing. Any multiple selection always shows the item.
	 */
	public boolean isStartSuppression()
	{
		
		if (isSelected())
		{
			if (isSingleSelected())
			{
				String val = getCurrentSelection().get(0).getValue("EM_EquipmentAlarm_AlarmIsSuppressing");
				return (val == null || !Boolean.parseBoolean(val));
			}
			else
				return true;
		}
		return false;
	}

	/**
	 * Defined as the opposite of isStartSuppression for a non-empty selection, so a multiple
	 * selection never shows it and a single alarm shows it only when its suppressing value is
	 * "true".
	 */
	public boolean isStopSuppression()
	{
		if (!isSelected())
		{
			return false;
		}
		else
			return !isStartSuppression();
	}
	
	/**
	 * Matches the lookup branches of showPerformance: port and interface alarms need an entity OID
	 * value, while equipment alarms need the equipment-manager attribute and an entity type of
	 * "Managed Equipment" or "EquipmentManager". Anything else, including a multiple selection,
	 * hides the item.
	 */
	public boolean isShowPerformance()
	{
		if (isSingleSelected())
		{
			BeanEntity entity = getCurrentSelection().get(0);
			if (entity.hasAttribute("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType"))
			{
				if (this.isPort(entity)) {
					return entity.hasValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityOID");
				}
				else if (entity.hasAttribute("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"))
					return "Managed Equipment".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType")) ||
							"EquipmentManager".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType"));
			}
		}
		return false;
	}
	
	/**
	 * Same equipment-type test as isShowPerformance, but with no port or interface branch, so
	 * cut-through is offered only for equipment-level alarms with an equipment-manager attribute.
	 */
	public boolean isShowCutthru()
	{
		if (isSingleSelected())
		{
			BeanEntity entity = getCurrentSelection().get(0);
			if (entity.hasAttribute("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType") &&
					entity.hasAttribute("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"))
				return "Managed Equipment".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType")) ||
						"EquipmentManager".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType"));
		}
		return false;
	}
	
	private boolean isPort(BeanEntity entity) 
	{
		return "Port".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType")) || 
				"Interface".equals(entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType"));
	}

	// ********************** Action Implementations *******************//

	public void showPerformance(ActionEvent event)
	{
		// Resolves the inventory entity behind the alarm, then opens a performance dashboard
		// centred on the time the alarm opened. Any failure, including a missing selection or
		// date, is logged and reported with a generic equipment-manager error.
		try
		{
			BeanEntity entity = getCurrentSelection().get(0);
			BeanEntity eqEntity;
			String entityType = entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityType");
			// Only "Port" and "Interface" use the entity OID; every other type, including "Managed
			// Equipment", is looked up as an EquipmentManager by its equipment-manager OID.
			if ("Port".equals(entityType))
			{
				eqEntity = getDSI().getEntityByID("Port", null, entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityOID"));
			}
			else if ("Interface".equals(entityType))
			{
				eqEntity = getDSI().getEntityByID("Interface", null, entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityOID"));
			}
			else
				eqEntity = getDSI().getEntityByID("EquipmentManager", null, entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"));
			
			List<BeanEntity> eq = Lists.newArrayList(eqEntity);
			// The window spans thirty minutes on each side of the opened time; for example, an
			// alarm opened at 10:00 gives a 09:30 to 10:30 range.
			Date median = (Date)entity.getTypedValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_openedDateTime");
			APMDashboard dash = new APMDashboard(false,true, DateUtils.addMinutes(median, -30), DateUtils.addMinutes(median, 30));
			dash.setCopy(false);
			dash.selection(eq);
			dash.setDefaultViewName(dash.getTitle());
			dash.setSize(800, 600);
			getView().display(new AsyncPopup(MessageFactory.loadByType("PMDashboardView").get("performance.dashboards", 16), null, dash));
		}
		catch (Exception e)
		{
			LOG.error("Exception", e);
			IMessages msg = MessageFactory.loadByType("EquipmentManager");
			Notify.getInstance().error(msg.get("eqmgr.action", 101));
		}
	}
	
	/**
	 * Always resolves the equipment manager from the first selected alarm; lookup errors are shown
	 * as a notification but not logged.
	 */
	public void showCutthru(ActionEvent event)
	{
		try
		{
			if (isSelected())
			{
				BeanEntity entity = getCurrentSelection().get(0);
				BeanEntity eqEntity = getDSI().getEntityByID("EquipmentManager", null, entity.getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID"));
				CutthruOptionsView view = new CutthruOptionsView(eqEntity, getView());
				getView().display(new AsyncPopup("Select Cutthru Option", null, view));
			}
		}
		catch (Exception e)
		{
			IMessages msg = MessageFactory.loadByType("EquipmentManager");
			Notify.getInstance().error(msg.get("eqmgr.action", 102));
		}
	}
	
	public void showAlarms(ActionEvent event)
	{
		if (isSelected()) {
			getView().display(new AsyncPopup("Show Alarm(s)", null, new ShowAlarmsAction(this.getSingleSelection())));
		}
	}
	
	/**
	 * The selection is put into request scope under "suppression.targets" before the scheduler
	 * view is created, so the view can pick it up within the same request. The popup opens even
	 * when nothing is selected, in which case no targets are stored.
	 */
	public void scheduleSuppression(ActionEvent event)
	{
		
		IMessages msg = MessageFactory.load("localization.schedule_messages");
		if (isSelected()) {
			Registry.setScopedValue(Scope.REQUEST, "suppression.targets", this.getCurrentSelection());			
		}
		getView().display(new AsyncPopup(msg.get("schedule.popup.suppress.alarm"),
				msg.get("menu.schedule", 105), new SchedulerView("EMSuppressionScheduleItem", getHandler())));	
	}	

	/**
	 * Sends the OIDs of every selected alarm in one call; on failure the service's own response
	 * message is shown instead of a catalogue text.
	 */
	public void resyncAlarms(ActionEvent event)
	{
		ReturnParams p = getService().resyncAlarms(Functions.foreach(getCurrentSelection(), EntityFunctions.toOid()));
		if (p.isSuccess())
			getAlerts().success(msg.get(MSGCAT, "resync"));
		else
			getAlerts().error(p.getResponse().getMessage());		
	}



	public void startSuppression(ActionEvent event)
	{
		IMessages msg = MessageFactory.loadByType("EM_Alarm");
		getView().display(new AsyncPopup(msg.get("menu.suppression", 1), msg.get("menu.suppression", 101), SuppressionPanel.create(this)));
	}


	/**
	 * With no selection the id list is null, which is the same argument stopAllSuppression sends.
	 * The service answers asynchronously, so success or failure is reported later by onMessage
	 * under STOP_SUPPRESS_KEY.
	 */
	public void stopSuppression(ActionEvent event)
	{
		List<String> ids = (isSelected() ? EntityFunctions.toOid().each(getCurrentSelection()) : null);
		ReturnParams params = getService().stopAlarmSuppression(ids);
		getListenerFactory().registerActionComplete(params.getToken(), this, STOP_SUPPRESS_KEY, true);
	}

	/**
	 * Passes null as the id list and registers the token under STOPALL_SUPPRESS_KEY so that
	 * onMessage shows the stop-all text.
	 */
	public void stopAllSuppression(ActionEvent event)
	{
		ReturnParams params = getService().stopAlarmSuppression(null);
		getListenerFactory().registerActionComplete(params.getToken(), this, STOPALL_SUPPRESS_KEY, true);
	}

	public void activeSuppression(ActionEvent event)
	{
		IMessages msg = MessageFactory.loadByType("EM_Alarm");
		getView().display(new AsyncPopup(msg.get("menu.suppression", 5), msg.get("menu.suppression", 105), new ActiveSuppressionPanel()));
	}

	public void ackEvent(ActionEvent event)
	{
		this.ackAction(true);
	}
	
	public void unAckEvent(ActionEvent event)
	{
		this.ackAction(false);
	}

	/**
	 * Calls the service for all selected alarms, then on success updates the cached entities in
	 * place and redraws the view, so the grid and the isShowAck/isShowUnAck checks reflect the
	 * change without a reload. A null selection returns before any service call.
	 */
	public void ackAction(boolean ack)
	{
		if(LOG.isDebugEnabled())
		{
			LOG.debug("Entering ackAction");
		}
		List<BeanEntity> entities = getCurrentSelection();

		if (entities == null)
		{
			return;
		}
		ReturnParams outparams;
		if(LOG.isDebugEnabled())
		{
			LOG.debug("calling service.acknowledgeAlarm");
		}
		outparams = getService().acknowledgeAlarm(EntityFunctions.toOid().each(entities), ack);
		if(LOG.isDebugEnabled())
		{
			LOG.debug("out of service.acknowledgeAlarm");
		}
		if (outparams.isSuccess())
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("updating alarm entities");
			}
			for (BeanEntity entity : entities)
			{
				// Writes "true" or "false", which are the substrings isShowAck and isShowUnAck
				// look for.
				entity.getAttributes().get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_acknowledged").setValue(ack + "");
				// The acknowledgement time is written only when acknowledging; if the entity has
				// no such attribute yet, one is created with the DATETIME type and the standard
				// date format.
				if(ack)
				{
					if (entity.getAttributes().containsKey("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_ackDateTime"))
					{
						entity.getAttributes().get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_ackDateTime").setValue(IDSIService.DATE_STANDARD.format(new Date()));
					}
					else
					{
						BeanAttribute ba = new BeanAttribute();
						ba.setName("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_ackDateTime");
						ba.setType(DataType.DATETIME.value());
						ba.setValue(IDSIService.DATE_STANDARD.format(new Date()));
						entity.getAttributes().put("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_ackDateTime", ba);
						
					}
				}
			}
			if(LOG.isDebugEnabled() && getHandler() != null)
			{
				LOG.debug("updating view handler = " + getHandler().getClass().getName());
			}
			this.updateView();

			String notifyMsg;
			// A selection of three alarms uses the ".multi" key with argument "3"; a single alarm
			// uses the plain key.
			boolean isMulti = entities.size() > 1;
			if (ack)
			{
				notifyMsg = isMulti ? msg.fetch(MSGCAT_ACKED + ".multi", entities.size() + "") : msg.get(MSGCAT_ACKED);
			}
			else
			{
				notifyMsg = isMulti ? msg.fetch(MSGCAT_UNACKED + ".multi", entities.size() + "") : msg.get(MSGCAT_UNACKED);
			}
			
			if(LOG.isDebugEnabled())
			{
				LOG.debug("displaying alert message");
			}
			getAlerts().success(notifyMsg);
		}
		else
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("displaying error message");
			}
			// The catalogue's generic error text is joined to the service response message with a
			// space.
			getAlerts().error(msg.get(MSGCAT, "error") + " " + outparams.getResponse().getMessage());
		}
		if(LOG.isDebugEnabled())
		{
			LOG.debug("leaving ackAction");
		}
	}

	/**
	 * Closes every selected alarm in one call. On success it refreshes, notifies, and tells the
	 * alarm change controller about the change only when the portlet is not maximized. The local
	 * state of the held entities is updated last.
	 */
	public void clearAlarm(ActionEvent event)
	{
		if(LOG.isDebugEnabled())
		{
			LOG.debug("Entering clearAlarm");
		}
		List<BeanEntity> entities = getCurrentSelection();

		if (entities == null)
		{
			return;
		}
		ReturnParams outparams;
		if(LOG.isDebugEnabled())
		{
			LOG.debug("calling service.closeAlarms");
		}
		outparams = getService().closeAlarms(EntityFunctions.toOid().each(entities));
		if(LOG.isDebugEnabled())
		{
			LOG.debug("out of service.closeAlarms");
		}
		if (outparams.isSuccess())
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("calling refresh");
			}
			refresh();
			String notifyMsg = entities.size() > 1 ? msg.fetch(MSGCAT_CLEARED + ".multi", entities.size() + "") : msg.get(MSGCAT_CLEARED);
			if(LOG.isDebugEnabled())
			{
				LOG.debug("displaying alert message");
			}
			getAlerts().success(notifyMsg);
			if (!ContextUtil.isPortletMaximized())
			{
				if(LOG.isDebugEnabled())
				{
					LOG.debug("minimized portlet calling notifyForChange");
				}
				AlarmChangeController.notifyForChange(true);
			}
			else
			{
				if(LOG.isDebugEnabled())
				{
					LOG.debug("maximized portlet not calling notifyForChange");
				}
			}
			if(LOG.isDebugEnabled())
			{
				LOG.debug("updating alarm states");
			}
			// Each closed alarm's state attribute is set to "1" on the entities already held,
			// after the refresh has run.
			for (BeanEntity entity : entities)
			{
				 entity.getAttributes().get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_state").setValue("1");
			}
		}
		if(LOG.isDebugEnabled())
		{
			LOG.debug("leaving clearAlarm");
		}
	}

	/**
	 * The popup is kept in a field because the filter view reports back through
	 * clearGroupOfAlarmsCancelled or clearGroupOfAlarmsSelected, and both close it.
	 */
	public void clearGroupOfAlarmsPopup(ActionEvent event)
	{
		clearAlarmsPopup = new AsyncPopup(msg.get("action.alarm.clearGroup"), msg.get("menu.alarms", 112), SelectFilterView.getInstance(this));
		getView().display(clearAlarmsPopup);
	}

	public void clearGroupOfAlarmsCancelled()
	{
		clearAlarmsPopup.close();
	}

	/**
	 * The filter comes from the filter view callback. On success the change is broadcast, the
	 * popup is closed and the view is refreshed; on failure only an error is shown and the popup
	 * stays open.
	 */
	public void clearGroupOfAlarmsSelected(String filter)
	{
		ReturnParams outparams = getService().closeGroupOfAlarms(filter);
		if (outparams.isSuccess())
		{
			AlarmChangeController.notifyForChange(true);
			Notify.getInstance().success(msg.fetch("view.alarm.clearGroup.success"));
			clearAlarmsPopup.close();
			refresh();
		}
		else
		{
			Notify.getInstance().error(outparams.getResponse().getMessage());
			
		}
	}

	public void assignUserEvent(ActionEvent event)
	{
		assignPopup = new AsyncPopup(msg.get("action.alarm.assign"), msg.get("menu.alarms", 102), UserSelectionView.getInstance(this));
		getView().display(assignPopup);
	}

	/**
	 * Looks up the portal user by id and assigns only when the user exists and the selection is
	 * not empty. The popup is closed on every path, including when no user is found or the service
	 * fails.
	 */
	public void userSelected(long userId)
	{
		IPortletUser user = AdapterFactory.getPortal().getUser(userId);
		List<BeanEntity> entities = getCurrentSelection();
		if (user != null && !entities.isEmpty())
		{

			String username = user.getScreenName();
			ReturnParams outparams = getService().assignUser(EntityFunctions.toOid().each(entities), username);
			if (outparams.isSuccess())
			{
				//if there is only one entity, share it with the assigned user and notify them
				if (entities.size() == 1)
				{
					try
					{
						if (user.getUserId() != NVManager.getCurrentUserID())
						{
							BeanEntity entity = entities.get(0);
							
							NVContext ctx = NVContext.getCurrent();
							SocialService service = Factory.getInstance(SocialService.class);
							service.shareAsset(user.getUserId(), "Please review this Alarm", EntityAsset.create(entity.getEntityType(),
									entity.getEntityID(), ctx.getInstanceId(), ctx.getUserId()));
							Factory.getInstance(IChatManager.class).notifyListener(ctx.getUserId(), user.getUserId());
						}
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				updateView();
				// Multiple alarms use the ".multi" key with the count and the user name; a single
				// alarm passes only the name.
				String notifyMsg = entities.size() > 1 ? msg.fetch(MSGCAT_ASSIGNED + ".multi", entities.size() + "", username) : msg.fetch(MSGCAT_ASSIGNED, username);
				getAlerts().success(notifyMsg);
				// The assigned user is written into the cached entities after updateView has
				// already run.
				for (BeanEntity entity : entities)
				{
					 entity.getAttributes().get("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_assignedUser").setValue(username);
				}
			}
		}
		assignPopup.close();
	}

	public void userSelectionCancelled()
	{
		assignPopup.close();
	}

	/**
	 * Without completed mail setup only the setup message is shown. When setup is complete, only
	 * the first selected alarm is passed to the email view.
	 */
	public void displayEmail(ActionEvent event)
	{
		if(MailSettings.isSetupCompleted())
		{
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() > 0)
			{
				
				IMessages msg = MessageFactory.loadByType("EM_ConfigurationManagementAlarm");
				getView().display(new AsyncPopup(msg.get("action.alarm.email", 7), msg.get("action.alarm.email", 6),
						new EmailAlarm(entities.get(0).getEntityID())));
			}		
		}
		else
		{
			MailSettings.displaySetupRequiredMessage();
		}
	}

	/**
	 * Requires a single selection; the popup title is built from that alarm's event name, and the
	 * editor receives the handler for updates.
	 */
	public void editAlarm(ActionEvent event)
	{
		BeanObjectEditor boe = BeanObjectEditor.create("EM_Alarm", getSingleSelection().getEntityID(), getHandler());
		getView().display(
				new AsyncPopup(msg.fetch("view.edit.alarm", getSingleSelection().getValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_EventName"))
						, null, boe));
	}

	/**
	 * Acts only when exactly one alarm is selected. The event definition's name is fetched from
	 * the service for the title, and any error is only printed.
	 */
	public void editEventDef(ActionEvent event)
	{
		try
		{
			List<BeanEntity> entities = getCurrentSelection();
			if (entities != null && entities.size() == 1)
			{
				BeanEntity entity = entities.get(0);
				String eventDefOid = entity.getAttribute("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_notificationTypeOID").getValue();
				String eventDefName = getService().getEventDefinition(eventDefOid).getName();
				String title = msg.get("view.eventdef.popup.title", 4, new String[] { eventDefName });
				EventDefinitionView editor = EventDefinitionView.create(eventDefOid, getHandler());
				AsyncPopup popup = new AsyncPopup(title, null, editor);
				getView().display(popup);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Based on the first selected alarm only: true when its equipment-manager OID is neither null
	 * nor empty.
	 */
	public boolean isShowEquipmentDetails()
	{
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0)
		{
			String equipMgrOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID");
			if (StringUtils.isNotEmpty(equipMgrOID))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	
	/**
	 * True when the entity OID exists and differs from the equipment-manager OID, meaning the
	 * alarm is on an entity other than the equipment itself; if both are "a", the result is false.
	 */
	public boolean isShowEntityDetails() 
	{
		List<BeanEntity> entities = getCurrentSelection();
		if (entities != null && entities.size() > 0)
		{
			String equipMgrOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_equipMgrOID");
			String entityOID = (String)entities.get(0).getTypedValue("com.obviro.assure.alarm.dataview.ConfigurationManagementAlarm_entityOID");
			if (entityOID != null && !entityOID.equals(equipMgrOID)) {
				return Boolean.TRUE;
			}
			else
				return Boolean.FALSE;
		}
		return Boolean.FALSE;
		
	}
	
	/**
	 * Uses the same condition as isShowEquipmentDetails.
	 */
	public boolean isShowVisualize()
	{
		
		return this.isShowEquipmentDetails();
	}

	private IDSIService getDSI(){
		if(dsi == null){
			this.dsi = ServiceFactory.get(IDSIService.class);
		}
		return dsi;
	}

	private IEventService getService()
	{
		if (eventService == null)
		{
			eventService = ServiceFactory.get(IEventService.class);
		}
		return eventService;
	}

	/**
	 * Messages with a negative user key are ignored. Otherwise success chooses its text from the
	 * suppression key, failure shows the payload's error, and the view is refreshed either way. A
	 * successful message with an unknown key shows no alert but still refreshes.
	 */
	@Override
	public void onMessage(Message message)
	{
		PayloadAction action = (PayloadAction) message.getPayload();
		if (message.getUserKey() > -1)
		{
			if (action.isSuccess())
			{
				switch (message.getUserKey())
				{
					case START_SUPPRESS_KEY:
						getAlerts(message).success(msg.get(MSGCAT, "suppressionStarted"));
						break;
					case STOP_SUPPRESS_KEY:
						getAlerts(message).success(msg.get(MSGCAT, "suppressionStopped"));
						break;
					case STOPALL_SUPPRESS_KEY:
						getAlerts(message).success(msg.get(MSGCAT, "suppressionStoppedAll"));
				}
			}
			else
			{
				getAlerts().error(action.getError().getMessage());
			}
			this.refresh();
		}

	}
}
