/*
 * String constants naming the attributes under which components store and look up value
 * expressions, so that tags and renderers agree on each name.
 */
package com.obviro.web.component.util;

/**
 * Common interface to group constants used by the value expressions of the
 * common family.
 */
public interface VE {
	public static final String STYLE_CLASS = "styleClass";
	public static final String STYLE = "style";
	public static final String VALUE = "value";
	public static final String ONCLICK = "onclick";
	public static final String LINK = "link";
	public static final String LABEL = "label";
	public static final String TITLE = "title";
	public static final String RENDERED = "rendered";
	public static final String EXPANDED = "expanded";
	public static final String VISIBLE = "visible";
	public static final String DISABLED = "disabled";
	public static final String EFFECT = "effect";
	public static final String READONLY = "readonly";
	public static final String REQUIRED = "required";
	public static final String CONTEXT_VALUE = "contextValue";
	/**
	 * Several values differ from their constant names: STACK_SELPANEL is "selectedPanel",
	 * MARKER_CLUSTERING is "clustering" and ALT_ATTR_ID is "alternateId".
	 */
	public static final String STACK_SELPANEL = "selectedPanel";
	public static final String IMAGE = "image";
	public static final String FILENAME = "fileName";
	public static final String RESOURCE = "resource";
	public static final String TOOLBAR = "toolbar";
	/**
	 * Map attributes: position, marker style, clustering, map type and icons.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String MARKER_STYLE = "markerStyle";
	public static final String MARKER_CLUSTERING = "clustering";
	public static final String MAP_TYPE = "mapType";
	public static final String ICONS = "icons";
	public static final String ALT_ATTR_ID = "alternateId";
}
