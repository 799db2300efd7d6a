package com.obviro.nva.portal;

import com.obviro.nva.portal.model.ICustomerSiteItem;

import java.util.List;

/**
 * Reads the customer sites of the portal.
 */
public interface CustomerSiteReadService {

	/** Every site, in a new list the caller may change. */
	List<ICustomerSiteItem> findSites();
}
