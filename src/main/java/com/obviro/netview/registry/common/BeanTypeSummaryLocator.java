/*
 * Lists every summary of one entity type from a given domain's inventory service. locateAsset
 * calls getAllSummaries with the entity type and a fixed 2500, ignores entityId, and returns the
 * values as a new list, or null on an empty result or any exception. locate returns an empty list.
 */
package com.obviro.netview.registry.common;

import com.obviro.netview.service.ServicePool;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.registry.locator.EntityAssetLocator;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BeantypeSummary Locator.<br>
 *
 *  @see EntityAssetLocator
 *
 */
public class BeanTypeSummaryLocator implements EntityAssetLocator<List<BeanSummary>> {
	private static final Log LOG = LogFactory.getLog (BeanTypeSummaryLocator.class);
	private static final BeanTypeSummaryLocator instance;

	static {
		instance = new BeanTypeSummaryLocator ();
	}
	
	/**
	 * Returns the global instance of this BeanTypeSummaryLocator.
	 */
	public static BeanTypeSummaryLocator getInstance () {
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BeanSummary> locateAsset (long domainId, String entityType, String entityId) {
		try {
			IDSIService service = ServicePool.get(domainId, IDSIService.class);
			Map<String, BeanSummary> summaryMap = service.getAllSummaries (entityType, 2500);
			// all the beanSummarys ^^
			if (summaryMap != null && summaryMap.size() > 0) {
				// Copies the values into a list independent of the returned map.
				return new ArrayList<BeanSummary> (summaryMap.values ());
			}
		} catch (Exception e) {
			LOG.error ("Error retrieving summaries.");
			e.printStackTrace ();
		}
		// Null covers both a null or empty service result and an error, so callers cannot tell
		// them apart.
		return null;
	}

	@Override
	public List<BeanSummary> locate () {
		return new ArrayList<BeanSummary> ();
	}
}
