/*
 * Fetches BeanSummary objects by OID from the inventory service and sets an icon on each. locate
 * checks an OID cache, then calls locateMap, which asks IDSIService for extended summaries and
 * runs fixIcon on each one. locateAsset does the same against one domain's service. fixIcon looks
 * up overrides in the icon_overrides bundle, first by entity type plus category, then by type
 * alone, and caches hits. Without an override it falls back to the summary's remote icon, which is
 * resolved later through BeanSummaryIconResolver, or to a clear placeholder image.
 */
package com.obviro.netview.registry.common;

import com.caucho.hessian.client.HessianRuntimeException;
import com.obviro.common.collections.ExpiringMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServicePool;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.locator.EntityAssetLocator;
import com.obviro.nvcore.registry.locator.MapInputLocator;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanSummary;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Beansummary Locator.<br>
 *
 *  @see EntityAssetLocator
 *
 */
public class BeanSummaryLocator implements MapInputLocator<BeanSummary>, EntityAssetLocator<BeanSummary> {
	private static final Log LOG = LogFactory.getLog (BeanSummaryLocator.class);
	private static final BeanSummaryLocator instance;
	/**
	 * Override keys take the form "summary.icon.<type>" or "summary.icon.<type>.<category>",
	 * lower-cased.
	 */
	private static final String SUMMARY_ICON_PREFIX = "summary.icon.";

	private IMessages msg = MessageFactory.load ("localization.icon_overrides");
	/**
	 * Maps an override key to its icon; an entry expires five minutes after it was last accessed,
	 * and only keys whose override was found are stored.
	 */
	private static final Map<String, String> summaryIcons = ExpiringMap.builder()
		.expiration ( 5, TimeUnit.MINUTES )
		.expirationPolicy ( ExpiringMap.ExpirationPolicy.ACCESSED )
		.build ();

	/**
	 * Keyed by OID with the same five-minute expiry after last access; in the code here only
	 * fixIcon fills it, for summaries without an entity type.
	 */
	private static final Map<String, BeanSummary> summarys = ExpiringMap.builder()
		.expiration ( 5, TimeUnit.MINUTES )
		.expirationPolicy ( ExpiringMap.ExpirationPolicy.ACCESSED )
		.build ();

	static {
		instance = new BeanSummaryLocator ();
	}
	
	/**
	 * Returns the global instance of this BeanSummaryLocator.
	 */
	public static BeanSummaryLocator getInstance () {
		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public BeanSummary locate (Object param) {
		// A null param gives null; any other object is turned into its string form, for example
		// Long 42 becomes "42".
		if (param != null) {
			String oid = String.valueOf (param);
			if (summarys.containsKey (oid)) {
				return summarys.get (oid);
			} 
			// A summary fetched here is returned without being stored in summarys.
			Map<String, BeanSummary> map = this.locateMap (Arrays.asList (oid));
			if (map != null && map.containsKey (oid)) {
				BeanSummary sum = map.get (oid);
				return sum;
			}
		}
		return null;
	}

	/**
	 * Returns null on any failure; a Hessian error caused by a ConnectException is not logged, and
	 * any other error is logged with the requested ids.
	 */
	public Map<String, BeanSummary> locateMap (List<String> params) {
		try {
			IDSIService service = ServicePool.get(IDSIService.class);
			//get all the beanSummaries
			Map<String, BeanSummary> summaryMap = service.getSummariesExtended (params, true);
			//get the icons for the summaries
			locateIcons (summaryMap);
			return summaryMap;
		} catch (HessianRuntimeException he) {
			if (!(he.getCause() instanceof ConnectException)) {
				LOG.error ("Error retreiving summary(s): "+params+" ["+he.getMessage()+ "]");
			}
		} catch (Exception e) {
			LOG.error ("Error retreiving summary(s): "+params+" ["+e.getMessage()+ "]");
		}
		return null;
	}

	/*(non-Javadoc)
	 * @see com.obviro.nvcore.registry.locator.EntityAssetLocator#locateAsset(long, java.lang.String, java.lang.String)
	 */
	@Override
	public BeanSummary locateAsset (long domainId, String entityType, String entityId) {
		// No exception handling here, so service errors reach the caller; icons are fixed with the
		// given domainId so remote icons resolve against that domain.
		IDSIService service = ServicePool.get(domainId, IDSIService.class);
		Map<String, BeanSummary> summaryMap = service.getSummariesExtended (Arrays.asList (entityId), true);
		locateIcons (summaryMap, domainId);
		return summaryMap.get (entityId);
	}

	@Override
	public BeanSummary locate () {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void locateIcons (Map<String, BeanSummary> summaryMap) {
		// A null domainId means summaries with remote icons found through locateMap carry no
		// domain.
		locateIcons (summaryMap, null);
	}
	
	@SuppressWarnings("unchecked")
	private void locateIcons (Map<String, BeanSummary> summaryMap, Long domainId) {
		if (summaryMap == null) {
			return;
		}
		for (BeanSummary summary : summaryMap.values()) {
			fixIcon (summary, domainId);
		}
	}
	
	public void fixIcon (BeanSummary summary) {
		// Uses the summary's own domainId, so summary must not be null here.
		fixIcon (summary, summary.domainId);
	}
	
	public void fixIcon (BeanSummary summary, Long domainId) {
		if (summary != null && summary.getEntityType() != null) {
			// Example: type "Router" with category "Core" gives typeIcon "summary.icon.router" and
			// categoryIcon "summary.icon.router.core"; the category key is tried first, then the
			// type key.
			String typeIcon = SUMMARY_ICON_PREFIX + summary.getEntityType().toLowerCase();
			//create the key for the category
			String categoryIcon = typeIcon + (summary.getCategory() != null ? "." + summary.getCategory().toLowerCase() : "");

			// determine if icon is in the icon-lang map...
			String icon = null;
			String messageCategory = categoryIcon;
			if (summaryIcons.containsKey (messageCategory)) {
				icon = summaryIcons.get (messageCategory);
			} else {
				icon = msg.fetch (messageCategory);
				if (icon == null) {
					messageCategory = typeIcon;
					if (summaryIcons.containsKey (messageCategory)) {
						icon = summaryIcons.get (messageCategory);
					} else {
						icon = msg.fetch (messageCategory);
						if (icon == null) {
							//not in icon-lang pick from default or custom depending on source file
							icon = summary.getRemoteIcon();
							// A non-empty remote icon is kept and tagged with the domain and
							// resolver, so the display path gets the remote prefix when resolved.
							if (icon != null && icon.length() > 0) {
								summary.domainId = domainId;
								summary.setRemoteIconResolver( BeanSummaryIconResolver.getInstance() );
							} else {
								icon = "/images/clear.gif";
							}

							if (LOG.isDebugEnabled ()) {
								LOG.debug ("No summary override icon found for : " + categoryIcon);
							}
						} else {
							// Cached under the type key that matched, not under the category key.
							summaryIcons.put (messageCategory, icon);
						}
					}
				} else {
					summaryIcons.put (messageCategory, icon);
				}
			}
			summary.setIcon (icon);
		} else if (summary!= null) {
			// Summaries without an entity type skip the icon lookup and are cached by OID for
			// locate.
			summarys.put (summary.getOid(), summary);
		}
	}
}
