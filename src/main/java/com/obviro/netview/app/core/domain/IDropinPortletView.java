/*
 * Drop-in portlet view bound to one entity: initialized with an accessor and that entity, it
 * builds its data model and supplies a title, a component and a help marker.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.transport.beans.BeanEntity;

import javax.faces.component.UIComponent;

public interface IDropinPortletView {
	
	void initialize(String accessor, BeanEntity entity) throws Exception;
	
	void initDataModel();
	
	public String getPortletTitle();
	
	UIComponent getView();
	
	String getHelpMarker();
}
