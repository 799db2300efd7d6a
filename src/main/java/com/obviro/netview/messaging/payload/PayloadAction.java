package com.obviro.netview.messaging.payload;

import com.obviro.transport.error.NVSError;

import java.io.Serializable;

/**
 * Payload of a message that reports the outcome of an action the server ran: the id (token) the
 * action was registered under, whether it succeeded and the error, when there is one.
 */
public class PayloadAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private boolean success;
	private NVSError error;

	public PayloadAction() {
	}

	public PayloadAction(String id, boolean success, NVSError error) {
		this.id = id;
		this.success = success;
		this.error = error;
	}

	/**
	 * The token or job id the listeners of the action are keyed by.
	 */
	public String getId() {
		return id;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean hasError() {
		// This does not depend on isSuccess: a payload can be unsuccessful without an error.
		return error != null;
	}

	/**
	 * The error the action ended with, or null.
	 */
	public NVSError getError() {
		return error;
	}
}
