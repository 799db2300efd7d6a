/*
 * Shows a popup for choosing which attributes are locked. createPopup builds the view, registered
 * under "sedatcv", and wraps it in an AsyncPopup. initDataModel splits attributesList into
 * attributes whose lock can be edited and attributes with inherited locks, wrapping each in a
 * TableAttributeModel and setting the two has-flags that getComponent reads, so it must run first.
 * Checkbox edits pass through TableAttributeModel.setLocked into the underlying IAttribute.
 * onApply then asks the controller to apply the locks and closes the popup.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.transport.attributes.AttributeProp;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.IEditKey;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Asynchronous popup content; the popup reference is injected through setPopupReference and is
 * used to close itself.
 */
public class AttributesLockView implements IAsyncComponent<UIComponent>,
        IPopupContext {

    static final String CID = "sedatcv";

    static final String MSG_CAT = "attributeconfig.view";

    IServiceTreeEditController controller;

    ISCService service;

    IPopupPanel<?, ?> popup;

    IEditKey key;

    IMessages msg;

    BeanTableBuilder table;
    
    BeanTableBuilder inheritedTable;

    FormLayoutBuilder form;

    List<IAttribute> attributesList;
    
    List<TableAttributeModel> availableAttributes;
    
    List<TableAttributeModel> inhLockedAttributes;
    
    /**
     * Set to true in initDataModel when at least one attribute's lock is not inherited; it gates
     * the available table and the Apply button.
     */
    boolean hasAvailableAttribs;
    
    /**
     * Set to true when any attribute has an inherited lock; getComponent then switches from a
     * single panel to a two-tab layout.
     */
    boolean hasInheritedLocks;
    
    TabSetBuilder tabSet;

    AttributesLockView(
            IServiceTreeEditController controller,
            List<IAttribute> attributesList) {
        this.controller = controller;
        this.attributesList = attributesList;
        msg = MessageFactory.load("localization.services_messages");
        ComponentRegistry.register(CID, this);
    }

    /**
     * The popup title comes from message 0 of the attributeconfig.view category.
     */
    public static AsyncPopup createPopup(
            String name,
            IServiceTreeEditController controller,
            List<IAttribute> attributesList) {
        AttributesLockView dv = new AttributesLockView(controller, attributesList);
        return new AsyncPopup(dv.msg.get(MSG_CAT, 0), null, dv);
    }

    @Override
    public void initDataModel() {
        // Both lists are recreated on each call, so the tables bind to a fresh split of
        // attributesList.
        availableAttributes = Lists.newArrayList();
        inhLockedAttributes = Lists.newArrayList();
        
        // For example, three attributes with one inherited lock give two available rows and one
        // inherited row, and both flags become true.
        for (IAttribute a : attributesList) {
            if (a.isLockInherited()) {
                inhLockedAttributes.add(new TableAttributeModel(a));
            } else {
                availableAttributes.add(new TableAttributeModel(a));
            }
        }
        
        if (CollectionUtils.isNotEmpty(availableAttributes)) {
            hasAvailableAttribs = true;
        }
        if (CollectionUtils.isNotEmpty(inhLockedAttributes)) {
            hasInheritedLocks = true;
        }
    }

    public List<TableAttributeModel> getAvailableAttributes() {
        return availableAttributes;
    }
    
    public List<TableAttributeModel> getInheritedLockedAttributes() {
        return inhLockedAttributes;
    }

    /**
     * Writes each attribute's name and its read-only, locked and inherited flags to standard
     * output.
     */
    void printAttributes() {
        for (IAttribute a : attributesList) {
            System.out.println(String.format("%s", a.getName()));
            System.out.println(String.format("%s : ReadOnly  = %s", a.getDisplayName(), a.isReadOnly()));
            System.out.println(String.format("%s : Locked    = %s", a.getDisplayName(), a.isLocked()));
            System.out.println(String.format("%s : Inherited = %s", a.getDisplayName(), a.isLockInherited()));
            System.out.println("-----------------------");
        }
    }
    
    @Override
    public UIComponent getComponent() {
        
        // When both tabs are shown, the available panel gets a fixed 300px height to match the
        // inherited tab; otherwise it only caps the height.
        final String tablePanelCSS1 = "max-height:300px;overflow-y:auto;";
        final String tablePanelCSS2 = "min-height:300px;max-height:300px;overflow-y:auto";
        
        // An empty or null list closes the popup, shows warning message 4 and returns empty text;
        // this relies on setPopupReference having run already.
        if (CollectionUtils.isEmpty(attributesList)) {
            popup.close();
            Notify.getInstance().warn(msg.get(MSG_CAT, 4));
            return Component.text().build();
        }

        PanelSectionBuilder availableAttribsPanel = Component.panelSection().heading(msg.get(MSG_CAT, 1));
        // Without editable attributes, message 4 is shown in place of the table.
        if (hasAvailableAttribs) {
            availableAttribsPanel.add(
                    Component.panel().styleCSS(hasInheritedLocks ? tablePanelCSS2 : tablePanelCSS1).add(createAvailableAttribsTable())
            );
        } else {
            availableAttribsPanel.add(
                    Component.panel().styleCSS(hasInheritedLocks ? tablePanelCSS2 : tablePanelCSS1).add(Component.text().value(msg.get(MSG_CAT, 4)))
            );
        }
        
        // Built every time but used only inside the second tab, when inherited locks exist.
        PanelSectionBuilder inheritedLocksPanel = 
                Component
                    .panelSection()
                    .heading(msg.get(MSG_CAT, 3))
                    .add(Component.panel().styleCSS(tablePanelCSS2).add(createInheritedLocksTable()));
        
        // The available tab comes first and is selected; the inherited-lock tab comes second.
        if (hasInheritedLocks) {
            tabSet =
                    Component.tabset()
                        .tabsTop()
                        .immediate(false)
                        .selected(0)
                        .retain();
            
            TabBuilder builder = 
                    Component.tab()
                        .label(msg.get(MSG_CAT + ".tab1"))
                        .add(availableAttribsPanel.<UIComponent>build());
            tabSet.add(builder);
    
            builder = 
                    Component.tab()
                        .label(msg.get(MSG_CAT + ".tab2"))
                        .add(inheritedLocksPanel);
            tabSet.add(builder);
        }
            
        PanelBuilder attribsPanel = Component.panel();
        if (hasInheritedLocks) {
            attribsPanel.add(tabSet);
        } else {
            attribsPanel.add(availableAttribsPanel);
        }
        
        // Apply is disabled through applyDisabled, and the close button calls onClose.
        return
                Component.panel()
                    .styleCSS("min-width:400px;max-width:500px;")
                        .add(attribsPanel)
                        .add(Component
                                .buttonGroup()
                                .addButton(
                                        Component
                                                .button(ButtonType.APPLY)
                                                .actionListener(
                                                        EL.get(CID, "onApply"))
                                        .ve("disabled", EL.get(CID, "applyDisabled"), Boolean.class)
                                )
                                .addCloseButton(EL.get(CID, "onClose")))
                        .build();
    }

    /**
     * The locked column is a checkbox bound to TableAttributeModel.locked, so toggling it calls
     * setLocked.
     */
    protected UIComponent createAvailableAttribsTable() {
        table =
                Component
                        .table()
                        .bean("attribSettingsTable")
                        .sort(true)
                        .column(
                                "displayName",
                                msg.get(MSG_CAT, "colName"),
                                UserColumnFunctions
                                        .textWithTooltip("description"))
                        .column(
                                "locked",
                                msg.get(MSG_CAT, "colLocked"),
                                UserColumnFunctions.checkboxColumn(),
                                60)
                        .modelEL(EL.get(CID, "availableAttributes"))
                        .style(SkinType.DEFAULT);
        return table.build();
    }
    
    /**
     * Only the name column appears here, with no lock checkbox, so inherited locks cannot be
     * changed from this table.
     */
    protected UIComponent createInheritedLocksTable() {
        inheritedTable =
                Component
                        .table()
                        .bean("inheritedLocksTable")
                        .sort(true)
                        .column(
                                "displayName",
                                msg.get(MSG_CAT, "colName"),
                                UserColumnFunctions
                                        .textWithTooltip("description"))
                        .modelEL(EL.get(CID, "inheritedLockedAttributes"))
                        .style(SkinType.DEFAULT);
        return inheritedTable.build();
    }

    public void onClose(ActionEvent e) {
        popup.close();
    }

    /**
     * By this point the locks have already been written into each IAttribute through setLocked;
     * the controller applies them from there.
     */
    public void onApply(ActionEvent e) {
        controller.applyAttributeLocks();
        popup.close();
    }

    /**
     * Apply is disabled exactly when there are no editable attributes.
     */
    public boolean isApplyDisabled() {
        if (!hasAvailableAttribs) 
            return Boolean.TRUE;
        return Boolean.FALSE;
    }
    
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
    }

    @Override
    public String getLoadingText() {
        return "loading";
    }

    /**
     * Table row wrapper that exposes the attribute's name and description and its lock flag as
     * bean properties.
     */
    public static class TableAttributeModel {

        IAttribute attribute;

        boolean locked;

        public TableAttributeModel(IAttribute attribute) {
            this.attribute = attribute;
            // The initial checkbox state is taken from the attribute's lock at construction.
            locked = attribute.isLocked();
        }

        public String getDisplayName() {
            return attribute.getDisplayName();
        }

        /**
         * Ignores the value, so the display name always stays what the attribute reports.
         */
        public void setDisplayName(String name) {
        }

        public String getDescription() {
            return attribute.getDescription();
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Updates both the row's flag and the attribute's LOCKED property, so the change reaches
         * the attribute before Apply.
         */
        public void setLocked(boolean locked) {
            this.locked = locked;
            attribute.setProperty(AttributeProp.LOCKED, locked);
        }
    }

}
