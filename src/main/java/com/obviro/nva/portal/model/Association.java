package com.obviro.nva.portal.model;

/**
 * What a user was added to or removed from.
 */
public enum Association {
	/**
	 * With ROLE the typeId in the listener calls is a role id; with SITE it is a site id.
	 */
	ROLE,
	SITE
}
