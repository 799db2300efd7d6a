package com.obviro.nvcore.config.manager;

import com.obviro.transport.filter.Filter;

/**
 * Gives the filter currently applied to a view.
 */
public interface IFilterProvider {

	/**
	 * The filter applied at the time of the call.
	 */
	Filter getFilter();
}
