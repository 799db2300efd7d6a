/*
 * Shows the stored retention policies in a paginated table and lets the user add, edit or delete
 * them, with the editor opening in a popup. create registers the instance under the controller id
 * that every EL expression here resolves against, then loads bean info, messages and the policy
 * list. getComponent builds the component tree once and keeps it. Opening the editor disables
 * Close and sets popupPanelVisible; invokeAction reloads the list, re-enables Close, hides the
 * popup and drops the edit view. The page reads retentionModel, popupPanelVisible and
 * closeDisabled through EL, so these fields are the state shared with the page.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MonitorRetentionView
        implements ICustomComponent<UIComponent>, IController, IPopupContext,
                   IActionController<String>
{
    static Log LOG = Logger.getLogger(MonitorRetentionView.class);

    /**
     * Registration key and EL root name: the instance stored in ComponentRegistry under this key
     * is the one every getEL and EL.get call here targets.
     */
    private static final String CONTROLLER_ID = "monitorRetentionMgrCtrlrz"; //$NON-NLS-1$
    /**
     * Format for attribute paths; for attribute "Name" it yields
     * model.attributes['Name'].typedValue, which getAttributeEL then places under CONTROLLER_ID.
     */
    private static final String ATTR_EL = "model.attributes['%s'].typedValue"; //$NON-NLS-1$
    /**
     * Message category that supplies the table heading, the action column title and the new-policy
     * popup title.
     */
    private static final String VIEW_MSG_CAT = "view.retention";

    /** Message catalog */
    IMessages msg;

    /** Bean information */
    BeanInfo info;
    /** Table model */
    List<BeanEntity> retentionModel;
    /** Data service interface */
    IDSIService dsiService;
    /** Flag to set popup visible/invisible */
    private boolean popupPanelVisible = false;
    /** Flag to disable the buttons */
    private boolean buttonsDisabled;
    /** Reference to the popup */
    private IPopupPanel<?, ?> popup;
    /** The root panel */
    private PanelBuilder rootPanel;
    /** The editor panel */
    private SimplePopupBuilder popupPanel;
    /** Title of popup panel */
    private String panelTitle;
    /** Edit view */
    RetentionEditView editView;
    /** Flag to disable the close button */
    private boolean closeDisabled;

    public static MonitorRetentionView create()
    {
        try
        {
            // The instance returned by register is the one initialised and handed back, so callers
            // work with what the registry returns.
            MonitorRetentionView view = (MonitorRetentionView)ComponentRegistry.register(
                            CONTROLLER_ID, new MonitorRetentionView());
            view.initialize();
            return view;
        }
        catch (Exception t)
        {
            LOG.error("Error", t);
        }

        LOG.error("MonitorRetentionView.create returning null");
        return null;
    }

    @Override
    public UIComponent getComponent()
    {
        // The tree is built only on the first call; later calls rebuild the cached root builder.
        if (rootPanel == null)
        {
            try
            {
                // The popup's rendered flag is bound to popupPanelVisible, so showing or hiding
                // the editor only needs the flag changed.
                popupPanel = Component.simplePopup("MtrRetentionEditPopPanId")
                                      .ve("rendered", EL.get(this.getELName(), "popupPanelVisible"), Boolean.class);

                // Fixed 600 by 300 area holding the table and the popup; the button row is added
                // outside it.
                PanelBuilder mainPanel = Component.panel().style().height(300).width(600).end()
                                                  .add(this.getTablePanel())
                                                  .add(popupPanel);

                rootPanel = Component.panel().id("retMainRoot").retain()
                                     .add(mainPanel)
                                     .add(this.getButtonPanel());
            }
            catch (Throwable t)
            {
                LOG.error("Exception", t);
                rootPanel = Component.panel().add(Component.label().error().value(t.getMessage()));
            }
        }
        return rootPanel.build();
    }

    public String getAttributeEL(String attributeName)
    {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
    }

    @Override
    public String getELName()
    {
        return CONTROLLER_ID;
    }

    public List<BeanEntity> getRetentionModel()
    {
        return retentionModel;
    }

    public boolean isPopupPanelVisible()
    {
        return popupPanelVisible;
    }

    public void setPopupPanelVisible(boolean popupPanelVisible)
    {
        this.popupPanelVisible = popupPanelVisible;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        this.popup = popup;
    }

    /**
     * A null entity makes launchEditor open an empty editor for a new policy.
     */
    public void addAction(ActionEvent e)
    {
        launchEditor(null);
    }

    public void closeAction(ActionEvent e)
    {
        close();
    }

    public boolean isButtonsDisabled()
    {
        return buttonsDisabled;
    }

    public boolean isCloseDisabled()
    {
        return closeDisabled;
    }

    /**
     * Reads actionId and rowIndex from the request; an unknown action name or a missing or
     * non-numeric row index throws here and is only logged by the outer catch. rowIndex is used
     * directly as the position in retentionModel.
     */
    public void tableAction(ActionEvent e)
    {
        try
        {
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked)
            {
                case DELETE:
                    try
                    {
                        // The policy is deleted on the service by its entity ID first; the local
                        // row is removed only when no error comes back, so the table stays in step
                        // with the stored data. Failures here are shown to the user.
                        BeanEntity entity = retentionModel.get(rowIndex);
                        ReturnParams params = getDSIService().deleteEntities(
                                        "PM-RetentionPolicy",
                                        Lists.newArrayList(entity.getEntityID()));
                        if (params.hasError())
                        {
                            Notify.getInstance().error(
                                            "Error deleting retention policy: "
                                                            + params.getResponse().getMessage());
                        }
                        else
                        {
                            retentionModel.remove(rowIndex);
                        }
                    }
                    catch (Exception ex)
                    {
                        Notify.getInstance().error(ex.getMessage());
                    }
                    break;

                case EDIT:
                    // An out-of-range row index throws here and is only logged by the outer catch.
                    BeanEntity entity = retentionModel.get(rowIndex);
                    launchEditor(entity);
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            LOG.error("Exception occured removing a row from the table:" + ex);
        }
    }

    /**
     * The action type and model are ignored: each call reloads the list from the service,
     * re-enables Close, hides the popup and discards the edit view.
     */
    @Override
    public void invokeAction(ACTION type, String model)
    {
        this.updateRetentionModel();
        closeDisabled = false;
        setPopupPanelVisible(false);
        editView = null;
    }

    @Override
    public String validateAction(ACTION type, String model)
    {
        return null; // no validation
    }

    /**
     * Reports false when no editor is open.
     */
    public boolean isSaving()
    {
        if (editView != null)
        {
            return editView.isSaving();
        }
        return false;
    }

    private void close()
    {
        // Does nothing unless a popup reference was passed to setPopupReference.
        if (popup != null)
        {
            popup.close();
        }
    }

    private ButtonGroupBuilder getButtonPanel()
    {
        // Close is bound to closeAction and disabled while closeDisabled is true, which is while
        // the editor is open.
        return Component.buttonGroup().enabledTopBorderLine(false)
                        .addButton(ButtonType.CLOSE, getEL("closeAction"))
                        .ve("disabled", getEL("closeDisabled"), Boolean.class)
                        .end()
                        .noLeftMargin(true);
    }

    private IDSIService getDSIService()
    {
        // Looked up once and cached for later calls.
        if (dsiService == null)
        {
            dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

    private String getEL(String name) {
        return EL.get(CONTROLLER_ID, name);
    }

    private UIComponent getTablePanel()
    {
        try
        {
            // Five policy attribute columns plus an action column that reuses another descriptor
            // with an overridden title, width 60 and Edit and Delete buttons posting to
            // tableAction.
            List<ColumnDescriptor> columns = Lists.newArrayList();
            columns.add(ColumnDescriptor.create("com.obviro.broadscope.retention.RetentionPolicy_Name"));
            columns.add(ColumnDescriptor.create("com.obviro.broadscope.retention.RetentionPolicy_Description"));
            columns.add(ColumnDescriptor.create("com.obviro.broadscope.retention.RetentionPolicy_RawDays"));
            columns.add(ColumnDescriptor.create("com.obviro.broadscope.retention.RetentionPolicy_HourlyDays"));
            columns.add(ColumnDescriptor.create("com.obviro.broadscope.retention.RetentionPolicy_DailyDays"));
            columns.add(ColumnDescriptor.create("RedCell.Config.EquipmentManager_CommonType")
                                        .titleOverride(msg.get(VIEW_MSG_CAT, "action"))
                                        .width(60)
                                        .view(UserColumnFunctions.cellButtons(
                                                        getEL("tableAction"),
                                                        CellButton.EDIT, CellButton.DELETE)));

            // The table reads its rows through EL from getRetentionModel, so the new list that
            // updateRetentionModel assigns shows on the next render; 7 rows are shown per page.
            PanelBuilder tablePanel = Component.panel()
                            .add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title"))
                                          .items()
                                          .add(Component
                                                          .button(ButtonType.ADD)
                                                          .actionListener(EL.get(CONTROLLER_ID,
                                                                          "addAction")))
                                          .end()
                            .add(Component.table()
                                                .entity("mtrRtnTbl", info)
                                                .dataModelEL(getEL("retentionModel"))
                                                .columns(columns)
                                                .paginated(7)));
            return tablePanel.build();
        }
        catch (Throwable e)
        {
            LOG.error("Exception in getComponent", e);
            return Component.panel().add(Component.label().error().value(e.getMessage())).build();
        }
    }

    private void initialize()
    {
        try
        {
            // info and msg set here are required by getTablePanel and launchEditor; a failure is
            // only logged.
            info = NVManager.getInstance().getBeanInfo("PM-RetentionPolicy");
            msg = MessageFactory.loadByType("PMMonitor");
            updateRetentionModel();
        }
        catch (Throwable t)
        {
            LOG.error("Error initializing retention policy view", t);
        }
    }

    /**
     * popupPanel is created in getComponent, so this must run after the view has been built. Close
     * is disabled first so the view cannot be closed while the editor is open.
     */
    private void launchEditor(BeanEntity entity)
    {
        closeDisabled = true;
        if (entity != null)
        {
            // The edit title is formatted with the policy's Name attribute.
            panelTitle = msg.fetch("view.retention.edit.title", new String[]{entity.getAttribute(
                            "com.obviro.broadscope.retention.RetentionPolicy_Name").getValue()});
            editView = RetentionEditView.create(entity.getEntityID(),
                                                                        this, getDSIService());
        }
        else
        {
            panelTitle = msg.get(VIEW_MSG_CAT, "new.title");
            editView = RetentionEditView.createNew(this,
                                                                       getDSIService());
        }
        PanelBuilder pnl = Component.panel().add(editView.getComponent());
        popupPanel.header(null, null, panelTitle);
        popupPanel.body(pnl);
        setPopupPanelVisible(true);
    }

    private void updateRetentionModel() {
        // A new list replaces the old one on each load; when the service call is not successful
        // the table shows an empty list with no message to the user.
        retentionModel = Lists.newArrayList();
        ReturnParams params = getDSIService().getEntitiesFromType(
                        200,
                        "PM-RetentionPolicy");
        if (params.isSuccess()) {
            retentionModel.addAll(params.getResults());
        }
    }
}
