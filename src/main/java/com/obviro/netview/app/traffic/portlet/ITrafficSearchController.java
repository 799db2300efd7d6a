/*
 * Callbacks for a traffic search panel: get the traffic service, close the panel, or run a listed
 * action on a result.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.traffic.model.TASearchResult;

public interface ITrafficSearchController {

	public enum TrafficSearchAction {
		TOP_CONVERSATIONS,
		VIEW_DETAIL,
		ADD_TO_CURRENT,
		EDIT
	}

	ITrafficService getTrafficService();

	void closeSearchPanel();

	void executeAction(TrafficSearchAction action, TASearchResult entity);

}
