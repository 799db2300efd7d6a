/*
 * Edits a QOS monitor's configuration in three tabs. The first is a dual list choosing which
 * monitor attributes are reported. The second is a policy filter with a direction and a list of
 * policy names, and the third holds config filters built from the attributes of the monitor's QOS
 * type. create takes the part of the type ID after the first colon as the monitor type, registers
 * the panel under an EL name built from it and calls initialize, which loads the QOSConfiguration
 * and fills the dual list. Attribute selection changes are saved at once in selectionChanged,
 * while policy names and config filters are copied into the config and saved by updateMonitor,
 * which preSave calls. As popup context, showPopup puts a component in the panel's popup and shows
 * it, and hidePopup hides it.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.QOSConfiguration;
import com.obviro.nvsi.monitor.model.QOSDirectionType;
import com.obviro.nvsi.monitor.model.QOSTypeDef;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class QOSAttributePanel implements IMonitorPopupProvider, IPopupContext, ICustomComponent<UIComponent>,
        IController, ISelectionChangeListener, IMonitorEditPanel
{
    static Log                                        LOG = Logger.getLogger(QOSAttributePanel.class);

    private IMonitorEditController                    editorController;
    private PanelBuilder                              rootPanel;
    private PanelBuilder                              attrPanel;
    private IMessages                                 msg;

    private Monitor                                   model;
    private QOSConfiguration                          configModel;
    private QOSTypeDef                                qosType;
    private Map<String, String>                       availableAttrs;
    private DualListBuilder                           dlb;
    /**
     * Message category for all labels; create always passes the QOS edit category.
     */
    private String                                    msgCat;

    /**
     * Created lazily by getPolicyPanel and getBuilderForAttribute; nameListPanel stays null when
     * the QOS type has no Name attribute, and getValueForAttribute then yields null.
     */
    private QOSListPanel                              policyListPanel = null;
    private QOSListPanel                              nameListPanel   = null;

    /**
     * Backing lists handed to QOSListPanel.create: policyNames holds policy names, cfgNames the
     * Name filter values. They are cleared and refilled in place, never reassigned, so the
     * instances given to the list panels stay the ones read here.
     */
    AttributeListValue                                policyNames     = new AttributeListValue();
    AttributeListValue                                cfgNames        = new AttributeListValue();

    private SimplePopupBuilder                        popupPanel;
    private boolean                                   popupPanelVisible;
    IPopupPanel<?, ?>                                 popup;

    /**
     * Dual list contents as value and label pairs, the value being an attribute ID.
     */
    List<SelectItem>                                  itemsAvailable;
    List<SelectItem>                                  itemsSelected;

    /**
     * Selected attribute IDs: selectionChanged rewrites them, and updateAvailableItems uses them
     * to keep selected attributes off the available side.
     */
    List<String>                                      attributeIDs;

    private String                                    accessor;

    public static QOSAttributePanel create(IMonitorEditController editorController)
    {
        String monitorType = editorController.getModel().getTypeID();
        // Keeps the part after the first colon; with no colon indexOf gives -1 and the whole ID is
        // kept. For example "pm:QOS01" gives "QOS01" and the accessor "monitorEditAttrViewQOS01".
        int index = monitorType.indexOf(":");
        monitorType = monitorType.substring(index + 1);

        // One registry entry per monitor type, so panels for different types get distinct EL
        // names.
        String accessor = "monitorEditAttrView" + monitorType;
        QOSAttributePanel view = ComponentRegistry.register(accessor, new QOSAttributePanel());
        String msgCat = "view.monitor.qos.edit";

        view.initialize(accessor, msgCat, monitorType, editorController);
        return view;
    }

    @Override
    public UIComponent getComponent()
    {
        if (this.rootPanel == null)
        {
            try
            {
                PanelBuilder attrTablePanel = Component.panel().add(dlb);
                attrPanel = Component
                        .panel()
                        .add(Component
                                .panelSection()
                                .heading(msg.get(this.msgCat, "title"))
                                .add(Component
                                        .tabset()
                                        .tabsTop()
                                        .add(Component.tab().label(msg.get(this.msgCat, "attributes")).add(attrTablePanel))
                                        .add(Component.tab().label(msg.get(this.msgCat, "plcFilter")).add(getPolicyPanel()))
                                        .add(Component.tab().label(msg.get(this.msgCat, "qosFilter")).add(getConfigPanel()))));

                // The popup's rendered attribute is bound to popupPanelVisible, which showPopup
                // and hidePopup toggle.
                popupPanel = Component.simplePopup("QOSAttrPopPanId").ve("rendered", this, "popupPanelVisible",
                        Boolean.class);
                rootPanel = Component.panel().retain().style().margin(Corner.TOP, 7).end().add(attrPanel)
                        .add(popupPanel);
            }
            catch (Throwable e)
            {
                LOG.error("Exception", e);
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        else
        {
            // Later calls clear the children of the cached root before building it again.
            rootPanel.getChildren().clear();
        }
        return rootPanel.build();
    }

    public QOSConfiguration getConfigModel()
    {
        return this.configModel;
    }

    @Override
    public String getELName()
    {
        return this.accessor;
    }

    public String getEL(String attribute)
    {
        return EL.get(getELName(), attribute);
    }

    /**
     * Never returns null: a missing list is replaced by an empty one; getItemsSelected does the
     * same.
     */
    public List<SelectItem> getItemsAvailable()
    {
        if (itemsAvailable == null)
        {
            itemsAvailable = Lists.newArrayList();
        }
        return this.itemsAvailable;
    }

    public List<SelectItem> getItemsSelected()
    {
        if (itemsSelected == null)
        {
            itemsSelected = Lists.newArrayList();
        }
        return this.itemsSelected;
    }

    public Monitor getModel()
    {
        return this.model;
    }

    /**
     * Bound as the direction combo's value through getEL("policyDirection"); the setter only
     * changes configModel, and the value is persisted by the next save in selectionChanged or
     * updateMonitor.
     */
    public Integer getPolicyDirection()
    {
        return configModel.getPolicyDirection();
    }

    @Override
    public boolean preSave()
    {
        // Saves policies and filters; the save result is ignored and preSave always lets the save
        // proceed.
        updateMonitor();
        return true;
    }

    public void setItemsAvailable(List<SelectItem> itemsAvailable)
    {
        this.itemsAvailable = itemsAvailable;
        // A list set from outside is sorted by label in place.
        sortSelectItems(itemsAvailable);
    }

    public void setPolicyDirection(Integer direction)
    {
        configModel.setPolicyDirection(direction);
    }

    @Override
    public void selectionChanged()
    {
        try
        {
            // Rebuilds attributeIDs from the selected side in its order, then saves the whole
            // config at once, including any changed policy direction.
            attributeIDs.clear();
            for (SelectItem item : itemsSelected)
            {
                attributeIDs.add((String) item.getValue());
            }
            configModel.setAttributeIDs(attributeIDs);
            BaseOutParams params = editorController.getEditService().updateQOSMonitorConfig(NVManager.getSessionId(),
                    model.getOid(), configModel);
            if (!params.isSuccess())
            {
                QOSAttributePanel.LOG.error(params.getResponse().getMessage());
            }
            // Any exception in the save or refresh is logged and not passed on.
            editorController.updatePanel();
        }
        catch (Throwable t)
        {
            QOSAttributePanel.LOG.error("Error", t);
        }

    }

    /**
     * Copies the policy names into the config, rebuilds the config filters, then saves. A failed
     * save is logged, and the method returns false.
     */
    @Override
    public boolean updateMonitor()
    {
        // policyNames is an AttributeListValue iterated as Objects, so each element is cast to
        // String.
        List<String> names = Lists.newArrayList();
        for (Object item : policyNames)
        {
            names.add((String) item);
        }
        configModel.setPolicyNames(names);
        // Rebuilds configFilters from the list panels before the save.
        this.updateConfig();
        BaseOutParams params = editorController.getEditService().updateQOSMonitorConfig(NVManager.getSessionId(),
                model.getOid(), configModel);
        if (!params.isSuccess())
        {
            QOSAttributePanel.LOG.error(params.getResponse().getMessage());
        }

        return params.isSuccess();
    }

    @Override
    public void updatePanel()
    {

    }

    // /////////////////////////////////////////////////////////////////////////
    // labelProvider for attributes
    // /////////////////////////////////////////////////////////////////////////
    public class AttributeSelectFunction implements ISelectItemFunction<SelectItem>
    {
        @Override
        public SelectItem apply(SelectItem from)
        {
            // Copies value and label into a new SelectItem for the dual list.
            return new SelectItem(from.getValue(), from.getLabel());
        }
    }

    class QOSDirectionItemFunction implements ISelectItemFunction<QOSDirectionType>
    {
        @Override
        public SelectItem apply(QOSDirectionType from)
        {
            // The enum's value() becomes the item value and its constant name the label.
            return new SelectItem(from.value(), from.name());
        }
    }

    private AbstractInputBuilder<?> getBuilderForAttribute(String attrName)
    {
        // Only the Name attribute has an editor; other attributes get null and getConfigPanel
        // skips them. Each call replaces nameListPanel, and the composite's ID carries the type
        // code as a suffix.
        if (attrName.equals("Name"))
        {
            nameListPanel = QOSListPanel.create(qosType, cfgNames, "name", editorController, this);
            return Component.composite("cfgNames" + qosType.getTypeCode(), nameListPanel.getPanel());
        }
        return null;
    }

    private Object getValueForAttribute(String attrName)
    {
        if (attrName.equals("Name") && nameListPanel != null)
        {
            return this.nameListPanel.getValues();
        }
        return null;
    }

    private void setValueForAttribute(String attrName)
    {
        // For Name, the stored filter is cast to a list of strings and copied into cfgNames; a
        // null filter leaves cfgNames empty.
        Object val = configModel.getConfigFilters().get(attrName);
        if (attrName.equals("Name"))
        {
            cfgNames.clear();
            if (val != null)
            {
                cfgNames.addAll((List<String>) val);
            }
        }
    }

    private PanelBuilder getPolicyPanel()
    {
        if (policyListPanel == null)
        {
            // Created once and reused whenever the panel is rebuilt.
            policyListPanel = QOSListPanel.create(QOSTypeDef.POLICYMAP, policyNames, "policy", editorController, this);
        }
        // One full-width column with labels above fields: the direction combo bound to
        // policyDirection, then the policy name list.
        return Component.panel().style().height(200).end()
                .add(Component.formLayout()
                        .id("policyForm").hideHints(true).localization(msg, msgCat)
                        // policy column
                        .column().widthPercent(100).columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
                        .addField((AbstractInputBuilder<?>) Component.comboSelection("direction")
                                .partialSubmit(true).ve("value", getEL("policyDirection"), Integer.class).items(
                                        QOSDirectionType.values(), new QOSDirectionItemFunction()))
                        .addField(Component.composite("policyNames", policyListPanel.getPanel()))
                .end());
    }

    private PanelBuilder getConfigPanel()
    {
        FormLayoutBuilder.ColumnBuilder column = new FormLayoutBuilder.ColumnBuilder()
                .columnStyle(ColumnStyle.TOP_ALIGNED_LABELS);

        // One field for each QOS type attribute that has an editor; with no such attribute the
        // column is empty.
        for (String attrName : qosType.getAttrNames())
        {
            AbstractInputBuilder<?> builder = getBuilderForAttribute(attrName);
            if (builder != null)
            {
                column.addField(builder);
            }
        }

        return Component.panel().style().height(200).end().add(Component
                .formLayout().id("cfgForm").hideHints(true).localization(msg, msgCat).addColumn(column));
    }

    private void updateConfig()
    {
        // Replaces the whole filter map; attributes whose value is null are left out, so a type
        // without Name ends up with an empty map.
        Map<String, Object> valueMap = Maps.newHashMap();
        for (String attrName : qosType.getAttrNames())
        {
            Object value = getValueForAttribute(attrName);
            if (value != null)
            {
                valueMap.put(attrName, value);
            }
        }
        configModel.setConfigFilters(valueMap);
    }

    private void loadConfig()
    {
        // Copies stored filter values into the backing lists; updateModel calls it before any
        // panel is built.
        for (String attrName : qosType.getAttrNames())
        {
            setValueForAttribute(attrName);
        }
    }

    private void initialize(String accessor, String msgCat, String monitorType,
            IMonitorEditController editorController)
    {
        try
        {
            // Order matters: qosType must be set before updateModel, since loadConfig reads its
            // attribute names, and updateModel must load configModel and attributeIDs before the
            // dual list items are built.
            msg = MessageFactory.loadByType("PMMonitor");

            this.editorController = editorController;
            this.accessor = accessor;
            this.msgCat = msgCat;
            this.model = this.editorController.getModel();

            // the QOS type code is the last two characters of the type ID
            String typeID = editorController.getModel().getTypeID();
            String typeCode = typeID.substring(typeID.length() - 2);
            qosType = QOSTypeDef.getTypeForCode(typeCode);

            updateModel();

            // create dual list panel
            availableAttrs = this.editorController.getEditService().getMonitorAttrMap(null, null, monitorType);
            if (availableAttrs == null)
                availableAttrs = Maps.newHashMap();
            initSelectedItems();
            updateAvailableItems();

            // The dual list shares itemsAvailable and itemsSelected, is capped with maxItems(12)
            // and reports changes to selectionChanged on this panel.
            dlb = Component.dualList("attrDualList").retain().titleAvailable(msg.get(msgCat, "available"))
                    .titleSelected(msg.get(msgCat, "selected")).itemsAvailable(itemsAvailable,
                            new AttributeSelectFunction())
                    .itemsSelected(itemsSelected, new AttributeSelectFunction()).maxItems(12)
                    .selectionChangeListener(this);
        }
        catch (Exception e)
        {
            LOG.error("Error initializing monitor attribute panel", e);
        }
    }

    private void initSelectedItems()
    {
        itemsSelected = Lists.newArrayList();
        // attributeIDs is reassigned to what getAttributeIDs returns. An ID with no display name
        // is logged and left off the selected side, but stays in attributeIDs until the next
        // selection change.
        attributeIDs = configModel.getAttributeIDs();
        for (String attr : attributeIDs)
        {
            String displayName = availableAttrs.get(attr);
            if (displayName != null)
            {
                itemsSelected.add(new SelectItem(attr, displayName));
            }
            else
            {
                LOG.warn("no attribute found for oid: " + attr);
            }
        }
    }

    private void sortSelectItems(List<SelectItem> items)
    {
        Collections.sort(items, new Comparator<SelectItem>()
        {
            @Override
            public int compare(SelectItem item1, SelectItem item2)
            {
                try
                {
                    // Orders by label; if a comparison throws, for example on a null label, the
                    // trace is printed and the pair counts as equal.
                    return item1.getLabel().compareTo(item2.getLabel());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    private void updateAvailableItems()
    {
        if (itemsAvailable == null)
        {
            itemsAvailable = Lists.newArrayList();
        }
        // Rebuilt from scratch as every known attribute not already selected, sorted by label.
        // With attributes A, B and C and B selected, the available side holds A and C.
        this.itemsAvailable.clear();
        for (Map.Entry<String, String> entry : availableAttrs.entrySet())
        {
            if (!attributeIDs.contains(entry.getKey()))
            {
                itemsAvailable.add(new SelectItem(entry.getKey(), entry.getValue()));
            }
        }
        sortSelectItems(itemsAvailable);
    }

    private void updateModel()
    {
        try
        {
            SimpleModelParams<QOSConfiguration> params = editorController.getEditService()
                    .getQOSMonitorConfig(NVManager.getSessionId(), model.getOid());
            if (params.isSuccess())
            {
                // Only the first returned config is used. The filter lists, a copy of the
                // attribute IDs and the policy names are refreshed from it, and on failure
                // configModel keeps its previous value, which is null on the first load.
                this.configModel = params.getModel().get(0);
                loadConfig();
                this.attributeIDs = Lists.newArrayList(this.configModel.getAttributeIDs());
                policyNames.clear();
                if (configModel.getPolicyNames() != null)
                {
                    this.policyNames.addAll(this.configModel.getPolicyNames());
                }
            }
            else
            {
                QOSAttributePanel.LOG.error(params.getResponse().getMessage(),
                        params.getResponse().getCause());
            }
        }
        catch (Throwable t)
        {
            QOSAttributePanel.LOG.error("Error", t);
        }
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        this.popup = popup;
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
    public void showPopup(final UIComponent component)
    {
        // Puts the given component in the popup body and marks the popup visible through the
        // rendered binding.
        this.popupPanel.body(component);
        setPopupPanelVisible(true);
    }

    @Override
    public void hidePopup()
    {

        setPopupPanelVisible(false);
    }

}
