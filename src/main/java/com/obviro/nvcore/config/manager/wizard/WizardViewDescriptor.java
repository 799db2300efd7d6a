package com.obviro.nvcore.config.manager.wizard;

import java.io.Serializable;

/**
 * Registers a step of an entity's wizard: the class is bound under the id, and the step is
 * looked up by id; the index is the step's place.
 */
public class WizardViewDescriptor implements Serializable {
	private static final long serialVersionUID = -3216853367420170418L;

	/** where the step goes in the wizard */
	public static class StepConfig implements Serializable {
		private static final long serialVersionUID = 3968283457713522946L;

		private final int index;

		StepConfig(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	private final String id;
	/**
	 * Raw type, so one descriptor can register a step of any model type.
	 */
	@SuppressWarnings("rawtypes")
	private final Class<? extends IWizardStep> implClass;
	/**
	 * Despite its name, this holds only the step's place.
	 */
	private final StepConfig detailsConfig;

	@SuppressWarnings("rawtypes")
	private WizardViewDescriptor(String id, Class<? extends IWizardStep> implClass, int index) {
		this.id = id;
		this.implClass = implClass;
		// The index is wrapped as given. A value below 1 is not rejected here.
		this.detailsConfig = new StepConfig(index);
	}

	/**
	 * @param index the step's place, from 1
	 */
	@SuppressWarnings("rawtypes")
	public static WizardViewDescriptor create(String id, Class<? extends IWizardStep> implClass, int index) {
		return new WizardViewDescriptor(id, implClass, index);
	}

	public String getId() {
		return id;
	}

	@SuppressWarnings("rawtypes")
	public Class<? extends IWizardStep> getImplClass() {
		return implClass;
	}

	public StepConfig getDetailsConfig() {
		return detailsConfig;
	}
}
