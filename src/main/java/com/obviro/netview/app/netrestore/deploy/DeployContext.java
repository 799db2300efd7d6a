/*
 * Names which item, if any, a deploy view starts with already selected.
 */
package com.obviro.netview.app.netrestore.deploy;

public enum DeployContext {
	NONE,
	PRE_SELECTED_IMAGE,
	PRE_SELECTED_EQ_TARGET,
	PRE_SELECTED_GROUP_TARGET;
}
