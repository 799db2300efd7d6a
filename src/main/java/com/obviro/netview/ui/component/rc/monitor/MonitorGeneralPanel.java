/*
 * Builds a two-section edit form for a Monitor and serves as the EL controller behind it. create
 * registers a new instance under the controller name, then initialize takes the Monitor from the
 * edit controller and builds the retention-policy combo that the form reuses. getComponent
 * assembles the form once. Most fields bind straight to model properties. pollingInterval and
 * retainAvailability bind to this object's own accessors, which convert or forward the value.
 * preSave copies the combo's selection into the model, because the combo was only given an initial
 * value, not a value binding.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.EnumSet;

import javax.faces.component.UIComponent;

/**
 * General Info panel for Monitor.
 */
public class MonitorGeneralPanel implements ICustomComponent<UIComponent>, IController {

	@SuppressWarnings("unused")
	private static Log LOG = Logger.getLogger(MonitorGeneralPanel.class);
	/**
	 * The controller name passed to the registry and used in every EL expression this class
	 * builds, so those bindings resolve to this instance.
	 */
	private static final String CONTROLLER = "monitorEditGeneralView";
	private static final String ATTR_EL = "model.%s";

	/**
	 * Message category for section titles and field labels.
	 */
	static final String VIEW_MSG_CAT = "view.monitor.general.edit";
	private IMonitorEditController editorController;
	private PanelBuilder rootPanel;
	private IMessages msg;
	private Monitor model;
	/**
	 * Built once with retain() in initialize, added to the retention section, and read back in
	 * preSave.
	 */
	private EntityComboSelectBuilder retentionCombo;

	public static MonitorGeneralPanel create(IMonitorEditController editorController) {
		MonitorGeneralPanel view = ComponentRegistry.register(CONTROLLER, new MonitorGeneralPanel());
		view.initialize(editorController);
		return view;
	}

	private void initialize(IMonitorEditController editorController) {
		// Any failure is logged and swallowed, so model and retentionCombo can stay null;
		// getMonitorName, setMonitorName and preSave check model for that case.
		try {
			msg = MessageFactory.loadByType("PMMonitor");
			this.editorController = editorController;
			model = this.editorController.getModel();
			retentionCombo = Component.comboEntitySelection("retentionPolicy").entityType("PM-RetentionPolicy")
					.value(model.getRetentionPolicy()).retain();
		} catch (Exception e) {
			LOG.error("Error initializing general panel", e);
		}
	}

	/**
	 * Always returns true; it only writes the combo value when a model exists.
	 */
	public boolean preSave() {
		
		if(model != null) {
			model.setRetentionPolicy(retentionCombo.getValue());
		}
		return true;
	}
	
	public Monitor getmodel() {
		return model;

	}

	public String getMonitorName() {
		// With no model, the name field shows the placeholder "myMonitor".
		return (model != null ? model.getName() : "myMonitor");
	}

	public void setMonitorName(String monitorName) {
		if (model != null) {
			model.setName(monitorName);
		}
	}

	/**
	 * The builder tree is made on the first call only; later calls just build rootPanel again.
	 */
	public UIComponent getComponent() {
		if (rootPanel == null) {
			try {
				// Full-width general section: a required, focused name, a description, and a
				// polling interval limited to seconds through hours and 1 to 1000 units. The
				// interval binds to this controller's pollingInterval rather than to the model, so
				// it passes through the conversion accessors below.
				FormLayoutBuilder generalPanel = Component
						.formLayout()
						.section(msg.get(VIEW_MSG_CAT, "title"))
						.id("mtrGenPanel")
						.localization(msg, VIEW_MSG_CAT)
						.highlight()
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
						.column()
						.widthPercent(100)
						.addField(
								Component.inputText("name").required(true).focus(true)
										.ve("value", getAttributeEL("name"), String.class))
						.addField(
								Component.inputText("description").ve("value", getAttributeEL("description"), String.class))
						.addField(Component.timeRange("pollingInterval")
								.units(EnumSet.range(TimeUnit.SECONDS, TimeUnit.HOURS)).inputRange(1, 1000)
								.ve("value", EL.get(CONTROLLER, "pollingInterval"), TimeDuration.class)).end();

				// Two half-width columns. The right column starts with an empty cell, so its
				// fields begin one row lower than the combo. retainAvailability binds to this
				// controller so its setter can refresh the attribute panel. failCount is a spinner
				// from 1 to 100 in steps of 1.
				FormLayoutBuilder retentionPanel = Component
						.formLayout()
						.section(msg.get(VIEW_MSG_CAT, "title.retention"))
						.id("locView2Panel")
						.localization(msg, VIEW_MSG_CAT)
						.highlight()
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
						.column()
						.widthPercent(50)
						.addField(retentionCombo)
						.addField(
								Component.checkbox("emitAvail").ve("value", getAttributeEL("emitAvailability"),
										Boolean.class))
						.addField(
								Component.checkbox("retainPolled").ve("value", getAttributeEL("retainPolled"),
										Boolean.class))
						.addField(
								Component.checkbox("updateStatus").ve("value", getAttributeEL("updateStatus"),
										Boolean.class))
						.end()
						.column()
						.widthPercent(50)
						.addEmpty()
						.addField(
								Component.checkbox("retainAvail").ve("value", EL.get(CONTROLLER, "retainAvailability"),
										Boolean.class))
						.addField(
								Component.checkbox("retainCalc").ve("value", getAttributeEL("retainCalculated"),
										Boolean.class)).addField(
								Component.spinner("failCount").stepFactor(1).min(1).max(100)
										.ve("value", getAttributeEL("failCount"), Integer.class)).end();

				rootPanel = Component.panel().style().height(510).end().add(generalPanel).add(retentionPanel);

			}
			catch (Throwable e) {
				LOG.error("Error", e);
				// The error panel is stored in rootPanel, so later calls show it again instead of
				// retrying the build.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	public String getELName() {
		return CONTROLLER;
	}

	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	/**
	 * Splits the duration into an int count and an integer unit code on the model; a model must be
	 * present.
	 */
	public void setPollingInterval(TimeDuration duration) {
		model.setPollingInterval((int) duration.getDuration());
		model.setPollingIntervalUnits(duration.getUnit().intValue());
	}

	/**
	 * Rebuilds the duration from the stored count and unit code. If that fails, for example with
	 * no model or a code fromIntValue rejects, it logs and shows 5 minutes.
	 */
	public TimeDuration getPollingInterval() {
		TimeDuration duration = null;

		try {

			int value = model.getPollingInterval();
			int timeUnit = model.getPollingIntervalUnits();
			duration = new TimeDuration(value, com.obviro.nvcore.common.TimeUnit.fromIntValue(timeUnit));
		}
		catch (Exception e) {
			LOG.error("Error getting polling interval", e);
			duration = new TimeDuration(5, com.obviro.nvcore.common.TimeUnit.MINUTES);
		}
		return duration;
	}

	/**
	 * For example, "name" becomes EL.get("monitorEditGeneralView", "model.name").
	 */
	public String getAttributeEL(String attributeName) {
		return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
	}

	/**
	 * After storing the flag, tells the edit controller to update its attribute panel.
	 */
	public void setRetainAvailability(boolean value) {
		model.setRetainAvailability(value);
		editorController.updateAttributePanel();
	}

	public boolean isRetainAvailability() {
		return model.isRetainAvailability();
	}
}
