/*
 * Wraps one event rule model for a wizard and answers its button actions. NEXT and PREVIOUS always
 * report success with an empty message, SAVE hands the rule to the event rules service, and any
 * other action yields null. Per-button state lives in an enum map that the constructor fills with
 * false for every action. disableButton updates entries in that map, while disableAllButtons only
 * sets a separate flag read by isWizardButtonsDisabled and leaves the map untouched. validate
 * returns false for every action.
 */
package com.obviro.netview.ui.component.rc.eventrules;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvsi.eventrules.IEventRulesService;
import com.obviro.nvsi.eventrules.model.EventRule;
import com.obviro.nvsi.transport.ModificationParams;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public class EventRuleDataHandler<T extends EventRule> implements IWizardDataHandler<T> {

	private IEventRulesService service;
	private Map<WizardActionType, Boolean> buttonStatus;
	private T ruleData;
	private boolean isDisabled = false;

	/**
	 * Package-private, so instances are created only from this package; the map is filled here
	 * before any caller can read it.
	 */
	EventRuleDataHandler(T ruleData) {
		this.ruleData = ruleData;
		initButtonStatus();
	}

	private void initButtonStatus() {
		if (buttonStatus == null) {
			buttonStatus = Maps.newEnumMap(WizardActionType.class);
		}
		for (WizardActionType at : WizardActionType.values()) {
			buttonStatus.put(at, false);
		}
	}

	@Override
	public void disableAllButtons(boolean disable) {
		isDisabled = disable;
	}

	@Override
	public void disableButton(boolean disable, WizardActionType... buttonActions) {
		if (buttonStatus != null) {
			for (WizardActionType buttonAction : Arrays.asList(buttonActions)) {
				// Every action is already a key after initButtonStatus, so this check only skips
				// null entries, for which an EnumMap reports no key.
				if (buttonStatus.containsKey(buttonAction)) {
					buttonStatus.put(buttonAction, disable);
				}
			}
		}
	}

	@Override
	public Map<WizardActionType, Boolean> getButtonStatus() {
		// Returns the live map itself, so a caller's changes alter this handler's state.
		return buttonStatus;
	}

	@Override
	public T getModel() {
		return ruleData;
	}

	@Override
	public Tuples.T2<Boolean, String> invokeAction(WizardActionType actionType) {
		switch (actionType) {
		case NEXT:
			return onNext();

		case PREVIOUS:
			return onPrevious();

		case SAVE:
			return onSave();

		default:
			return null;
		}
	}

	private Tuples.T2<Boolean, String> onSave() {
		ModificationParams params = getService().saveRule(ruleData);
		if (params != null) {
			// On a save result, the flag and entity id come straight from the service. A null
			// result becomes false with a fixed error message in place of an id.
			return Tuples.t(params.isSuccess(), params.getEntityId());
		}
		return Tuples.t(false, "Unable to save rule.");
	}

	private Tuples.T2<Boolean, String> onNext() {
		return Tuples.t(true, "");
	}

	private Tuples.T2<Boolean, String> onPrevious() {
		return Tuples.t(true, "");
	}

	@Override
	public boolean isWizardButtonsDisabled() {
		return isDisabled;
	}

	@Override
	public boolean validate(WizardActionType actionType) {
		// Returns false for every action type.
		return false;
	}

	private IEventRulesService getService() {
		// The service is looked up on first save and cached for later calls.
		if (service == null) {
			service = ServiceFactory.get(IEventRulesService.class);
		}
		return service;
	}
}
