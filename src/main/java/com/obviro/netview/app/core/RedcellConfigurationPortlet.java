package com.obviro.netview.app.core;

import com.obviro.netview.common.AppFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;

import javax.faces.component.UIComponent;

/**
 * The Redcell Configuration portlet (24_WAR_netview) as a portlet view: the screen its controller
 * ("redcellPortlet") builds.
 */
public class RedcellConfigurationPortlet implements IPortletView {

	public static final String PV_KEY = "RedcellConfiguration";

	@Override
	public void initialize(String accessor) throws Exception {
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public UIComponent getView() {
		// Looked up on each call. A null lookup throws NullPointerException, and a controller of
		// another class throws ClassCastException.
		return ((RedcellConfiguration) AppFactory.getController("redcellPortlet")).getView();
	}

	@Override
	public boolean supportsMultiDomain() {
		// Views return false here to opt out of multi-domain support.
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}
}
