/*
 * Handles the discovery wizard's buttons for one profile model, mapping each wizard action to a
 * result pair of a success flag and a string, and keeping a map of per-action disabled flags.
 * validate checks the profile name, which sets the SAVE and EXECUTE flags. For inspect or execute
 * it then checks either the selected inspected devices, with a license check, or the presence of a
 * start address. Saving and executing go through a lazily fetched discovery service. Executing a
 * profile that is not an inspection first saves it, then runs it by the entity id that the save
 * returns.
 */
package com.obviro.netview.app.discovery.wizard;

import static com.obviro.common.collections.Tuples.t;
import static com.obviro.nvcore.config.manager.wizard.IWizardDataHandler.WizardActionType.CUSTOM;
import static com.obviro.nvcore.config.manager.wizard.IWizardDataHandler.WizardActionType.EXECUTE;
import static com.obviro.nvcore.config.manager.wizard.IWizardDataHandler.WizardActionType.SAVE;

import com.obviro.common.collections.Tuples.T2;
import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.IDiscoveryService;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class DiscoveryDataHandler<T extends DiscoveryDTO> implements IWizardDataHandler<T> {
	private IDiscoveryService service;
	/**
	 * A true value means the button for that action is disabled, as written by validate and
	 * disableButton.
	 */
	private Map<WizardActionType, Boolean> buttonStatus;
	private T model;
	private boolean isSaving=false;
	private boolean isExecuting=false;
	private boolean isDisabled=false;
	
	private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");
	
	/**
	 * This constructor leaves the model and the button map unset; only the model constructor fills
	 * them.
	 */
	DiscoveryDataHandler(){}
	
	DiscoveryDataHandler(T model){
		this();
		this.model = model;
		initButtonStatus();
	}

	@Override
	public T getModel() {
		return model;
	}

	@Override
	public T2<Boolean, String> invokeAction(WizardActionType actionType) {
		// Action types without a case return null instead of a pair.
		switch(actionType){
			case NEXT:{
				return onNext();
			}
			case PREVIOUS:{
				return onPrevious();
			}
			case EXECUTE:{
				return onExecute();
			}
			case SAVE:{
				return onSave();
			}
			case CUSTOM:{
				return onInspect();
			}
		}
		return null;
	}

	@Override
	public boolean validate(WizardActionType actionType) {
		// A null or empty name disables SAVE and EXECUTE. For example, name "" stores true for
		// both and makes validate return false.
		boolean validName = model.getName() != null && model.getName().length() > 0;
		buttonStatus.put(SAVE, !validName);
		buttonStatus.put(EXECUTE, !validName);
		
		boolean validationResults = true;
		
		// An inspection being executed is checked against the devices chosen in the inspection
		// results instead of against the network start address.
		if (model.isInspection() && actionType == EXECUTE) {
			List<InspectionRowData> devicesToDiscover = DiscoveryFunctions.selectedInspectionDeviceItems().apply(model.getInspectionData());
			if(CollectionUtils.isEmpty(devicesToDiscover)){
				validationResults = false;
				Notify.getInstance().error(
						msg.get("wizard.discovery.inspect.msg.no.selection.title"), 
						msg.get("wizard.discovery.inspect.msg.no.selection.msg"));
			}else{
				try {
					ValidationParams result = getService().checkLicenseOnInspections(devicesToDiscover);
					// Only an error blocks the action; when it does, isWarning picks the alert
					// level and title.
					validationResults = !result.isError();
					//notify user if the license check on the selected devices fails
					if (!validationResults)
						Notify.getInstance().show(result.isWarning() ? AlertType.WARN : AlertType.ERROR, 
							result.isWarning() ? "License Warning" : "License Error", result.getMessage(), 10);
					
				} catch (Throwable t) {
					// Any failure of the license check is reported and blocks the action.
					Notify.getInstance().error("An error occurred: " + t.getMessage());
					t.printStackTrace();
					validationResults = false;
				}
			}
		}else if (actionType == CUSTOM || actionType == EXECUTE) {
			//without a start address neither inspect nor execute is allowed
			validationResults = hasValidNetwork(model);
			if (!validationResults)
				Notify.getInstance().show(AlertType.WARN, 
					msg.get("wizard.discovery.inspect.msg.no.network.selection.title"), 
					msg.get("wizard.discovery.inspect.msg.no.network.selection.msg"), 7);
		}
		
		// Both the name check and the action-specific check must pass.
		return validName && validationResults;
	}
	
	/**
	 * Looks only at the first network the map's iterator yields, so an empty map, a null entry or
	 * an empty start address each return false.
	 */
	public static boolean hasValidNetwork(DiscoveryDTO discModel){
		if(MapUtils.isEmpty(discModel.getNetworks())){
			return false;
		}
		
		DiscoveryNetworkDTO network=discModel.getNetworks().values().iterator().next();
		if(network==null){
			return false;
		}
		
		String address=network.getStartAddress();
		if(StringUtils.isEmpty(address)){
			return false;
		}
		
		return true;
	}

	@Override
	public Map<WizardActionType, Boolean> getButtonStatus() {
		return buttonStatus;
	}

	/**
	 * Every action type starts enabled, with a value of false.
	 */
	private void initButtonStatus() {
		if (buttonStatus == null)
			buttonStatus = Maps.newEnumMap(WizardActionType.class);
		for (WizardActionType at : WizardActionType.values())
			buttonStatus.put(at, false);
	}
	
	private T2<Boolean, String> onExecute() {
		// While either busy flag is set, execution is refused with the fixed in-use message.
		if (!isSaving && !isExecuting) {
			ReturnParams params = null;
			if (model.isInspection()) {
				params = getService().executeDiscoveryAfterInspection(model);
			} else {
				// The entity id returned by the save drives execution. If the save fails, params
				// stays null and the method falls through to the in-use message.
				T2<Boolean, String> save = onSave();
				if (save.e0) {
					params = getService().executeDiscoveryProfile(save.e1);
				}
			}
			if (params != null)
				return t(params.isSuccess(), params.getToken());
		}
		return t(false, "Unable to execute. Profile currently in use.");
	}
	
	private T2<Boolean, String> onSave() {
		if (!isSaving && !isExecuting) {
			ModificationParams params = getService().saveDiscoveryProfile(model);
			// A null result from the service also falls through to the in-use message.
			if (params != null)
				return t(params.isSuccess(), params.getEntityId());
		}
		return t(false, "Unable to save. Profile currently in use.");
	}

	/**
	 * Next, previous and inspect do no server work and always report success with an empty string.
	 */
	private T2<Boolean, String> onNext() {
		return t(true, "");
	}
	
	private T2<Boolean, String> onPrevious(){
		return t(true, "");
	}
	
	private T2<Boolean, String> onInspect(){
		//do nothing on server side for inspect
		return t(true, "");
	}
	
	private IDiscoveryService getService(){
		if(service==null)
			service=ServiceFactory.get(IDiscoveryService.class);
		return service;
	}

	@Override
	public void disableAllButtons(boolean disable) {			
		// Only records the flag for isWizardButtonsDisabled; the per-action map is left unchanged.
		this.isDisabled=disable;
	}

	@Override
	public void disableButton(boolean disable,WizardActionType... buttonActions) {
		// Only action types already in the map are updated; with no arguments nothing changes.
		if(buttonStatus!=null){
			for(WizardActionType buttonAction : Arrays.asList(buttonActions)){
				if(buttonStatus.containsKey(buttonAction)){
					buttonStatus.put(buttonAction, disable);
				}
			}
		}
	}

	@Override
	public boolean isWizardButtonsDisabled() {
		return this.isDisabled;
	}
}
