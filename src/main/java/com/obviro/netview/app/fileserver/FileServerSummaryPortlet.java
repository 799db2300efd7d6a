/*
 * Shows file servers in a table run by a PortletManager over the FX_FileServer bean type, with a
 * help control and a mode selector in a panel bar above it. initialize creates the manager and
 * loads the bean metadata that getFilter needs, and initDataModel sets the mode and the filter
 * before loading data. Choosing another mode sends the change to the service at once; on success
 * it reports the change and narrows the table to servers whose internal flag matches the mode.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.fileserver.model.ServerMode;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class FileServerSummaryPortlet implements IPortletView {
	private String accessor;
	private BeanInfo entity;
	private PortletManager pm;
	private ServerMode serverMode = ServerMode.EXTERNAL;
	private IFileServerService service;

	/**
	 * Uses updateFilter to change the already-loaded table; initDataModel uses setFilter instead.
	 */
	private void applyFilterSettings() {
		pm.updateFilter(getFilter());
	}

	/**
	 * entity must already be loaded by initialize. The filter has one AND group with a single
	 * criterion, an EQUAL test of the IsInternalFileServer attribute against
	 * serverMode.internal(), so only servers of the current mode are listed.
	 */
	private Filter getFilter() {
		Filter filter = new Filter("FX_FileServer", "com.obviro.redcell.filexferapi.FileServer_Name", false);
		FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
		group.addFilter(new FilterValueCriteria(
				entity.getAttributes().get("com.obviro.redcell.filexferapi.FileServer_IsInternalFileServer"),
				FilterOperator.EQUAL, serverMode.internal()));
		filter.setFilterCriteria(group);
		return filter;
	}

	/**
	 * Offers INTERNAL only when the service reports the internal file server as enabled. Items are
	 * keyed by the ServerMode constants, while the value is bound through the mode name.
	 */
	private RadioSelectBuilder getModePanel() {
		if (service.isInternalFileServerEnabled()) {
			return Component.radioSelect("serverType").style().margin(Corner.LEFT, 5).end()
					.ve("value", EL.get(accessor, "selectedServerMode"), String.class).partialSubmit(true)
					.immediate(true).addItem(ServerMode.INTERNAL, MessageFactory.get("getting.started.fileserver.modeinternal"))
					.addItem(ServerMode.EXTERNAL, MessageFactory.get("getting.started.fileserver.modeexternal"));
		}

		return Component.radioSelect("serverType").style().margin(Corner.LEFT, 5).end()
				.ve("value", EL.get(accessor, "selectedServerMode"), String.class).partialSubmit(true)
				.immediate(true).addItem(ServerMode.EXTERNAL, MessageFactory.get("getting.started.fileserver.modeexternal"));
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	public String getSelectedServerMode() {
		return serverMode.name();
	}

	@Override
	public UIComponent getView() {
		PanelBuilder root = Component.panel().styleClass("portletOuterBrd");

		// The verbose toolbar setting chooses a help link over a help button, and the divider is
		// added only when a help component exists.
		UIComponent helpComp = (Registry.isPortletThemeToolBarVerbose() ? NVHelpUtil.helpLinkComponent(Boolean.TRUE)
				: NVHelpUtil.helpButtonComponent(Boolean.TRUE));
		root.add(Component.form().id("fileServerForm")
				.add((IBaseBuilder) Component.panelBar().styleClass("portletPanelBar").itemGroup().add(helpComp)
						.divider(helpComp != null)
						.add(Component.label().value(MessageFactory.get("getting.started.fileserver.mode")).build())
						.add(Component.panel().styleCSS("height:16px;display:inline-block;").add(getModePanel()).build()).end()));

		// The table itself comes from the PortletManager.
		root.add(Component.panel().id("fileServerTbl").style().width(100, ValueType.PERCENT).end().add(pm.getView()));

		return Component.panel().add(root.<UIComponent>build())
				.add(Component.text().styleCSS("margin-left: 15px; color: #696969;").value(MessageFactory.get("portlet.context.hint")).<UIComponent>build())
				.build();
	}

	@Override
	public void initDataModel() {
		// The mode is set first because getFilter reads it, and the filter is set before
		// pm.initDataModel so the first load is already filtered.
		initServerMode();
		pm.setFilter(getFilter());
		pm.initDataModel();
	}

	@Override
	public void initialize(String accessor) throws Exception {
		this.accessor = accessor;
		this.service = ServiceFactory.get(IFileServerService.class);
		// The manager is initialised with the same accessor and its own options are hidden,
		// because the mode selector above replaces them.
		pm = new PortletManager("FX_FileServer");
		pm.initialize(accessor);
		pm.setHideOptions(true);

		entity = NVManager.getInstance().getBeanInfo("FX_FileServer");
	}

	private void initServerMode() {
		if (service.isInternalFileServerMode()) {
			serverMode = ServerMode.INTERNAL;
		} else {
			serverMode = ServerMode.EXTERNAL;
		}
	}

	/**
	 * Unlike the settings view, a change is saved to the service at once. serverMode is assigned
	 * before the call; on success a message is shown and the filter is reapplied, and on failure
	 * only a warning with the same message key is shown.
	 */
	public void setSelectedServerMode(String mode) {
		IMessages msg = MessageFactory.loadByType("FX_FileServer");
		ServerMode newMode = ServerMode.valueOf(mode);
		if (!newMode.equals(serverMode)) {
			this.serverMode = newMode;
			BaseOutParams result = service.setInternalFileServerMode(serverMode.equals(ServerMode.INTERNAL));
			if (result.isSuccess()) {
				Notify.getInstance().success(msg.fetch("fileserver.modechanged", new String[] { serverMode.type() }));
				applyFilterSettings();
			} else {
				Notify.getInstance().warn(msg.fetch("fileserver.modechanged", new String[] { serverMode.type() }));
			}
		}
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public boolean isAsyncPreferred() {
        return false;
	}
}
