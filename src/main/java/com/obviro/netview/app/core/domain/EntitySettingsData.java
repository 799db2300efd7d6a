/*
 * Holds one entity view's editable settings, filled from an IManagedSettingsProvider at
 * construction and then changed through bean getters and setters. The context mode is kept in step
 * with its display label. Broadcaster entity types are turned into display names through NVManager
 * bean info, and a reverse map lets a label picked in the UI resolve back to an entity type. The
 * constructor sets the listened-for type before building broadcasters so that its label can be
 * found during that build.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class EntitySettingsData {
	
	Filter filter;
	int maxItems, itemsPerPage;
	List<ColumnDescriptor> columns;
	ContextMode contextMode;
	/**
	 * entityTypeToListentForLabel is the display name of entityTypeToListentFor; it is set while
	 * broadcasters are built or directly from the UI.
	 */
	String entityTypeToListentFor, entityTypeToListentForLabel = null;
	boolean owner, isColumnsReOrdered, isColumnsReSized ;
	String contextModeLabel;
	String[] supportedContextModes, supportedBroadcasters;
	/**
	 * Reverse lookup from broadcaster display name to entity type, replaced by each
	 * setSupportedBroadcasters call.
	 */
	Map<String, String> labelToEntityType;
	
	public EntitySettingsData(IManagedSettingsProvider provider) {
		this.owner = provider.isOwner();
		this.filter = provider.getFilter();
		this.maxItems = provider.getMaxItems();
		this.itemsPerPage = provider.getItemsPerPage();
		setContextMode( provider.getContextMode()); 
		// Must be set before initializeSupportedBroadcasters runs, because that build compares
		// each broadcaster type to it to pick the matching label.
		this.entityTypeToListentFor = provider.getEntityTypeToListenFor();
		this.columns = provider.getColumnDefinitions();
		this.initializeSupportedBroadcasters(provider);
		this.initializeSupportedContextModes(provider.getEntityType());
	}
	/**
	 * @return the isColumnsReOrdered
	 */
	public boolean isColumnsReOrdered() {
		return isColumnsReOrdered;
	}
	/**
	 * @param isColumnsReOrdered the isColumnsReOrdered to set
	 */
	public void setColumnsReOrdered(boolean isColumnsReOrdered) {
		this.isColumnsReOrdered = isColumnsReOrdered;
	}
	/**
	 * @return the isColumnsReSized
	 */
	public boolean isColumnsReSized() {
		return isColumnsReSized;
	}
	/**
	 * @param isColumnsReSized the isColumnsReSized to set
	 */
	public void setColumnsReSized(boolean isColumnsReSized) {
		this.isColumnsReSized = isColumnsReSized;
	}
	public Filter getFilter() {
		return filter;
	}
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	public int getMaxItems() {
		return maxItems;
	}
	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}
	public int getItemsPerPage() {
		return itemsPerPage;
	}
	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}
	public List<ColumnDescriptor> getColumns() {
		return columns;
	}
	public void setColumns(List<ColumnDescriptor> columns) {
		this.columns = columns;
	}
	public ContextMode getContextMode() {
		return contextMode;
	}
	
	/**
	 * A null mode falls back to ContextMode.DEFAULT, so after this call contextMode and
	 * contextModeLabel hold a real mode and that mode's label.
	 */
	public void setContextMode(ContextMode mode) {
		if (mode == null) mode = ContextMode.DEFAULT;
		this.contextMode = mode;
		this.contextModeLabel = mode.label();
	}
	
	/**
	 * Reverse of setContextMode: the label is stored as given and the enum is looked up from it.
	 */
	public void setContextModeLabel(String label) {
		this.contextModeLabel = label;
		this.contextMode = ContextMode.lookupEnum(label);
	}
	
	public String getContextModeLabel() {
		return contextModeLabel;
	}
	
	/**
	 * True only for the owner, and only when at least one context mode is supported.
	 */
	public boolean getSupportsContext() {
		return owner && supportedContextModes != null && supportedContextModes.length > 0;
	}
	
	/**
	 * Returns an empty array instead of null so callers can read its length directly.
	 */
	public String[] getSupportedContextModes() {
		if (supportedContextModes  == null) return new String[0];
		return supportedContextModes;
	}
	public void setSupportedContextModes(String[] supportedContextModes) {
		this.supportedContextModes = supportedContextModes;
	}
	public String[] getSupportedBroadcasters() {
		if (supportedBroadcasters  == null) return new String[0];
		return supportedBroadcasters;
	}
	/**
	 * Each non-null entity type is replaced by its bean name, and i advances only for non-null
	 * types, so names fill the front of the array in input order. For example, input {"A", null,
	 * "B"} gives a length-3 array with A's and B's names in slots 0 and 1. A type equal to
	 * entityTypeToListentFor also sets the listen-for label.
	 */
	public void setSupportedBroadcasters(String[] supportedBroadcasters) {
		this.supportedBroadcasters = new String[supportedBroadcasters.length];
		this.labelToEntityType = Maps.newHashMap();
		int i = 0;
		for (String entityType : supportedBroadcasters) {
			if (entityType != null) {
				BeanInfo beanInfo = NVManager.getInstance().getBeanInfo(entityType);
				if (beanInfo != null && beanInfo.getName() != null) {
					this.supportedBroadcasters[i] = beanInfo.getName();
				}
				if (entityType.equals(this.entityTypeToListentFor)) {
					this.entityTypeToListentForLabel = this.supportedBroadcasters[i];
				}
				this.labelToEntityType.put(this.supportedBroadcasters[i++], entityType);
			}
		}
	}
	
	public String getEntityTypeToListenForLabel() {
		return entityTypeToListentForLabel;
	}
	/**
	 * Resolves the label back to an entity type through labelToEntityType; when that map is empty
	 * the listened-for type is cleared to null.
	 */
	public void setEntityTypeToListenForLabel(String entityTypeToListenForLabel) {
		this.entityTypeToListentForLabel = entityTypeToListenForLabel;
		if (MapUtils.isNotEmpty(this.labelToEntityType)) {
			setEntityTypeToListenFor(labelToEntityType.get(entityTypeToListenForLabel));
		} else {
			setEntityTypeToListenFor(null);
		}
	}
	
	/**
	 * LISTEN and BOTH are the modes in which a broadcaster choice applies.
	 */
	public boolean isListenerContext() {
		if (this.contextMode == ContextMode.LISTEN || this.contextMode == ContextMode.BOTH) {
			return true;
		} 
		
		return false;
	}
	public String getEntityTypeToListenFor() {
		return entityTypeToListentFor;
	}
	public void setEntityTypeToListenFor(String broadcastEntityType) {
		this.entityTypeToListentFor = broadcastEntityType;
	}
	
	private void initializeSupportedBroadcasters(IManagedSettingsProvider provider) {
		// When the provider gives no explicit list, the entity type's own supported context
		// entities are used, or an empty array if it has none.
		if (provider.getSupportedBroadcasters() == null) {
			BeanInfo beanInfo = NVManager.getInstance().getBeanInfo(provider.getEntityType());
			setSupportedBroadcasters( ( beanInfo.getSupportedContextEntities() != null) ? beanInfo.getSupportedContextEntities() : new String[0]);
		} else {
			setSupportedBroadcasters(provider.getSupportedBroadcasters() );
		}
	}
	
	private void initializeSupportedContextModes(String entityType) {
		// The supported modes depend on whether the entity type has any context entities and
		// whether it acts as a context driver.
		BeanInfo beanInfo = NVManager.getInstance().getBeanInfo(entityType);
		this.supportedContextModes = 
				ContextMode.getSupportedContextModes(beanInfo.getSupportedContextEntities() != null,  beanInfo.isContextDriver());
	}
	
}
