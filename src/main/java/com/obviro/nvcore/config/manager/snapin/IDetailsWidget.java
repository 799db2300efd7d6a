package com.obviro.nvcore.config.manager.snapin;

import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import javax.faces.component.UIComponent;

/**
 * A panel of the details view of one entity.
 */
public interface IDetailsWidget {

	/**
	 * @param accessor EL path of this widget
	 */
	void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context);

	/** loads the data shown */
	void initDataModel();

	String getTitle();

	UIComponent getView();

	boolean isWidgetBorderHidden();

	/** false when the user may not see the widget */
	boolean isAuthorizedForUser();
}
