package com.obviro.netview.messaging.payload;

import com.obviro.transport.error.NVSError;

/**
 * Payload of a job started or completed message; the id is the job id.
 */
public class JobPayload extends PayloadAction {

	private static final long serialVersionUID = 1L;

	private String jobName;
	private boolean complete;

	public JobPayload() {
	}

	public JobPayload(String jobId, String jobName, boolean complete, NVSError error) {
		// A job without an error counts as successful.
		super(jobId, error == null, error);
		this.jobName = jobName;
		this.complete = complete;
	}

	public static JobPayload create(String jobId, String jobName, boolean complete, NVSError error) {
		return new JobPayload(jobId, jobName, complete, error);
	}

	/**
	 * The name of the job, or null.
	 */
	public String getJobName() {
		return jobName;
	}

	/**
	 * True once the job has ended; false while it has only started.
	 */
	public boolean isComplete() {
		return complete;
	}
}
