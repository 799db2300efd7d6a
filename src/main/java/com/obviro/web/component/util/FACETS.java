/*
 * String constants naming facets, so that components and renderers use the same names to set and
 * look up each facet.
 */
package com.obviro.web.component.util;

public interface FACETS {
	public static final String ICON = "icon";
	public static final String CONTENT = "content";
	public static final String HEADER = "header";
	public static final String HEADER_TOOLBAR = "headertb";
	public static final String FOOTER = "footer";
	public static final String BODY = "body";
	public static final String TAB_CUSTOM_RIGHT = "tabcustomright";
}
