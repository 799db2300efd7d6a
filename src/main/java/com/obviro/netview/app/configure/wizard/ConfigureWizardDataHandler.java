/*
 * Holds the wizard's model, the chosen service and its options, plus per-button disabled flags
 * that ConfigureWizard reads to decide its button states. Button flags sit in an EnumMap with one
 * entry per WizardActionType, where true means disabled. A separate flag set by disableAllButtons
 * is checked first by the wizard. serviceSelected records the category and service index and
 * enables Next. invokeAction with EXECUTE sends the entity id, driver id, service index and
 * current options to the configuration service and returns a success flag with a job token.
 */
package com.obviro.netview.app.configure.wizard;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.view.form.AbstractPresentation;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvsi.configure.IConfigureService;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.nvsi.configure.model.ServiceCategory;
import com.obviro.nvsi.configure.model.ServiceParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public class ConfigureWizardDataHandler<T extends ConfigurationData> implements IWizardDataHandler<T>
{
	private IConfigureService service;
    /**
     * Maps each action type to its disabled state; true means the button is disabled.
     */
    private Map<WizardActionType, Boolean> buttonStatus;
    private T model;
    private boolean isExecuting = false;
    private boolean isDisabled = false;
    private ServiceCategory selectedCategory;
    /**
     * An index of 0 counts as "nothing selected" in validateServiceOptions.
     */
    private int selectedServiceIndex;
    private AbstractPresentation<?> serviceOptions;
    
    ConfigureWizardDataHandler(T model)
    {
        this.model = model;
        initButtonStatus();
        // Next and Execute start disabled; serviceSelected enables Next and the wizard's SAVE
        // reply enables Execute.
        disableButton(true, WizardActionType.NEXT, WizardActionType.EXECUTE);
    }

    @Override
    public T getModel()
    {
        return model;
    }

    @Override
    public Tuples.T2<Boolean, String> invokeAction(WizardActionType actionType)
    {
        switch (actionType)
        {
            case NEXT:
                return onNext();
            case PREVIOUS:
                return onPrevious();
            case EXECUTE:
                return onExecute();
            default:
                // Any other action type returns null rather than a tuple, so callers reading e0
                // must only pass NEXT, PREVIOUS or EXECUTE.
                return null;
        }
    }

    @Override
    public boolean validate(WizardActionType actionType)
    {
    	// Every action type passes validation here.
    	return true;
    }

    @Override
    public Map<WizardActionType, Boolean> getButtonStatus()
    {
        return buttonStatus;
    }

    private void initButtonStatus()
    {
        // Reuses an existing map, then resets every action type to enabled (false).
        if (buttonStatus == null)
        {
            buttonStatus = Maps.newEnumMap(WizardActionType.class);
        }
        for (WizardActionType at : WizardActionType.values())
            buttonStatus.put(at, false);
    }

    private Tuples.T2<Boolean, String> onExecute()
    {
        // If the call is skipped or returns null, the result is false with a message in the second
        // slot, where a success carries the job token.
        if (!isExecuting) 
        {
            ReturnParams params = getService().configure(model.getEntityID(), model.getDriverId(), selectedServiceIndex, serviceOptions);
            if (params != null)
                return Tuples.t(params.isSuccess(), params.getToken());
        }
        return Tuples.t(false, "Unable to execute.");
    }

    private Tuples.T2<Boolean, String> onNext()
    {
        return Tuples.t(true, "");
    }

    private Tuples.T2<Boolean, String> onPrevious()
    {
        return Tuples.t(true, "");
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
    public void disableAllButtons(boolean disable)
    {
        isDisabled = disable;
    }

    @Override
    public void disableButton(boolean disable, WizardActionType... buttonActions)
    {
        // Action types missing from the map are skipped; after initButtonStatus every type is
        // present.
        if (buttonStatus != null)
        {
            for (WizardActionType buttonAction : Arrays.asList(buttonActions))
            {
                if (buttonStatus.containsKey(buttonAction))
                    buttonStatus.put(buttonAction, disable);
            }
        }
    }

    @Override
    public boolean isWizardButtonsDisabled()
    {
        return isDisabled;
    }
    
    public void serviceSelected(ServiceCategory category, int serviceId)
    {
    	this.selectedCategory = category;
    	this.selectedServiceIndex = serviceId;
    	disableButton(false, WizardActionType.NEXT);
    }
    
    public boolean validateServiceOptions(AbstractPresentation<?> serviceOptions)
    {
    	// Returns false without calling the service when no category is set, the index is 0, or
    	// options are null. On success it keeps the options the service returns rather than the
    	// ones passed in.
    	if (selectedCategory == null || selectedServiceIndex == 0 || serviceOptions == null)
    		return false;
    	else
    	{
    		ServiceParams result = getService().validateServiceOptions(model.getEntityID(), model.getDriverId(), selectedServiceIndex, serviceOptions);
    		if (result.isSuccess())
    		{
    			this.serviceOptions = result.getOptions();
    			return true;
    		}
    		else
    		{
    			return false;
    		}
    	}
    }
    
    public AbstractPresentation<?> getOptions()
    {
    	return this.serviceOptions;
    }
    
    public void setServiceOptions(AbstractPresentation<?> options)
    {
    	this.serviceOptions = options;
    }
    
    public int getServiceID()
    {
    	return selectedServiceIndex;
    }
}
