package com.obviro.nva.portal.model;

import java.util.Date;

/**
 * A customer site of the portal; its id is the domain id the application uses for it.
 */
public interface ICustomerSiteItem {

	/**
	 * The same kind of id that keys PortalService.getSiteIdToNameMap.
	 */
	long getSiteDomainId();

	/** Id of the site in the customer's own records, or null. */
	String getForeignId();

	String getSiteName();

	Date getCreated();
}
