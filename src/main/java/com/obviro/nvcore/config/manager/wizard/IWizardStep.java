package com.obviro.nvcore.config.manager.wizard;

import javax.faces.component.UIComponent;

/**
 * A step of a wizard; steps are shown in the order of their numbers.
 *
 * @param <T> the model the wizard edits
 */
public interface IWizardStep<T> extends Comparable<IWizardStep<T>> {

	/**
	 * Builds the step.
	 *
	 * @param id EL path of the step
	 */
	UIComponent create(String id, IWizardDataHandler<T> wizardDataHandler);

	/**
	 * The number the steps are ordered by, set through setStep.
	 */
	Integer getStep();

	void setStep(int step);

	String getTitle();

	/** true when the step's input is complete */
	boolean validate();

	/** the job the wizard started, for steps that show its progress */
	void setJobId(String jobId);
}
