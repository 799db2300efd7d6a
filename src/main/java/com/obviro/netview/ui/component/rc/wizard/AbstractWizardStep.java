/*
 * Base for wizard steps that leaves building, validation and step numbering to subclasses; it
 * stores the job id and orders steps by getStep().
 */
package com.obviro.netview.ui.component.rc.wizard;

import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;

import javax.faces.component.UIComponent;

public abstract class AbstractWizardStep<T> implements IWizardStep<T> {
    protected int step;
    protected String title;
    protected String jobId;

    @Override
    public abstract UIComponent create(String id, IWizardDataHandler<T> wizardDataHandler);

    @Override
    public abstract Integer getStep();

    @Override
    public abstract String getTitle();

    @Override
    public abstract void setStep(int step);

    @Override
    public abstract boolean validate();

    /** {@inheritDoc} */
    @Override
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(IWizardStep<T> o) {
        // Ascending by step number; Integer.compareTo needs getStep() to be non-null on both
        // steps.
        return this.getStep().compareTo(o.getStep());
    }
}
