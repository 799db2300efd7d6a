/*
 * Handles the dashboard menu. Each action reads the current selection from the base menu class,
 * builds a dashboard view or editor, and shows it in a popup through getView. Edit and copy ask
 * the lazily fetched dashboard service whether the selected view is custom, which decides between
 * the custom and entity editors. Conversion is asynchronous: the service returns a token, the
 * listener factory is told to call this object back with CONVERT_KEY, and onMessage then alerts on
 * the outcome and refreshes. The enabled checks gate the history and convert actions on the shape
 * of the selection.
 */
package com.obviro.netview.app.performance.dashboard;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.performance.view.PerformanceHistory;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.messaging.payload.PayloadAction;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardCustomView;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardEntityView;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardTemplateView;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;

import java.io.Serializable;
import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * Performance Monitor Dashboard actions
 */
public class DashboardActionImpl extends BaseMenuActionImpl implements Serializable, IMessageListener<Topic>
{

    public static final String DASHBOARD_FACTORY_ID = "dashboardMenuAction";
    /**
     * serialVersionID
     */
    private static final long serialVersionUID = 4041110071819893365L;

    /**
     * Deletes a dashboard.
     */
    private static final int DELETE_KEY = 3;

    /**
     * converts a view.
     */
    private static final int CONVERT_KEY = 4;

    /**
     * The message key used in {@link #onMessage(Message)}.
     */
    public static final String MSGCAT_ACTION = "action.dashboards";

    /**
     * The message key prefix of the dashboard editor texts.
     */
    public static final String MSGCAT_EDITOR = "editor.dashboards";

    /**
     * Performance Service.
     */
    IPerformance               perfService;

    /**
     * Stays null until getDashboardService first runs, so code should go through that method
     * rather than read this field.
     */
    IDashboardService          dashboardService;

    /**
     * Loaded with the instance, and supplies every message key used below except the fallback in
     * launchDashboardView.
     */
    IMessages                  msg           = MessageFactory.loadByType("PMDashboardView");

    public void launchHistoryView(ActionEvent event)
    {
        // Reads only the first selected entity and its PM_ATTRIBUTE value, relying on
        // isHistoryViewEnabled having limited the selection to one such entity.
        getView().display(
                new AsyncPopup(msg.get("menu.topn.history", 0), null, new PerformanceHistory(getCurrentSelection().get(0),
                        getCurrentSelection().get(0).getValue("PM_ATTRIBUTE"))));
    }

