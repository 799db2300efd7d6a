/*
 * Drives a tabbed, popup-hosted wizard for editing one event rule of type T. Subclasses load or
 * create the rule and supply the step panels. getWizardPanel builds one tab per step and a
 * Back/Next/Save/Cancel bar; the bar's disabled and rendered states are EL bindings back to the
 * is...() getters of this controller. Navigation moves selectedTab and, in wizard mode, unlocks
 * tabs one at a time through visitedSteps. Save goes through the rules service behind the saving
 * flag, and both a successful save and Cancel close the popup and refresh the parent list.
 * getWizardPanel must run before any button or tab method, because those read the dataHandler,
 * views and tabSet fields it sets.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.AutomationRule;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.eventrules.model.EventRuleCategory;
import com.obviro.nvsi.eventrules.model.RuleAction;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.layout.tabset.TabChangeListener;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractRuleWizard<T extends EventRule>
    implements IController, IEditorStateController, TabChangeListener {
    /**
     * Name under which the controller is resolved in EL; every expression built by getAttributeEL
     * and getAttributeAccessor starts with it, and the subclasses register their instances under
     * this same name.
     */
    static final String CONTROLLER = "ruleWizardView";

    static final String VIEW_MSG_CAT = "view.eventrule.wizard";
    protected IMessages msg;
    protected IEventRulesService service;
    protected IPopupPanel<?, ?> popup;
    /**
     * The rule being edited; the subclasses hand the same instance to each step panel, and the
     * data handler wraps it, so their edits land on the object that saveAction sends.
     */
    protected T ruleData;
    protected List<IWizardStep<T>> views;
    /**
     * Set from the service result in saveAction and cleared by cancelAction.
     */
    protected boolean isSaved = false;
    /**
     * True while a save runs; it blocks a second save and a cancel, and it renders the loading
     * image. It is not reset after a successful save, when the popup is closed.
     */
    private boolean saving;
    protected TabSetBuilder tabSet;
    /**
     * Index of the shown tab, kept in step with the tab set by processTabChange, prevAction and
     * nextAction.
     */
    protected int selectedTab = 0;
    /**
     * Set by the subclasses for new rules: later tabs start disabled and unlock as Next is
     * pressed.
     */
    protected boolean wizardMode;
    /**
     * A read-only rule keeps Save disabled, gets a title suffix and sets skipValidationPhase.
     */
    protected boolean readOnly;
    protected boolean copiedRule;
    protected boolean editorDisabled;
    /**
     * Number of tabs unlocked in wizard mode, counted from the first; it is 1 after the panel is
     * built and never grows past views.size().
     */
    protected int visitedSteps;
    protected IDataSourceHandler<List<BeanEntity>> parentHandler;
    private IWizardDataHandler<T> dataHandler;
    /**
     * Copied from readOnly when the panel is built, then passed as the immediate flag of the tab
     * set and of the three image buttons.
     */
    private boolean skipValidationPhase;

    static final int WIZARD_WIDTH = 700;
    static final int WIZARD_HEIGHT = 650;
    static final int WIZARD_PANEL_WIDTH = 500;
    static final int WIZARD_PANEL_HEIGHT = 600;

    /**
     * Builds the step panels in tab order; it is called on each getWizardPanel, and its result
     * becomes views.
     */
    protected abstract List<IWizardStep<T>> getWizardStepPanels();

    /**
     * Implementations return the views field, so the "views[i]" accessors given to each step
     * resolve to the same step objects.
     */
    public abstract List<IWizardStep<T>> getViews();

    protected UIComponent getWizardPanel() {
        skipValidationPhase = readOnly;

        // The tab set is retained so that getRetainedRef later yields the live PanelTabSet that
        // initTabs, enableTabs and setTabState change. Its height is 600 - 60 = 540.
        tabSet = Component
            .tabset()
            .tabsTop()
            .immediate(skipValidationPhase)
            .tabChangeListener(
                getAttributeEL("processTabChange"))
            .selected(selectedTab).retain();
        (tabSet.style()).height(WIZARD_PANEL_HEIGHT - 60);

        // A new handler wraps the rule on each build. Its SAVE entry starts true, and
        // isSaveActionDisabled reads that entry as "disabled" on wizard tabs before the last one
        // unless the entry is changed later.
        dataHandler = new EventRuleDataHandler<T>(ruleData);
        dataHandler.getButtonStatus().put(
            IWizardDataHandler.WizardActionType.SAVE, true);

        views = getWizardStepPanels();
        int idx = 0;
        // Each step gets an EL accessor to its own index, so the third step gets views[2]. Tabs
        // are added in the same order, so tab child i always matches views.get(i).
        for (IWizardStep<T> view : views) {
            UIComponent viewPanel = view.create(
                getAttributeAccessor("views[" + idx + "]"), dataHandler);
            TabBuilder panelTab = Component.tab().label(view.getTitle())
                .add(viewPanel);
            tabSet.add(panelTab);
            idx++;
        }

        // Create the panel for the wizard layout
        UIComponent w = Component
            .panel()
            .autoPanelWidth()
            .style()
            .height(WIZARD_PANEL_HEIGHT + 50)
            .end()
            .add(
                Component.panel().style().height(WIZARD_PANEL_HEIGHT)
                    .end().add(tabSet))
            .add(
                Component.panel()
                    .style().height(10).end()).add(getWizardButtonPanel())
            .build();
        // A wizard with at least one step starts with only the first tab usable: initTabs disables
        // tabs 1 onward, and enableTabs re-enables the first visitedSteps = 1 tabs.
        if (wizardMode && views.size() > 0) {
            visitedSteps = 1;
            initTabs();
            enableTabs();
        }
        return w;
    }

    @Override
    public String getELName() {
        return CONTROLLER;
    }

    /**
     * Wraps an attribute of this controller as an expression string, used for the listeners and
     * the disabled/rendered bindings.
     */
    public String getAttributeEL(String attribute) {
        return EL.get(getELName(), attribute);
    }

    /**
     * Builds the accessor form handed to the step panels, such as views[0], through EL.chain
     * rather than EL.get.
     */
    public String getAttributeAccessor(String attribute) {
        return EL.chain(getELName(), attribute);
    }

    @SuppressWarnings("unchecked")
    private UIComponent getWizardButtonPanel() {
        UIComponent buttons = Component
            .grid()
            .cols(4)
            .add(
                Component
                    .buttonGroup()
                    .addButton(
                        Component
                            .button()
                            .imageButton(
                                ButtonImageType.ARROWTHICK_L,
                                msg.fetch("view.eventrule.wizard.backBtn"),
                                skipValidationPhase,
                                getAttributeEL("prevAction"))
                            .toggleStateOnSubmit(false)
                            .ve("disabled",
                                getAttributeEL("prevActionDisabled"),
                                Boolean.class)
                            .ve("rendered",
                                getAttributeEL("prevActionRendered"),
                                Boolean.class))
                    .addButton(
                        Component
                            .button()
                            .imageButton(
                                ButtonImageType.ARROWTHICK_R,
                                msg.fetch("view.eventrule.wizard.nextBtn"),
                                skipValidationPhase,
                                getAttributeEL("nextAction"))
                            .toggleStateOnSubmit(false)
                            .ve("disabled",
                                getAttributeEL("nextActionDisabled"),
                                Boolean.class)
                            .ve("rendered",
                                getAttributeEL("nextActionRendered"),
                                Boolean.class))
                    .addButton(
                        Component
                            .button()
                            .imageButton(
                                ButtonImageType.DISK,
                                msg.fetch("view.eventrule.wizard.saveBtn"),
                                skipValidationPhase,
                                getAttributeEL("saveAction"))
                            .toggleStateOnSubmit(false)
                            .ve("disabled",
                                getAttributeEL("saveActionDisabled"),
                                Boolean.class)
                            .ve("rendered",
                                getAttributeEL("saveActionRendered"),
                                Boolean.class))
                    .addButton(
                        Component
                            .button(ButtonType.CANCEL)
                            .actionListener(
                                getAttributeEL("cancelAction"))
                            .toggleStateOnSubmit(false)
                            .ve("disabled",
                                getAttributeEL("cancelActionDisabled"),
                                Boolean.class))).add(
                Component
                    .image()
                    .loadingImage()
                    .style()
                    .size(100, 20)
                    .padding(new int[] { 5, 50, 5, 100 }).end()
                    .ve("rendered",
                        getAttributeEL("saving"),
                        Boolean.class))
            .build();

        return buttons;
    }

    /**
     * Returns false here; both subclasses override it and also return false.
     */
    public boolean isButtonsDisabled() {
        return false;
    }

    @Override
    public void processTabChange(TabChangeEvent event)
        throws AbortProcessingException {
        selectedTab = event.getNewTabIndex();
    }

    /*** Buttons logic ***/
    public boolean isPrevActionRendered() {
        return true;
    }

    public boolean isNextActionRendered() {
        return true;
    }

    public boolean isSaveActionRendered() {
        return true;
    }

    /**
     * Back is disabled while the editor is disabled, on the first tab, or whenever the handler's
     * PREVIOUS status is true.
     */
    public boolean isPrevActionDisabled() {
        if (editorDisabled) {
            return true;
        }
        return ((selectedTab == 0) || dataHandler
            .getButtonStatus().get(IWizardDataHandler.WizardActionType.PREVIOUS));

    }

    /**
     * Next is disabled while the handler disables the wizard buttons or the editor is disabled.
     * Otherwise it is enabled on every tab before the last, and on the last tab it is the inverse
     * of the NEXT status. With 4 steps, tabs 0 to 2 return false and tab 3 returns !NEXT.
     */
    public boolean isNextActionDisabled() {
        if ((dataHandler.isWizardButtonsDisabled()) || (editorDisabled)) {
            return true;
        }
        if ((selectedTab < views.size() - 1)
            || (selectedTab == views.size() - 2)) {
            return false;
        }
        return !dataHandler.getButtonStatus().get(
            IWizardDataHandler.WizardActionType.NEXT);
    }

    /**
     * Read-only or disabled states always disable Save. In wizard mode the last tab enables it,
     * and outside wizard mode every tab enables it. On the earlier wizard tabs the SAVE status is
     * the result, which is true right after the build.
     */
    public boolean isSaveActionDisabled() {
        if ((dataHandler.isWizardButtonsDisabled()) || (readOnly)
            || (editorDisabled)) {
            return true;
        }
        if ((wizardMode && selectedTab == (views.size() - 1))) {
            return false;
        }
        if (!wizardMode) {
            return false;
        }
        boolean saveDisabled = (boolean) dataHandler.getButtonStatus().get(
                IWizardDataHandler.WizardActionType.SAVE);
        return saveDisabled;

    }

    public boolean isCancelActionDisabled() {
        if (editorDisabled) {
            return true;
        }
        return false;
    }

    public boolean isEditorDisabled() {
        return this.editorDisabled;
    }

    public IWizardDataHandler<T> getDataHandler() {
        return dataHandler;
    }

    /**
     * Moves back only when the e0 flag of the result of invoking PREVIOUS on the data handler is
     * true and an earlier tab exists. visitedSteps is left alone, so tabs already unlocked stay
     * enabled.
     */
    public void prevAction(ActionEvent e) {
        if (getDataHandler()
            .invokeAction(IWizardDataHandler.WizardActionType.PREVIOUS).e0
            && selectedTab > 0) {
            selectedTab--;
            tabSet.selected(selectedTab);
        }
    }

    /**
     * Advances one tab unless already on the last. In wizard mode visitedSteps grows by at most
     * one, and only when the new tab lies past the unlocked range. With 4 steps, going from tab 0
     * to tab 1 raises it from 1 to 2; going back to tab 0 and forward to tab 1 again leaves it at
     * 2.
     */
    public void nextAction(ActionEvent e) {
        if (selectedTab < views.size() - 1) {
            selectedTab++;
            if (wizardMode) {
                if ((visitedSteps < views.size())
                    && visitedSteps < (selectedTab + 1))
                    visitedSteps++;
                enableTabs();
            }
            // Pushes the new index into the retained tab set so the shown tab follows selectedTab.
            tabSet.selected(selectedTab);
        }
    }

    /**
     * Disables every tab but the first; this depends on the tab children being in views order.
     */
    private void initTabs() {
        if (wizardMode) {
            PanelTabSet panelTabSet = (PanelTabSet) tabSet.getRetainedRef();
            for (int i = 0; i < views.size(); i++) {
                if (i == 0) {
                    continue;
                }
                PanelTab stepTab = (PanelTab) panelTabSet.getChildren().get(i);
                stepTab.setDisabled(true);
            }
        }
    }

    /**
     * Enables tabs 0 through visitedSteps - 1. It never disables a tab, so it only widens access.
     */
    protected void enableTabs() {
        PanelTabSet panelTabSet = (PanelTabSet) tabSet.getRetainedRef();
        if (wizardMode) {
            for (int i = 0; i < visitedSteps; i++) {
                PanelTab stepTab = (PanelTab) panelTabSet.getChildren().get(i);
                stepTab.setDisabled(false);
            }
        }
    }

    /**
     * Applies one disabled flag to the tabs the user may reach: in wizard mode that is only the
     * visitedSteps unlocked tabs, otherwise every step. Re-enabling therefore restores exactly the
     * tabs the wizard had unlocked.
     */
    protected void setTabState(boolean disabled) {
        PanelTabSet panelTabSet = (PanelTabSet) tabSet.getRetainedRef();
        int tabCount;
        if (wizardMode) {
            tabCount = visitedSteps;
        } else {
            tabCount = views.size();
        }
        for (int i = 0; i < tabCount; i++) {
            PanelTab stepTab = (PanelTab) panelTabSet.getChildren().get(i);
            stepTab.setDisabled(disabled);
        }
    }

    /**
     * Appends the suffix to the title the popup already has; without a popup, or for an editable
     * rule, nothing changes.
     */
    protected void updatePopupTitle() {
        if (popup != null) {
            if (readOnly) {
                popup.setTitle(popup.getTitle() + " (Read-Only)");
            }
        }
    }

    /**
     * For a copied automation rule, the action names are renamed first. A successful save closes
     * the popup and refreshes the parent, then notifies with the rule name. A failed save resets
     * saving and shows the service's response message.
     */
    public void saveAction(ActionEvent event) {
        if (!saving) {
            try {
                saving = true;
                if (copiedRule
                    && ruleData.getCategory() == EventRuleCategory.AUTOMATION) {
                    updateActionNames((AutomationRule) ruleData);
                }
                ModificationParams saveParams = service.saveRule(ruleData);
                isSaved = saveParams.isSuccess();
                if (saveParams.isSuccess()) {
                    close();
                    Notify.getInstance().success(
                        msg.fetch("view.eventrule.wizard.save",
                            new String[] { ruleData.getName() }));
                } else {
                    saving = false;
                    Notify.getInstance().error(
                        saveParams.getResponse().getMessage());
                }
            } catch (Exception e) {
                // An exception resets saving, so Save and Cancel work again afterwards.
                saving = false;
                e.printStackTrace();
                Notify.getInstance().error(e.toString());
            }
        }
    }

    /**
     * Ignored during a save; otherwise it closes the popup and refreshes the parent, as a
     * successful save does.
     */
    public void cancelAction(ActionEvent e) {
        if (!saving) {
            isSaved = false;
            close();
        }
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * Closes the popup, then refreshes the parent list; either one may be absent.
     */
    private void close() {
        if (popup != null) {
            popup.close();
        }
        if (parentHandler != null) {
            parentHandler.refresh();
        }
    }

    /**
     * Fetched from ServiceFactory on first use and cached in the field.
     */
    protected IEventRulesService getService() {
        if (service == null) {
            service = ServiceFactory.get(IEventRulesService.class);
        }
        return service;
    }

    /**
     * Renames only the unsaved actions of an unsaved rule so they start with the rule's name,
     * keeping the text from the first hyphen on. For rule "Backup", action "Copy-Notify" becomes
     * "Backup-Notify", "A-B-C" becomes "Backup-B-C", and "Notify", which has no hyphen, becomes
     * "Backup-Notify". Actions that have an oid, and any rule that has an oid, keep their names.
     */
    private void updateActionNames(AutomationRule automationRule) {
        List<RuleAction> actions = automationRule.getRuleActions();
        if (automationRule.getOid() == null
            && CollectionUtils.isNotEmpty(actions)) {
            for (RuleAction action : actions) {
                if (action.getOid() == null) {
                    int prefix = action.getName().indexOf("-");
                    if (prefix != -1) {
                        String newName = automationRule.getName()
                            + action.getName().substring(prefix);
                        action.setName(newName);
                    } else {
                        action.setName(automationRule.getName()
                            + "-" + action.getName());
                    }
                }
            }
        }
    }
}
