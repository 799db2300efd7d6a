/*
 * Runs a tabbed service discovery wizard as a popup controller. The private constructor loads the
 * step views registered for the service discovery group and sorts them by step index. getComponent
 * then builds one tab per step and a button row, and every binding in both goes through EL back to
 * this instance under its registered name. The button handlers move selectedTab and hand
 * validation and actions to the data handler. A successful execute gives the job id to every step,
 * locks the earlier tabs and jumps to the last tab. The handlers use the tabset that getComponent
 * creates, so getComponent must run first.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples.T2;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler.WizardActionType;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.layout.tabset.TabChangeListener;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;

public class ServiceDiscoveryWizard<T extends ServiceDiscoveryData> implements IAsyncComponent<UIComponent>, IController, TabChangeListener, IPopupContext, IPopupCloseHook {
	private static final String MSG_CAT = "servicedisc.wizard";

	/**
	 * Passes the oid with a null service definition type to the data handler; createForType does
	 * the reverse and passes only the type.
	 */
	public static <T extends ServiceDiscoveryData> ServiceDiscoveryWizard<T> create(String oid, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		return new ServiceDiscoveryWizard<T>(oid, null, parentHandler);
	}

	public static <T extends ServiceDiscoveryData> ServiceDiscoveryWizard<T> createForType(String serviceDefType, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		return new ServiceDiscoveryWizard<T>(null, serviceDefType, parentHandler);
	}

	/**
	 * The no-arg constructor registers this instance under this name, and every EL expression
	 * built here starts from it.
	 */
	private String CONTROLLER = "discoveryWizardEasy";
	private IWizardDataHandler<T> dataHandler;
	private String jobId;
	/**
	 * Starts true and is cleared only by a successful executeAction; it gates the last tab and the
	 * Next step onto it.
	 */
	private boolean jobsDisabled = true;
	private IDataSourceHandler<List<BeanEntity>> parentHandler;
	private IPopupPanel<?, ?> popup;
	/**
	 * Index into views, kept in line with the tabset by processTabChange and the button handlers.
	 */
	private int selectedTab = 0;
	private boolean tabsDisabled = false;
	private TabSetBuilder tabSet;

	private List<IWizardStep<T>> views;
	private IMessages msg = MessageFactory.load("localization.services_messages");

	private ServiceDiscoveryWizard(String oid, String serviceDefType, IDataSourceHandler<List<BeanEntity>> parentHandler) {
		// Runs the registering constructor first so that EL bindings can find this instance.
		this();

		this.parentHandler = parentHandler;
		this.dataHandler = new ServiceDiscoveryDataHandler<T>(oid, serviceDefType);

		List<WizardViewDescriptor> viewDescriptors = Registry.getRegisteredDescriptors(RegistryType.ENTITY_WIZARD_VIEW, "SC-ServiceDiscoveryGroup");

		views = Lists.newArrayList();
		for (WizardViewDescriptor descriptor : viewDescriptors) {
			IWizardStep<T> wizardStep = Factory.getNamedInstance(IWizardStep.class, descriptor.getId());
			// The step index from the descriptor drives both the sort below and the tab that
			// validate selects.
			wizardStep.setStep(descriptor.getDetailsConfig().getIndex());
			views.add(wizardStep);
		}

		// The shown steps compare by getStep(), so tab order follows the descriptor indexes and
		// not the order the registry returns.
		Collections.sort(views);
	}

	public ServiceDiscoveryWizard() {
		ComponentRegistry.register(CONTROLLER, this);
	}

	private void closeParent(ActionEvent e) {
		if (popup != null) {
			popup.close();
		}

		if (parentHandler != null) {
			parentHandler.refresh();
		}

	}

	public void closeAction(ActionEvent e) {
		closeParent(e);
	}

	public void executeAction(ActionEvent e) {
		// Every step must validate and the handler must accept EXECUTE; the first failure returns
		// before any button is disabled.
		if (!validate() || !getDataHandler().validate(WizardActionType.EXECUTE))
			return;

		// These buttons are disabled before the call and nothing here enables them again, so they
		// stay off even when execution fails.
		dataHandler.disableButton(true, WizardActionType.EXECUTE);
		dataHandler.disableButton(true, WizardActionType.PREVIOUS);
		dataHandler.disableButton(true, WizardActionType.SAVE);

		// e0 is the success flag and e1 the job id handed to every step.
		T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.EXECUTE);
		if (results.e0) {
			setJobId(results.e1);
			jobsDisabled = false;

			// Locks the earlier tabs and moves to the last tab, which only now is enabled because
			// jobsDisabled is false.
			setTabsDisabled(true);
			selectedTab = views.size() - 1;
			tabSet.selected(selectedTab);
			if (parentHandler != null)
				parentHandler.refresh();
		}
	}

	/**
	 * Pushes the id to every step; only steps that override setJobId react to it.
	 */
	private void setJobId(String jobId) {
		for (IWizardStep<T> wizStep : views) {
			wizStep.setJobId(jobId);
		}
	}

	public String getAttributeAccessor(String attribute) {
		return EL.chain(getELName(), attribute);
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	@Override
	public UIComponent getComponent() {
		// Tab clicks come back to processTabChange through the EL listener, and the selection
		// starts at the current selectedTab.
		tabSet = Component.tabset().tabsTop().immediate(false).tabChangeListener(getAttributeEL("processTabChange")).selected(selectedTab).retain();

		int idx = 0;
		for (IWizardStep<T> wizStep : views) {
			// Each step gets an accessor chained from the controller name and views[idx], so its
			// own bindings resolve through getViews(); for example, the second tab uses views[1].
			TabBuilder newTab = Component.tab().label(wizStep.getTitle()).add(wizStep.create(getAttributeAccessor("views[" + idx + "]"), dataHandler));
			// The last tab follows jobsDisabled and all other tabs follow tabsDisabled.
			if (idx == views.size() - 1) {
				newTab.ve("disabled", getAttributeEL("jobsDisabled"), Boolean.class);
			} else {
				newTab.ve("disabled", getAttributeEL("tabsDisabled"), Boolean.class);
			}
			tabSet.add(newTab);
			idx++;
		}

		// The General step builds its tree inside create, so this lookup must come after the loop
		// above; if several General steps exist the last wins, and with none the Targets steps get
		// null.
		ServiceDiscoveryTree serviceTree = null;
		for (IWizardStep<T> wizStep : views) {
			if (wizStep instanceof ServiceDiscoveryWizardGeneral) {
				serviceTree = ((ServiceDiscoveryWizardGeneral) wizStep).getServiceDiscoveryTree();
			}
		}

		for (IWizardStep<T> wizStep : views) {
			if (wizStep instanceof ServiceDiscoveryWizardTargets) {
				((ServiceDiscoveryWizardTargets) wizStep).setDiscoveryTree(serviceTree);
			}
		}

		PanelBuilder mainContainer = Component.panel().autoPanelWidth().add(Component.panel().style().height(620).end().add(tabSet)).add(getWizardButtonPanel());

		return mainContainer.build();
	}

	public IWizardDataHandler<T> getDataHandler() {
		return dataHandler;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public String getJobId() {
		return jobId;
	}

	@SuppressWarnings("unchecked")
	public T getModel() {
		return dataHandler.getModel();
	}

	public List<IWizardStep<T>> getViews() {
		return views;
	}

	private ButtonGroupBuilder getWizardButtonPanel() {
		// Each button's disabled state is read through EL from the matching is...Disabled getter
		// below.
		return Component.buttonGroup()
				.addButton(ButtonType.PREV, EL.get(CONTROLLER, "prevAction")).ve("disabled", getAttributeEL("prevActionDisabled"), Boolean.class).end()
				.addButton(ButtonType.NEXT, EL.get(CONTROLLER, "nextAction")).ve("disabled", getAttributeEL("nextActionDisabled"), Boolean.class).end()
				.addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveAction")).ve("disabled", getAttributeEL("saveActionDisabled"), Boolean.class).end()
				.addButton(ButtonType.EXECUTE, EL.get(CONTROLLER, "executeAction")).ve("disabled", getAttributeEL("executeActionDisabled"), Boolean.class).end()
				.addCloseButton(EL.get(CONTROLLER, "closeAction"));
	}

	/**
	 * A wizard-wide disable overrides everything; otherwise the handler's EXECUTE status entry
	 * decides.
	 */
	public boolean isExecuteActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled())
			return true;

		return dataHandler.getButtonStatus().get(WizardActionType.EXECUTE);
	}

	public boolean isJobsDisabled() {
		return jobsDisabled;
	}

	public boolean isNextActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled())
			return true;

		// With three views, Next is enabled on tab 0, on tab 1 only after a job has started, and
		// on tab 2 only through the handler's NEXT status entry.
		if ((selectedTab < views.size() - 2) || ((selectedTab == views.size() - 2) && !jobsDisabled) || dataHandler.getButtonStatus().get(WizardActionType.NEXT))
			return false;

		return true;
	}

	public boolean isPrevActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled())
			return true;
		// Previous is always off on the first tab.
		return selectedTab == 0 || dataHandler.getButtonStatus().get(WizardActionType.PREVIOUS);
	}

	public boolean isSaveActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled())
			return true;
		boolean saveDisabled = dataHandler.getButtonStatus().get(WizardActionType.SAVE);
		return saveDisabled;
	}

	public boolean isTabsDisabled() {
		if (dataHandler.isWizardButtonsDisabled())
			return true;
		return tabsDisabled;
	}

	@Override
	public void initDataModel() {
	}

	public void nextAction(ActionEvent e) {
		// Uses the same tab conditions as isNextActionDisabled but not the status entry, so on the
		// last tab a click changes nothing.
		if ((selectedTab < views.size() - 2) || ((selectedTab == views.size() - 2) && !jobsDisabled)) {
			selectedTab++;
			tabSet.selected(selectedTab);
		}
	}

	public void prevAction(ActionEvent e) {
		// Moves back only if the handler accepts PREVIOUS, and never below tab 0.
		if (getDataHandler().invokeAction(WizardActionType.PREVIOUS).e0) {
			if (selectedTab > 0) {
				selectedTab--;
				tabSet.selected(selectedTab);
			}
		}
	}

	@Override
	public void processTabChange(TabChangeEvent event) throws AbortProcessingException {
		// Keeps selectedTab in line when the user clicks a tab directly.
		selectedTab = event.getNewTabIndex();
	}

	public void saveAction(ActionEvent e) {
		if (!validate() || !getDataHandler().validate(WizardActionType.SAVE))
			return;

		T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.SAVE);
		// On success, reports the model description, disables all buttons, then closes the popup
		// and refreshes the parent.
		if (results.e0) {
			Notify.getInstance().success(msg.fetch(MSG_CAT + ".save", getModel().getDescription()));
			dataHandler.disableAllButtons(true);
			closeParent(e);
		}
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// A null popup is ignored and leaves any earlier reference in place.
		if (popup != null) {
			this.popup = popup;
			this.popup.registerCloseHook(this);
		}
	}

	public void setTabsDisabled(boolean tabsDisabled) {
		this.tabsDisabled = tabsDisabled;
	}

	public boolean validate() {
		boolean valid = true;
		for (IWizardStep<T> wizStep : views) {
			valid = wizStep.validate();
			if (!valid) {
				// Step indexes are treated as 1-based here: if step 2 fails, tab 1 is selected.
				tabSet.selected(wizStep.getStep() - 1);
				return valid;
			}
		}

		return valid;
	}

	@Override
	public boolean isClosePermitted() {
		return true;
	}

	@Override
	public String getLoadingText() {
		return null;
	}

}
