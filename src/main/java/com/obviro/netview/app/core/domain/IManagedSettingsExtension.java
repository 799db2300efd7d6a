/*
 * Extension to managed settings that supplies a drop-in component, reports whether the filter is
 * rendered, and reacts when settings are applied or cancelled.
 */
package com.obviro.netview.app.core.domain;

import javax.faces.component.UIComponent;

public interface IManagedSettingsExtension {
	
	static final String MSE_DROPIN_CID = "mseDropInCid";
	
	boolean isFilterRendered();
	
	UIComponent getDropIn();
	
	void onSettingsApplied();
	
	void onSettingsCancelled();
}
