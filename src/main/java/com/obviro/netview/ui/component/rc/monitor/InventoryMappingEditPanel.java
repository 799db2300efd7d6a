/*
 * Builds a popup form for editing one inventory mapping: two combo boxes bound by EL to the
 * mapping's metric and attribute IDs, plus save and cancel buttons. The create factory registers a
 * fresh instance under a fixed controller name and copies the option lists and label maps.
 * setModel must then supply the mapping and whether it is new before the buttons are used. The
 * form is built on the first getComponent call and cached. Save hands the mapping and the ADD or
 * UPDATE action to the listener, and cancel hands it over with CANCEL.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.InventoryMapping;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class InventoryMappingEditPanel implements ICustomComponent<UIComponent>, IController {
	private static Log LOG = Logger.getLogger(InventoryMappingEditPanel.class);
	private static final String CONTROLLER = "invMappingEditView";
	/**
	 * Format for EL paths into the edited mapping; "metricID" becomes "model.metricID" before
	 * EL.get prefixes the controller name.
	 */
	private static final String ATTR_EL = "model.%s";
	
	final static String VIEW_MSG_CAT = "view.monitor.inv.mapping";
	

	/** Root container */
	private PanelBuilder rootPanel;
	private IMessages msg;

	/** The inventory mapping being edited or created */
	private InventoryMapping model;
	
	IActionController<InventoryMapping> actionListener;
	IActionController.ACTION action;
	
	private List<String> availableMetrics;
	private Map<String, String> basicMetrics;
	private Map<String, String> attributeNames;
	
	/**
	 * Its keys are the attribute choices offered. Labels come from attributeNames instead, so an
	 * ID missing there gets a null label.
	 */
	private Map<String, String> availableAttributeNames;
	
	public static InventoryMappingEditPanel create(IMonitorEditController editorController, 
			IActionController<InventoryMapping> actionListener, 
			List<String> availableMetrics, 
			Map<String, String> basicMetrics, 
			Map<String, String> attributeNames,
			Map<String, String> unusedAttrNames) {
		InventoryMappingEditPanel view = ComponentRegistry.register(CONTROLLER, new InventoryMappingEditPanel());
		view.initialize(editorController, actionListener, availableMetrics, basicMetrics, attributeNames, unusedAttrNames);
		return view;
	}


	/**
	 * UPDATE is the default, and only isNew set to true switches to ADD. The listener receives
	 * this value on save and uses it to append or replace the mapping.
	 */
	public void setModel(InventoryMapping model, boolean isNew) {
		try {
			this.model = model;
			action = IActionController.ACTION.UPDATE;
			
			if(isNew==true) {
				action = IActionController.ACTION.ADD;
			}
		} catch (Throwable t) {
			LOG.error("Error setting model", t);
		}
	}

	public InventoryMapping getmodel() {
		return this.model;
	}
	
	@Override
	public UIComponent getComponent() {
		// Create controls at first call
		if (rootPanel == null) {

			// Any failure while assembling the form leaves an error label as the cached root, so
			// later calls show that label and do not retry.
			try {
				// Create Metric and attribute dropdowns
				FormLayoutBuilder attrPanel = Component.formLayout().id("invMapEditPanel")
						.localization(msg, VIEW_MSG_CAT)
						.width(400)
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)

						.column().widthPercent(100)
						.addField(Component.comboSelection("metricID").autoSort()
							.items(availableMetrics, new MetricSelectFunction())
							.ve("value", getAttributeEL("metricID"), String.class))
						// Create the attribute section
						.addField(Component.comboSelection("attributeID").autoSort()
							.items(Lists.newArrayList(availableAttributeNames.keySet()), new AttributeSelectFunction())
								.ve("value", getAttributeEL("attributeID"), String.class))
						.end();

					// Build top-level panel
					rootPanel = Component.panel().retain()
							.add(attrPanel)
							.add(getButtonPanel());
			} catch (Throwable e) {
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		// The cached builder is built into a component on every call; a build failure is logged
		// and the method returns null.
		try {
			return rootPanel.build();
		} catch (Throwable t) {
			LOG.error("Error building edit panel", t);
			return null;
		}
	}


	@Override
	public String getELName() {
		return CONTROLLER;
	}

	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}


	/**
	 * Does nothing without a listener. Exceptions from the listener are logged, not rethrown, so
	 * the popup state stays as the listener left it.
	 */
	public void saveAction(ActionEvent event) {
		try {
			if (this.actionListener != null) {
				this.actionListener.invokeAction(this.action, this.model);
			}
		} catch (Throwable t) {
			LOG.error("Error saving inventory mapping", t);
		}
	}

	public void cancelAction(ActionEvent event) {
		try {
			if (this.actionListener != null) {
				this.actionListener.invokeAction(IActionController.ACTION.CANCEL, this.model);
			}} catch (Throwable t) { LOG.error("Exception saving inventory mapping", t);
			}
	}


	/**
	 * Only the metric list is null-checked. A null map makes putAll throw, and the catch logs it,
	 * leaving that map and the ones after it null.
	 */
	private void initialize(IMonitorEditController editorController, IActionController<InventoryMapping> actionListener, List<String> availableMetrics, Map<String, String> basicMetrics, Map<String, String> attributeNames, Map<String, String> unusedAttrNames) {
		try {
			this.msg = MessageFactory.loadByType("PMMonitor");
			this.actionListener = actionListener;

			// Fresh collections are filled so that later changes to the caller's list or maps do
			// not alter the choices this form offers.
			this.availableMetrics = Lists.newArrayList();
			if(availableMetrics!=null) {
				this.availableMetrics.addAll(availableMetrics);
			}

			this.basicMetrics = Maps.newHashMap();
			this.basicMetrics.putAll(basicMetrics);
			
			this.attributeNames = Maps.newHashMap();
			this.attributeNames.putAll(attributeNames);
			
			
			this.availableAttributeNames = Maps.newHashMap();
			this.availableAttributeNames.putAll(unusedAttrNames);

		} catch (Throwable t) {
			LOG.error("Error initializing inventory mapping edit panel", t);
		}
	}
	
	private String getAttributeEL(String attributeName) {
		return EL.get(getELName(), String.format(ATTR_EL, attributeName));
	}
	
	/** Function for converting a metric ID to a select item. */
	public class MetricSelectFunction implements ISelectItemFunction<String> {
		/**
		 * The metric ID becomes the value and its name from basicMetrics the label. For {"m1":
		 * "CPU"}, "m1" gives value "m1" and label "CPU"; an unknown ID gets a null label.
		 */
		@Override
		public SelectItem apply(String from) {
			return new SelectItem(from, basicMetrics.get(from));
		}
	}
	
	/** Function for converting an attribute ID to a select item. */
	public class AttributeSelectFunction implements ISelectItemFunction<String> {
		/**
		 * Labels are looked up in the full attributeNames map, not in the unused subset the items
		 * come from.
		 */
		@Override
		public SelectItem apply(String from) {
			return new SelectItem(from, attributeNames.get(from));
		}
	}
	
	/**
	 * The button actions bind by EL to saveAction and cancelAction on this registered controller.
	 */
	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup()
				.enabledTopBorderLine(false)
				.addSaveButton(getEL("saveAction"))
				.addCancelButton(getEL("cancelAction"))
				.noLeftMargin(true);
	}
}