    public boolean isHistoryViewEnabled()
    {
        // Enabled only for a single selection that carries PM_ATTRIBUTE, which launchHistoryView
        // needs.
        List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() == 1)
        {
            return entities.get(0).hasAttribute("PM_ATTRIBUTE");
        }
        return false;
    }

    /**
     * An action to edit a dash board.
     * 
     * @param event
     */
    public void editDashboardView(ActionEvent event)
    {
        List<BeanEntity> entities = getCurrentSelection();
        // Nothing happens unless exactly one dashboard is selected.
        if (entities != null && entities.size() == 1)
        {
            BeanEntity entity = entities.get(0);
            try
            {
                // The view name is used only in the popup title.
                String viewName = entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
                String icon = msg.get("editor.dashboards.title.edit.icon");
                String entityID = entities.get(0).getEntityID();
                AsyncPopup popup = null;
                // Custom and entity-backed views have separate editors. This method passes false
                // to create, and copyDashboardView passes true; that flag is the only difference
                // between the two methods.
                if (getDashboardService().isCustomView(entityID))
                {
                    DashboardCustomView view = DashboardCustomView.create(entityID, getHandler(), false);
                    popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", new String[]
                    { viewName }), icon, view);
                }
                else
                {
                    DashboardEntityView view = DashboardEntityView.create(entityID, getHandler(), false);
                    popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", new String[]
                    { viewName }), icon, view);
                }
                getView().display(popup);
            }
            catch (Throwable e)
            {
                // Any failure, including an Error, is printed to standard error and otherwise
                // ignored, so no popup appears.
                e.printStackTrace();
            }
        }
    }

    public void newDashboardView(ActionEvent event)
    {
        try
        {
            String viewName = "New Dashboard View";
            String icon = msg.get("editor.dashboards.title.edit.icon");
            // Passes null as the entity ID, since no existing dashboard is read for a new view.
            DashboardEntityView view = DashboardEntityView.create(null, getHandler(), false);
            AsyncPopup popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", new String[]
            { viewName }), icon, view);
            getView().display(popup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void customDashboardView(ActionEvent event)
    {
        try
        {
            String icon = msg.get("editor.dashboards.title.edit.icon");
            AsyncPopup popup = null;
            DashboardCustomView view = DashboardCustomView.create(null, getHandler(), false);
            // Uses its own title key with no name argument, unlike the edit and new actions.
            popup = new AsyncPopup(msg.fetch("editor.dashboards.title.custom"), icon, view);

            getView().display(popup);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void convertDashboardView(ActionEvent event)
    {
        List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() == 1)
        {
            BeanEntity entity = entities.get(0);
            try
            {
                // The service call only starts the conversion and returns a token. Registering
                // that token with CONVERT_KEY routes the completion message to onMessage.
                ReturnParams params = getDashboardService().convertDashboardView(entity.getEntityID());
                getListenerFactory().registerActionComplete(params.getToken(), this, CONVERT_KEY, true);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    public void launchDashboardView(ActionEvent event)
    {
        List<BeanEntity> entities = getCurrentSelection();
        // Unlike edit, copy and convert, any non-empty selection is accepted, and every selected
        // entity is passed to the dashboard.
        if ((entities != null) && entities.size() > 0)
        {
            try
            {
                APMDashboard dash = new APMDashboard();
                dash.setHandler(getHandler());
                dash.setCopy(false);
                // The same localized text serves as both the default view name and the popup
                // title.
                dash.setDefaultViewName(msg.get("performance.dashboards", 16));
                dash.selection(entities);

                dash.setSize(900, 675);
                getView().display(new AsyncPopup(msg.get("performance.dashboards", 16), null, dash));
            }
            catch (Exception e)
            {
                // Unlike the other actions, a failure here is shown to the user as an error
                // notification. If the messages were never loaded, the EquipmentManager category
                // is loaded first.
                if (msg == null)
                {
                    msg = MessageFactory.loadByType("EquipmentManager");
                }
                Notify.getInstance().error(msg.get(MSGCAT_ACTION, DELETE_KEY));
            }

        }
    }

    public void copyDashboardView(ActionEvent event)
    {
        List<BeanEntity> entities = getCurrentSelection();
        if (entities != null && entities.size() == 1)
        {
            BeanEntity entity = entities.get(0);
            try
            {
                String viewName = entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
                String icon = msg.get("editor.dashboards.title.edit.icon");
                String entityID = entities.get(0).getEntityID();
                AsyncPopup popup = null;
                // The custom-or-entity choice works as in editDashboardView, but passing true to
                // create opens the chosen view as a copy.
                if (getDashboardService().isCustomView(entityID))
                {
                    DashboardCustomView view = DashboardCustomView.create(entityID, getHandler(), true);
                    popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", new String[]
                    { viewName }), icon, view);
                }
                else
                {
                    DashboardEntityView view = DashboardEntityView.create(entityID, getHandler(), true);
                    popup = new AsyncPopup(msg.fetch("editor.dashboards.title.edit", new String[]
                    { viewName }), icon, view);
                }
                getView().display(popup);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    public void showTemplates(ActionEvent event)
    {
        try
        {
            String icon = msg.get("editor.dashboards.title.template.icon");
            DashboardTemplateView view = DashboardTemplateView.create();
            GenericPopup popup = new GenericPopup(msg.get("editor.dashboards.title.template"), icon, view);
            getView().display(popup);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private IDashboardService getDashboardService()
    {
        if (dashboardService == null)
        {
            // Looked up once and cached, so later calls reuse the same service.
            dashboardService = ServiceFactory.get(IDashboardService.class);
        }
        return dashboardService;
    }

    @Override
    public void onMessage(Message message)
    {
        // The payload is cast before the key is checked, so every message delivered here must
        // carry a PayloadAction.
        PayloadAction action = (PayloadAction) message.getPayload();
        // Negative user keys are skipped. Only DELETE_KEY and CONVERT_KEY have cases, and any
        // other key does nothing.
        if (message.getUserKey() > -1)
            switch (message.getUserKey())
            {
            case DELETE_KEY:
                if (action.isSuccess())
                {
                    getAlerts(message).success(msg.get(MSGCAT_ACTION, 0), msg.get(MSGCAT_ACTION, 1), 1);
                }
                else
                {
                    getAlerts(message).warn(msg.get(MSGCAT_ACTION, 2));
                }

                // Refreshes whether or not the action succeeded.
                refresh();
                break;
            case CONVERT_KEY:
                if (action.isSuccess())
                {
                    getAlerts(message).success(msg.get(MSGCAT_ACTION, 0), msg.get(MSGCAT_ACTION, 4), 1);
                }
                else
                {
                    // The error text from the failed action is inserted into text 5 of the
                    // action.dashboards category.
                    String errorMsg = action.getError().getMessage();
                    getAlerts(message).error(msg.get(MSGCAT_ACTION, 5, new String[]
                    { errorMsg }));

                }
                refresh();
                break;
            }
    }

    public boolean isConvertEnabled()
    {
        List<BeanEntity> entities = getCurrentSelection();

        if ((entities != null) && (entities.size() > 0))
        {
            // Only the first selected entity is checked, even when several are selected, and its
            // native DashboardType value must parse as an integer.
            int viewType = Integer.parseInt(EntityFunctions.getNativeValue(entities.get(0), "com.obviro.broadscope.dashboard.DashboardView_DashboardType"));
            // only dashboard type 1 can be converted
            return viewType == 1;
        }
        return false;
    }

}
