/*
 * Results tab: shows a job viewer for the configure job started by the wizard's execute action.
 * ConfigureWizard keeps this tab disabled until an execute succeeds and then passes the returned
 * job id to setJobId, which forwards it to the viewer.
 */
package com.obviro.netview.app.configure.wizard;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvsi.configure.model.ConfigurationData;

import javax.faces.component.UIComponent;

public class ConfigureWizardResults extends AbstractWizardStep<ConfigurationData> implements IConfigureStep
{
    private JobViewer jobViewer;

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<ConfigurationData> handler)
    {
        // A new viewer replaces the previous one on each call, so a job id set earlier is not
        // carried over, and setJobId needs create to have run first.
        jobViewer = new JobViewer();

        return Component.panel().id("dwGenPanl").size(838, 500).add(jobViewer.getComponent()).build();
    }

    @Override
    public Integer getStep()
    {
        return step;
    }

    @Override
    public String getTitle()
    {
        return "Results";
    }

    @Override
    public boolean validate()
    {
        return true;
    }

    @Override
    public void setStep(int stepIndex)
    {
        step = stepIndex;
    }

    @Override
    public void setJobId(String jobId)
    {
        this.jobId = jobId;
        jobViewer.setJob(jobId);
    }

    @Override
    public int compareTo(IWizardStep<ConfigurationData> o)
    {
        // Orders steps by step number, which places this tab where the sort in ConfigureWizard
        // puts it.
        return getStep().compareTo(o.getStep());
    }

    @Override
    public void initialize()
    {
    }
    
    public JobViewer getJobViewer()
    {
        return jobViewer;
    }
}
