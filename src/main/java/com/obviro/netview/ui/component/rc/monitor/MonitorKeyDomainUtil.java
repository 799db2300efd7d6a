/*
 * Turns customer-site domain IDs into site names through a shared singleton and a static cache
 * whose entries expire 15 minutes after they are added. On a cache miss it fetches every site from
 * a CustomerSiteReadService obtained on first use and caches all of them. If the ID is still not
 * found, or the lookup throws, the ID itself comes back as text.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.common.binder.Factory;
import com.obviro.common.collections.ExpiringMap;
import com.obviro.nva.portal.CustomerSiteReadService;
import com.obviro.nva.portal.model.ICustomerSiteItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MonitorKeyDomainUtil {
	private final static MonitorKeyDomainUtil instance = new MonitorKeyDomainUtil();
	private static final Map<Long, String> siteNames = ExpiringMap.builder().expiration(15, TimeUnit.MINUTES)
			.expirationPolicy(ExpiringMap.ExpirationPolicy.CREATED).build();
	private static CustomerSiteReadService siteService;

	public static MonitorKeyDomainUtil getInstance() {
		return instance;
	}	

	public String getDomainName(long domainID) {
		try{
			if (!siteNames.containsKey(domainID)) {
				if(siteService == null) {
					siteService = Factory.getInstance(CustomerSiteReadService.class);
				}
				List<ICustomerSiteItem> sites = siteService.findSites();
				for(ICustomerSiteItem site: sites) {
					siteNames.put(site.getSiteDomainId(), site.getSiteName());
				}
			}
			if(siteNames.containsKey(domainID)) return siteNames.get(domainID);
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return domainID + "";
	}
}
