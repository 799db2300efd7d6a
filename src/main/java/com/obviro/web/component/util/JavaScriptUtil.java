/*
 * Registers JavaScript libraries and client calls for the current Faces response through
 * JavascriptContext. YUI resources are paths relative to a build directory, prefixed with a base
 * path chosen by whether the application runs as a portlet. CHART_LIBS and GAUGE_LIBS group
 * resources that are included together, in array order. Other helpers include a library by its own
 * path or queue a script call that scrolls a panel.
 */
package com.obviro.web.component.util;

import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.util.CoreUtils;

import java.util.Map;

import javax.faces.context.FacesContext;

public class JavaScriptUtil {
	/**
	 * Base paths joined to a resource name, e.g. REGULAR_PATH plus YUI_CHARTS gives
	 * "/../html/js/yui/build/charts/charts-min.js".
	 */
	public static final String PORTAL_MODE_PATH = "/../html/js/yui/build/";
	public static final String REGULAR_PATH = "/../html/js/yui/build/";
	public static final String YUI_UTILITIES = "utilities/utilities.js";
	public static final String YUI_DATASOURCE_MIN = "datasource/datasource-min.js";
	public static final String YUI_YAHOO_MIN = "yahoo/yahoo-min.js";
	public static final String YUI_JSON_MIN = "json/json-min.js";
	public static final String YUI_CHARTS = "charts/charts-min.js";
	public static final String YUI_SWF = "swf/swf-min.js";
	public static final String YUI_ELEMENT = "element/element-min.js";
	public static final String YUI_DOM_EVENT = "yahoo-dom-event/yahoo-dom-event.js";
	public static final String YUI_CONTAINER = "container/container-min.js";
	public static final String YUI_RESIZE = "resize/resize-min.js";
	public static final String YUI_LAYOUT = "layout/layout-min.js";
	public static final String YUI_SELECTOR = "selector/selector-min.js";

	public static final String YUI_PAGINATOR = "paginator/paginator-min.js";

	/**
	 * Entries are included in array order, starting with the yahoo base module.
	 */
	public static final String[] CHART_LIBS = { YUI_YAHOO_MIN, YUI_UTILITIES, YUI_DOM_EVENT, YUI_DATASOURCE_MIN,
			YUI_ELEMENT, YUI_JSON_MIN, YUI_SWF, YUI_CHARTS, YUI_CONTAINER, YUI_LAYOUT, YUI_SELECTOR, YUI_PAGINATOR };

	public static final String[] GAUGE_LIBS = { YUI_YAHOO_MIN, YUI_DOM_EVENT, YUI_ELEMENT, YUI_SWF };

	public static void includeYUI(FacesContext context, String yuiResource) {
		JavaScriptUtil.includeYUI(context, yuiResource, CoreUtils.isPortletEnvironment());
	}

	private static void includeYUI(FacesContext context, String yuiResource, boolean isPortal) {

		if (isPortal) {
			JavascriptContext.includeLib(PORTAL_MODE_PATH + yuiResource, context);
		} else {
			JavascriptContext.includeLib(REGULAR_PATH + yuiResource, context);
		}

	}

	/**
	 * Checks the portlet environment once and reuses the result for every entry.
	 */
	public static void includeYUILibs(FacesContext context, String[] libraries) {
		boolean isPortal = CoreUtils.isPortletEnvironment();
		for (String lib : libraries) {
			includeYUI(context, lib, isPortal);
		}
	}

	/**
	 * Takes the library path exactly as given, without any YUI base path.
	 */
	public static void includeLib(FacesContext context, String library) {
		JavaScriptUtil.addJavaScriptLibrary(getJavaScriptMap(context), context, library);
	}

	/**
	 * Uses the current FacesContext, so it works only during a Faces request.
	 */
	public static void includeNetviewCore() {
		FacesContext context = FacesContext.getCurrentInstance();
		JavaScriptUtil.addJavaScriptLibrary(getJavaScriptMap(context), context, "/js/min/netview.js");
	}

	private static void addJavaScriptLibrary(Map<String, Boolean> jsMap, FacesContext facesContext, String library) {
		JavascriptContext.includeLib(library, facesContext);
	}

	private static Map<String, Boolean> getJavaScriptMap(FacesContext facesContext) {
		return null;
	}

	/**
	 * Queues a client-side script call that receives the panel's client id as a quoted string.
	 */
	public static void scrollPanelToBottom(FacesContext facesContext, String clientId) {
		JavascriptContext.addJavascriptCall(facesContext, "Dorado.ScrollPanelGroupToBottom('" + clientId + "');");
	}

}
