package com.obviro.nva.portal.events;

/**
 * Told when a portal role is created, changed or deleted.
 */
public interface IRoleChangeListener {

	/**
	 * Roles are named by title; no role id is passed.
	 */
	void onRoleCreate(String roleName, String description);

	void onRoleChange(String roleName, String description);

	void onRoleDelete(String roleName);
}
