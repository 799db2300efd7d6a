package com.obviro.nvcore.config.manager.views;

import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * A view added above an entity manager's table ({@link MGRViewDescriptor}).
 */
public interface IMGRSimpleView {

	/**
	 * The handler is the source of the manager's rows.
	 */
	void initialize(BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler);

	UIComponent getComponent();

	/** shows the manager's current data */
	void refresh();
}
