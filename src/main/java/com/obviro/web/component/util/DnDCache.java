/*
 * Holds drag and drop values per component id, plus string-array dashboard values, in one cache
 * object kept in the request map. put copies a panel group's drag and drop values under an id, and
 * later lookups by that id return them, or null when absent.
 */
package com.obviro.web.component.util;

import com.obviro.web.component.ifw.html.HtmlPanelGroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

public class DnDCache implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = "Dsoft_DnDCache_Key";

	private Map<String, Object> dragValues = new HashMap<String, Object>();

	private Map<String, Object> dropValues = new HashMap<String, Object>();

	private Map<String, String[]> dashboardValues = new HashMap<String, String[]>();

	private DnDCache() {

	}

	/**
	 * Returns the cache already stored in the request map under SESSION_KEY, or stores a new one,
	 * so each request shares a single instance.
	 */
	public static DnDCache getInstance(FacesContext context, boolean encoding) {
		Map<String, Object> map = context.getExternalContext().getRequestMap();
		if (map.containsKey(SESSION_KEY)) {
			return (DnDCache) map.get(SESSION_KEY);
		}
		final DnDCache cache = new DnDCache();
		map.put(SESSION_KEY, cache);
		return cache;
	}

	public void put(String id, HtmlPanelGroup uiComponent, FacesContext context) {
		dragValues.put(id, uiComponent.getDragValue());
		dropValues.put(id, uiComponent.getDropValue());
	}

	public Object getDropValue(String id) {
		return dropValues.get(id);
	}

	public Object getDragValue(String id) {
		return dragValues.get(id);
	}

	public void putDashboardValue(String id, String[] value) {
		dashboardValues.put(id, value);
	}

	public String[] getDashboardValue(String id) {
		return dashboardValues.get(id);
	}

	public void resetDashboardValues() {
		dashboardValues.clear();
	}

	public boolean isDashboardEmpty() {
		return dashboardValues.isEmpty();
	}
}
