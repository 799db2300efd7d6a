package com.obviro.netview.service.soap;

import java.io.Serializable;

/**
 * Result of a SOAP service call: no error when it succeeded, else the error type and message.
 */
public class SoapResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private ErrorType errorType;
	private String errorMessage;

	/**
	 * A successful response.
	 */
	public SoapResponse() {
	}

	/**
	 * A null error type gives a response that reads as successful.
	 */
	public SoapResponse(ErrorType errorType, String errorMessage) {
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the error, or null when the call succeeded
	 */
	public ErrorType getErrorType() {
		// This is the only marker of success; the message alone does not count.
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
