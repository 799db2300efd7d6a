package com.obviro.netview.messaging;

import com.obviro.transport.messaging.Topic;

/**
 * The topics the server publishes to the web tier, shared by name with the sender.
 */
public final class DestinationTopics {

	/** An action the server ran (under a token) has ended; the payload is a PayloadAction. */
	public static final Topic ACTION_COMPLETE = Topic.get("Action/Complete");

	/** A job has started; the payload is a JobPayload. */
	public static final Topic JOB_STARTED = Topic.get("Job/Started");

	/** A job has ended; the payload is a JobPayload. */
	public static final Topic JOB_COMPLETE = Topic.get("Job/Complete");

	/** A report file was generated; the payload is a PDFPayload. */
	public static final Topic REPORT_PDF_GENERATED = Topic.get("Report/PDFGenerated");

	/** The web context of a portlet changed; the payload is the IWebContext. */
	public static final Topic CONTEXT_CHANGED = Topic.get("Context/Changed");

	static {
		// Job messages are stored with the job id as correlation key (JobEventPublisher).
		JOB_STARTED.isCorrelatable = true;
		JOB_COMPLETE.isCorrelatable = true;
	}

	/**
	 * Holds constants only.
	 */
	private DestinationTopics() {
	}
}
