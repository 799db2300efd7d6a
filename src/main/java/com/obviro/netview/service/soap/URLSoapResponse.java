/*
 * SOAP result carrying either a URL or, through the parent's constructor, an error type and
 * message, in which case the URL stays null.
 */
package com.obviro.netview.service.soap;

public class URLSoapResponse extends SoapResponse {
	
	private static final long serialVersionUID = -3146590751274317010L;

	public URLSoapResponse(String url) {
		this.url = url;
	}

	public URLSoapResponse(ErrorType errorType, String errorMessage) {
		super(errorType, errorMessage);
	}

	private String url;

	public String getUrl() {
		return url;
	}

}
