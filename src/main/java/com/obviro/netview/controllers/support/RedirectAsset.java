/*
 * Serializable holder pairing a portlet id with an entity type and oid; all three fields are
 * public and can change after construction.
 */
package com.obviro.netview.controllers.support;

import java.io.Serializable;

public class RedirectAsset implements Serializable {

	private static final long serialVersionUID = 3720776215237799102L;
	public int portletId;
	public String entityType;
	public String oid;
	
	public RedirectAsset(int portletId, String entityType, String oid) {
		this.portletId = portletId;
		this.entityType = entityType;
		this.oid = oid;
	}
	
}
