package com.obviro.netview.ui.builder.redcell;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;

import javax.faces.component.UIComponent;

/**
 * Builds an action job viewer based in the job ID.
 */
public class JobViewerBuilder extends RCAbstractBuilder<JobViewerBuilder> {
	
	/** The job id. */
	String jobId;
	
	/** The jv. */
	JobViewer jv;
	
	/** The is horizontal. */
	boolean isHorizontal = false;

	/**
	 * Instantiates a new job viewer builder.
	 */
	public JobViewerBuilder() {
	}

	/**
	 * Job.
	 *
	 * @param jobId the job id
	 * @return the job viewer builder
	 */
	public JobViewerBuilder jobId(String jobId) {
		// Pushes the change to a viewer that container() has already created.
		this.jobId = jobId;
		if(jv != null) jv.setJob(jobId);
		return this;
	}

	/**
	 * Horizontal.
	 *
	 * @param isHorizontal the is horizontal
	 * @return the job viewer builder
	 */
	public JobViewerBuilder horizontal(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
		if(jv != null) jv.setHorizontal(this.isHorizontal);
		return this;
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#build()
	 */
	@Override
	public <T extends UIComponent> T build() {
		// Goes through container() so the viewer and its settings are set up before its component
		// is taken.
		return (T) container().getComponent();
	}

	/* (non-Javadoc)
	 * @see com.obviro.netview.ui.builder.redcell.IRCBuilder#container()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends ICustomComponent<?>> T container() {
		// One viewer is reused per builder, and each call reapplies the current job id and
		// orientation to it.
		if (jv == null) {
			jv = new JobViewer();
		}
		jv.setJob(jobId);
		jv.setHorizontal(isHorizontal);
		return (T) jv;
	}
}
