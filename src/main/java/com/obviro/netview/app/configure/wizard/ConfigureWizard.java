/*
 * Runs a tabbed configuration wizard inside a popup: one tab per registered wizard step, ordered
 * by step index, plus Previous, Next and Execute buttons whose state is read back through EL
 * bindings on this object. The constructor registers the wizard under the controller name, creates
 * the steps and keeps the options and results steps. getComponent must run before any button
 * action, because it creates the tab set those actions move. nextAction advances a tab and asks
 * the configuration service, asynchronously, for the selected service's options, and serviceAction
 * applies the reply. executeAction validates, runs the configure call through the data handler,
 * gives the returned job id to every step and jumps to the results tab.
 */
package com.obviro.netview.app.configure.wizard;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.Tuples;
import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler.WizardActionType;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.config.manager.wizard.WizardViewDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.configure.IConfigureService;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.nvsi.configure.model.ServiceParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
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

@SuppressWarnings("unchecked")
public class ConfigureWizard<T extends ConfigurationData> implements IServiceCallback, ICustomComponent<UIComponent>,
        IConfigureDefs, IController, TabChangeListener, IPopupContext
{
    public static <T extends ConfigurationData> ConfigureWizard<T> create(T model, IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        return new ConfigureWizard<T>(model, parentHandler);
    }

    /**
     * getELName returns this name, so it is the root of every EL expression built here and the key
     * this instance is registered under.
     */
    private String CONTROLLER = "configurationWizardEasy";
    private ConfigureWizardDataHandler<T> dataHandler;
    private String jobId;
    /**
     * Starts true, which keeps the last (results) tab disabled until an execute succeeds.
     */
    private boolean jobsDisabled = true;
    private IDataSourceHandler<List<BeanEntity>> parentHandler;
    private IPopupPanel<?, ?> popup;
    /**
     * Index into views of the current tab; copied to tabSet whenever an action moves it, and
     * updated by processTabChange when the user clicks a tab.
     */
    private int selectedTab = 0;
    private boolean tabsDisabled = false;
    private TabSetBuilder tabSet;
    private List<IWizardStep<T>> views;
    private ConfigureWizardOptions optionStep;
    private ConfigureWizardResults resultStep;
    private IConfigureService service;
    private boolean isSaving = false;

    private ConfigureWizard(T model, IDataSourceHandler<List<BeanEntity>> parentHandler)
    {
        // Registered under the same name that prefixes the EL bindings built in getComponent.
        ComponentRegistry.register(CONTROLLER, this);
        this.parentHandler = parentHandler;
        this.dataHandler = new ConfigureWizardDataHandler<T>(model);
        // Add the wizard views from the IWizardStep registry
        List<WizardViewDescriptor> viewDescriptors = Registry.getRegisteredDescriptors(RegistryType.ENTITY_WIZARD_VIEW, "DiscreteConfig");
        views = Lists.newArrayList();
        for (WizardViewDescriptor descriptor : viewDescriptors)
        {
            // Each descriptor id names a step instance, and the descriptor's index becomes the
            // step number used by the sort below. The cast that follows requires every registered
            // step to implement IConfigureStep.
            IWizardStep<T> wizardStep = Factory.getNamedInstance(IWizardStep.class, descriptor.getId());
            wizardStep.setStep(descriptor.getDetailsConfig().getIndex());
            ((IConfigureStep)wizardStep).initialize();
            views.add(wizardStep);
            // nextAction, executeAction and serviceAction all dereference optionStep, so an
            // options step must be among the registered views.
            if (wizardStep instanceof ConfigureWizardOptions)
            {
            	optionStep = (ConfigureWizardOptions) wizardStep;
            }
            else if (wizardStep instanceof ConfigureWizardResults)
            {
            	resultStep = (ConfigureWizardResults) wizardStep;
            }
        }
        // Sorts by step index through the steps' compareTo, e.g. steps numbered 2, 0, 1 become
        // tabs 0, 1, 2. The tab order and the rule that the last tab is the job tab depend on this
        // order.
        Collections.sort(views);
    }
    
    public void executeAction(ActionEvent e)
    {
    	// Whatever form is on the options tab replaces any options the handler held before,
    	// including ones stored by validateServiceOptions.
    	AbstractPresentation<?> options = optionStep.getOptions();
    	dataHandler.setServiceOptions(options);
    	
    	// validate stops at the first step that fails, and the handler's validate accepts EXECUTE.
    	if (validate() && getDataHandler().validate(WizardActionType.EXECUTE))
        {
    		// Nothing in this method re-enables the buttons; the SAVE reply handled in
    		// serviceAction clears the flag.
    		dataHandler.disableAllButtons(true);
            Tuples.T2<Boolean, String> results = getDataHandler().invokeAction(WizardActionType.EXECUTE);

            // Assign the job id to every view for the job viewer
            setJobId(results.e1);

            // On success the last tab unlocks, the others lock and the last tab is selected, e.g.
            // with three views selectedTab becomes 2.
            if (results.e0)
            {
                jobsDisabled = false;
                setTabsDisabled(true);
                selectedTab = views.size() - 1;
                tabSet.selected(selectedTab);
                // Lets the owning list reload after a configure; a null handler is allowed.
                if (parentHandler != null)
                    parentHandler.refresh();
            }
        }
    }
    
    /**
     * Both helpers prefix the attribute with the controller name. getComponent passes the chained
     * form to steps as their accessor and uses the EL.get form for value and listener bindings.
     */
    public String getAttributeAccessor(String attribute)
    {
        return EL.chain(getELName(), attribute);
    }

    public String getAttributeEL(String attribute)
    {
        return EL.get(getELName(), attribute);
    }

    @Override
    public UIComponent getComponent()
    {
    	// The tab set is rebuilt on each call, with processTabChange bound as its listener and the
    	// current selectedTab applied.
    	this.tabSet = Component.tabset().tabsTop().immediate(false).tabChangeListener(getAttributeEL("processTabChange")).selected(selectedTab)
                .retain();

        int idx = 0;
        for (IWizardStep<T> wizStep : views)
        {
            // Each step receives the accessor views[idx], matching its position in getViews, so
            // the step's own bindings resolve back through this list.
            TabBuilder newTab = Component.tab().label(wizStep.getTitle())
                    .add(wizStep.create(getAttributeAccessor("views[" + idx + "]"), dataHandler));
    
            // With three views, tabs 0 and 1 follow tabsDisabled and tab 2 follows jobsDisabled;
            // executeAction flips both so that only the last tab stays open.
            if (idx == (views.size() - 1))
            {
                newTab.ve("disabled", getAttributeEL("jobsDisabled"), Boolean.class);
            }
            else
            {
                newTab.ve("disabled", getAttributeEL("tabsDisabled"), Boolean.class);
            }
            tabSet.add(newTab);
            idx++;
        }

        return Component.panel().add(Component.panel().size(850, 565).add(tabSet))
                .add(getWizardButtonPanel()).build();
    }

    public IWizardDataHandler<T> getDataHandler()
    {
        return dataHandler;
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    public String getJobId()
    {
        return jobId;
    }

    public T getModel()
    {
        return dataHandler.getModel();
    }

    public List<IWizardStep<T>> getViews()
    {
        return views;
    }

    private ButtonGroupBuilder getWizardButtonPanel()
    {
        // Each disabled or rendered flag binds to the matching is... method on this object, e.g.
        // prevActionDisabled to isPrevActionDisabled. The status component shows while
        // savingInProgress is true, that is, while nextAction's request is outstanding.
        return Component.buttonGroup()
            .addButton(ButtonType.PREV, EL.get(CONTROLLER, "prevAction"))
            	.ve("disabled", getAttributeEL("prevActionDisabled"), Boolean.class)
            	.ve("rendered", getAttributeEL("prevActionRendered"), Boolean.class)
        	.end()
        	.addButton(ButtonType.NEXT, EL.get(CONTROLLER, "nextAction"))
        		.ve("disabled", getAttributeEL("nextActionDisabled"), Boolean.class)
        		.ve("rendered", getAttributeEL("nextActionRendered"), Boolean.class)
            .end()
            .addButton(ButtonType.EXECUTE, EL.get(CONTROLLER, "executeAction"))
                .ve("disabled", getAttributeEL("executeActionDisabled"), Boolean.class)
            .end()
            .addStatusComponent(EL.get(CONTROLLER, "savingInProgress"), "Reading Data From Device ...");
    }

    /**
     * The global disable flag wins; otherwise the EXECUTE entry decides, where true means
     * disabled.
     */
    public boolean isExecuteActionDisabled()
    {
        if (dataHandler.isWizardButtonsDisabled())
            return true;

        return dataHandler.getButtonStatus().get(WizardActionType.EXECUTE);
    }

    public boolean isInspectActionDisabled()
    {
        if (dataHandler.isWizardButtonsDisabled())
            return true;

        boolean inspectDisabled = dataHandler.getButtonStatus().get(WizardActionType.CUSTOM);
        return inspectDisabled;
    }

    public boolean isJobsDisabled()
    {
        return jobsDisabled;
    }

    public boolean isNextActionDisabled()
    {
        if (dataHandler.isWizardButtonsDisabled())
            return true;
        
        // Traced with four views: tabs 0 and 1 return false and tab 3 returns true. Tab 2 returns
        // false only when jobs are enabled and the NEXT entry is true.
        if (selectedTab >= (views.size() - 2))
        {
        	if (selectedTab == views.size() - 2 && !jobsDisabled && dataHandler.getButtonStatus().get(WizardActionType.NEXT))
        	{
        		return false;
        	}
        	return true;
        }
        
        return false;
    }

    public boolean isNextActionRendered()
    {
    	return true;
    }

    public boolean isPrevActionDisabled()
    {
        if (dataHandler.isWizardButtonsDisabled())
            return true;

        // Disabled on the first tab or when the PREVIOUS entry is marked disabled.
        return (selectedTab == 0 || dataHandler.getButtonStatus().get(WizardActionType.PREVIOUS));
    }

    public boolean isPrevActionRendered()
    {
        return true;
    }

    public boolean isTabsDisabled()
    {
        return tabsDisabled;
    }

    public void nextAction(ActionEvent e)
    {
    	// Shows the status text until serviceAction handles the SAVE reply and clears it.
    	isSaving = true;
    	
    	// Moves forward only from tabs before the second-to-last one, or from that tab once jobs
    	// are enabled. Otherwise the tab stays put, but the options request below still runs.
    	if (selectedTab < (views.size() - 2) || (selectedTab == views.size() - 2 && !jobsDisabled))
    	{
    		selectedTab++;
            tabSet.selected(selectedTab);
    	}
    	
    	dataHandler.disableAllButtons(true);
    	// Empties the options form so the previous service's fields are not shown while the new
    	// request is pending.
    	optionStep.setOptions(null);
    	
    	T model = dataHandler.getModel();
    	// This object is the callback, and the SAVE tag is what serviceAction checks. The request
    	// carries the entity id, the driver id and the selected service index.
    	ServiceExecutor.runAsync(getService(), this, "SAVE").getServiceOptions(model.getEntityID(), model.getDriverId(), dataHandler.getServiceID());
    }

    public void prevAction(ActionEvent e)
    {
        // The handler's PREVIOUS action returns true, so this branch is taken. Going back disables
        // EXECUTE until the next SAVE reply re-enables it.
        if (getDataHandler().invokeAction(WizardActionType.PREVIOUS).e0)
        {
            if (selectedTab > 0)
            {
                selectedTab--;
                tabSet.selected(selectedTab);
            }
            dataHandler.disableButton(true, WizardActionType.EXECUTE);
        }
    }

    @Override
    public void processTabChange(TabChangeEvent event) throws AbortProcessingException
    {
        this.selectedTab = event.getNewTabIndex();
    }

    /**
     * The results step passes the id on to its job viewer.
     */
    private void setJobId(String jobId)
    {
        for (IWizardStep<T> wizStep : views)
            wizStep.setJobId(jobId);
    }

    public void setJobsDisabled(boolean jobsDisabled)
    {
        this.jobsDisabled = jobsDisabled;
    }

    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup)
    {
        this.popup = popup;
    }

    public void setTabsDisabled(boolean tabsDisabled)
    {
        this.tabsDisabled = tabsDisabled;
    }

    /**
     * Returns false at the first step that rejects its input; later steps are not asked.
     */
    public boolean validate()
    {
        boolean valid = true;
        for (IWizardStep<T> wizStep : views)
        {
            valid = wizStep.validate();
            if (!valid)
                return valid;
        }
        return valid;
    }
    
    private IConfigureService getService()
    {
    	if (service == null)
    	{
    		service = ServiceFactory.get(IConfigureService.class);
    	}
    	return service;
    }

    @Override
    public void serviceAction(IServiceEvent event)
    {
    	try
    	{
    		// The user object is the tag passed by nextAction. Replies with any other tag are
    		// ignored, and a non-string tag ends in the catch below.
    		String type = (String) event.getUserObject();
    		
    		if (type.equals("SAVE"))
    		{
		    	// Buttons and EXECUTE are re-enabled whether or not the request succeeded.
		    	dataHandler.disableAllButtons(false);
		    	dataHandler.disableButton(false, WizardActionType.EXECUTE);
		    	ServiceParams result = (ServiceParams) event.getResult();
		    	isSaving = false;
		    	// On failure the options form stays empty, since nextAction cleared it, and a
		    	// notification shows the response message.
		    	if (result.isSuccess())
		    	{
		    		optionStep.setOptions(result.getOptions());
		    	}
		    	else
		    	{
		    		Notify.getInstance().error("Unable to retrieve service params: " + result.getResponse().getMessage());
		    	}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public boolean isSavingInProgress()
    {
    	return isSaving;
    }
}
