/*
 * Callbacks for a selection panel: view a chosen selection, or close.
 */
package com.obviro.netview.app.traffic.portlet;

public interface ITrafficSelectController {

	void viewSelected(String selection);

	void closeSelectPanel();

}
