package com.obviro.netview.app.eqmgr.model;

/*
 * used to determine what kind of data to expect in the user object
 */
public enum VlanNodeType {
	/**
	 * The order of these constants is not relied on by the shown code; setDefaults compares by
	 * identity.
	 */
	DEVICE, PORT, TAGGED, UNTAGGED, VLAN
}
