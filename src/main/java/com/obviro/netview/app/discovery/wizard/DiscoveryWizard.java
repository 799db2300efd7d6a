package com.obviro.netview.app.discovery.wizard;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples.T2;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.SiteSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.ICustomerSiteSelectorListener;
import com.obviro.netview.ui.component.rc.jobviewer.JobController;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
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
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.layout.tabset.TabChangeListener;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;

/**
 * This controller is responsible for loading all Wizard Steps whose view
 * descriptors are registered with 'DiscoveryProfile' as a namespace ID.
 */
public class DiscoveryWizard<T extends DiscoveryDTO>
		implements IAsyncComponent<UIComponent>, IDiscoveryDefs, IController, TabChangeListener, IPopupContext,
		IPopupCloseHook, ICustomerSiteSelectorListener {

	private static final String MSG_CAT = "wizard.discovery.profile";

	private static final String CONFIRM_DISCOVER_ID = "cnfDiscPnlId";

	/**
	 * Static factory construction method
	 * 
	 * @param launchType
	 *            the view mode to display the wizard in
	 * @param parentHandler
	 *            handler from parent component or null if none
	 * @return instance of 'DiscoveryWizard'
	 */
	public static <T extends DiscoveryDTO> DiscoveryWizard<T> create(LaunchType launchType, T model,
			IDataSourceHandler<List<BeanEntity>> parentHandler) {
		return new DiscoveryWizard<T>(launchType, model, parentHandler, false);
	}

	public static <T extends DiscoveryDTO> DiscoveryWizard<T> createForMSP(LaunchType launchType, T model,
			IDataSourceHandler<List<BeanEntity>> parentHandler) {
		return new DiscoveryWizard<T>(launchType, model, parentHandler, true);
	}

	// controller name
	private String CONTROLLER = "discoveryWizardEasy";

	// local reference to Wizard Data Handler for use in client code
	private IWizardDataHandler<T> dataHandler;

	// local reference to Inspection Step
	private IInspectStep inspectionStep;

	// local jobId
	private String jobId;

	// enable/disable discovery job controls
	private boolean jobsDisabled = true;

	// launch type mode
	private LaunchType launchType;

	// parent handler reference
	private IDataSourceHandler<List<BeanEntity>> parentHandler;

	// reference to our popup when invoking with modal display
	private IPopupPanel<?, ?> popup;

	// active tab state
	private int selectedTab = 0;

	// enable/disable tabs on inspect/discover
	private boolean tabsDisabled = false;

	// tab set for wizard
	private TabSetBuilder tabSet;

	// view steps to execute
	private List<IWizardStep<T>> views;

	private DiscoveryWizardResults resultStep;

	private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");

	private boolean showSiteSelection;

	private HtmlPanelGroup root;

	/**
	 * Helper constructor
	 */
	private DiscoveryWizard(LaunchType launchType, T model, IDataSourceHandler<List<BeanEntity>> parentHandler,
			boolean siteSelection) {
		// save whether we are showing site selection first
		this.showSiteSelection = siteSelection;

		// Registers under a fixed name, so a second wizard instance replaces the first one's EL
		// binding.
		ComponentRegistry.register(CONTROLLER, this);
		this.parentHandler = parentHandler;
		this.launchType = launchType;
		// When site selection comes first, the data handler and views stay null until siteSelected
		// runs. Until then, only getComponent and the site selection callbacks may be used.
		if (!siteSelection) {
			initialize(model);
		}
	}

	private void initialize(DiscoveryDTO model) {
		this.dataHandler = new DiscoveryDataHandler<T>((T) model);

		// Load our summary data for Vendor model for current context
		NVManager.getInstance().getSummaries("Vendor", NVContext.getCurrent().getInstanceId(), true);
		// Load our summary data for Location data for current context
		NVManager.getInstance().getSummaries("Location", NVContext.getCurrent().getInstanceId(),
				true);

		List<WizardViewDescriptor> viewDescriptors = Registry.getRegisteredDescriptors(RegistryType.ENTITY_WIZARD_VIEW,
				"DiscoveryProfile");

		// get all the necessary wizard steps registered for 'DiscoveryProfile'
		// namespace
		this.views = Lists.newArrayList();
		for (WizardViewDescriptor descriptor : viewDescriptors) {
			// check that this step should be built for this launch type view
			if ((launchType.showStep(descriptor.getDetailsConfig().getIndex()))) {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				IWizardStep<T> wizardStep = (IWizardStep<T>) Factory.getNamedInstance(IWizardStep.class,
						descriptor.getId());
				wizardStep.setStep(descriptor.getDetailsConfig().getIndex());
				((IDiscoveryStep) wizardStep).initialize(launchType);
				this.views.add(wizardStep);

				// If several steps match, the last one seen is kept. If none matches,
				// inspectionStep stays null, and inspectAction would fail on it.
				if (wizardStep instanceof IInspectStep) {
					this.inspectionStep = (IInspectStep) wizardStep;
				} else if (wizardStep instanceof DiscoveryWizardResults) {
					this.resultStep = (DiscoveryWizardResults) wizardStep;
				}
			}
		}
		// Tabs are built and navigated by list position, so the last element must be the result
		// step for the jobsDisabled tab rule and the execute jump to hold.
		Collections.sort(this.views);
	}

	// close out the wizard
	private void closeParent(ActionEvent e) {
		// Closes the popup, if there is one, before the parent view refreshes.
		if (this.popup != null) {
			this.popup.close();
		}
		if (this.parentHandler != null) {
			this.parentHandler.refresh();
		}

		// refresh summaries
		if (!((DiscoveryDTO) dataHandler.getModel()).isNew())
			NVManager.getInstance().refreshSummary(((DiscoveryDTO) dataHandler.getModel()).getOid());
	}

	/**
	 * Action associated with 'Close' button to quit dialog
	 */
	public void closeAction(ActionEvent e) {
		closeParent(e);
	}

	/**
	 * Action associated with 'Execute' button to launch the discovery job
	 * 
	 * @param e
	 *            action event
	 */
	public void executeAction(ActionEvent e) {
		if (validate() && getDataHandler().validate(WizardActionType.EXECUTE)) {
			// QUICK mode disables only Execute and Previous, so they can be restored when the job
			// finishes. Other modes disable all buttons.
			if (launchType == LaunchType.QUICK) {
				dataHandler.disableButton(true, WizardActionType.EXECUTE);
				dataHandler.disableButton(true, WizardActionType.PREVIOUS);
			} else {
				dataHandler.disableAllButtons(true);
			}
			T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.EXECUTE);
			// The job id is broadcast to all steps even when the action reports failure.
			setJobId(results.e1);
			if (results.e0) {
				// switch to the result panel/job viewer
				jobsDisabled = false;
				this.setTabsDisabled(true);
				// The result/job viewer is the last tab because views is sorted by step index, so
				// executing jumps to views.size() - 1.
				selectedTab = views.size() - 1;
				tabSet.selected(selectedTab);
				if (this.parentHandler != null) {
					this.parentHandler.refresh();
				}
			}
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
		if (showSiteSelection) {
			root = (HtmlPanelGroup) Component.panel().add(SiteSelectionView.create(this, 0)
					.heading(msg.get(MSG_CAT, "siteheading")).getComponent()).build();
			return root;
		} else
			return getWizardComponent();

	}

	protected UIComponent getWizardComponent() {

		// create our tabset
		this.tabSet = Component.tabset().tabsTop().immediate(false).tabChangeListener(getAttributeEL("processTabChange"))
				.selected(selectedTab).retain();

		// process our step modules and stream-line them for render display
		int idx = 0;
		for (IWizardStep<T> wizStep : views) {
			// create our new tab
			TabBuilder newTab = Component.tab().label(wizStep.getTitle())
					.add(wizStep.create(getAttributeAccessor("views[" + idx + "]"), this.dataHandler));

			// set-up our 'disabled' condition for each situation
			if (idx == (views.size() - 1)) {
				// last step is result panel/job viewer
				newTab.ve("disabled", getAttributeEL("jobsDisabled"), Boolean.class);
			} else {
				// all other steps
				newTab.ve("disabled", getAttributeEL("tabsDisabled"), Boolean.class);
			}

			this.tabSet.add(newTab);
			idx++;
		}

		return Component.panel()
				.add(Component.confirmPanel(CONFIRM_DISCOVER_ID).headerStyle(ConfirmationPanel.HeaderStyle.WARNING)
						.title(msg.get(MSG_CAT, "confirm.title")).message(msg.get(MSG_CAT, "confirm.message"))
						.acceptLabel(msg.get(MSG_CAT, "confirm.accept")).autoCenterToParent(true))
				.add(Component.panel().size(850, 620).add(this.tabSet)).add(getWizardButtonPanel()).build();
	}

	@Override
	public void siteSelected(long domainId) {
		// impersonate our selected domain
		ServiceFactory.impersonateDomain(domainId);

		// create new wizard for our selected site
		DiscoveryDTO model = ServiceFactory.get(IDiscoveryService.class).createDiscoveryProfile();

		// now initialize our wizard data handler, views, etc
		initialize(model);
		// Replaces the site selection view in place with the wizard. This relies on getComponent
		// having already set root.
		root.getChildren().clear();
		root.getChildren().add(getWizardComponent());

		// popup is set only through setPopupReference, so this method assumes the wizard is shown
		// in a popup.
		popup.resetToCenterPosition();
	}

	@Override
	public void siteSelectionCancelled() {
		this.popup.close();
	}

	/**
	 * @return the dataHandler
	 */
	public IWizardDataHandler<T> getDataHandler() {
		return this.dataHandler;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return this.jobId;
	}

	/**
	 * @return the model
	 */
	public T getModel() {
		return this.dataHandler.getModel();
	}

	/**
	 * @return the views
	 */
	public List<IWizardStep<T>> getViews() {
		return this.views;
	}

	/**
	 * Returns the wizard titles button panel for layout
	 * 
	 * @return wrapped button group builder of wizard buttons
	 */
	private ButtonGroupBuilder getWizardButtonPanel() {
		ButtonGroupBuilder builder = Component.buttonGroup().addButton(ButtonType.PREV, EL.get(CONTROLLER, "prevAction"))
				.ve("disabled", getAttributeEL("prevActionDisabled"), Boolean.class)
				.ve("rendered", getAttributeEL("prevActionRendered"), Boolean.class).end()
				.addButton(ButtonType.NEXT, EL.get(CONTROLLER, "nextAction"))
				.ve("disabled", getAttributeEL("nextActionDisabled"), Boolean.class)
				.ve("rendered", getAttributeEL("nextActionRendered"), Boolean.class).end()
				.addButton(ButtonType.SAVE, EL.get(CONTROLLER, "saveAction"))
				.ve("disabled", getAttributeEL("saveActionDisabled"), Boolean.class)
				.ve("rendered", getAttributeEL("saveActionRendered"), Boolean.class).end()
				.addTitleImageButton(msg.get(MSG_CAT, "inspect"), false, EL.get(CONTROLLER, "inspectAction"),
						ButtonImageType.TRANSFER_THICK_RL)
				.ve("disabled", getAttributeEL("inspectActionDisabled"), Boolean.class)
				.ve("rendered", getAttributeEL("inspectActionRendered"), Boolean.class).end()
				.addButton(ButtonType.EXECUTE, EL.get(CONTROLLER, "executeAction")).confirmPanel(CONFIRM_DISCOVER_ID)
				.ve("disabled", getAttributeEL("executeActionDisabled"), Boolean.class).end().addCloseButton(EL.get(CONTROLLER, "closeAction"));

		return builder;
	}

	/**
	 * Switches to the inspection tab for the launch type and starts the
	 * inspection
	 * 
	 * @param e
	 *            action event
	 */
	public void inspectAction(ActionEvent e) {
		if (validate() && getDataHandler().validate(WizardActionType.CUSTOM)) {
			// The PREVIOUS action runs before the inspection, and its result decides whether the
			// tab switches.
			T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.PREVIOUS);
			if (results.e0) {
				// These fixed tab positions assume the inspect step's position for each launch
				// type. Other launch types leave the current tab unchanged.
				switch (launchType) {
				case INSPECT:
					selectedTab = 0;
					break;
				case QUICK:
					selectedTab = 1;
					break;
				case EDIT:
					selectedTab = 3;
					break;
				}
				tabSet.selected(selectedTab);
			}
			// Inspection starts even if the PREVIOUS action fails; only the tab switch depends on
			// its result.
			inspectionStep.startInspection();
		}
	}

	public boolean isExecuteActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		return dataHandler.getButtonStatus().get(WizardActionType.EXECUTE);
	}

	public boolean isInspectActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		boolean inspectDisabled = dataHandler.getButtonStatus().get(WizardActionType.CUSTOM);
		return inspectDisabled;
	}

	public boolean isInspectActionRendered() {
		boolean inspectRendered = (launchType == LaunchType.EDIT);
		return inspectRendered;
	}

	/**
	 * @return the jobsDisabled
	 */
	public boolean isJobsDisabled() {
		return this.jobsDisabled;
	}

	public boolean isNextActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		// Next is blocked only from the second-to-last tab onward when the NEXT status flag is
		// unset: on the second-to-last tab while jobs are disabled, or on the last tab. From any
		// earlier tab this check never blocks. With five views, tabs 3 and 4 are the ones it can
		// affect.
		if (selectedTab >= views.size() - 2 && (selectedTab != views.size() - 2 || jobsDisabled)
				&& !dataHandler.getButtonStatus().get(WizardActionType.NEXT)) {
			return true;
		}
		return false;
	}

	public boolean isNextActionRendered() {
		return (launchType == LaunchType.EDIT);
	}

	public boolean isPrevActionDisabled() {
		if (launchType == LaunchType.QUICK) {
			// This getter is evaluated on each render, so in QUICK mode it also polls the job and
			// re-enables controls once the job has stopped.
			checkIfOnQuickDiscJobIsDone();
		}
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		// Previous is disabled on the first tab, or when the PREVIOUS status flag is set.
		return selectedTab == 0 || dataHandler.getButtonStatus().get(WizardActionType.PREVIOUS);
	}

	private void checkIfOnQuickDiscJobIsDone() {
		if (!jobsDisabled && resultStep != null) {
			JobViewer jobViewer = resultStep.getJobViewer();
			if (jobViewer != null) {
				JobController controller = jobViewer.getController();
				if (controller != null) {
					boolean jobRunning = controller.isRunning();
					// Restores the state that executeAction set in QUICK mode: tabs enabled,
					// Execute and Previous enabled, and the job tab disabled again.
					if (!jobRunning) {
						jobsDisabled = true;
						this.setTabsDisabled(false);
						dataHandler.disableButton(false, WizardActionType.EXECUTE);
						dataHandler.disableButton(false, WizardActionType.PREVIOUS);
					}
				}
			}
		}
	}

	public boolean isPrevActionRendered() {
		return (launchType == LaunchType.EDIT) || (launchType == LaunchType.QUICK);
	}

	public boolean isSaveActionDisabled() {
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		boolean saveDisabled = dataHandler.getButtonStatus().get(WizardActionType.SAVE);
		return saveDisabled;
	}

	/**
	 * @return whether the save button is rendered
	 */
	public boolean isSaveActionRendered() {
		return launchType == LaunchType.EDIT;
	}

	/**
	 * @return the tabsDisabled
	 */
	public boolean isTabsDisabled() {
		// A global button disable also disables every non-result tab.
		if (dataHandler.isWizardButtonsDisabled()) {
			return true;
		}
		return this.tabsDisabled;
	}

	/**
	 * Action associated with 'Next' on the body of the wizard This will try to
	 * advance to the next step in wizard management
	 * 
	 * @param e
	 *            action event
	 */
	public void nextAction(ActionEvent e) {
		// The last tab is the result/job viewer, so Next can reach it only after a job has been
		// started and jobsDisabled is cleared. With five views, Next moves freely through tabs 0
		// to 3 and from tab 3 to 4 only when jobsDisabled is false.
		if ((selectedTab < views.size() - 2) || (selectedTab == (views.size() - 2) && !jobsDisabled)) {
			selectedTab++;
			tabSet.selected(selectedTab);
		}
	}

	/**
	 * Action associated with 'Prev' on the body of the wizard This will try to
	 * advance to the previous step in wizard management
	 * 
	 * @param e
	 *            action event
	 */
	public void prevAction(ActionEvent e) {
		// execute controller action handler on 'prev' if one exists
		if (getDataHandler().invokeAction(WizardActionType.PREVIOUS).e0) {
			// perform our navigation to previous step
			if (selectedTab > 0) {
				selectedTab--;
				tabSet.selected(selectedTab);
			}
		}
	}

	/**
	 * Handler associated with navigation request to next tab in wizard (step)
	 * 
	 * @param event
	 *            TabChangeEvent instance of navigation request
	 * @throws AbortProcessingException
	 *             if problem occurs processing request
	 */
	@Override
	public void processTabChange(TabChangeEvent event) throws AbortProcessingException {
		selectedTab = event.getNewTabIndex();
	}

	/**
	 * Bubbles save up to the concrete data handler
	 * 
	 * @param e
	 *            ActionEvent reference
	 */
	public void saveAction(ActionEvent e) {
		if (validate() && getDataHandler().validate(WizardActionType.SAVE)) {
			// The network under key 1 is dropped before saving when it has no start address, so an
			// empty first entry is not persisted.
			DiscoveryNetworkDTO checkValid = getModel().getNetworks().get(1L);
			if (checkValid != null && (checkValid.getStartAddress() == null || checkValid.getStartAddress().isEmpty())) {
				getModel().getNetworks().remove(1L);
			}
			// dispatch save action
			T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.SAVE);

			if (results.e0) {
				Notify.getInstance().success(msg.fetch("wizard.discovery.profile.save", getModel().getName()));
				// Buttons are disabled before closing, so the user cannot save twice while the
				// popup closes.
				dataHandler.disableAllButtons(true);
				closeParent(e);
			}
		}
	}

	@Override
	public void initDataModel() {

	}

	/**
	 * @param jobId
	 *            the jobId to set
	 */
	private void setJobId(String jobId) {
		this.jobId = jobId;

		// broadcast job to all steps
		for (IWizardStep<T> wizStep : views) {
			wizStep.setJobId(jobId);
		}
	}

	/**
	 * @param jobsDisabled
	 *            the jobsDisabled to set
	 */
	public void setJobsDisabled(boolean jobsDisabled) {
		this.jobsDisabled = jobsDisabled;
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// A null popup is ignored and the earlier reference, if any, is kept.
		if (popup != null) {
			this.popup = popup;
			this.popup.registerCloseHook(this);
		}
	}

	/**
	 * @param tabsDisabled
	 *            the tabsDisabled to set
	 */
	public void setTabsDisabled(boolean tabsDisabled) {
		this.tabsDisabled = tabsDisabled;
	}

	/**
	 * Utility method to bubble the data model up through the UI so that
	 * controller
	 * can analyze and ready data set for save or execution
	 * 
	 * @return true if data is good, false if not
	 */
	public boolean validate() {
		// Stops at the first step that fails. With no views, the result is true.
		boolean valid = true;

		for (IWizardStep<T> wizStep : views) {
			valid = wizStep.validate();
			if (!valid) {
				return valid;
			}
		}

		return valid;
	}

	@Override
	public boolean isClosePermitted() {
		try {
			if (this.inspectionStep != null) {
				// Any running inspection is aborted before the popup closes. Failures are ignored,
				// so closing is always allowed.
				this.inspectionStep.abortInspection();
			}
		} catch (Exception e) {
			// failures while aborting do not prevent closing
		}

		return true;
	}

	@Override
	public String getLoadingText() {
		return null;
	}
}
