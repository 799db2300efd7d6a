package com.obviro.nvcore.config.manager.wizard;

import com.obviro.common.collections.Tuples;

import java.util.Map;

/**
 * The wizard a step belongs to: its model and its buttons.
 *
 * @param <T> the model the steps edit
 */
public interface IWizardDataHandler<T> {

	/** the wizard's buttons and the actions they run */
	enum WizardActionType {
		/**
		 * These are the keys of getButtonStatus and the types that disableButton takes.
		 */
		PREVIOUS, NEXT, SAVE, EXECUTE, CUSTOM
	}

	/**
	 * The one model that all steps edit.
	 */
	T getModel();

	/** true when the action may run on the current model */
	boolean validate(WizardActionType actionType);

	/**
	 * Runs the action.
	 *
	 * @return whether it succeeded, and a message
	 */
	Tuples.T2<Boolean, String> invokeAction(WizardActionType actionType);

	/**
	 * Changes only the listed types. disableAllButtons covers every button.
	 */
	void disableButton(boolean disable, WizardActionType... actionTypes);

	void disableAllButtons(boolean disable);

	boolean isWizardButtonsDisabled();

	/** the buttons and whether each one is disabled */
	Map<WizardActionType, Boolean> getButtonStatus();
}
