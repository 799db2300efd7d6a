/*
 * Edits the threshold attributes of a monitor taken from an IMonitorEditController: a sortable,
 * paginated table with Edit and Delete buttons on each row, an Add button enabled only while
 * attributes remain available, and a popup hosting a ThresholdAttrEditPanel. create registers the
 * instance under the controller name used in EL and stores the controller and its monitor;
 * getComponent loads the rows on its first build. Opening the popup sets the outer editor to
 * DISABLED, and invokeAction or closeAction hide it and set ENABLED again. Each add, update or
 * delete is sent to the edit service at once, and updateMonitor resends every row. editIndex
 * carries the row chosen in editAction to the UPDATE branch of invokeAction.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorThresholdAttribute;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class MonitorThresholdsPanel implements ICustomComponent<UIComponent>, IController,
                IActionController<MonitorThresholdAttribute>,
                ITableModelProvider<MonitorThresholdAttribute>
{

    static Log LOG = Logger.getLogger(MonitorThresholdsPanel.class);
    /**
     * Registration key and EL root name for this panel; the table and Add button actions resolve
     * against it.
     */
    private static final String CONTROLLER = "monitorEditThresholdsView";
    /**
     * Format for attribute paths; for attribute "name" getAttributeEL yields model.name under
     * CONTROLLER.
     */
    private static final String ATTR_EL = "model.%s";
    static final String VIEW_MSG_CAT = "view.monitor.threshold.edit";
    /**
     * Supplies the monitor, the edit service used for every load and save, and the enabled state
     * of the enclosing editor.
     */
    private IMonitorEditController editorController;

    private PanelBuilder rootPanel;
    private IMessages msg;
    private Monitor model;

    private SimplePopupBuilder popupPanel;

    private boolean popupPanelVisible = false;
    ThresholdAttrEditPanel editPanel;
    /**
     * Created once in initialize and afterwards cleared and refilled in place, so the table
     * builder given this list by model(...) keeps seeing the same instance.
     */
    List<MonitorThresholdAttribute> thresholdAttrModel;

    /**
     * -1 while adding; set to the chosen row by editAction and used by invokeAction for UPDATE.
     */
    int editIndex;
    private boolean attributesAvailable = false;
    /**
     * Keyed by attribute ID; null until updateTableModel first runs, which happens when
     * getComponent first builds the view.
     */
    private Map<String, APMMetricInfo> availableAttributes = null;
    private String panelTitle;

    public static MonitorThresholdsPanel create(IMonitorEditController editorController)
    {
        // Unlike initialize, this step has no catch, so an exception from register reaches the
        // caller.
        MonitorThresholdsPanel view = (MonitorThresholdsPanel)ComponentRegistry.register(
                        CONTROLLER, new MonitorThresholdsPanel());
        view.initialize(editorController);
        return view;
    }

    public Monitor getmodel()
    {
        return model;
    }

    @Override
    public UIComponent getComponent()
    {
        if (rootPanel == null)
        {
            try
            {
                // The popup's rendered flag is bound to popupPanelVisible, so edit, add and close
                // only change that flag.
                popupPanel = Component.simplePopup("mtrThreshPopPanId")
                                      .ve("rendered", this, "popupPanelVisible", Boolean.class);

                // Rows and available attributes are loaded before the table is built so the first
                // render has data.
                initTableModel();

                // Sorting goes through a ReflectingBeanSorter that reads rows from getDataModel,
                // starting on column 0; 12 rows per page. The last column is keyed on attributeID
                // and carries Edit and Delete buttons posting to tableAction.
                BeanTableBuilder table = Component.table().bean("threshAttrTable")
                                                  .sortProvider(ReflectingBeanSorter
                                                                  .create(this), 0)
                                                  .paginated(12)
                                                  .column("attributeDisplayName", msg.get(
                                                                  VIEW_MSG_CAT,
                                                                  "attrtable.attribute"))
                                                  .column("rangeCheck", msg.get(
                                                                  VIEW_MSG_CAT,
                                                                  "attrtable.rangeCheck"))
                                                  .column("publishEvents", msg.get(
                                                                  VIEW_MSG_CAT,
                                                                  "attrtable.publishEvents"))
                                                  .column("applyToSeries", msg.get(
                                                                  VIEW_MSG_CAT,
                                                                  "attrtable.applyToSeries"))
                                                  .column("attributeID",
                                                                  msg.get(VIEW_MSG_CAT, "action"),
                                                                  UserColumnFunctions
                                                                                  .cellButtons(EL
                                                                                                  .get(CONTROLLER,
                                                                                                                  "tableAction"),
                                                                                                  CellButton.EDIT,
                                                                                                  CellButton.DELETE))
                                                  .model(thresholdAttrModel);

                // The popup sits in an absolutely positioned panel; Add is disabled through EL
                // whenever attributesAvailable is false.
                rootPanel = Component
                                .panel()
                                .add(Component.panel().styleCSS("position:absolute;")
                                              .add(popupPanel))
                                .add(Component
                                                .panelSection()
                                                .heading(msg.get(VIEW_MSG_CAT, "attrtable.title"))
                                                .items()
                                                .add(Component
                                                                .button(ButtonType.ADD)
                                                                .actionListener(
                                                                                EL.get(CONTROLLER,
                                                                                                "addAction"))
                                                                .ve("disabled",
                                                                                EL.not(getELName(),
                                                                                                "attributesAvailable"),
                                                                                Boolean.class))
                                                .end()
                                .add(table)).retain();
            }
            catch (Throwable e)
            {
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    public String getEL(String attribute)
    {
        return EL.get(this.getELName(), attribute);
    }

    /**
     * Writes to the monitor object directly, without a service call; the duration is narrowed by
     * an int cast and the unit is stored as its int value.
     */
    public void setPollingInterval(TimeDuration duration)
    {
        model.setPollingInterval((int)duration.getDuration());
        model.setPollingIntervalUnits(duration.getUnit().intValue());
    }

    public String getAttributeEL(String attributeName)
    {
        return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
    }

    /**
     * Hides the popup and re-enables the editor without saving anything or changing the table.
     */
    public void closeAction(ActionEvent event)
    {
        popupPanelVisible = false;
        editorController.setState(IEditorStateController.STATE.ENABLED);
    }

    public void tableAction(ActionEvent e)
    {
        try
        {
            // An unknown action name or a bad rowIndex throws here and is logged; the edit and
            // delete helpers catch their own errors.
            CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch (buttonClicked)
            {
                case EDIT:
                    editAction(rowIndex);
                    break;

                case DELETE:
                    deleteAction(rowIndex);
                    break;

                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            LOG.error("Exception occured removing a row from the table:", ex);
        }
    }

    public void updatePanel()
    {
        updateTableModel();
    }

    public boolean isPopupPanelVisible()
    {
        return popupPanelVisible;
    }

    public void setPopupPanelVisible(boolean popupPanelVisible)
    {
        this.popupPanelVisible = popupPanelVisible;
    }

    /**
     * The parameter model is the attribute being saved, while this.model is the monitor.
     */
    @Override
    public void invokeAction(ACTION type, MonitorThresholdAttribute model)
    {
        try
        {
            switch (type)
            {
                case UPDATE:
                    // Replaces the row chosen by editAction.
                    thresholdAttrModel.set(editIndex, model);
                    break;

                case ADD:
                    // The added attribute's ID is removed from the available map, so Add is
                    // disabled once the map is empty.
                    thresholdAttrModel.add(model);
                    availableAttributes.remove(model.getAttributeID());
                    this.setAttributesAvailable(availableAttributes.size() > 0);
                    break;

                default:
                    break;
            }
            // Both add and update are sent through updateThresholdAttribute; the table keeps its
            // local change whatever the service returns, and an error is only shown to the user.
            if (type != ACTION.CANCEL)
            {
                BaseOutParams params = editorController.getEditService().updateThresholdAttribute(
                                NVManager.getSessionId(),
                        this.model.getOid(), model);
                if (params.hasError())
                {
                    Notify.getInstance().error(params.getResponse().getMessage());
                }
            }
            // Reached for every action type, CANCEL included, unless an exception was thrown, in
            // which case the popup stays open and the editor stays disabled.
            setPopupPanelVisible(false);
            editorController.setState(IEditorStateController.STATE.ENABLED);
        }
        catch (Throwable t)
        {
            LOG.error("Error invoking action", t);
        }
    }

    @Override
    public String validateAction(ACTION type, MonitorThresholdAttribute model)
    {
        return null; // no validation
    }

    public void addAction(ActionEvent event)
    {
        try
        {
            // Reset before the empty check so a later UPDATE never reuses a stale row.
            editIndex = -1;
            // With no attributes left the popup is not opened and only a warning is logged.
            if (availableAttributes.isEmpty())
            {
                LOG.warn("no available attributes");
                return;
            }
            editPanel = ThresholdAttrEditPanel.create(this, editorController);
            // A new attribute starts with a combine count of 1 and is offered only the attributes
            // still in the available map.
            MonitorThresholdAttribute attr = new MonitorThresholdAttribute();
            attr.setCombineCount(1);

            editPanel.setModel(attr, true);
            editPanel.setAvailableAttributes(availableAttributes);

            panelTitle = msg.get(VIEW_MSG_CAT, "title.add");
            loadPopup();
            this.setPopupPanelVisible(true);
            editorController.setState(IEditorStateController.STATE.DISABLED);
        }
        catch (Throwable t)
        {
            LOG.error("Error adding threshold attribute", t);
        }
    }

    private void deleteAction(int rowIndex)
    {
        try
        {
            // The service removal is tried first, but the row is removed locally even when an
            // error is reported.
            MonitorThresholdAttribute attr = thresholdAttrModel.get(rowIndex);
            BaseOutParams params = editorController.getEditService().removeThresholdAttribute(
                    NVManager.getSessionId(),
                    model.getOid(), attr);
            if (params.hasError())
            {
                Notify.getInstance().error(params.getResponse().getMessage());
            }
            thresholdAttrModel.remove(rowIndex);
            // The available attributes are fetched again from the service instead of adding the
            // removed one back locally, and the Add flag follows the new count.
            availableAttributes = editorController.getEditService()
                            .getAvailableThresholdAttributes(
                                            NVManager.getSessionId(),
                                model.getOid());
            this.setAttributesAvailable(availableAttributes.size() > 0);
        }
        catch (Throwable t)
        {
            LOG.error("Error editing threshold attribute", t);
        }
    }

    private void editAction(int rowIndex)
    {
        try
        {
            editPanel = ThresholdAttrEditPanel.create(this, editorController);
            // The editor gets the table's own row object, and the popup title is formatted with
            // its display name.
            MonitorThresholdAttribute attr = thresholdAttrModel.get(rowIndex);
            editPanel.setModel(attr, false);

            panelTitle = msg.fetch("view.monitor.threshold.edit.title.edit",
                            new String[]{attr.getAttributeDisplayName()});
            loadPopup();
            // Set only after the popup has loaded, so if loading fails editIndex keeps its
            // previous value.
            editIndex = rowIndex;
            this.setPopupPanelVisible(true);
            editorController.setState(IEditorStateController.STATE.DISABLED);
        }
        catch (Throwable t)
        {
            LOG.error("Error editing threshold attribute", t);
        }
    }

    /**
     * Requires getComponent to have created popupPanel and editPanel to have been set by addAction
     * or editAction.
     */
    private void loadPopup()
    {
        popupPanel.header(null, null, panelTitle);
        popupPanel.body(editPanel.getComponent());
    }

    private void initialize(IMonitorEditController editorController)
    {
        try
        {
            msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = editorController;
            // The monitor is read once here; every later service call uses its OID.
            this.model = this.editorController.getModel();
            thresholdAttrModel = Lists.newArrayList();
        }
        catch (Exception e)
        {
            LOG.error("Error initializing threshold attributes panel", e);
        }
    }

    private void initTableModel()
    {
        try
        {
            updateTableModel();
        }
        catch (Throwable t)
        {
            LOG.error("Error", t);
        }
    }

    private void updateTableModel()
    {
        // Rows are cleared first, so a failed load leaves an empty table and logs the response
        // message and cause.
        try
        {
            thresholdAttrModel.clear();
            SimpleModelParams<MonitorThresholdAttribute> params = editorController
                            .getEditService()
                            .getThresholdAttributes(NVManager.getSessionId(), model.getOid());
            if (params.isSuccess())
            {
                thresholdAttrModel.addAll(params.getModel());
            }
            else
            {
                LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
            }
            // Available attributes are fetched even when the row load failed; if this call throws,
            // the Add flag keeps its previous value.
            availableAttributes = editorController.getEditService()
                                                  .getAvailableThresholdAttributes(
                                                                  NVManager.getSessionId(), model
                                                                                  .getOid());
            this.setAttributesAvailable(availableAttributes.size() > 0);
        }
        catch (Throwable t)
        {
            LOG.error("Error", t);
        }
    }

    /**
     * Sets whether any attributes are left that can be added.
     *
     * @param attributesAvailable true if attributes can be added
     */
    public void setAttributesAvailable(boolean attributesAvailable)
    {
        this.attributesAvailable = attributesAvailable;
    }

    /**
     * Used by the EL to determine whether or not to enable the add button.
     */
    public boolean isAttributesAvailable()
    {
        return attributesAvailable;
    }

    /**
     * Sends every row in order and stops at the first error, showing it and returning false; rows
     * sent before it stay saved. An empty list returns true.
     */
    public boolean updateMonitor()
    {
        for (MonitorThresholdAttribute attr : this.thresholdAttrModel)
        {
            BaseOutParams params = editorController.getEditService().updateThresholdAttribute(
                            NVManager.getSessionId(), this.model.getOid(), attr);
            if (params.hasError())
            {
                Notify.getInstance().error(params.getResponse().getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * The live list, read by the sorter created in getComponent.
     */
    @Override
    public List<MonitorThresholdAttribute> getDataModel()
    {
        return thresholdAttrModel;
    }
}
