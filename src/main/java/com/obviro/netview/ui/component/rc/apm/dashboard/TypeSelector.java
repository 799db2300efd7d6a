/*
 * Builds a JSF panel for picking one or more entries from a key-to-label type map, and reports the
 * choice to a single listener. The constructor registers the instance under a fixed controller
 * name, and the panel's list and buttons bind back to it through EL expressions on that name.
 * Unless choices are supplied directly, the type map must be set before the first build, because
 * the list is derived from it. Each submitted selection goes through setSelectedModels, which
 * recomputes the chosen key-to-value map and the flag that enables the apply button; apply and
 * cancel then call the listener.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * Allows selection of one ore more type to add to the template
 */
public class TypeSelector implements ICustomComponent<UIComponent>,
        IController {

    /**
     * This is the EL name the instance is registered under, and every value and action binding in
     * the built panel resolves against it.
     */
    static final String CONTROLLER = "typeSelectorPanel";
    static final String VIEW_MSG_CAT = "type.selector";

    // UI Components
    private PanelBuilder rootPanel;

    // Attributes
    private List<SelectItem> modelChoices;
    /**
     * The select component writes the chosen keys here through its value binding.
     */
    private List<String> selectedModels;
    private String selectButtonTitle = "Create";
    private ITemplateTypeSelectionListener listener;

    /**
     * The apply button's disabled state is bound to the negation of this flag, so the button is
     * enabled only while at least one selected key exists in the type map.
     */
    private boolean validSelection;
    /**
     * The keys become the submitted item values. The values serve both as display labels and as
     * the values passed to the listener.
     */
    private Map<String, String> typeMap;

    private IMessages msg;

    private String entityType  = null;
    private String attributeName = null;

    /**
     * Holds the selected subset of the type map, rebuilt on every selection change and handed to
     * the listener on apply.
     */
    private Map<String,String> classIdSelections;

    private String selectorLabel ;

    public TypeSelector() {
        // Registration comes first so that EL lookups on the controller name resolve to this
        // instance.
        ComponentRegistry.register(CONTROLLER, this);
        initialize();
    }

    @Override
    public UIComponent getComponent() {

        // The builder is created once and cached, so later calls to setSelectorLabel,
        // setSelectButtonTitle or setModelChoices do not change an already built panel.
        if ( rootPanel == null ) {

            // Choices given through setModelChoices are used as they are; only when none were
            // given is the list derived from the type map.
            if (null == modelChoices) {
                buildModelChoices();
            }

            try {
                rootPanel = Component
                        .panel()
                        .styleCSS("width:740px;")
                        .add(Component
                                .panel()
                                .styleCSS("display:inline-block; height:300px;")
                                .add(Component.label()
                                        .value(selectorLabel)
                                        .styleCSS("display:block;")))
                        .add(Component
                                .selectMany("modelSel")
                                .styleCSS("height:99%; width:300px;")
                                .autoSort()
                                .partialSubmit(true)
                                .ve("value",
                                        getModelEL("selectedModels"),
                                        List.class)
                                .elList(getModelEL("modelChoices")))
                        .add(getButtonPanel());

            } catch (Throwable e) {
                e.printStackTrace();
                // The failed builder is replaced with a panel showing the error text, so callers
                // still receive a component.
                rootPanel = Component.panel().add(
                        Component.label().error().value(e.getMessage()));
            }

        }

        return rootPanel.build();
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void addListener(ITemplateTypeSelectionListener listener) {
        this.listener = listener;
    }

    public void applySelection(ActionEvent e) {
        if (listener != null) {
            // This passes the map from the last selection change, which is still null if
            // setSelectedModels was never called.
            listener.typeSelectionApplied(classIdSelections);
        }
    }

    public void cancelSelection(ActionEvent e) {
        if (listener != null) {
            listener.typeSelectionCanceled();
        }
    }

    public boolean isValidSelection() {
        return validSelection;
    }

    public void setTypeMap(Map<String, String> typeMap) {
        // The map is copied, so later changes to the caller's map have no effect here; choices
        // that were already built are not refreshed.
        this.typeMap = Maps.newHashMap(typeMap);
    }

    /**
     * @return the modelChoices
     */
    public List<SelectItem> getModelChoices() {
        return modelChoices;
    }

    /**
     * @param modelChoices
     *            the modelChoices to set
     */
    public void setModelChoices(List<SelectItem> modelChoices) {
        this.modelChoices = modelChoices;
    }

    /**
     * @param selectButtonTitle
     *            the selectButtonTitle to set
     */
    public void setSelectButtonTitle(String selectButtonTitle) {
        this.selectButtonTitle = selectButtonTitle;
    }

    /**
     * @return the selectedModels
     */
    public List<String> getSelectedModels() {
        // The list is created lazily so the value binding never reads null.
        if (selectedModels == null) {
            selectedModels = Lists.newArrayList();
        }
        return selectedModels;
    }

    /**
     * @param selectedModels
     *            the selectedModels to set
     */
    public void setSelectedModels(List<String> selectedModels) {
        // For example, with the type map {a→Alpha, b→Beta}, the selection [a, x] gives {a→Alpha}
        // and a valid flag of true, while [x] gives an empty map and false. With no type map set,
        // the selection is always invalid.
        this.selectedModels = selectedModels;
        this.validSelection = false;
        classIdSelections = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(this.selectedModels) && typeMap != null) {
            for (String model : this.selectedModels) {
                if (model != null && typeMap.containsKey(model)) {
                    classIdSelections.put(model, typeMap.get(model));
                    validSelection = true;
                }
            }
        }
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setSelectorLabel(String selectorLabel) {
        this.selectorLabel = selectorLabel;
    }

    private void buildModelChoices() {
        validSelection = false;
        modelChoices = Lists.newArrayList();
        for (Map.Entry<String, String> entry : typeMap.entrySet()) {
            // The key is the submitted value and the map value is the shown label.
            modelChoices.add(new SelectItem(entry.getKey(), entry.getValue()));
        }
        Collections.sort(modelChoices, new SelectItemComparator());
    }

    public class SelectItemComparator implements Comparator<SelectItem> {
        @Override
        public int compare(SelectItem s1, SelectItem s2) {
            // Labels are compared in case-sensitive natural String order.
            return s1.getLabel().compareTo(s2.getLabel());
        }
    }

    // ///////// helper methods /////////////

    private String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    private String getAttributeELNot(String attribute) {
        // This produces the negated expression used for the apply button's disabled binding.
        return EL.not(getELName(), attribute);
    }

    private UIComponent getButtonPanel() {
        // Bottom Panel
        return Component
                .panel()
                .styleCSS("margin: 10px 0px;")
                .add(Component
                        .buttonGroup()
                        .addButton(
                                Component
                                        .button(ButtonType.ADD)
                                        .actionListener(
                                                getAttributeEL("applySelection"))
                                        .ve("disabled",
                                                getAttributeELNot("validSelection"),
                                                Boolean.class)
                                        .title(selectButtonTitle))
                        .addCancelButton(getAttributeEL("cancelSelection")))
                .build();
    }

    private String getModelEL(String property) {
        // This yields the same expression form as getAttributeEL, since getELName returns this
        // same controller name.
        return EL.get(CONTROLLER, property);
    }

    private void initialize() {
        try {
            // If loading the messages or the lookup fails, the title keeps its "Create" default.
            msg = MessageFactory.loadByType("EquipmentManager");
            setSelectButtonTitle(msg.get(VIEW_MSG_CAT, "create"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
