/*
 * Runs a popup editor for a saved dashboard view, or for a new one, around a
 * DashboardViewEditPanel. create registers the instance under a fixed EL name and records the
 * entity id, the data source handler and whether to copy. initDataModel then loads the editable
 * bean and the APMDashboardView: the stored view, a copy of it, or a new empty view when the id is
 * null. It must run before getComponent, which hands dashboardView to the panel. saveAction stores
 * the view through IDashboardService, informs the user, reports UPDATE to an optional listener and
 * closes; cancelAction reports CANCEL and closes.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class DashboardEntityView implements IAsyncComponent<UIComponent>, IController, IPopupContext,
        IActionController<String> {
    static Log LOG = Logger.getLogger(DashboardEntityView.class);
    /**
     * Every instance registers under this key, and the edit panel's EL chain starts from it.
     */
    private static final String CONTROLLER_ID = "dashboardEditorCtrlrz";
    private static final String ATTR_EL = "model.attributes['%s'].typedValue";
    private static final String VIEW_MSG_CAT = "view.dashboards.edit";

    IMessages msg;

    IDSIService service;

    IDashboardService dashService;

    BeanEntity model;

    BeanInfo info;

    private IPopupPanel<?, ?> popup;

    /**
     * Set only by a successful save; close refreshes the handler only when this is true.
     */
    private boolean saved = false;

    IDataSourceHandler<List<BeanEntity>> handler;

    APMDashboardView dashboardView;

    boolean showComposites = true;

    String viewName = "Dashboard View";

    String entityId;

    IActionController<BeanEntity> actionListener;

    boolean isCopy = false;

    private DashboardViewEditPanel editPanel = null;

    /**
     * A failure is printed and logged and null is returned, so callers must check the result.
     */
    public static DashboardEntityView create(String entityId,
            IDataSourceHandler<List<BeanEntity>> handler, boolean isCopy)
    {
        try
        {
            DashboardEntityView view = (DashboardEntityView) ComponentRegistry.register(
                    CONTROLLER_ID, new DashboardEntityView());

            view.initialize(entityId, handler, isCopy);
            return view;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        LOG.error("DashboardEntityView.create returning null");

        return null;
    }

    public DashboardEntityView()
    {
    }

    /**
     * Fetches both services up front, so later calls reuse the cached instances. Any Throwable is
     * printed and swallowed, leaving the remaining fields unset.
     */
    private void initialize(String entityId,
            IDataSourceHandler<List<BeanEntity>> handler, boolean isCopy)
    {
        try
        {
            this.handler = handler;

            info = NVManager.getInstance().getBeanInfo("PMDashboardView");

            msg = MessageFactory.loadByType("PMDashboardView");

            this.entityId = entityId;
            this.isCopy = isCopy;

            getService();
            getDashboardService();

        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void setActionListener(IActionController<BeanEntity> actionListener)
    {
        this.actionListener = actionListener;
    }

    @Override
    public String getLoadingText()
    {
        return msg.get(VIEW_MSG_CAT, "loading");
    }

    /**
     * Errors are printed and swallowed, so dashboardView can stay null. A view created here is
     * flagged as new with setNewView.
     */
    @Override
    public void initDataModel()
    {
        try
        {
            loadModel();

            if (entityId != null)
            {
                if (isCopy)
                {
                    this.dashboardView = getDashboardService().getDashboardViewCopy(entityId);
                }
                else
                {
                    this.dashboardView = getDashboardService().getDashboardView(entityId);
                }
            }
            else
            {
                dashboardView = new APMDashboardView("New Dashboard View");
                dashboardView.setNewView(true);
            }

        } catch (Throwable t)
        {
            t.printStackTrace();
        }

    }

    /**
     * A new edit panel is built on every call and bound at CONTROLLER_ID.editPanel, which
     * getEditPanel exposes. If building it throws, the root panel is replaced by an error label
     * holding the exception message.
     */
    @Override
    public UIComponent getComponent()
    {

        editPanel = new DashboardViewEditPanel(EL.chain(CONTROLLER_ID, "editPanel"), "dashEdit",
                this);

        editPanel.setDashboardView(dashboardView);
        PanelBuilder rootPanel = Component.panel().id("locRoot").retain();
        try
        {
            rootPanel.add(editPanel.getComponent()).build();
        }
        catch (Throwable e)
        {
            e.printStackTrace();

            rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
        }

        return rootPanel.build();
    }

    public BeanEntity getModel()
    {
        return model;
    }

    public void setModel(BeanEntity model)
    {
        this.model = model;
    }

    public boolean isSaved()
    {
        return this.saved;
    }

    public void setSaved(boolean saved)
    {
        this.saved = saved;
    }

    @Override
    public String getELName()
    {
        return CONTROLLER_ID;
    }

    /**
     * Example: "name" yields an expression for model.attributes['name'].typedValue on this
     * controller.
     */
    public String getAttributeEL(String attributeName)
    {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));

    }

    private IDSIService getService()
    {
        if (this.service == null)
        {
            service = ServiceFactory.get(IDSIService.class);
        }
        return this.service;
    }

    /**
     * Closes the popup if one was attached through setPopupReference. The data source is refreshed
     * only after a successful save, so cancelling leaves the list untouched.
     */
    private void close()
    {
        if (popup != null)
            popup.close();
        if (handler != null && this.isSaved())
        {
            handler.refresh();
        }
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        this.popup = popup;
    }

    /**
     * The event is not read, which lets invokeAction pass null. On success the model bean is
     * reloaded before being handed to the listener; for a new view entityId is null, so the
     * listener receives the current model unchanged. On failure the service message is shown and
     * the popup stays open.
     */
    public void saveAction(ActionEvent event)
    {

        BaseOutParams ps = this.getDashboardService().saveDashboardView(dashboardView);

        if (ps.isSuccess())
        {
            saved = true;

            Notify.getInstance().success(
                    msg.fetch(VIEW_MSG_CAT + ".save", new String[] { dashboardView.getViewName() }));

            if (this.actionListener != null)
            {
                loadModel();
                actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
            }

            close();
        }
        else
        {
            Notify.getInstance().error(ps.getResponse().getMessage());
        }

    }

    /**
     * The listener is told CANCEL before the popup closes, and no refresh happens unless a save
     * already succeeded.
     */
    public void cancelAction(ActionEvent e)
    {
        if (actionListener != null)
        {
            actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
        }
        close();
    }

    private IDashboardService getDashboardService()
    {
        if (dashService == null)
            dashService = ServiceFactory.get(IDashboardService.class);

        return dashService;
    }

    /**
     * Only the first result is used. A failed lookup is logged, and model keeps its previous
     * value.
     */
    private void loadModel()
    {

        if (entityId != null)
        {

            ReturnParams results = null;
            results = getService().getBeanObjForEdit("PMDashboardView", entityId);

            if (results.isSuccess())
            {
                model = results.getResults().get(0);
            }
            else
            {
                LOG.error("Error creating dashboard view bean. "
                        + results.getResponse().getMessage());
            }
        }
    }

    /**
     * UPDATE runs the save path and CANCEL the cancel path; other actions are ignored, and the
     * string argument is not used.
     */
    @Override
    public void invokeAction(ACTION action, String model)
    {

        if (action.equals(IActionController.ACTION.UPDATE))
        {
            this.saveAction(null);
        }
        else if (action.equals(IActionController.ACTION.CANCEL))
        {
            this.cancelAction(null);
        }

    }

    public void setViewName(String viewName)
    {
        this.viewName = viewName;
    }

    public String getViewName()
    {
        return viewName;
    }

    public void setShowComposites(boolean showComposites)
    {
        this.showComposites = showComposites;
    }

    public boolean getShowComposites()
    {
        return this.showComposites;
    }

    /**
     * Returns null for every action, so no action is ever rejected here.
     */
    @Override
    public String validateAction(ACTION action, String model)
    {
        return null;
    }

    public DashboardViewEditPanel getEditPanel()
    {
        return editPanel;
    }

    public void setEditPanel(DashboardViewEditPanel editPanel)
    {
        this.editPanel = editPanel;
    }

}
