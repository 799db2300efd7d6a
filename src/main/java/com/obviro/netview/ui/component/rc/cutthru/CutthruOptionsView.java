/*
 * Builds a popup that lets the user pick one of a device's supported access protocols (ping, CLI
 * terminal, HTTP, SNMP MIB browser) and then launches it. The constructor asks the resource
 * service for the entity's management interfaces and builds the combo items. It registers itself
 * under CID so EL bindings reach this instance, and wires an EqMgrActionImpl executor to a data
 * source delegate that reports the single entity. getComponent renders the combo and the buttons,
 * and protocolTypeChanged tracks the choice in currentProtocolType. onSelect hands that choice to
 * launchCutthru and closes the popup, so setPopupReference must have supplied the popup first.
 */
package com.obviro.netview.ui.component.rc.cutthru;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.common.DataSourceDelegate;
import com.obviro.netview.common.IDataSourceDelegateProvider;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.terminal.TerminalPortletUtils;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * Provide the options for selecting a cut-thru protocol type
 */
@SuppressWarnings("unchecked")
public class CutthruOptionsView implements IAsyncComponent<UIComponent>, IPopupContext, IDataSourceDelegateProvider {

	private static final String VIEW_MSG_CAT = "cutthru.options";
	IPopupPanel<?, ?> popup;
	/**
	 * Registry key used by every EL expression built here (menuImpl, protocolTypeChanged,
	 * onSelect, onClose) to find this instance.
	 */
	final static String CID = "ctOptionsCntrl";
	IResourceService rs;
	Set<ProtocolType> types;
	BeanEntity entity;
	DataSourceDelegate delegate;
	IMenuActionExecutor<List<BeanEntity>, PanelPopup> menuImpl;
	IPCViewSource<List<BeanEntity>, PanelPopup> viewSource;
	IMessages msg;
	List<SelectItem> items ;
	ProtocolType currentProtocolType;

