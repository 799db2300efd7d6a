package com.obviro.netview.common;

/**
 * How a view is shown: as a portlet (normal or maximized), on a mobile device, or as a page of the
 * application with no portal around it.
 */
public enum AppViewState {
	PORTLET_NORMAL, PORTLET_MAXIMIZED, MOBILE, APPLICATION
}
