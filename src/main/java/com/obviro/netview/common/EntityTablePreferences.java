/*
 * Reads and writes per-portlet table settings in portlet preferences: columns, column widths, item
 * limits, default filter, context mode and an entity type. Every key gets a suffix, so the
 * maximized and minimized views keep separate values. The view state, owner flag and preferences
 * object are captured once at construction. Getters fall back to fixed defaults when no
 * preferences are available. Setters only change the in-memory preferences when the user owns the
 * portlet or is an admin, return this for chaining, and persist nothing until store is called.
 */
package com.obviro.netview.common;

import com.obviro.netview.app.core.domain.ContextMode;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class EntityTablePreferences
{
	public static final String COLUMNS_KEY = "C";
	public static final String COLUMN_SIZE_KEY = "CS";
	public static final String MAX_ITEMS_KEY = "MI";
	public static final String DEFAULT_FILTER_KEY = "DF";
	public static final String MAX_ITEMS_PP_KEY = "MIPP";
	public static final String CONTEXT_MODE = "CM";
	
	public static final String ENTITY_TYPE_TO_LISTEN_FOR = "ET2L4";
	
	private static final String MAXIMIZED = "MAX_KEY";
	private static final String MINIMIZED = "MIN_KEY";
		
	/**
	 * Defaults used when no value is stored: 1000 or 500 items, and 8 or 6 per page, for the
	 * maximized and minimized views.
	 */
	final static int DEFAULT_MAX_ITEMS_MAXIMIZED = 1000;
	final static int DEFAULT_MAX_ITEMS_MINIMIZED = 500;
	
	final static int DEFAULT_MAX_ITEMS_PP_MINIMIZED = 6;
	final static int DEFAULT_MAX_ITEMS_PP_MAXIMIZED = 8;
	
	PortletPreferences prefs;
	
	boolean isMaximized;
	
	boolean isOwner;
	
	public EntityTablePreferences()
	{
		initialize();
	}
	
	private void initialize()
	{
		isMaximized = ContextUtil.isPortletMaximized();
		
		// If the preference lookup throws, prefs stays null, so reads return defaults and writes
		// are ignored.
		try {
		
			isOwner = (AdapterFactory.getPortlet().isOwner() || AdapterFactory.getUser().isAdmin());
		
			PortletRequest req = ContextUtil.getPortletRequest();
			// Outside a portlet request, the preferences are looked up through the portlet key
			// from ContextUtil instead.
			prefs = req != null ? req.getPreferences() : AdapterFactory.getPortletPreferences(ContextUtil.getPortletVK());
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public int getMaxItemsPerPage()
	{
		// The stored text is parsed, so a non-numeric stored value makes parseInt throw
		// NumberFormatException; with nothing stored, a maximized view gets 8.
		return Integer.parseInt(valueFor(keyFor(MAX_ITEMS_PP_KEY), isMaximized ? DEFAULT_MAX_ITEMS_PP_MAXIMIZED : DEFAULT_MAX_ITEMS_PP_MINIMIZED));
	}
	
	public EntityTablePreferences setMaxItemsPerPage(Integer maxItems)
	{
		if( prefs != null && isOwner )
		{
			try {
				// A null argument resets the key, so the getter falls back to its default.
				if( maxItems == null )
					prefs.reset(keyFor(MAX_ITEMS_PP_KEY));
				else
					prefs.setValue(keyFor(MAX_ITEMS_PP_KEY), maxItems + "");
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	public int getMaxItems()
	{
		return Integer.parseInt(valueFor(keyFor(MAX_ITEMS_KEY), isMaximized ? DEFAULT_MAX_ITEMS_MAXIMIZED : DEFAULT_MAX_ITEMS_MINIMIZED));
	}
	
	public EntityTablePreferences setMaxItems(Integer maxItems)
	{
		if( prefs != null && isOwner )
		{
			try {
				if( maxItems == null )
					prefs.reset(keyFor(MAX_ITEMS_KEY));
				else
					prefs.setValue(keyFor(MAX_ITEMS_KEY), maxItems + "");
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	public String getEntityTypeToListenFor()
	{
		return valueFor(keyFor(ENTITY_TYPE_TO_LISTEN_FOR), (String) null);
	}
	
	public EntityTablePreferences setEntityTypeToListenFor(String entityType)
	{
		if( prefs != null && isOwner )
		{
			try {							
				prefs.setValue(keyFor(ENTITY_TYPE_TO_LISTEN_FOR), entityType);										
		                				
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();				
			}
		}
		
		return this;
	}
	
	public ContextMode getContextMode()
	{
		return ContextMode.resolve(valueFor(keyFor(CONTEXT_MODE), ContextMode.DEFAULT.value()));
	}
	
	public EntityTablePreferences setContextMode(ContextMode mode)
	{
		if( prefs != null && isOwner )
		{
			try {							
				
				// A null mode is stored as ContextMode.DEFAULT rather than resetting the key.
				if(mode == null)
					mode = ContextMode.DEFAULT;
				
				prefs.setValue(keyFor(CONTEXT_MODE), mode.value());										
		                				
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();				
			}
		}
		
		return this;
	}
	
	public boolean hasDefaultFilter()
	{
		return hasValue(keyFor(DEFAULT_FILTER_KEY));
	}
	
	public String getDefaultFilter()
	{
		return valueFor(keyFor(DEFAULT_FILTER_KEY), (String)null);
	}
	
	public EntityTablePreferences setDefaultFilter(String filterOid)
	{
		if( prefs != null && isOwner )
		{
			try {
				if( filterOid == null )
					prefs.reset(keyFor(DEFAULT_FILTER_KEY));
				else
					prefs.setValue(keyFor(DEFAULT_FILTER_KEY), filterOid);
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	public boolean hasColumnsDefined()
	{
		return hasValue(keyFor(COLUMNS_KEY));
	}
	
	public boolean hasColumnWidthsDefined()
	{
		return hasValue(keyFor(COLUMN_SIZE_KEY));
	}
	
	public String[] getColumns()
	{
		return valuesFor(keyFor(COLUMNS_KEY));
	}
	
	public Map<String, Integer> getColumnWidths()
	{
		String[] widthsArray = valuesFor(keyFor(COLUMN_SIZE_KEY));
		Map<String, Integer> widthsMap = stringArrayToMap(widthsArray);
		
		return widthsMap;
	}
	
	public EntityTablePreferences saveColumns(String[] columns)
	{
		if( prefs != null && isOwner )
		{
			try {
				// A null or empty array resets the key, so hasColumnsDefined then reports false.
				if( columns == null || columns.length == 0 )
					prefs.reset(keyFor(COLUMNS_KEY));
				else
					prefs.setValues(keyFor(COLUMNS_KEY), columns);						
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	public EntityTablePreferences saveColumnWidths(Map<String, Integer> colWidthPixels)
	{
		if( prefs != null && isOwner )
		{
			try {
				String[] cwpArray = mapToStringArray(colWidthPixels);
				if( cwpArray == null || cwpArray.length == 0 )
					prefs.reset(keyFor(COLUMN_SIZE_KEY));
				else
					prefs.setValues(keyFor(COLUMN_SIZE_KEY), cwpArray);
			}
			catch(ReadOnlyException e)
			{
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	/**
	 * Persists all pending setter changes; any failure is printed and swallowed.
	 */
	public void store()
	{
		if( prefs != null && isOwner )
		{
			try {
				prefs.store();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends the view suffix: keyFor("MI", true) gives "MIMAX_KEY" and keyFor("MI", false) gives
	 * "MIMIN_KEY".
	 */
	public static String keyFor(String key, boolean isMaximized)
	{
		return key + (isMaximized ? MAXIMIZED : MINIMIZED);
	}
	
	private String valueFor(String key, int defaultValue)
	{
		return valueFor(key, String.valueOf(defaultValue));
	}
	
	private String valueFor(String key, String defaultValue)
	{
		if( prefs != null )		
			return prefs.getValue(key, defaultValue);
		
		return defaultValue;
	}
	
	private String[] valuesFor(String key)
	{
		if( prefs != null )		
			return prefs.getValues(key, null);
		
		return null;
	}
	
	private boolean hasValue(String key)
	{
		return ( prefs != null && prefs.getValue(key, null) != null );
	}
	
	/**
	 * Uses the view state captured at construction, so one instance keeps reading the same set of
	 * keys even if the portlet is later resized.
	 */
	String keyFor(String key)
	{
		return keyFor(key, isMaximized);
	}
	
	/**
	 * Encodes each entry as name=width; for example, {status=120} becomes ["status=120"], in map
	 * iteration order. A null or empty map yields null, which the caller turns into a reset.
	 */
	private String[] mapToStringArray(Map<String, Integer> colWidthPixels)
	{
		String[] array = null;
		if( MapUtils.isNotEmpty(colWidthPixels) )
		{
			array = new String[colWidthPixels.size()];
			int index = 0;
			for( Map.Entry<String, Integer> entry : colWidthPixels.entrySet() )
			{
				array[index] = entry.getKey() + "=" + entry.getValue();
				index++;
			}
		}
		
		return array;
	}
	
	/**
	 * Splits each item at its first "=" and keeps only entries with a non-empty name and an
	 * all-digit width. "status=120" maps status to 120, while "status=abc", "=5" and "status=-10"
	 * are skipped. A null array returns null rather than an empty map.
	 */
	private Map<String, Integer> stringArrayToMap(String[] widthsArray)
	{
		if( widthsArray != null )
		{
			final Map<String, Integer> map = Maps.newHashMap();
			String widthValString = null;
			String attrName = null;
			String concatVal;
			for( int i = 0; i < widthsArray.length; i++ )
			{
				concatVal = widthsArray[i];
				attrName = StringUtils.substringBefore(concatVal, "=");
				widthValString = StringUtils.substringAfter(concatVal, "=");
				if( StringUtils.isNotEmpty(attrName) && StringUtils.isNotEmpty(widthValString) && StringUtils.isNumeric(widthValString))
				{
					map.put(attrName, Integer.parseInt(widthValString));
				}
			}
			
			return map;
		}
		
		return null;
	}
	
}