	/**
	 * 
	 * @param entity
	 * @param viewSource
	 */
	@SuppressWarnings({ "rawtypes", "unchecked"})
	public CutthruOptionsView(final BeanEntity entity, final IPCViewSource<List<BeanEntity>, PanelPopup> viewSource) {
		
		this.entity = entity;
		this.viewSource = viewSource;
		
		// Registering under CID is what lets the bindings created in getComponent and
		// getButtonPanel call back into this object.
		ComponentRegistry.register(CID, this);
		
		// If no service is found, rs is null. In that case types stays null and the has* checks
		// below run against null.
		rs = ServiceFactory.get(IResourceService.class);
		
		msg = MessageFactory.load("localization.eqmgr_messages");
		
		// find out what is supported
		if (rs != null) {
			// Throwing here stops the popup from being built for a device that reports no
			// management interfaces.
			this.types = rs.findManagementInterfaces(entity.getEntityID());
			if (CollectionUtils.isEmpty(types)) {
				throw new RuntimeException("No valid direct access options available for the selected device");
			}
		}

		// delegate has not been assigned yet at this point, so this block runs for each new
		// instance.
		if (delegate == null) {
			delegate = DataSourceDelegate.create(this);
			menuImpl = (IMenuActionExecutor) Factory.getInstance(EqMgrActionImpl.class);
			// The context path points EL at the menuImpl field of this registered component.
			String path = EL.chain(CID, "menuImpl");
			menuImpl.setContextPath(path);
			// The delegate takes its entity type and selection from this view through
			// getDelegatedEntityType and getCurrentSelection_2, so the executor works on the one
			// entity shown.
			menuImpl.setDataSourceHandler(delegate);
			menuImpl.setViewSource(viewSource);
		}
		
		// The order of the checks fixes both the combo order and the default choice: ICMP, then
		// CLI (stored as TELNET), HTTP, and SNMP (stored as SNMPV1).
		items = Lists.newArrayList();
		if (ProtocolType.hasICMP(types)) {
			items.add(new SelectItem(ProtocolType.ICMP, "ICMP Ping"));
		}
		if (ProtocolType.hasCLI(types)) {
			items.add(new SelectItem(ProtocolType.TELNET, "CLI Terminal"));
		}
		if (ProtocolType.hasHTTP(types)) {
			items.add(new SelectItem(ProtocolType.HTTP, "HTTP Cut-Thru"));
		}
		if (ProtocolType.hasSNMP(types)) {
			items.add(new SelectItem(ProtocolType.SNMPV1, "SNMP Mib Browser"));
		}
		
		// Defaults to the first offered option. For example, a device supporting only HTTP and
		// SNMP starts on HTTP. If none of the four checks match, items is empty and get(0) throws
		// IndexOutOfBoundsException.
		currentProtocolType = (ProtocolType) items.get(0).getValue();
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#getComponent()
	 */
	@Override
	public UIComponent getComponent() {
		// main panel
		PanelBuilder pnl = Component.panel()
				  .style()
				  .width(400)
				  .height(130)
				  .end();
		
		// combo panel
		PanelBuilder comboPanel = Component.panel()
										   .style()
										   .margin(new int[]{10, 0, 0, 5})
										   .end();
		
		// label
		LabelBuilder lbl = Component.label().style().margin(Corner.RIGHT, 10).end();
				
		// combo select
		ComboSelectBuilder combo = Component.comboSelection("adminCombo")
			.onChange(EL.get(CID, "protocolTypeChanged"), true);
	
		// add items to select
		combo.addItems(items);
		// Preselecting currentProtocolType keeps the shown choice in line with what onSelect will
		// launch.
		combo.value(currentProtocolType);
		
		comboPanel.add(lbl.value(msg.fetch("cutthru.options.label")));	
		comboPanel.add(combo);
		UIComponent buttonPanel = getButtonPanel();;

		// main panel settings
		pnl.add(Component.panelSection()
					 	 .heading(msg.fetch("cutthru.options.heading"))
 						 .add(comboPanel));
		pnl.add(buttonPanel);
		
		return pnl.build();
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#initDataModel()
	 */
	@Override
	public void initDataModel() {}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#getLoadingText()
	 */
	@Override
	public String getLoadingText() {
		return null;
	}

	@Override
	public void refresh() {}

	/** 
	 * @see com.obviro.netview.ui.component.popup.IPopupContext#setPopupReference(com.obviro.nvcore.config.popup.IPopupPanel)
	 */
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
		if (this.popup != null) {
			// The title uses the device name from the NVManager summary map, keyed by entity ID.
			BeanSummary summary = NVManager.getInstance().getSummary().get(entity.getEntityID());
			this.popup.setTitle(msg.fetch("cutthru.options.title", new String[]{summary.getName()}));
		}
	}
	
	/** 
	 * @see com.obviro.netview.common.IDataSourceDelegateProvider#getDelegatedEntityType()
	 */
	@Override
	public String getDelegatedEntityType() {
		if (entity != null) {
			return entity.getEntityType();
		}
		return null;
	}

	/** 
	 * @see com.obviro.netview.common.IDataSourceDelegateProvider#getCurrentSelection_2()
	 */
	@Override
	public List<BeanEntity> getCurrentSelection_2() {
		// Builds a new single-element list on each call.
		return Lists.newArrayList(entity);
	}
	
	/**
	 * Close command
	 * @param e
	 */
	public void onClose(ActionEvent e) {
		popup.close();
	}
	
	/**
	 * Select command
	 * @param e
	 */
	public void onSelect(ActionEvent e) {
		// Uses the last value set by protocolTypeChanged, or the constructor's default if the
		// combo was never changed. The launch happens before the popup closes.
		this.launchCutthru(currentProtocolType);
		popup.close();
	}
	
	/**
	 * Value change handler
	 * @param e
	 */
	public void protocolTypeChanged(ValueChangeEvent e) {
		try {
			// The new combo value is turned into a ProtocolType by constant name. If that
			// conversion fails, the error is printed and the previous choice is kept.
			currentProtocolType = ProtocolType.valueOf(String.valueOf(e.getNewValue()));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Create button bar
	 * @return
	 */
	private UIComponent getButtonPanel() {
		// Both buttons are bound through CID, to onSelect and onClose.
		return Component.buttonGroup()
					    .addSelectButton(EL.get(CID, "onSelect"))
			 		    .addCloseButton(EL.get(CID, "onClose"))
					    .build();
	}
	
	/**
	 * Launch relevant cut-thru
	 * @param type
	 */
	private void launchCutthru(ProtocolType type) {
		// TELNET opens a terminal for the entity directly. HTTP, SNMPV1 and ICMP go through the
		// executor with a null event argument; it was given this view's delegate in the
		// constructor. Any other value does nothing.
		switch(type) {
			case TELNET:
				TerminalPortletUtils.launchTerminal(entity);
				break;
			case HTTP:
				((EqMgrActionImpl) menuImpl).launchHTTP(null);
				break;
			case SNMPV1:
				((EqMgrActionImpl) menuImpl).launchMib(null);
				break;
			case ICMP:
				((EqMgrActionImpl) menuImpl).launchPing(null);
				break;
			default:
				break;
		}
	}

}
