/*
 * Portlet that shows the user-group panel inside a form, together with the popup inherited from
 * RedcellConfiguration. The constructor registers the instance as "redcellGrpPortlet", and that
 * same name is passed to EL.chain when the panel is created. getView builds the component tree
 * once and caches it in the inherited root field.
 */
package com.obviro.netview.app.core.cpanel;

import com.obviro.common.binder.Inject;
import com.obviro.netview.app.core.RedcellConfiguration;
import com.obviro.netview.app.core.support.RedcellUserGroupPanel;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;

public class RedcellGroupPortlet extends RedcellConfiguration implements IPortletView {
	
	private static final long serialVersionUID = -8097618114003717709L;
	
	public static final String PV_KEY = "cp_rcgroup";
	
	RedcellUserGroupPanel userPanel;
	
	@Inject IAuthProvider provider;
	
	public RedcellGroupPortlet() {
		ComponentRegistry.register("redcellGrpPortlet", this);		
	}
	
	@Override
	public void initialize(String accessor) throws Exception {
	}
	
	@Override
	public void initDataModel() {
	}
	
	@Override
	public HtmlPanelGroup getView() {
		// Built only on the first call. Later calls return the cached root, along with the
		// userPanel created with it.
		if (root == null) {
			userPanel = RedcellUserGroupPanel.create(
				 EL.chain("redcellGrpPortlet","userPanel"),provider,this);
			root = (HtmlPanelGroup) Component.panel().add(
					Component.form().add(this.getPopup()).add(userPanel.getView())).build();
		}
		return root;
	}

	/**
	 * This returns null until getView has run for the first time.
	 */
	@Override
	public RedcellUserGroupPanel getUserPanel() {
		return userPanel;
	}

	@Override
	public boolean supportsMultiDomain() {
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
