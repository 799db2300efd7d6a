/*
 * A map-shaped lookup of BeanSummary objects by oid that reads from the registry rather than from
 * its own entries, plus a cache of summary lists per entity type and domain. The list cache is
 * static, so every instance shares it, and each entry expires five minutes after it is put in,
 * however often it is read.
 */
package com.obviro.netview.controllers.support;

import com.obviro.common.collections.ExpiringMap;
import com.obviro.nvcore.registry.Key;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.beans.BeanSummary;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class SummaryResolveMap extends HashMap<String, BeanSummary> {

	private static final long serialVersionUID = -6467760704676148933L;
																										   
	private static final Map<Key, List<BeanSummary>> expiringEntitySummaries = ExpiringMap.<Key, List<BeanSummary>>builder().expiration(5, TimeUnit.MINUTES).expirationPolicy(ExpiringMap.ExpirationPolicy.CREATED).build();

	/**
	 * Ignores the map's own entries: a null key, a key whose string form is empty, or an oid the
	 * registry does not know all return a placeholder with a clear image and empty text, so this
	 * never returns null.
	 */
	@Override
	public BeanSummary get(Object k) {
		if(k != null) {
			String oid = String.valueOf(k);
			if(!StringUtils.isEmpty(oid)) {
				BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, oid);
								
				if(summary != null) {
					return summary;
				} 
			} 
		} 
		
		return new BeanSummary("/images/clear.gif", "");
	}
	
	/**
	 * Drops the oid from both this map and the registry, returning the summary the registry held
	 * just before removal, or the same placeholder as get when it held none.
	 */
	public BeanSummary removeSummary(Object k) {
		if(k != null) {
			String oid = String.valueOf(k);
			if(!StringUtils.isEmpty(oid)) {
				this.remove(oid);
				BeanSummary summary = (BeanSummary)Registry.getValue(RegistryType.SUMMARY_BEAN, oid);
								
				Registry.remove(RegistryType.SUMMARY_BEAN, oid);
				if(summary != null) {
					return summary;
				} 
			} 
		} 
		
		return new BeanSummary("/images/clear.gif", "");
	}
	
	public List<BeanSummary> getByType(String entityType, long domainId) {
		return this.getByType(entityType, domainId, false);
	}
	
	public List<BeanSummary> getByType(String entityType, long domainId, boolean forceRefresh) {
		if(entityType != null && !StringUtils.isEmpty(entityType)) {
			Key key = Key.get(RegistryType.SUMMARY_BEAN_ENTITY_TYPE, new Object[] {entityType, String.valueOf(domainId)});
			if(forceRefresh || !expiringEntitySummaries.containsKey(key)) {
				List<BeanSummary> summaries = (List<BeanSummary>)Registry.getAsset(RegistryType.SUMMARY_BEAN_ENTITY_TYPE, domainId, entityType, entityType, forceRefresh);
				if(summaries != null) {
					List<BeanSummary> sumCopies = Lists.newArrayList();
					for(BeanSummary summary : summaries) {
						sumCopies.add(summary);
					}
					
					// Empty results are returned but not cached, so the next call goes back to the
					// registry.
					if(summaries.size() > 0) {
						expiringEntitySummaries.put(key, sumCopies);
					}
					
					return sumCopies;
				}
			} else {
				// Within five minutes of caching, a call that is not forced is served from here
				// without touching the registry.
				return expiringEntitySummaries.get(key);
			}
		} 
		return new ArrayList<BeanSummary>();
	}
	
	/**
	 * Checks only the cache for this type and domain; the registry is not consulted.
	 */
	public boolean containsEntitySummaryList(String entityType, long domainId) {
		Key key = Key.get(RegistryType.SUMMARY_BEAN_ENTITY_TYPE, new Object[] {entityType, String.valueOf(domainId)});
		return expiringEntitySummaries.containsKey(key);
	}
}
