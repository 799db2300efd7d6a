/*
 * Maps each editor syntax mode to a MIME type string; GROOVY reuses the Java type, so two
 * constants share one value.
 */
package com.obviro.web.component.input.model;

public enum SyntaxMode
{
	TEXT("text"),
	DIFF("text/x-diff"),
	JAVA("text/x-java"),
	GROOVY("text/x-java"),
	C("text/x-csrc"),
	CPP("text/x-c++src"),
	XML("application/xml"),
	HTML("text/html"),
	PERL("text/x-perl"),
	SERVICE_PREVIEW("text/sc");

	final String mime;
	private SyntaxMode(String mime)
	{
		this.mime= mime;
	}

	public String getMimeType()
	{
		return mime;
	}

}
