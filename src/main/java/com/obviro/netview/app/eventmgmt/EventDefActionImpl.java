/*
 * Backs the menu actions for the event definitions selected in a view: setting behavior or
 * severity, opening or extending a definition in a popup editor, deleting, restoring defaults, and
 * loading or unloading MIBs. Calls that change data go to the event service, which returns a
 * token. That token is registered with the listener factory along with one of the *_KEY constants
 * and this object as listener. When the matching ACTION_COMPLETE message arrives, onMessage picks
 * the alert text from that key and from the payload's success flag. The isShow* predicates read
 * attributes of the single selected entity to decide which menu entries apply.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.eventmgmt.component.ImportMIBPanel;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.eventdefinitions.EventDefinitionView;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.alarms.IEventDefs.EventBehavior;
import com.obviro.nvsi.alarms.IEventDefs.EventSeverity;
import com.obviro.nvsi.alarms.IEventService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

public class EventDefActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic>
{

    private static final long serialVersionUID = -4040161309349823502L;
    private static final String MSGCAT = "view.eventdef.popup.title";
    private static final String MSGCAT_MSG = "msg.eventdef";
    private static final String ICON_MSGCAT = "menu.eventdef";
    public static final String FACTORY_ID = "eventDefMenuAction";

    /**
     * These keys are passed to registerActionComplete and come back as the message user key in
     * onMessage. ADD_EXTENDED_KEY also serves as the title message index in
     * addExtendedEventDefinition, and the *_ICON_KEY values index icon messages.
     */
    public static final int BEHAVIOR_KEY = 1;
    public static final int SEVERITY_KEY = 2;
    public static final int OPEN_KEY = 4;
    public static final int UNLOAD_KEY = 5;
    public static final int ADD_EXTENDED_KEY = 6;
    public static final int RESTORE_DEFAULTS_KEY = 7;
    public static final int DELETE_KEY = 8;
    public static final int OPEN_ICON_KEY = 400;
    public static final int ADD_EXTENDED_ICON_KEY = 500;

    /**
     * Message catalogue for the EM_Alarm type; every alert text, title and icon in this class is
     * read from it.
     */
    IMessages msg = MessageFactory.loadByType("EM_Alarm");
    /**
     * Filled by getService and null until the first call that needs the service.
     */
    IEventService eventService;

    @Override
    public void onMessage(Message message)
    {
        // Only action-complete notifications are handled and other topics are ignored. The user
        // key is the *_KEY value given at registration, so each branch reports the outcome of one
        // kind of change.
        if (message.getTopic().equals(DestinationTopics.ACTION_COMPLETE))
        {
            PayloadAction action = (PayloadAction) message.getPayload();
            if (message.getUserKey() > -1)
            {
                switch ((Integer) message.getUserKey())
                {
                case BEHAVIOR_KEY:

                    if (action.isSuccess())
                        getAlerts(message).success(msg.get(MSGCAT_MSG, "behaviorUpdated"));
                    else
                        getAlerts(message).warn(msg.get(MSGCAT_MSG, "notUpdated"));

                    break;
                case SEVERITY_KEY:

                    if (action.isSuccess())
                        getAlerts(message).success(msg.get(MSGCAT_MSG, "severityUpdated"));
                    else
                        getAlerts(message).warn(msg.get(MSGCAT_MSG, "notUpdated"));

                    break;
                case UNLOAD_KEY:

                    // Unload reports through getAlerts() without the message and shows the
                    // payload's error text on failure. unloadMIB does not refresh when submitting,
                    // so the refresh happens here once the result is in.
                    if (action.isSuccess())
                        getAlerts().success(msg.get(MSGCAT_MSG, "mibUnloaded"));
                    else
                        getAlerts().error(msg.get(MSGCAT_MSG, "mibUnloadedError"),
                            action.getError().getMessage());

                    refresh();

                    break;
                case RESTORE_DEFAULTS_KEY:

                    if (action.isSuccess())
                        getAlerts(message).success(msg.get(MSGCAT_MSG, "restored"));
                    else
                        getAlerts(message).warn(msg.get(MSGCAT_MSG, "restoredError"));

                    break;
                case DELETE_KEY:

                    if (action.isSuccess())
                        getAlerts(message).success(msg.get(MSGCAT_MSG, "deleted"));
                    else
                        getAlerts(message).warn(msg.get(MSGCAT_MSG, "deletedError"));

                    break;
                }
            }
        }
    }

    /**
     * Shows the MIB import panel in an asynchronous popup and hands the panel this action's
     * handler.
     */
    public void loadMIB(ActionEvent event)
    {
        getView().display(new AsyncPopup(msg.get(ICON_MSGCAT, 31), msg.get(ICON_MSGCAT, 301), ImportMIBPanel.create(getHandler())));
    }

    /**
     * Unload MIB is offered only when isSingleSelected holds and the selected definition's MIB
     * name is in the user's MIB list. The list is cached in the Registry under the context
     * instance id. The first call fetches it from the service and registers it, and later calls
     * reuse the registered list without asking the service again.
     */
    @SuppressWarnings("unchecked")
    public boolean isShowUnloadMib()
    {
        if (isSingleSelected())
        {
            NVContext context = NVContext.getCurrent();
            // Without a current context there is no instance id to key the cache, so the entry is
            // hidden.
            if (context != null)
            {
                if (Registry.isRegistered(RegistryType.MIB_CACHE, context.getInstanceId()))
                {
                    List<String> mibnames = (List<String>) Registry.getValue(RegistryType.MIB_CACHE, context.getInstanceId());
                    return mibnames.contains(getCurrentSelection().get(0).getValue("EventDefinition_MibName"));
                }
                else
                {
                    List<String> mibnames = getService().currentUserMIBCache();
                    Registry.register(RegistryType.MIB_CACHE, context.getInstanceId(), mibnames);
                    return mibnames.contains(getCurrentSelection().get(0).getValue("EventDefinition_MibName"));
                }
            }
        }
        return false;
    }

    public void unloadMIB(ActionEvent event)
    {
        // The unload covers the whole selection. The user is told it has started, and the result
        // is reported later under UNLOAD_KEY.
        ReturnParams p = getService().unloadMIB(getCurrentSelection());
        getAlerts().show(AlertType.INFO, msg.get(MSGCAT_MSG, "mibUnload.title"), msg.get(MSGCAT_MSG, "mibUnload"));
        getListenerFactory().registerActionComplete(p.getToken(), this, UNLOAD_KEY, true);
    }

    /**
     * Each behavior and severity handler forwards a fixed enum value to one of the two shared
     * private methods.
     */
    public void setBehaviorAlarm(ActionEvent event)
    {
        setEventBehavior(EventBehavior.ALARM);
    }

    public void setBehaviorSuppress(ActionEvent event)
    {
        setEventBehavior(EventBehavior.SUPPRESS);
    }

    public void setBehaviorReject(ActionEvent event)
    {
        setEventBehavior(EventBehavior.REJECT);
    }

    public void setSeverityCleared(ActionEvent event)
    {
        setEventSeverity(EventSeverity.CLEARED);
    }

    public void setSeverityInformational(ActionEvent event)
    {
        setEventSeverity(EventSeverity.INFORMATIONAL);
    }

    public void setSeverityIndeterminate(ActionEvent event)
    {
        setEventSeverity(EventSeverity.INDETERMINATE);
    }

    public void setSeverityWarning(ActionEvent event)
    {
        setEventSeverity(EventSeverity.WARNING);
    }

    public void setSeverityMinor(ActionEvent event)
    {
        setEventSeverity(EventSeverity.MINOR);
    }

    public void setSeverityMajor(ActionEvent event)
    {
        setEventSeverity(EventSeverity.MAJOR);
    }

    public void setSeverityCritical(ActionEvent event)
    {
        setEventSeverity(EventSeverity.CRITICAL);
    }

    /**
     * Collects the entity id of every selected definition and sends one service call for all of
     * them; for example, three selected rows give one setEventBehavior call with three ids. A null
     * or empty selection does nothing, and exceptions are only printed, so no alert is shown for a
     * failed submit.
     */
    private void setEventBehavior(EventBehavior behavior)
    {
        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() > 0)
            {
                List<String> eventDefOids = Lists.newArrayList();
                for (BeanEntity entity : entities)
                {
                    eventDefOids.add(entity.getEntityID());
                }
                // The returned token identifies the asynchronous job, and registering it under
                // BEHAVIOR_KEY is what makes onMessage report the result. The refresh follows
                // submission and does not wait for completion.
                ReturnParams params = getService().setEventBehavior(eventDefOids, behavior);
                getListenerFactory().registerActionComplete(params.getToken(), this, BEHAVIOR_KEY, true);
                refresh();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as setEventBehavior, but the service call sets severity and the result is reported
     * under SEVERITY_KEY.
     */
    private void setEventSeverity(EventSeverity severity)
    {
        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() > 0)
            {
                List<String> eventDefOids = Lists.newArrayList();
                for (BeanEntity entity : entities)
                {
                    eventDefOids.add(entity.getEntityID());
                }
                ReturnParams params = getService().setEventSeverity(eventDefOids, severity);
                getListenerFactory().registerActionComplete(params.getToken(), this, SEVERITY_KEY, true);
                refresh();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor only when exactly one definition is selected; with none or several, nothing
     * happens. The title is message 4 of the popup catalogue, with the definition name as its
     * argument.
     */
    public void openEventDefinition(ActionEvent event)
    {

        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1)
            {
                BeanEntity eventDefEntity = entities.get(0);
                String eventDefOid = eventDefEntity.getEntityID();
                String eventDefName = eventDefEntity.getValue("EventDefinition_Name");
                String title = msg.get(MSGCAT, 4, new String[] { eventDefName });

                EventDefinitionView editor = EventDefinitionView.create(eventDefOid, getHandler());
                AsyncPopup popup = new AsyncPopup(title, msg.get(ICON_MSGCAT, OPEN_ICON_KEY), editor);
                getView().display(popup);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens an editor that creates an extended definition from the single selected one. The title
     * uses ADD_EXTENDED_KEY as its message index.
     */
    public void addExtendedEventDefinition(ActionEvent event)
    {
        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1)
            {
                String title = msg.get(MSGCAT, ADD_EXTENDED_KEY);
                BeanEntity eventDefEntity = entities.get(0);
                String eventDefOid = eventDefEntity.getEntityID();
                EventDefinitionView editor = EventDefinitionView.createExtendedEventDef(eventDefOid, getHandler());
                AsyncPopup popup = new AsyncPopup(title, msg.get(ICON_MSGCAT, ADD_EXTENDED_ICON_KEY), editor);
                getView().display(popup);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the single selected definition, wrapping its id in a one-element list for the
     * service, and reports the outcome under DELETE_KEY.
     */
    public void deleteEventDef(ActionEvent event)
    {
        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1)
            {
                BeanEntity eventdefEntity = entities.get(0);
                String eventDefOid = eventdefEntity.getEntityID();
                ReturnParams params = getService().deleteEventDefinition(Lists.newArrayList(eventDefOid));
                getListenerFactory().registerActionComplete(params.getToken(), this, DELETE_KEY, true);
                refresh();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same single-selection flow as deleteEventDef, but the service restores defaults and the
     * outcome is reported under RESTORE_DEFAULTS_KEY.
     */
    public void restoreEventDefDefaults(ActionEvent event)
    {
        try
        {
            List<BeanEntity> entities = getCurrentSelection();
            if (entities != null && entities.size() == 1)
            {
                BeanEntity eventdefEntity = entities.get(0);
                String eventDefOid = eventdefEntity.getEntityID();
                ReturnParams params = getService().restoreEventDefinitionDefaults(Lists.newArrayList(eventDefOid));
                getListenerFactory().registerActionComplete(params.getToken(), this, RESTORE_DEFAULTS_KEY, true);
                refresh();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Delete is offered only for a single selection that is not marked system and has a non-empty
     * extension key. For example, System "true" gives false whatever the key is, a missing System
     * with ExtensionKey "x" gives true, and an empty key gives false.
     */
    public boolean isShowDelete()
    {
        if (isSingleSelected())
        {
            String systemVal = getCurrentSelection().get(0).getValue("EventDefinition_System");
            String extensionKey = getCurrentSelection().get(0).getValue("EventDefinition_ExtensionKey");
            if ((systemVal != null) && (Boolean.parseBoolean(systemVal)))
            {
                return false;
            }
            else
            {
                if (extensionKey == null || extensionKey.length() == 0)
                {
                    return false;
                }
                else
                {
                    return true;
                }

            }

        }
        return false;
    }

    /**
     * Restore defaults needs the System attribute to be present and not true, and a name
     * containing "::". For example, System "false" with name "A::B" gives true, while a missing
     * System attribute gives false.
     */
    public boolean isShowRestoreDefaults()
    {
        if (isSingleSelected())
        {
            String systemVal = getCurrentSelection().get(0).getValue("EventDefinition_System");
            String eventDefName = getCurrentSelection().get(0).getValue("EventDefinition_Name");
            if ((systemVal != null) && (!Boolean.parseBoolean(systemVal)) && (eventDefName.contains("::")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Add extended event is offered only when the selected definition's Extendable attribute
     * parses as true; a missing value or any other text gives false.
     */
    public boolean isShowAddExtendedEvent()
    {
        if (isSingleSelected())
        {
            String extendableVal = getCurrentSelection().get(0).getValue("EventDefinition_Extendable");
            if ((extendableVal != null) && (Boolean.parseBoolean(extendableVal)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks the service up once from ServiceFactory and reuses it for later calls on this
     * instance.
     */
    private IEventService getService()
    {
        if (eventService == null)
        {
            this.eventService = ServiceFactory.get(IEventService.class);
        }
        return this.eventService;
    }
}
