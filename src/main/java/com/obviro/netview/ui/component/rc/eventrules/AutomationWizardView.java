/*
 * Builds the wizard for automation rules on top of the base wizard, with four fixed steps:
 * general, filter, explicit member list and actions. Each create factory registers a new instance
 * under the shared controller name and then calls initialize. initialize either creates a rule in
 * wizard mode, loads one by oid (read-only when it has an owner), or takes a given rule to copy.
 * getComponent builds the panel, which also fills the step fields, so refreshExplicitMembership
 * and saveAction need it to have run first. Saving copies the filter panel's criteria into the
 * rule before the base save.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.EventRuleType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class AutomationWizardView<T extends EventRule> extends
    AbstractRuleWizard<AutomationRule> implements
    IAsyncComponent<UIComponent>, IPopupContext {

    static final String VIEW_MSG_CAT = "view.eventrule.wizard";

    /**
     * True only for a rule created here rather than loaded or copied; it selects the loading text.
     */
    private boolean isNew;

    /*** Wizard panels ***/
    private EventRuleFilterPanel<AutomationRule> filterPanel;
    /**
     * Kept so that refreshExplicitMembership can reach the member-list step once the panels exist.
     */
    private EventRuleMemberListPanel explicitMemberWizardStep;

    /**
     * New rule: with no oid and no data, initialize creates one and turns on wizard mode.
     */
    public static AutomationWizardView<AutomationRule> create(
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        AutomationWizardView<AutomationRule> view = ComponentRegistry.register(
            CONTROLLER, new AutomationWizardView<AutomationRule>());
        view.initialize(null, null, parentHandler);
        return view;
    }

    /**
     * Existing rule loaded by oid; wizard mode stays off, so every tab is usable.
     */
    public static AutomationWizardView<AutomationRule> create(String ruleOid,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        AutomationWizardView<AutomationRule> view = ComponentRegistry.register(
            CONTROLLER, new AutomationWizardView<AutomationRule>());
        view.initialize(ruleOid, null, parentHandler);
        return view;
    }

    /**
     * Copy: the given rule is edited as it is and copiedRule is set, so saving renames its unsaved
     * actions.
     */
    public static AutomationWizardView<AutomationRule> create(
        AutomationRule autoRuleData,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        AutomationWizardView<AutomationRule> view = ComponentRegistry.register(
            CONTROLLER, new AutomationWizardView<AutomationRule>());
        view.initialize(null, autoRuleData, parentHandler);
        return view;
    }

    /**
     * Any exception from loading messages or from the service is printed and swallowed, and the
     * caller still gets the view.
     */
    private void initialize(String ruleOid, AutomationRule autoRuleData,
        IDataSourceHandler<List<BeanEntity>> parentHandler) {
        try {
            this.parentHandler = parentHandler;
            msg = MessageFactory.loadByType("NotificationMapping");
            service = getService();

            if (ruleOid == null) {
                if (autoRuleData != null) {
                    ruleData = autoRuleData;
                    copiedRule = true;
                } else {
                    isNew = true;
                    ruleData = service.createRule(
                        EventRuleCategory.AUTOMATION, EventRuleType.Automation);
                    wizardMode = true;
                }
            } else {
                ruleData = service.getRule(ruleOid);
                // A non-empty owner makes the loaded rule read-only.
                if (StringUtils.isNotEmpty(ruleData
                    .getOwner())) {
                    readOnly = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps are numbered 1 to 4 in list order, matching tab indexes 0 to 3. The member-list step
     * receives the filter panel and starts from the rule's explicit-membership flag. The general
     * and actions steps get this view as their context.
     */
    @Override
    protected List<IWizardStep<AutomationRule>> getWizardStepPanels() {
        List<IWizardStep<AutomationRule>> views = Lists.newArrayList();

        /*** Add general panel ***/
        IWizardStep<AutomationRule> wizardStep = EventRuleGeneralPanel.create(
            ruleData, this);
        wizardStep.setStep(1);
        views.add(wizardStep);

        /*** Add filter panel ***/
        filterPanel = EventRuleFilterPanel.create(ruleData);
        wizardStep = filterPanel;
        wizardStep.setStep(2);
        views.add(wizardStep);

        explicitMemberWizardStep = EventRuleMemberListPanel.create(ruleData,
            filterPanel, this);
        explicitMemberWizardStep
            .toggleExpicitMembership(ruleData
                .isExplicitMembership());
        explicitMemberWizardStep.setStep(3);
        views.add(explicitMemberWizardStep);

        /*** Add actions panel ***/
        wizardStep = EventActionsPanel.create(ruleData, this);
        wizardStep.setStep(4);
        views.add(wizardStep);

        return views;
    }

    @Override
    public List<IWizardStep<AutomationRule>> getViews() {
        return views;
    }

    @Override
    public UIComponent getComponent() {
        return super.getWizardPanel();
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        updatePopupTitle();
    }

    @Override
    public boolean isButtonsDisabled() {
        return false;
    }

    @Override
    public void saveAction(ActionEvent event) {
        // The criteria are copied from the filter panel into the rule here, so the saved rule
        // carries the edited filter; no validation runs first.
        FilterCriteriaGroup filterCriteria = filterPanel.getFilterData();
        ruleData.setFilterConditions(filterCriteria);

        super.saveAction(event);
    }

    /**
     * Returns null for a new rule and a message from the wizard category for a loaded or copied
     * one.
     */
    @Override
    public String getLoadingText() {
        if (!isNew) {
            return msg.get(VIEW_MSG_CAT, "loadingPostprocessing");
        } else {
            return null;
        }
    }

    @Override
    public void initDataModel() {
        // empty method
    }

    /**
     * Any state other than DISABLED enables the editor. The tabs follow the flag, limited to the
     * unlocked tabs in wizard mode, which needs the panel to be built.
     */
    @Override
    public void setState(STATE state) {
        this.editorDisabled = state == STATE.DISABLED;
        setTabState(editorDisabled);
    }

    /**
     * Forwards to the member-list step; it can be called only after getWizardStepPanels has run.
     */
    public void refreshExplicitMembership(boolean state) {
        explicitMemberWizardStep.toggleExpicitMembership(state);
    }
}
