/*
 * Control-panel portlet with a single tab for editing custom attributes. initialize points the
 * current context and preferences at the first system domain. getView builds a form that holds the
 * shared popup and a tab containing CustomAttributeCPView's table. The popup controller is created
 * lazily by getPopup, and getPopupController returns null until getPopup has run. Most other
 * interface methods return null or do nothing.
 */
package com.obviro.netview.app.core.cpanel;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

public class DataCustomization implements IPortletView, IDataSourceHandler<List<BeanEntity>> {

	public static final String PV_KEY = "rcdataconfig";
	
	private PopupController pc;
	
	@Inject IAuthProvider provider;

	@Override
	public void initialize(String accessor) throws Exception {
		// Default to the first system domain
		List<ServerDomain> domains = provider.getSystemDomains();
		// When there are no system domains, or the list is null, the context and the default
		// domain are left unchanged.
		if (domains != null && domains.size() > 0) {
			// The same domain id goes to both the request context and the stored default, so the
			// two agree.
			NVContext.getCurrent().setInstanceId(domains.get(0).getDomainId());
			Preferences.getInstance().setDefaultDomain(domains.get(0).getDomainId());
		}
	}

	@Override
	public void initDataModel() {

	}
	
	@Override
	public boolean supportsMultiDomain() {
		return Boolean.FALSE;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public UIComponent getView() {
		// Each call builds a new view, which runs initModel again and registers itself again under
		// its CID.
		CustomAttributeCPView caView = new CustomAttributeCPView(this); 
		return Component.panel().
				add(Component.form().add(getPopup()).add(
						Component.tabset().tabsTop().add(
								Component.tab().label(MessageFactory.get("custom.attr.tab")).add(caView.getComponent()))
				)).build();
		
	}
	
	public UIComponent getPopup() {
		// Created on first use only. Later calls reuse the same controller, so the popup component
		// and getPopupController refer to one instance.
		if (pc == null) pc = PopupController.create("rcCustomPopup", this);
		return pc.getComponent();
	}
	
	public PopupController getPopupController() {
		return pc;
	}
	
	@Override
	public Filter getFilter() {
		return null;
	}

	@Override
	public void updateView() {

	}

	@Override
	public void refresh() {

	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
		return null;
	}

	@Override
	public boolean rendersForm() {
		// True because getView wraps its content in its own form.
		return Boolean.TRUE;
	}

	@Override
	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}


	@Override
	public boolean isAsyncPreferred() {
		return false;
	}
}
