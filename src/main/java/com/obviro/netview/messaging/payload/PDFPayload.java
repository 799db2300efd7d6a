package com.obviro.netview.messaging.payload;

import com.obviro.transport.error.NVSError;

/**
 * Payload of a report generated message: the generated file, by its resource name (path or URL).
 */
public class PDFPayload extends PayloadAction {

	private static final long serialVersionUID = 1L;

	private String resourceName;

	public PDFPayload() {
	}

	public PDFPayload(String id, boolean success, NVSError error, String resourceName) {
		// Unlike JobPayload, success is given by the caller, not derived from the error.
		super(id, success, error);
		this.resourceName = resourceName;
	}

	/**
	 * The generated file (its extension tells pdf, xls or csv), or null when none was made.
	 */
	public String getResourceName() {
		return resourceName;
	}
}
