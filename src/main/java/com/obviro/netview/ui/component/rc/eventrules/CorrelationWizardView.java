/*
 * Builds the wizard for correlation rules, where the rule type decides the steps: general and
 * filter always appear, plus a correlation step for every type except RejectEvent and
 * SuppressAlarm. The factories register an instance under the shared controller name. initialize
 * then loads a rule by oid, copies a given rule, or creates a new one of the given type in wizard
 * mode. The filter panel's validate gates leaving the filter tab with Next and also gates saving.
 * A valid filter is copied into the rule before the base save runs.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.eventrules.model.CorrelationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class CorrelationWizardView<T extends EventRule> extends
    AbstractRuleWizard<CorrelationRule> implements
    IAsyncComponent<UIComponent>, IPopupContext {

    static final String VIEW_MSG_CAT = "view.eventrule.wizard";

    /*** Wizard panels ***/
    private EventRuleFilterPanel<CorrelationRule> filterPanel;

    /**
     * The type that picks the steps; for a loaded rule it is replaced by the rule's own type.
     */
    private EventRuleType ruleType;

    /**
     * Loads by oid; ruleType starts as null and is then taken from the loaded rule.
     */
    public static CorrelationWizardView<CorrelationRule> create(String ruleOid,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        CorrelationWizardView<CorrelationRule> view = ComponentRegistry
            .register(CONTROLLER, new CorrelationWizardView<CorrelationRule>());
        view.initialize(ruleOid, null, null, parentHandler);
        return view;
    }

    /**
     * New rule of the given type; ruleType must be non-null, because initialize calls its category
     * to create the rule.
     */
    public static CorrelationWizardView<CorrelationRule> create(
        IDataSourceHandler<List<BeanEntity>> parentHandler,
        EventRuleType ruleType) {
        CorrelationWizardView<CorrelationRule> view = ComponentRegistry
            .register(CONTROLLER, new CorrelationWizardView<CorrelationRule>());
        view.initialize(null, null, ruleType, parentHandler);
        return view;
    }

    /**
     * The type passed here is overwritten by the loaded rule's type.
     */
    public static CorrelationWizardView<CorrelationRule> create(String ruleOid,
        IDataSourceHandler<List<BeanEntity>> parentHandler,
        EventRuleType ruleType) {
        CorrelationWizardView<CorrelationRule> view = ComponentRegistry
            .register(CONTROLLER, new CorrelationWizardView<CorrelationRule>());
        view.initialize(ruleOid, null, ruleType, parentHandler);
        return view;
    }

    /**
     * Copy: the type comes from the rule itself, so it keeps its own type.
     */
    public static CorrelationWizardView<CorrelationRule> create(
        CorrelationRule corrRuleData,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        CorrelationWizardView<CorrelationRule> view = ComponentRegistry
            .register(CONTROLLER, new CorrelationWizardView<CorrelationRule>());
        view.initialize(null, corrRuleData, corrRuleData.getType(),
            parentHandler);
        return view;
    }

    private void initialize(String ruleOid, CorrelationRule corrRuleData,
        EventRuleType ruleType,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            this.ruleType = ruleType;
            msg = MessageFactory.loadByType("NotificationMapping");
            service = getService();

            if (ruleOid == null) {
                if (corrRuleData != null) {
                    ruleData = corrRuleData;
                    // Sets the type again; from the copy factory this equals the rule's current
                    // type.
                    ruleData.setType(ruleType);
                    copiedRule = true;
                } else {
                    // The category comes from the type, and the type is set once more on the rule
                    // the service returns.
                    ruleData = service.createRule(ruleType.category(), ruleType);
                    ruleData.setType(ruleType);
                    wizardMode = true;
                }
            } else {
                ruleData = service.getRule(ruleOid);
                this.ruleType = ruleData.getType();
                if (StringUtils.isNotEmpty(ruleData
                    .getOwner())) {
                    readOnly = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<IWizardStep<CorrelationRule>> getWizardStepPanels() {
        // Builds two or three steps. With SuppressAlarm only the general and filter steps exist,
        // so tab 1 is the last tab and wizard mode enables Save there. Any type outside the two
        // exclusions adds the correlation step as tab 2. The general step gets a null context
        // here.
        List<IWizardStep<CorrelationRule>> views = Lists.newArrayList();

        /*** Add general panel ***/
        IWizardStep<CorrelationRule> wizardStep = EventRuleGeneralPanel.create(
            ruleData, null);
        wizardStep.setStep(1);
        views.add(wizardStep);

        /*** Add filter panel ***/
        filterPanel = EventRuleFilterPanel.create(ruleData);
        wizardStep = filterPanel;
        wizardStep.setStep(2);
        views.add(wizardStep);

        // A null type also leaves out the correlation step.
        if ((ruleType != null)
            && (ruleType != EventRuleType.RejectEvent && ruleType != EventRuleType.SuppressAlarm)) {
            views.add(EventCorrelationPanel.create(ruleData, ruleType));
        }

        return views;
    }

    @Override
    public List<IWizardStep<CorrelationRule>> getViews() {
        return views;
    }

    @Override
    public UIComponent getComponent() {
        return super.getWizardPanel();
    }

    /**
     * Only existing or copied rules get a built title from the type name and the rule name; a new
     * rule keeps the popup's title. The read-only suffix goes on the built title.
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        if (ruleData.getOid() != null || copiedRule) {
            String title = msg.get("popup.eventrule.title", 11,
                new String[] { ruleData.getType().getName(),
                    ruleData.getName() });
            if (readOnly) {
                title += " (Read-Only)";
            }
            popup.setTitle(title);
        }
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    @Override
    public boolean isButtonsDisabled() {
        return false;
    }

    @Override
    public String getLoadingText() {
        return null;
    }

    @Override
    public void initDataModel() {
        // empty method
    }

    /**
     * Tab index 1 is the filter step; an invalid filter keeps the user there, while the other tabs
     * advance with no check.
     */
    @Override
    public void nextAction(ActionEvent e) {
        if (selectedTab == 1 && !filterPanel.validate()) {
            return;
        }
        super.nextAction(e);
    }

    /**
     * With an invalid filter nothing happens: saving is not set and the popup stays open.
     */
    @Override
    public void saveAction(ActionEvent event) {
        if (filterPanel.validate()) {
            FilterCriteriaGroup filterCriteria = filterPanel.getFilterData();
            ruleData.setFilterConditions(filterCriteria);

            super.saveAction(event);
        }
    }

    /**
     * Only the flag changes; the tabs keep their state, while the button getters and the Back and
     * Cancel checks read the flag.
     */
    @Override
    public void setState(STATE state) {
        this.editorDisabled = state == STATE.DISABLED;
    }
}
