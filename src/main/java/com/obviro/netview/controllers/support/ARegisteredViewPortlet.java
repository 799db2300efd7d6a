/*
 * Wraps a portlet view that setViewKey fetches from the registry, using the summary or the detail
 * lookup as the subclass's isSummary decides. setViewKey must run first: it fills the delegate
 * that initDataModel, initialize, supportsMultiDomain, getPreferences and isAsyncPreferred forward
 * to. getView returns a root panel that holds the delegate's view and is built on first use.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.registry.Registry;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public abstract class ARegisteredViewPortlet implements IPortletView {

	IPortletView portletView;

	String viewKey;

	private HtmlPanelGroup rootPanel;

	protected abstract boolean isSummary();

	protected abstract String getControllerId();

	/**
	 * Returns whether the registry had a view for the key. On false the delegate is null, and
	 * getSummary then builds an empty panel.
	 */
	public boolean setViewKey(String viewKey) {
		this.viewKey = viewKey;
		portletView = isSummary() ? Registry.getPortletSummary(viewKey) : Registry.getPortletDetail(viewKey);
		if (portletView != null) {
			return true;
		}
		return false;
	}

	public String getViewKey() {
		return this.viewKey;
	}

	public IPortletView getPortletClass() {
		return this.portletView;
	}

	public HtmlPanelGroup getSummary() {
		// Rebuilds when nothing is cached or the cached panel has lost its children; with key
		// "cpu" the panel id becomes "cpuPsId".
		if (rootPanel == null || rootPanel.getChildCount() == 0) {
			if (portletView != null) {
				rootPanel = (HtmlPanelGroup) Component.panel().id(viewKey + "PsId").add(portletView.getView()).build();
			} else {
				rootPanel = (HtmlPanelGroup) Component.panel().build();
			}
		}
		return rootPanel;
	}

	public void setSummary(HtmlPanelGroup rootPanel) {
		this.rootPanel = rootPanel;
	}

	@Override
	public UIComponent getView() {
		return getSummary();
	}

	@Override
	public void initDataModel() {
		portletView.initDataModel();

	}

	@Override
	public void initialize(String controllerId) throws Exception {
		// The controllerId argument is not used; the delegate gets the EL path from
		// getControllerId to this object's portletClass property.
		portletView.initialize(EL.chain(getControllerId(), "portletClass"));

	}

	@Override
	public boolean supportsMultiDomain() {
		return portletView.supportsMultiDomain();
	}

	@Override
	public PreferenceHook getPreferences() {
		return portletView.getPreferences();
	}

	@Override
	public boolean isAsyncPreferred() {
		return portletView.isAsyncPreferred();
	}

}
