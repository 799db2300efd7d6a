/*
 * Final step of the discovery wizard, which shows a discovery job in a JobViewer. create builds
 * the viewer inside a fixed-size panel, and setJobId passes the job ID to it, so create must run
 * before setJobId. validate always passes and initialize does nothing.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

public class DiscoveryWizardResults extends AbstractWizardStep<DiscoveryDTO> implements IDiscoveryStep {

    private JobViewer jobViewer;
    private static final String VIEW_MSG_CAT  = "wizard.discovery.results";
    private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");    

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<DiscoveryDTO>handler) {

      // Each call to create replaces the viewer, so getJobViewer and setJobId use the most recent
      // one.
      jobViewer = new JobViewer();
      
      return Component.panel().id("dwGenPanl").size(850,505).add(jobViewer.getComponent()).build();

    }

    @Override
    public Integer getStep() {
      return this.step;
    }

    @Override
    public String getTitle() {
      return msg.get(VIEW_MSG_CAT,"tab");
    }

    @Override
    public boolean validate() {
      return true;
    }

    @Override
    public void setStep(int stepIndex) {
      this.step = stepIndex;
    }

    @Override
    public void setJobId(String jobId) {
        // The ID is kept in the inherited jobId field as well as passed to the viewer.
        this.jobId = jobId;
        jobViewer.setJob(jobId);
    }

    @Override
    public int compareTo(IWizardStep<DiscoveryDTO> o) {
      return this.getStep().compareTo(o.getStep());
    }

    @Override
    public void initialize(LaunchType launchType) {
    }

    public JobViewer getJobViewer() {return this.jobViewer;}
}
