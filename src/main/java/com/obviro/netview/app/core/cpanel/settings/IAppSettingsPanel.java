/*
 * Contract for one section of the settings page. ApplicationSettingsView keeps only panels whose
 * isPermitted is true and calls initDataModel with the shared settings. On Save it calls
 * saveToModel and then postSave, and it places each panel in the tab named by getCategory.
 */
package com.obviro.netview.app.core.cpanel.settings;

import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.synergy.dm.common.dto.AppSettings;

import javax.faces.component.UIComponent;

public interface IAppSettingsPanel extends ICustomComponent<UIComponent> {

	void initDataModel(AppSettings settings);

	void saveToModel(AppSettings settings) throws Exception;

	void postSave();

	Category getCategory();

	String getTitle();
	
	public boolean isPermitted();
	
	/**
	 * Declaration order sets the tab order, and lowercased names form the tab label keys.
	 */
	public static enum Category {
		GENERAL,
		UI,
		SERVER,
	}
	
}
