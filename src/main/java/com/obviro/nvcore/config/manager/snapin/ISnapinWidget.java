package com.obviro.nvcore.config.manager.snapin;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * A snap-in: a small panel beside an entity table that shows something about the selected rows.
 * Instances are looked up by the id of their {@link SnapinDescriptor}.
 */
public interface ISnapinWidget {

	/**
	 * Builds the panel.
	 *
	 * @param accessor EL path of this widget
	 * @param entityType type of the rows
	 * @param handler source of the selection
	 */
	UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler);

	String getTitle();

	/** shows the current selection */
	void refresh();

	void setContext(IWebContext context);

	boolean isTypeSupported(SnapinType type);

	/** columns and rows the panel spans in a grid */
	Tuples.T2<Integer, Integer> getPreferredSize();
}
