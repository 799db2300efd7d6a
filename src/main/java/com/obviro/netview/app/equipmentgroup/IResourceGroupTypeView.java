/*
 * Group-type panels are initialized, then render their component, then return data.
 */
package com.obviro.netview.app.equipmentgroup;

import javax.faces.component.UIComponent;

public interface IResourceGroupTypeView<T> {

	UIComponent getComponent(); 

	T getData();

	void initialize(String accessor, boolean isNew, T dynamicData);
}
