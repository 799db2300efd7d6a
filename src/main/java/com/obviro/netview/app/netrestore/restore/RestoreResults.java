/*
 * Wraps a JobViewer in a fixed-size panel so RestoreView can show a started restore job by its id.
 */
package com.obviro.netview.app.netrestore.restore;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;

import javax.faces.component.UIComponent;

public class RestoreResults implements ICustomComponent<UIComponent> {

	JobViewer jobViewer;
	
	public RestoreResults() {
		super();
	}

	public RestoreResults(String accessor) {
		this();
	}

	@Override
	public UIComponent getComponent() {
		// A new JobViewer is made on each build, so setJobId must follow getComponent and reaches
		// only the latest viewer.
		jobViewer = new JobViewer();
		return Component.panel()
			.id("restoreResultsPanl")
			.size(815, 550)
			.add(jobViewer.getComponent())
			.build();
	}
	
	public void setJobId(String jobId) {
		jobViewer.setJob(jobId);
	}
}
