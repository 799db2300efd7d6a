/*
 * Stores objects by string id in the current JSF request's or session's attribute map, both
 * reached through FacesContext.getCurrentInstance(), so every method must run while a faces
 * request is active. register replaces any earlier request entry, while registerOrGet,
 * registerSessionOrGet and registerSession keep the first object stored under an id. get and
 * remove look in request scope before session scope, so a request entry hides a session entry with
 * the same id. The tooltip-provider lookup reads only request scope.
 */
package com.obviro.netview.ui.util;

import com.obviro.netview.ui.component.ILinkedEntityTooltipProvider;

import java.util.Map;

import javax.faces.context.FacesContext;

public class ComponentRegistry {
	
	/**
	 * register new component
	 */
	
	@SuppressWarnings("unchecked")
	public static <T> T register(String id, Object cmpt) {
		@SuppressWarnings("rawtypes")
		Map map = getRequestMap(); 
		if (map.containsKey(id)) {
			map.remove(id);
		}
		map.put(id, cmpt);
		
		// The unchecked cast does no check here; a mismatched target type fails with
		// ClassCastException at the caller's assignment.
		return (T) cmpt;
	}
	
	/**
	 * register component but don't override
	 */
	@SuppressWarnings("unchecked")
	public static <T> T registerOrGet(String id, Object cmpt) {
		@SuppressWarnings("rawtypes")
		Map map = getRequestMap(); 
		// The first registration wins: registerOrGet("x", a) followed by registerOrGet("x", b)
		// returns a both times, and b is never stored.
		if (!map.containsKey(id)) {
			map.put(id, cmpt);
		} else {
			return (T) map.get(id);
		}
		
		return (T) cmpt;
	}

	@SuppressWarnings("unchecked")
	public static <T> T registerSessionOrGet(String id, Object cmpt) {
		@SuppressWarnings("rawtypes")
		Map map = getSessionMap(); 
		if (!map.containsKey(id)) {
			map.put(id, cmpt);
		} else {
			return (T) map.get(id);
		}
		
		return (T) cmpt;
	}

	/**
	 * Unlike registerSessionOrGet, nothing is returned, and an existing session entry is left in
	 * place.
	 */
	public static void registerSession(String id, Object cmpt) {
		@SuppressWarnings("rawtypes")
		Map map = getSessionMap(); 
		if (!map.containsKey(id)) {
			map.put(id, cmpt);
		}
	}
	
	/**
	 * remove component
	 */
	public static void remove(String id) {
		// At most one entry is removed: if the id exists in both scopes, only the request entry
		// goes and the session entry remains.
		if (getRequestMap().containsKey(id)) {
			getRequestMap().remove(id);
		} else if(getSessionMap().containsKey(id)) {
			getSessionMap().remove(id);
		}
	}
	
	
	/**
	 * get component
	 */
	public static Object get(String id) {
		if (getRequestMap().containsKey(id)) {
			return getRequestMap().get(id);
		} else if(getSessionMap().containsKey(id)) {
			return getSessionMap().get(id);
		}
		// Also reached when the id is in neither scope.
		return null;
	}
	
	/**
	 * Only request scope is checked, so a provider registered with registerSession under this key
	 * is not found.
	 */
	public static boolean hasLinkEntityInfoProvider() {
		return getRequestMap().containsKey("entityLinkInfoCmpt");
	}
	
	public static ILinkedEntityTooltipProvider getLinkEntityProvider() {
		if (hasLinkEntityInfoProvider())
			return (ILinkedEntityTooltipProvider)getRequestMap().get("entityLinkInfoCmpt");
		else
			return null;
	}	

	@SuppressWarnings("unchecked")
	private static Map<String,Object> getRequestMap() {
		// getCurrentInstance() gives null outside a faces request, and the next line would then
		// throw NullPointerException.
		FacesContext context = FacesContext.getCurrentInstance();
		return context.getExternalContext().getRequestMap();
	}
	
	@SuppressWarnings("unchecked")
	private static Map<String,Object> getSessionMap() {
		FacesContext context = FacesContext.getCurrentInstance();
		return context.getExternalContext().getSessionMap();
	}
}
