/*
 * Callback that receives a job id and a success flag; JobController calls it once a polled job
 * reaches the finished state.
 */
package com.obviro.netview.ui.component.rc.jobviewer;

public interface IJobViewerCompleteListener {
	void jobComplete(String jobId, boolean success);
}
