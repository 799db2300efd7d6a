/*
 * Shared string keys: snap-in ids and message category, the social context-menu id and audit trail
 * identifiers; AppLoader implements it to use SNAPIN_REFTREE_ID and SOCIAL_ID.
 */
package com.obviro.netview.registry;

public interface IRegistryDefs {
	public static final String SNAP_MSG_CAT = "snapin.manager.all";
	public static final String SNAPIN_DETAILS_ID = "mgrDetailSnap";
	public static final String SNAPIN_REFTREE_ID = "mgrRefTreeSnap";
	public static final String SOCIAL_ID = "Social_ID";

	public static final String USER_AUDIT_TRAIL = "com.obviro.redcell.audit.AuditTrail_UserID";
	public static final String ACTION_AUDIT_TRAIL = "com.obviro.redcell.audit.AuditTrail_Action";
}
