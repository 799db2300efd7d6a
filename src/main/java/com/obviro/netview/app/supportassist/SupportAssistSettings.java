/*
 * Backs a setup-task panel for SupportAssist settings. initialize fetches the configuration twice
 * from the ISupportAssist service, into model and originalModel. getComponent builds two tabs
 * around the shared model, and apply validates, saves and records completion. The tabs and this
 * class's value-change listeners all write into that one model object, which apply sends back to
 * the service. initialize must run before getComponent, apply or isConfigured, since they rely on
 * the fields it sets.
 */
package com.obviro.netview.app.supportassist;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.IHaveTutorialState;
import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.supportassist.ISupportAssist;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

public class SupportAssistSettings implements SetupTaskPanel<UIComponent>, IHaveTutorialState {

	private static final String CONTROLLER = "SupportAssistView";
	private static final String VIEW_MSG_CAT = "edit.supportassist";
	public static final String PREF_KEY = "supportassist.settings";

	private IMessages msg = MessageFactory.loadByType("dellbr_saconfig");
	private String accessor;
	private SupportAssistConfigData model;
	/**
	 * A second, separate fetch of the configuration; apply copies its warranty and proxy fields
	 * over model before saving.
	 */
	private SupportAssistConfigData originalModel;

	private ISupportAssist service;

	private ITutorialTaskStateService stateService;

	private PanelTabSet tabSet;
	private SupportAssistEULATab eulaTab;
	private SupportAssistContactTab contactTab;

	public SupportAssistSettings() {
		// Registers this instance under the same controller name that both tabs receive.
		ComponentRegistry.register(CONTROLLER, this);
	}

	@Override
	public void initialize(String accessor) {

		service = ServiceFactory.get(ISupportAssist.class);

		this.accessor = accessor;
		model = service.getSupportAssistConfigs();
		originalModel = service.getSupportAssistConfigs();
		stateService = Factory.getInstance(ITutorialTaskStateService.class);
	}

	@Override
	public UIComponent getComponent() {

		eulaTab = new SupportAssistEULATab(CONTROLLER, model, this, msg);
		contactTab = new SupportAssistContactTab(CONTROLLER, model, this, msg);
		// The contact tab is disabled while the EL expression built from accessor and optOut is
		// true, and isOptOut is the negation of the opt-in flag; selected(0) opens on the EULA
		// tab.
		tabSet = (PanelTabSet) Component
				.tabset()
				.tabsTop()
				.immediate(false)
				.selected(0)
				.retain()
				.add(Component.tab().label(msg.get(VIEW_MSG_CAT, "eula.tab")).add(eulaTab.getComponent()))
				.add(Component.tab().label(msg.get(VIEW_MSG_CAT, "contact.tab")).add(contactTab.getComponent())
						.ve("disabled", EL.get(accessor, "optOut"), Boolean.class)).build();

		return Component.panel().styleCSS("height:620px;width:780px;").add(Component.panel().add(tabSet)).build();
	}

	@Override
	public boolean apply() {
		if (! isValid()) {
			return false;
		}

		try {
			// Warranty opt-in and proxy values are restored from originalModel, so whatever model
			// holds in those fields, the saved values are the ones loaded in initialize.
			model.setWarrantyOptIn(originalModel.getWarrantyOptIn());
			model.setProxyHost(originalModel.getProxyHost());
			model.setProxyProtocol(originalModel.getProxyProtocol());
			model.setProxyPort(originalModel.getProxyPort());
			model.setProxyUser(originalModel.getProxyUser());
			model.setProxyPassword(originalModel.getProxyPassword());
			model.setIntegrationType("SupportAssist");
			ModificationParams result = service.saveSupportAssistConfigs(model);
			if (result.isSuccess()) {
				if (model.getOptIn()) {
					Notify.getInstance().success(msg.fetch("edit.supportassist.saveWithOptIn"));
				} else {
					Notify.getInstance().success(msg.fetch("edit.supportassist.saveWithOptOut"));
				}

				// Marks the task done under PREF_KEY; isConfigured reads this same state back.
				stateService.save(PREF_KEY, true);
				return true;
			} else {
				Notify.getInstance().error("Unable to save information: " + result.getResponse().getMessage());
			}
		} catch (Throwable t) {
			Notify.getInstance().error(t.getMessage());
		}

		return false;
	}

	@Override
	public void initDataModel() {
	}

	@Override
	public String getDescription() {
		return getTitle();
	}

	@Override
	public String getTitle() {
		return msg.get(VIEW_MSG_CAT, "title");
	}

	@Override
	public String getIcon() {
		return "/images/application/wrench--exclamation.png";
	}

	@Override
	public boolean isConfigured() {
		return stateService.getState(PREF_KEY);
	}

	@Override
	public String getPrefKey() {
		return PREF_KEY;
	}
	
	/**
	 * Both checks run before returning, so an opted-in user can see the contact and time-range
	 * errors together.
	 */
	private boolean isValid() {
		boolean valid = true;
		if (model.getOptIn() && !isContactInfoPopulated()) {
			Notify.getInstance().error(msg.fetch(VIEW_MSG_CAT + ".validation.contactInfo"));
			valid = false;
		}

		// Applies only to an opted-in model with both hours set, and a start of 0 is exempt. For
		// example, start 17 with end 9 is rejected, start 9 with end 17 passes, and start 0 with
		// end 0 passes.
		if (model.getOptIn() && 
				model.getPreferredContactHoursStartTime() != null &&
				model.getPreferredContactHoursEndTime() != null && 
				model.getPreferredContactHoursStartTime() >= model.getPreferredContactHoursEndTime() && 
				model.getPreferredContactHoursStartTime() != 0) {
			Notify.getInstance().error(msg.fetch(VIEW_MSG_CAT + ".validation.timeRange"));
			valid = false;
		}

		return valid;
	}

	public void companyCountryTerritoryChanged(ValueChangeEvent e) {
		// Each listener casts the event's new value to String and stores it straight into model.
		String selection = (String) e.getNewValue();
		model.setCompanyCountryTerritory(selection);
	}

	public void addressCountryTerritoryChanged(ValueChangeEvent e) {
		String selection = (String) e.getNewValue();
		model.setAddressCountryTerritory(selection);
	}

	public void contactMethodChanged(ValueChangeEvent e) {
		String selection = (String) e.getNewValue();
		model.setPreferredContactMethod(selection);
	}

	public SupportAssistConfigData getModel() {
		return model;
	}

	public boolean isOptOut() {
		return model.getOptIn() ? false : true;
	}

	@Override
	public String getLoadingText() {
		return null;
	}

	public boolean isContactInfoPopulated() {
		boolean retval = false;
		// StringUtils.isNotEmpty rejects both null and zero-length text, so all four fields must
		// hold characters.
		if (StringUtils.isNotEmpty(model.getCompanyName()) && StringUtils.isNotEmpty(model.getAddressLine1())
				&& StringUtils.isNotEmpty(model.getFirstName())
				&& StringUtils.isNotEmpty(model.getPreferredContactMethod())) {
			retval = true;
		}
		return retval;
	}
}
