/*
 * Contract for a view that offers summary, full and mobile component trees.
 */
package com.obviro.netview.controllers.support;

import javax.faces.component.UIComponent;

public interface IWebView {
	UIComponent getSummaryView();

	UIComponent getFullView();

	UIComponent getMobileView();
}
