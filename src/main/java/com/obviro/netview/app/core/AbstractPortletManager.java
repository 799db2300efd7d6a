/*
 * Base for portlet views that pack boolean state into the single int settings and read table
 * preferences from an EntityTablePreferences that is created on first use. Preferences cover max
 * items, columns, column widths, default filter, context mode and the entity type to listen for.
 * In contained mode most getters bypass the preferences and return fixed values or null. Setters
 * write through to the preferences, and storePrefs persists them. isOwner works out ownership once
 * and caches the answer in two bits.
 */
package com.obviro.netview.app.core;

import com.obviro.common.pattern.BitFlags;
import com.obviro.netview.app.core.domain.ContextMode;
import com.obviro.netview.common.EntityTablePreferences;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.app.IPortletView;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public abstract class AbstractPortletManager implements IPortletView
	{		
	
	/**
	 * Max items returned in contained mode instead of the preference value.
	 */
	protected static final int MAX_ITEMS_DEFAULT = 25;
	/**
	 * Each flag is its own bit of settings, bits 0 through 8. For example, OPTIONS_EXPANDED is 1
	 * << 3 = 8 and HIDE_OPTIONS is 32, so settings = 40 means expanded with options hidden.
	 */
	protected static final int PARENT_HAS_FORM = 1;
	protected static final int IGNORE_CONTEXT_EVENTS = 1 << 1;
	protected static final int CONTEXT_BROADCAST = 1 << 2;
	protected static final int OPTIONS_EXPANDED = 1 << 3;
	protected static final int DATA_PROCESSING = 1 << 4;
	protected static final int HIDE_OPTIONS = 1 << 5;
	private static final int IS_OWNER = 1 << 6;
	private static final int IS_PREFS_INIT = 1 << 7;
	private static final int IS_CONTAINED = 1 << 8;	
	
	/**
	 * When positive, overrides every other source of the items-per-page value. Zero leaves the
	 * choice to contained mode or the preferences.
	 */
	int maxPerPage;
	protected int settings;
	private EntityTablePreferences prefs;

	protected void set(boolean expression, int setting)
		{
		settings = BitFlags.set(expression, settings, setting);
		}
	
	/**
	 * Flips one bit by reading its current state and writing the opposite.
	 */
	protected void toggle(int setting)
		{
		set(!isTrue(setting), setting);
		}
	
	protected boolean isTrue(int setting)
		{
		return BitFlags.isSet(settings, setting);
		}
	
	public void setHideOptions(boolean isHidden)
	{
		set(isHidden, HIDE_OPTIONS);
	}
	
	public boolean isContainedMode()
	{
		return isTrue(IS_CONTAINED);
	}
	
	public void setContainedMode(boolean isContained)
	{
		set(isContained, IS_CONTAINED);
	}
	
	public boolean isOptionsHidden()	{
		return isTrue(HIDE_OPTIONS);
	}
	
	public boolean isContextBroadcast()	
		{
		return isTrue(CONTEXT_BROADCAST);
		}

	public boolean isExpanded()
		{
		return isTrue(OPTIONS_EXPANDED);
		}
	
	public boolean isDataProcessing()
		{
		return isTrue(DATA_PROCESSING);
		}
	
	public boolean isOwner() {
		// IS_PREFS_INIT records that ownership has been computed, so the portlet and user lookups
		// run once per instance. Later changes to ownership or admin rights are not seen by this
		// instance.
		if (!isTrue(IS_PREFS_INIT)) {
			set(true, IS_PREFS_INIT);
			set(AdapterFactory.getPortlet().isOwner() || AdapterFactory.getUser().isAdmin(), IS_OWNER);
		}
		return isTrue(IS_OWNER);
	}
	
	public int getDefaultMaxItems()
		{
		if ( isContainedMode() ) {
		    return MAX_ITEMS_DEFAULT;
		}
		return prefs().getMaxItems();
		}
	
	public List<String> getPreferredColumns()
		{
		if ( isContainedMode() ) {
		    return null;
		}
		if ( prefs().hasColumnsDefined() )
			return Lists.newArrayList(prefs.getColumns());
		
		return null;
		}
	
	public Map<String, Integer> getPreferredColumnWidths() {
		
		if ( isContainedMode() ) {
		    return null;
		}
		
		if (prefs().hasColumnWidthsDefined())
			return prefs.getColumnWidths();
		
		return null;
	}
	
	protected boolean hasPreferredColumns()
		{
		if (isContainedMode() ) {
		    // Boolean.FALSE unboxes to false.
		    return Boolean.FALSE;
		}
		return prefs().hasColumnsDefined();
		}
	
	protected boolean hasPreferredColumnWidths()
		{
		if (isContainedMode() ) {
		    return Boolean.FALSE;
		}
		return prefs().hasColumnWidthsDefined();
		}
	
	public int getItemsPerPage()
		{
		// Sources are checked in order: the explicit page size, then a fixed 6 in contained mode,
		// then the preference.
		if ( maxPerPage > 0 )
			return maxPerPage;
		
	  if ( isContainedMode() ) {
	      return 6;
	  }
	  
		return prefs().getMaxItemsPerPage();
		}
	
	public void setItemsPerPage(int maxPerPage)
		{
		this.maxPerPage = maxPerPage;
		// Both the field and the preference are updated. The preference is persisted only when
		// storePrefs runs.
		prefs().setMaxItemsPerPage(maxPerPage);
		}
	
	public String getDefaultFilterOID()
		{
		if ( isContainedMode() ) {
		    return null;
		}
		return prefs().getDefaultFilter();
		}

	public void setDefaultMaxItems(int maxItems)
		{
		prefs().setMaxItems(maxItems);
		}	
	
	public void setDefaultFilter(String filterOID)
		{
		prefs().setDefaultFilter(filterOID);
		}
	
	public void setPreferredColumns(List<String> columns)
		{
		// The list is converted to an array for the preference call.
		prefs().saveColumns(columns.toArray(new String[] {}));
		}
	
	public void setPreferredColumnWidths(Map<String, Integer> colWidthPixelsMap)
		{
		prefs().saveColumnWidths(colWidthPixelsMap);
		}	
	
	protected void storePrefs()
		{
		prefs().store();
		}
	
	public ContextMode getContextMode()
		{
		return prefs().getContextMode();
		}
	
	public void setContextMode(ContextMode contextMode)
		{
		prefs().setContextMode(contextMode);	
		}
	
	public String getEntityTypeToListenFor()
		{
		return prefs().getEntityTypeToListenFor();	
		}
	
	public void setEntityTypeToListenFor(String entityType)
		{
		prefs().setEntityTypeToListenFor(entityType);
		}	
	
	private EntityTablePreferences prefs()
		{
		// Created on first access, so every preference method shares one instance.
		if ( prefs == null )
			{
			prefs = new EntityTablePreferences();
			}
		
		return prefs;
		}	
	}
