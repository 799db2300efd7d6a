package com.obviro.nvcore.config.manager;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.filter.Filter;

import java.util.List;

/**
 * The source of the data a view works on: its current selection, columns and filter. Menus,
 * popups and snap-ins act on the selection and ask the source to refresh.
 *
 * @param <T> the selection (e.g. the selected entities)
 */
public interface IDataSourceHandler<T> {

	/**
	 * Read when a menu, popup or snap-in acts, so it is the selection at that moment.
	 */
	T getCurrentSelection();

	/** entity type (or other key) of the data, used to look up registry entries */
	String getParentTypeKey();

	Filter getFilter();

	List<ColumnDescriptor> getColumnDefinitions();

	/** reloads the data */
	void refresh();

	/** rebuilds the view from the data already loaded */
	void updateView();

	/** true when the view renders its own form, so that popups need none */
	boolean rendersForm();
}
