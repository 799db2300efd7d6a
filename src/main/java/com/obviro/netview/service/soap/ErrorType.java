package com.obviro.netview.service.soap;

/**
 * Why a SOAP service call failed.
 */
public enum ErrorType {
	/**
	 * The kind of failure a SoapResponse carries.
	 */
	INVALID_PARAMS, NOT_FOUND, FAILURE
}
