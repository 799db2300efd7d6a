/*
 * Shows a job viewer as a wizard step; it always validates and points the viewer at the job whose
 * id the wizard passes in after a successful execute.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;

import javax.faces.component.UIComponent;

public class ServiceDiscoveryWizardResults extends AbstractWizardStep<ServiceDiscoveryData> {
	private JobViewer jobViewer;
	private IMessages msg = MessageFactory.load("localization.services_messages");

	private static final String VIEW_MSG_CAT = "servicedisc.wizard.preview";

	@Override
	public UIComponent create(String accessor, IWizardDataHandler<ServiceDiscoveryData> handler) {
		// A fresh viewer is made on each create, so setJobId must come after create, or jobViewer
		// is still null.
		jobViewer = new JobViewer();

		return Component.panel().id("serviceDiscResultsPnl").style().height(505).end().add(jobViewer.getComponent()).build();

	}

	@Override
	public Integer getStep() {
		return step;
	}

	@Override
	public String getTitle() {
		return msg.get(VIEW_MSG_CAT, "tab");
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
		this.jobId = jobId;
		// Stores the id and loads that job into the current viewer.
		jobViewer.setJob(jobId);
	}

	@Override
	public int compareTo(IWizardStep<ServiceDiscoveryData> o) {
		return getStep().compareTo(o.getStep());
	}

	public JobViewer getJobViewer() {
		return jobViewer;
	}

}
