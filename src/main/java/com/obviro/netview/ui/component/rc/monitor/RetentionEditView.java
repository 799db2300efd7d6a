/*
 * Edits a retention policy: a form for its name, description and three retention spans (detail,
 * hourly, daily), a dual list choosing which PM monitors the policy covers, and Save and Cancel
 * buttons. create loads an existing policy by OID and createNew asks the retention service for a
 * fresh one. Both register the view under the one fixed key CONTROLLER_ID, and form fields bind
 * through EL paths of the form "model.<attribute>" on it. initialize also fetches PMMonitor
 * entities, splits them into available and selected by the policy's current associations, and
 * reads licensed maximum days for the three spinners. saveAction writes the selected monitor OIDs
 * into the model, saves it, and reports ADD or UPDATE with the OID to the action listener, while
 * cancelAction reports CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IRetentionService;
import com.obviro.nvsi.monitor.model.RetentionPolicy;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class RetentionEditView implements ICustomComponent<UIComponent>, IController {

    static Log LOG = Logger.getLogger(RetentionEditView.class);

    public static final String SNMP_INTERFACE = "PM:SNMPInterfaceMonitor";

    private static final String CONTROLLER_ID = "retentionEditorCtrlrz";

    /**
     * Turns an attribute name into its path on the model, for example "detail" becomes
     * "model.detail".
     */
    private static final String ATTR_EL = "model.%s";

    /**
     * Category used both for the form's localization and for section and list titles.
     */
    private static final String VIEW_MSG_CAT = "view.retention.edit";

    IMessages msg;

    RetentionPolicy model;

    IActionController<String> actionListener;
    
    IRetentionService retentionService;

    /**
     * Filled by updateMonitors; the dual list shows these, and saveAction builds the policy's
     * associations from itemsSelected alone.
     */
    List<SelectItem> itemsAvailable;

    List<SelectItem> itemsSelected;

    private String entityId;

    /**
     * Read through isSaving(), which the EL name "saving" resolves to for the button disabled
     * states and the status component.
     */
    private boolean isSaving = false;

    private IDSIService dsiService;
    
    /**
     * Default upper bound of the detail spinner, replaced by the licensed value when initialize
     * loads it; getComponent reads these three fields, so they must be set before it runs.
     */
    int rawDataMaxDays = 30;
    
    int hourlyDataMaxDays = 30;
    
    int dailyDataMaxDays = 30;


    /**
     * initialize catches its own exceptions, so only a failure while registering lands in this
     * catch, and the caller then gets null.
     */
    public static RetentionEditView create(String entityId, IActionController<String> actionListener,
            IDSIService dsiService) {
        try {
            RetentionEditView view = ComponentRegistry.register(CONTROLLER_ID, new RetentionEditView());
            view.initialize(entityId, actionListener, false, dsiService);
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("RetentionEditView.create returning null");
        return null;
    }

    /**
     * Same as create but asks the service for a new policy, and entityId comes from that new
     * policy's OID.
     */
    public static RetentionEditView createNew(IActionController<String> actionListener, IDSIService dsiService) {
        try {
            RetentionEditView view = ComponentRegistry.register(CONTROLLER_ID, new RetentionEditView());
            view.initialize(null, actionListener, true, dsiService);
            return view;
        } catch (Exception t) {
            LOG.error("Error", t);
        }
        LOG.error("RetentionEditView.create returning null");
        return null;
    }

    @Override
    public UIComponent getComponent() {
        // The fixed id and retain() give the root a stable identity across renders.
        PanelBuilder rootPanel = Component.panel().id("retEditRoot").retain();

        try {
            PanelBuilder optionsPanel = Component.panel();
            // The detail spinner starts at 1 while hourly and daily start at 0, so raw data can't
            // be set to zero days but the rolled-up data can; all three bind as Long.
            FormLayoutBuilder generalPanel = Component.formLayout()
            		.section(msg.get(VIEW_MSG_CAT, "general.title")).id("mtrGenPanel")
                    .localization(msg, VIEW_MSG_CAT)
                    .highlight()
                    .hideHints(true)
                    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
            		.column()
                        .width(400)
                        .addField(Component.inputText("name")
                                .required(true)
                                .focus(true)
                                .ve("value", getAttributeEL("name"), String.class))
            			.addField(Component.inputText("description")
                                .ve("value", getAttributeEL("description"), String.class))
            			.addField(Component.spinner("detail")
                                .stepFactor(1)
                                .min(1)
                                .max(rawDataMaxDays)
                                .ve("value", getAttributeEL("detail"), Long.class))
            			.addField(Component.spinner("hourly")
                                .stepFactor(1)
                                .min(0)
                                .max(hourlyDataMaxDays)
                                .ve("value", getAttributeEL("hourly"), Long.class))
            			.addField(Component.spinner("daily")
                                .stepFactor(1)
                                .min(0)
                                .max(dailyDataMaxDays)
                                .ve("value", getAttributeEL("daily"), Long.class))
                   .end();

            // Both lists pass their items through MonitorSelectFunction, and at most six monitors
            // can be selected.
            PanelSectionBuilder monitorPanel = Component.panelSection()
                    .heading(msg.get(VIEW_MSG_CAT, "monitors.title"))
                    .add(Component
                            .dualList("keyDualList")
                            .titleAvailable(msg.get(VIEW_MSG_CAT, "available"))
                            .titleSelected(msg.get(VIEW_MSG_CAT, "selected"))
                            .itemsAvailable(itemsAvailable, new MonitorSelectFunction())
                            .itemsSelected(itemsSelected, new MonitorSelectFunction())
                            .maxItems(6));
            
            PanelBuilder propsPanel = Component.panel()
                                               .add(generalPanel)
                                               .add(monitorPanel);
            optionsPanel.add(propsPanel);
            rootPanel.add(optionsPanel);
            rootPanel.add(getButtonPanel());
        } catch (Throwable t) {
            LOG.error("Exception", t);
            rootPanel = Component.panel().add(
                    Component.label().error().value(t.getMessage()));
        }

        return rootPanel.build();
    }

    public RetentionPolicy getModel() {
        return model;
    }

    public void setModel(RetentionPolicy model) {
        this.model = model;
    }

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    public String getAttributeEL(String attributeName) {
        return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
    }

    /**
     * The saving flag disables both buttons while the call runs; an exception resets it as well
     * and is shown to the user.
     */
    public void saveAction(ActionEvent event) {
        try {
            isSaving = true;
            List<String> monitorOIDs = Lists.newArrayList();
            for (SelectItem item : this.itemsSelected) {
                // The cast holds because updateMonitors sets each item's value to a monitor's
                // entity ID string.
                monitorOIDs.add((String) item.getValue());
            }
            model.setRetentionAssociations(monitorOIDs);
            ModificationParams saveParams = getRetentionService().savePolicy(
                    NVManager.getSessionId(), model);
            isSaving = false;
            if (saveParams.isSuccess()) {
                Notify.getInstance().success(msg.fetch("view.retention.edit.save", new String[]{model.getName()}));
                if (actionListener != null) {
                    // isNewPolicy on the saved model decides whether the listener hears ADD or
                    // UPDATE.
                    IActionController.ACTION action = model.isNewPolicy() ? IActionController.ACTION.ADD
                            : IActionController.ACTION.UPDATE;
                    actionListener.invokeAction(action, model.getOid());
                }
            } else {
                Notify.getInstance().error(saveParams.getResponse().getMessage());
            }
        } catch (Throwable t) {
            isSaving = false;
            LOG.error("Exception saving monitor", t);
            Notify.getInstance().error("Exception: " + t.getMessage());
        }
    }

    public void cancelAction(ActionEvent e) {
        if (actionListener != null) {
            // The model's OID is preferred; entityId is used only when no model was loaded.
            actionListener.invokeAction(IActionController.ACTION.CANCEL, model != null ? model.getOid() : entityId);
        }
    }

    private ButtonGroupBuilder getButtonPanel() {
        // Save, Cancel and the status text all follow the same "saving" flag.
        return Component.buttonGroup()
                .enabledTopBorderLine(false)
                .addButton(ButtonType.SAVE, getEL("saveAction")).ve("disabled", getEL("saving"), Boolean.class).end()
                .addButton(ButtonType.CANCEL, getEL("cancelAction")).ve("disabled", getEL("saving"), Boolean.class).end()
                .addStatusComponent( getEL("saving"), MessageFactory.get("status.saving"))
                .noLeftMargin(true);
    }

    private String getEL(String name) {
        return EL.get(CONTROLLER_ID, name);
    }
    
    /**
     * Looked up once through ServiceFactory and cached in the field.
     */
    public IRetentionService getRetentionService() {
        if (retentionService == null) {
            retentionService = ServiceFactory.get(IRetentionService.class);
        }
        return retentionService;
    }

    /**
     * A failed policy lookup is shown to the user. Any exception is logged and swallowed, so fields
     * can stay at their defaults, for example a null model, which getComponent and saveAction then
     * meet.
     */
    private void initialize(String entityId, IActionController<String> actionListener, boolean isNew, IDSIService dsiService) {
        try {
            this.actionListener = actionListener;
            this.dsiService = dsiService;
            if (isNew) {
                SimpleModelParams<RetentionPolicy> ps = getRetentionService().newPolicy(NVManager.getSessionId());
                if (ps.isSuccess()) {
                    this.model = ps.getModel().get(0);
                    this.entityId = this.model.getOid();
                } else {
                    Notify.getInstance().error(ps.getResponse().getMessage());
                }
            } else {
                this.entityId = entityId;
                // When the lookup fails, model stays null and only the error notification is
                // shown.
                SimpleModelParams<RetentionPolicy> ps = getRetentionService().getPolicy(NVManager.getSessionId(), this.entityId);
                if (ps.isSuccess()) {
                    this.model = ps.getModel().get(0);
                } else {
                    Notify.getInstance().error(ps.getResponse().getMessage());
                }
            }
            // Set after the policy lookup, so an exception thrown earlier leaves msg null.
            this.msg = MessageFactory.loadByType("PMMonitor");
            this.itemsSelected = Lists.newArrayList();
            this.itemsAvailable = Lists.newArrayList();
            // Runs after the policy is loaded because it reads the model's associations to split
            // the monitors.
            this.updateMonitors();
            // Positions 0, 1 and 2 of the result set the raw, hourly and daily limits; on failure
            // the 30-day defaults remain.
            SimpleModelParams<Integer> values = getRetentionService().getMaxLicensedRetentionValues();
            if (values.isSuccess()) {
                this.rawDataMaxDays = values.getModel().get(0);
                this.hourlyDataMaxDays = values.getModel().get(1);
                this.dailyDataMaxDays = values.getModel().get(2);
            }
        } catch (Throwable t) {
            LOG.error("Error initializing monitor edit view", t);
        }
    }

    public boolean isSaving() {
        return this.isSaving;
    }

    @SuppressWarnings("unchecked")
    private void updateMonitors() {
        // Cleared first so a repeated call rebuilds both lists instead of appending duplicates.
        this.itemsSelected.clear();
        this.itemsAvailable.clear();

        List<String> monitorOIDs = Lists.newArrayList();
        if (model.getRetentionAssociations() != null) {
            monitorOIDs.addAll(model.getRetentionAssociations());
        }

        // Each monitor becomes an item whose value is its entity ID and whose label is its
        // Monitor_Name attribute. For example, with associations ["m1"] and monitors m1 and m2, m1
        // goes to selected and m2 to available. An associated OID with no matching monitor appears
        // in neither list, so saveAction would not write it back.
        ReturnParams params = this.dsiService.getEntitiesFromType(200, "PMMonitor");
        if (params.isSuccess()) {
            List<BeanEntity> monitors = params.getResults();
            for (BeanEntity monitor : monitors) {
                String oid = monitor.getEntityID();
                String name = monitor.getAttribute("com.obviro.broadscope.monitor.Monitor_Name").getValue();
                SelectItem item = new SelectItem(oid, name);
                if (monitorOIDs.contains(oid)) {
                    itemsSelected.add(item);
                } else {
                    itemsAvailable.add(item);
                }
            }
        }
    }

    /**
     * Gives the dual list a new SelectItem with the same value and label for each item it
     * receives.
     */
    public class MonitorSelectFunction implements ISelectItemFunction<SelectItem> {
        @Override
        public SelectItem apply(SelectItem from) {
            return new SelectItem(from.getValue(), from.getLabel());
        }
    }
}
