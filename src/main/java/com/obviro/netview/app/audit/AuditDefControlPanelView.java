/*
 * Control-panel portlet view for audit action definitions. initialize picks a default domain when
 * none is set, then creates the AuditDefTable that does the real work, passing itself so the table
 * can reach the popup controller. getView stacks the lazily created filter popup above a form
 * holding the table, and initDataModel forwards to the table. Most of the other view contract
 * methods return null or false, or do nothing.
 */
package com.obviro.netview.app.audit;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.transport.filter.Filter;

import java.util.List;

import javax.faces.component.UIComponent;

public class AuditDefControlPanelView implements IPortletView, IDataSourceHandler<Object> {

	public static final String PV_KEY = "cp_auditactiondef";
	private PopupController pc;

	@Inject
	IAuthProvider provider;
	
	AuditDefTable tableView;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(String accessor) throws Exception {
		// Only when the context has no domain does it take the first system domain, setting it
		// both as the context instance ID and as the default domain preference; a null or empty
		// domain list leaves both unset.
		if (!NVContext.getCurrent().hasDomainSet()) {
			List<ServerDomain> domains = provider.getSystemDomains();
			if (domains != null && domains.size() > 0) {
				NVContext.getCurrent().setInstanceId(domains.get(0).getDomainId());
				Preferences.getInstance().setDefaultDomain(domains.get(0).getDomainId());
			}
		}
		// The table must exist before getView or initDataModel is called, since both use it
		// directly.
		tableView = new AuditDefTable(this);
		
	}

	/**
	 * Creates the popup controller on first call; getPopupController returns null until then, so
	 * getView has to be rendered before the table can open its edit popup.
	 */
	public UIComponent getPopup() {

		if (pc == null)
			pc = PopupController.create("rcFiltersPup", null);
		return pc.getComponent();
	}

	public PopupController getPopupController() {
		return pc;
	}

	@Override
	public void initDataModel() {
		tableView.initDataModel();
	}


	@Override
	public UIComponent getView() {
		return Component.panel().add(getPopup()).add(Component.form().add(tableView.getComponent())).build();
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
	public Object getCurrentSelection() {
		return null;
	}

	/**
	 * True because getView wraps the table in a form it builds itself.
	 */
	@Override
	public boolean rendersForm() {
		return true;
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
