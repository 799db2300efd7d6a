package com.obviro.nvcore.config.manager.snapin;

import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import javax.faces.component.UIComponent;

/**
 * Gives the content of a custom tab of the details view of one entity; instances are looked up
 * by the tab's provider name.
 */
public interface IDetailsTabProvider {

	/**
	 * @param accessor EL path of this provider
	 */
	void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context);

	/** loads the data shown */
	void initDataModel();

	UIComponent getView();

	/** false when the user may not see the tab */
	boolean isAuthorizedForUser();
}
