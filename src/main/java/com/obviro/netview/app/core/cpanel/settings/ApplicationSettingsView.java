/*
 * Admin settings page that edits the global AppSettings through a set of pluggable panels grouped
 * into tabs. initialize loads the settings and creates each class in PANEL_LIST, keeping only
 * permitted panels and recording their categories. initDataModel then fills each panel from the
 * shared settings object, getView renders one tab for each recorded category, and onSave has every
 * panel write back into that object before it is persisted. initialize must run before the other
 * methods, because they use panels, categories and msg without null checks.
 */
package com.obviro.netview.app.core.cpanel.settings;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.cpanel.settings.panels.JobViewerSettings;
import com.obviro.netview.app.core.cpanel.settings.panels.MapProviderSettings;
import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.core.cpanel.settings.panels.RevertToFactoryDefaultsView;
import com.obviro.netview.app.core.cpanel.settings.panels.SessionSettings;
import com.obviro.netview.app.core.cpanel.settings.panels.StateChangeMonitoringSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.support.NVPortletRunner;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.IAppSettingsService;
import com.obviro.synergy.dm.common.dto.AppSettings;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ApplicationSettingsView implements IPortletView {

	public static final String PV_KEY = "AppSettings";
	
	public static final int DEFAULT_COL_WIDTH = 600;

	private static final String CID = "AppSettings";
	
	private static final String MSG_CAT = "cp.app.settings";
	
	private static final Log LOG = LogFactory.getLog(ApplicationSettingsView.class);
	
	/**
	 * Within a tab, sections appear in this order.
	 */
	private static Class<?>[] PANEL_LIST = {
		MapProviderSettings.class,
		JobViewerSettings.class,
		PerformanceViewSettings.class,
		StateChangeMonitoringSettings.class,
		SessionSettings.class,
		RevertToFactoryDefaultsView.class
	};
	
	private AppSettings settings;
	
	private List<IAppSettingsPanel> panels;
	private Set<IAppSettingsPanel.Category> categories;
	
	private IMessages msg;
	
	@Override
	public void initialize(String accessor) throws Exception {
		// One settings object is shared by all panels for the life of this view. Panels read it in
		// initDataModel and change it in saveToModel.
		settings = Factory.getInstance(IAppSettingsService.class).getGlobalSettings();
		this.panels = Lists.newArrayList();
		this.categories = Sets.newHashSet();
		msg = MessageFactory.loadAppBundle();
		
		for (Class<?> clazz : PANEL_LIST) {
			// Each class is created through the binder Factory and cast. A class that does not
			// implement IAppSettingsPanel fails here with ClassCastException.
			IAppSettingsPanel p = (IAppSettingsPanel) Factory.getInstance(clazz);
			// Only permitted panels count toward categories, so a category whose panels are all
			// refused gets no tab.
			if (p.isPermitted()) {
				panels.add(p);
				if (! categories.contains(p.getCategory())) {
					categories.add(p.getCategory());
				}
			}
		}
	}

	@Override
	public void initDataModel() {
		for (IAppSettingsPanel p : panels) {
			p.initDataModel(settings);
		}
	}

	@Override
	public UIComponent getView() {
		// Registered on every render so that the Save button's expression resolves to this
		// instance. Non-admin users get the no-permission panel instead of the form.
		ComponentRegistry.register(CID, this);
		if (!AdapterFactory.getUser().isAdmin()) {
			return NVPortletRunner.getNoPermissionPanel();
		}
		
		PanelBuilder root = Component.panel().add(
				Component.form().add(
						Component.panel().add(
							Component.tabset().addAll(buildTabCategories())
						).add(
							Component.buttonGroup().enabledTopBorderLine(true).addButton(
								Component.button(ButtonType.SAVE).actionListener(EL.get(CID, "onSave")))
						)
		));
		
		return root.build();
	}
	
	/**
	 * All panels write into settings before anything is persisted, so an exception from any
	 * saveToModel stops the update. Notification of success comes before postSave. If a postSave
	 * throws, the error is logged and shown as well.
	 */
	public void onSave(ActionEvent e) {
		try {
			for (IAppSettingsPanel p : panels) p.saveToModel(settings);
			Factory.getInstance(IAppSettingsService.class).updateGlobalSettings(settings);
			Notify.getInstance().success(msg.get(MSG_CAT, "saved"));
			for (IAppSettingsPanel p : panels) p.postSave();
		} catch (Throwable t) {
			LOG.error("Error", t);
			Notify.getInstance().error(t.getMessage());
		}
	}
	
	private List<UIComponent> buildTabCategories() {
		List<UIComponent> tabs = Lists.newArrayList();
		// Tabs follow the enum's declaration order, not the HashSet's order. With panels only in
		// SERVER and UI, the tabs appear as UI then SERVER. Each label uses the lowercased name,
		// such as "ui", under MSG_CAT.
		for (IAppSettingsPanel.Category cat : IAppSettingsPanel.Category.values()) {
			if (categories.contains(cat)) {
				TabBuilder tab = Component.tab().label(msg.get(MSG_CAT, cat.toString().toLowerCase()));
				
				// The height is capped so that long tabs scroll inside the panel.
				PanelBuilder tabRoot = Component.panel().styleCSS("min-height:300px; max-height:650px; overflow-y:scroll;");
				tab.add(tabRoot);
				
				for (IAppSettingsPanel p : panels) {
					if (p.getCategory() == cat) {
						tabRoot.add(buildSection(p));
					}
				}
				
				tabs.add(tab.build());
			}
		}
		return tabs;
	}
	
	private UIComponent buildSection(IAppSettingsPanel panel) {
		return Component.panelSection().heading(panel.getTitle()).add( 
				Component.panel().styleClass("clearfix").add(panel.getComponent())).build();
	}

	@Override
	public boolean supportsMultiDomain() {
		// The Boolean constant is unboxed to true.
		return Boolean.TRUE;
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
