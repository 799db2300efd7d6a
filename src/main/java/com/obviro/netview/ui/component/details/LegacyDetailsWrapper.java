/*
 * Adapts a snapin widget to the details-widget and data-source-handler contracts. The constructor
 * reads the authorization and border settings once. initialize resets the selection to the single
 * given entity, may pass the context to the snapin, and builds the view with this wrapper as the
 * snapin's handler. refresh and initDataModel both delegate to the snapin's refresh. The filter,
 * column definitions and parent type key are all null, and updateView does nothing.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.component.rc.snapin.generic.RefTreeSnapIn;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.config.manager.snapin.ISnapinWidget;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class LegacyDetailsWrapper implements IDetailsWidget, IDataSourceHandler<List<BeanEntity>> {
	ISnapinWidget snapin;
	UIComponent view;
	List<BeanEntity> selection;
	boolean hideBorder;
	/**
	 * Starts as permitted and stays so when the snapin is neither a summary snapin nor has an
	 * entity permission registered under its class name.
	 */
	boolean isPermitted = Boolean.TRUE;

	public LegacyDetailsWrapper(ISnapinWidget snapin) {
		this.snapin = snapin;
		if (snapin instanceof AbstractEntitySummarySnapin) {
			isPermitted = ((AbstractEntitySummarySnapin) snapin).isAuthorizedForUser();
			hideBorder = ((AbstractEntitySummarySnapin) snapin).isWidgetBorderHidden();
		} else if (PermissionManager.hasEntityPermission(snapin.getClass().getName())) {
			FunctionalPerm perm = PermissionManager.getEntityPermission(snapin.getClass().getName());
			// A registered permission that resolves to null counts as denied, as does one without
			// execute rights.
			isPermitted = perm != null && perm.hasExecute();
		}
	}

	/**
	 * Lists.newArrayList wraps the single entity, so a null entity gives a one-element list
	 * holding null rather than an empty list.
	 */
	@Override
	public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		//always reset the selection
		selection = Lists.newArrayList(entity);
		//don't use context from initialize for reftree snapin.
		if (context != null && snapin.getClass() != RefTreeSnapIn.class)
			snapin.setContext(context);
		// Passing this wrapper as the handler lets the snapin read the selection back through
		// getCurrentSelection.
		view = snapin.create(EL.chain(accessor, "snapin"), entityType, this);
	}

	@Override
	public void initDataModel() {
		snapin.refresh();
	}

	@Override
	public UIComponent getView() {
		return view;
	}

	@Override
	public String getTitle() {
		return snapin.getTitle();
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
		initDataModel();
	}

	@Override
	public List<BeanEntity> getCurrentSelection() {
		return selection;
	}

	@Override
	public boolean rendersForm() {
		//enable to allow forms directly in the snapin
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

	public ISnapinWidget getSnapin() {
		return snapin;
	}

	@Override
	public boolean isWidgetBorderHidden() {

		return hideBorder;
	}

	@Override
	public boolean isAuthorizedForUser() {
		return isPermitted;
	}
}
