/*
 * Popup dual-list picker for choosing which of a given list of keys an entity monitors. create
 * copies the candidate keys, and setModel must be called before getComponent, because getComponent
 * lazily runs loadKeys, which reads the model's key values to split the candidates into selected
 * and available items. saveAction turns the selected items back into MonitorKeyValue objects,
 * stamps the key type on the model and sends UPDATE to the action listener. cancelAction sends
 * CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.IMonitorEditService;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.nvsi.monitor.model.MonitorKeyValue;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class MonitorKeyPanel implements ICustomComponent<UIComponent>, IController {
    private static Log LOG = Logger.getLogger(MonitorKeyPanel.class);
    /**
     * Every instance registers and resolves its button EL under this same fixed name.
     */
    private static final String CONTROLLER = "monitorFilterView";

    private String viewMsgCategory;

    private PanelBuilder rootPanel;
    private IMessages msg;
    private MonitorEntity model;
    /**
     * Candidate keys, copied in initialize so later changes to the caller's list don't affect the
     * panel.
     */
    private List<String> keys = null;
    private String keyType;
    List<SelectItem> itemsAvailable;
    List<SelectItem> itemsSelected;

    IActionController<MonitorEntity> actionListener;
    IMonitorEditService service;
    /**
     * Makes loadKeys fill the item lists only once per panel.
     */
    boolean keysLoaded;
    /**
     * Maps each key string to the model's original MonitorKeyValue; filled in loadKeys and read in
     * saveAction.
     */
    private Map<String, MonitorKeyValue> keyValuesMap = Maps.newHashMap();

    public static MonitorKeyPanel create(final IActionController<MonitorEntity> actionListener, final IMonitorEditService service, final String keyType, final List<String> keys) {
        final MonitorKeyPanel view = (MonitorKeyPanel) ComponentRegistry.register(CONTROLLER, new MonitorKeyPanel());
        view.initialize(actionListener, service, keyType, keys);
        return view;
    }

    public void setModel(final MonitorEntity model) {
        try {
            this.model = model;
        }
        catch (final Throwable t) {
            LOG.error("Error setting model", t);
        }
    }

    public MonitorEntity getmodel() {
        return this.model;
    }

    @Override
    public UIComponent getComponent() {
        // The builder is created once and kept; later calls only build it again. If setting it up
        // fails, the panel shows an error label holding the exception message.
        if (rootPanel == null) {
            loadKeys();
            try {
                rootPanel = Component.panel().retain().add(Component.panel().add(Component.dualList("keyDualList").titleAvailable(msg.get(viewMsgCategory, "available"))
                        .titleSelected(msg.get(viewMsgCategory, "selected")).itemsAvailable(itemsAvailable, new AttributeSelectFunction())
                        .itemsSelected(itemsSelected, new AttributeSelectFunction()).maxItems(10))).add(getButtonPanel());
            }
            catch (final Throwable e) {
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        try {
            return rootPanel.build();
        }
        catch (final Throwable t) {
            LOG.error("Error building edit panel", t);
            return null;
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    public void saveAction(final ActionEvent event) {
        try {
            final List<MonitorKeyValue> keyValues = Lists.newArrayList();
            // With no selected items, the model is saved with an empty key list.
            if (CollectionUtils.isNotEmpty(itemsSelected)) {
                for (final SelectItem item : itemsSelected) {
                    // Keys the entity already had keep their original MonitorKeyValue object and
                    // all its other fields. A newly chosen key gets a fresh object with only its
                    // value set.
                    MonitorKeyValue val = keyValuesMap.get(item.getValue());
                    if (val == null) {
                        val = new MonitorKeyValue();
                        val.setValue((String) item.getValue());
                    }
                    keyValues.add(val);
                }
            }

            // Key type is set before UPDATE so the listener receives a model tagged with this
            // panel's type.
            model.setSubjectKeyType(keyType);
            model.setKeyValues(keyValues);

            if (actionListener != null) {
                actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
            }
        }
        catch (final Throwable t) {
            LOG.error("error saving filter", t);
        }
    }

    public void cancelAction(final ActionEvent event) {
        try {
            if (actionListener != null) {
                actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
            }
        }
        catch (final Throwable t) {
            LOG.error("Exception saving monitor", t);
        }
    }

    private String getEL(final String attribute) {
        return EL.get(getELName(), attribute);
    }

    private ButtonGroupBuilder getButtonPanel() {
        return Component.buttonGroup().enabledTopBorderLine(false).addSaveButton(getEL("saveAction")).addCancelButton(getEL("cancelAction")).noLeftMargin(true);
    }

    private void loadKeys() {
        try {
            if (!keysLoaded) {
                // The flag is set before the work, so a failure partway through is logged and not
                // retried.
                keysLoaded = true;

                final List<String> selectedKeys = Lists.newArrayList();
                for (final MonitorKeyValue kv : model.getKeyValues()) {
                    keyValuesMap.put(kv.getValue(), kv);
                    selectedKeys.add(kv.getValue());
                }

                // A model key missing from the candidate list is placed in neither item list, so
                // saveAction does not carry it over.
                for (final String key : keys) {
                    final SelectItem item = new SelectItem(key, key);
                    if (selectedKeys.contains(key)) {
                        itemsSelected.add(item);
                    }
                    else {
                        itemsAvailable.add(item);
                    }
                }
            }
        }
        catch (final Throwable t) {
            LOG.error("Error loading key values", t);
        }
    }

    private void initialize(final IActionController<MonitorEntity> actionListener, final IMonitorEditService service, final String keyType, final List<String> keys) {
        try {
            this.actionListener = actionListener;
            this.service = service;
            this.keyType = keyType;
            // Message prefix "monitor.key.browse." plus keyType, used for the dual-list titles.
            this.viewMsgCategory = "monitor.key.browse." + keyType;
            this.keys = Lists.newArrayList(keys);
            this.keysLoaded = false;
            // Texts come from the "PMMonitor" message bundle.
            msg = MessageFactory.loadByType("PMMonitor");
            itemsAvailable = Lists.newArrayList();
            itemsSelected = Lists.newArrayList();
        }
        catch (final Throwable t) {
            LOG.error("Error initializing panel", t);
        }
    }

    public List<SelectItem> getItemsAvailable() {
        // The item lists are created on demand, in case a setter has put null in them.
        if (itemsAvailable == null) {
            itemsAvailable = Lists.newArrayList();
        }
        return itemsAvailable;
    }

    public List<SelectItem> getItemsSelected() {
        if (itemsSelected == null) {
            itemsSelected = Lists.newArrayList();
        }
        return itemsSelected;
    }

    public void setItemsAvailable(final List<SelectItem> itemsAvailable) {
        this.itemsAvailable = itemsAvailable;
    }

    public void setItemsSelected(final List<SelectItem> itemsSelected) {
        this.itemsSelected = itemsSelected;
    }

    /**
     * Copies each item's value and label into a new SelectItem for the dual list.
     */
    public class AttributeSelectFunction implements ISelectItemFunction<SelectItem> {
        @Override
        public SelectItem apply(final SelectItem from) {
            return new SelectItem(from.getValue(), from.getLabel());
        }
    }
}
