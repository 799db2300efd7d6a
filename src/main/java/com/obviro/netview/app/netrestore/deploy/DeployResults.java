/*
 * Shows deployment results by wrapping a JobViewer in a fixed-size panel. getComponent creates a
 * new viewer on each call, and setJobId passes the job ID to the latest one, so setJobId must
 * follow getComponent.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;

import javax.faces.component.UIComponent;

public class DeployResults implements ICustomComponent<UIComponent> {
	
	JobViewer jobViewer;
	
	public DeployResults(){
		
	}

	/**
	 * The accessor argument is ignored.
	 */
	public DeployResults(String accessor){
		this();
	}

	public UIComponent getComponent() {
		
		jobViewer = new JobViewer();

		return Component.panel()
					.size(750, 550)
					.id("deployResultsPanl")
					.add(jobViewer.getComponent())
					.build();		
	}

	public void setJobId(String jobId) {
		
		jobViewer.setJob(jobId);
		
		
	}
}
