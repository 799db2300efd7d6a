/*
 * Builds a JSF edit form for one SNMP attribute and relays its save, cancel and lookup buttons to
 * the surrounding editor. The static factory registers an instance under a controller name, then
 * stores the message bundle and the two controllers. setModel must be called before any button
 * fires, because save and search read the model and save sends the stored action. getComponent
 * builds the component tree once and binds each field through an EL path made from the controller
 * name and "model.<field>". Save and cancel hand the model to the action listener, and search may
 * swap the model for a stored attribute found by its OID.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.SNMPAttribute;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SNMPAttributeEditPanel implements ICustomComponent<UIComponent>, IController {
	private static Log LOG = Logger.getLogger(SNMPAttributeEditPanel.class);

	/**
	 * Serves both as the registry key and as the EL root that every binding starts from, so the
	 * two uses must stay the same.
	 */
	private static final String CONTROLLER = "snmpAttrEditView";

	/**
	 * Format pattern for field bindings, for example "oid" becomes "model.oid" under the
	 * controller.
	 */
	private static final String ATTR_EL = "model.%s";

	static final String VIEW_MSG_CAT = "view.monitor.snmp.edit";

	private PanelBuilder rootPanel;

	private IMessages msg;
	private SNMPAttribute model;
	private IMonitorEditController editorController;
	IActionController<SNMPAttribute> actionListener;
	/**
	 * ADD or UPDATE as chosen by setModel; it stays null until setModel runs and is passed
	 * unchanged to the listener on save.
	 */
	ACTION action;

	public static SNMPAttributeEditPanel create(IMonitorEditController editorController,
			IActionController<SNMPAttribute> actionListener) {
		// Initialization is applied to the instance the registry returns, and that same instance
		// is returned.
		SNMPAttributeEditPanel view = (SNMPAttributeEditPanel) ComponentRegistry
				.register(CONTROLLER, new SNMPAttributeEditPanel());
		view.initialize(editorController, actionListener);
		return view;
	}

	public void setModel(SNMPAttribute model, boolean isNew) {
		try {
			this.model = model;
			action = ACTION.UPDATE;
			// isNew true gives ADD, false keeps UPDATE.
			if (isNew)
				action = ACTION.ADD;
		} catch (Throwable t) {
			LOG.error("Error setting model", t);
		}
	}

	private void initialize(IMonitorEditController editorController,
			IActionController<SNMPAttribute> actionListener) {
		try {
			msg = MessageFactory.loadByType("PMMonitor");
			this.actionListener = actionListener;
			this.editorController = editorController;
		} catch (Throwable t) {
			LOG.error("Error initializing snmp attribute edit panel", t);
		}
	}

	public SNMPAttribute getmodel() {
		return model;
	}

	InputTextBuilder textOID = null;

	@Override
	public UIComponent getComponent() {
		// The builder is made only on the first call and cached; if construction throws, a panel
		// showing the error message is cached in its place.
		if (rootPanel == null) {
			try {

				FormLayoutBuilder attrPanel = Component.formLayout().id("snmpAttrEditPanel")
						.localization(msg, VIEW_MSG_CAT).columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
						.column().width(390)
						.addField(Component.composite("oid", getOidPanel()))
						.addField(Component.inputText("name").ve("value", getAttributeEL("name"), String.class))
						.addField(Component.inputText("instance").ve("value", getAttributeEL("instance"), String.class)).end()
						.column().width(320)
						.addField(Component.comboSelection("viewType").addItems("SCALAR", "COLUMN")
							.ve("value", getAttributeEL("viewType"), String.class))
						.addField(Component.comboSelection("syntax")
								.addItems("INTEGER", "BOOLEAN", "OBJECT IDENTIFIER", "OCTET STRING", "CHOICE")
								.ve("value", getAttributeEL("syntax"), String.class))
						.addField(Component.comboSelection("metaSyntax")
								.addItems("Counter", "Counter32", "Counter64", "DisplayString", "EntryStatus", "Gauge",
										"Gauge32", "Gauge64", "Integer32", "IpAddress", "TimeTicks", "Unsigned32")
								.ve("value", getAttributeEL("metaSyntax"), String.class))
						.end();

				rootPanel = Component.panel().retain().style().width(715).padding(5).end()
								.add(attrPanel)
								.add(getButtonPanel());
			} catch (Throwable e) {
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}

		try {
			return rootPanel.build();
		} catch (Throwable t) {
			LOG.error("Error building edit panel", t);
		}

		// Reached only when building throws, so callers must handle a null component.
		return null;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Binds controller methods such as "saveAction", while getAttributeEL binds fields of the
	 * model.
	 */
	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public String getAttributeEL(String attributeName) {
		return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(false).addSaveButton(getEL("saveAction"))
				.addCancelButton(getEL("cancelAction")).noLeftMargin(true);
	}

	private UIComponent getOidPanel() {

		// The OID field is required and floats left, with the search image button floating right
		// beside it.
		return Component.panel()
				.add(Component.inputText("oid2").style().floating(FloatType.LEFT).end().required(true)
					.partialSubmit(true).focus(true).ve("value", getAttributeEL("oid"), String.class))
				.add(Component.button().imageButton("/images/application/magnifier_arrow.png", false,
						getEL("searchAction"), null).title(MessageFactory.get("button.search", 1)).style()
						.floating(FloatType.RIGHT).end())
				.build();
	}

	public void saveAction(ActionEvent event) {
		try {
			// With no listener registered, saving does nothing.
			if (actionListener != null) {
				// scalar attributes without an instance default to ".0"
				if (model.getViewType().equals("SCALAR") && (model.getInstance() == null || model.getInstance().isEmpty()))
					model.setInstance(".0");
				
				actionListener.invokeAction(action, model);
			}
		} catch (Throwable e) {
			LOG.error("Error saving snmp attribute", e);
		}
	}

	public void searchAction(ActionEvent event) {
		try {
			String oid = model.getOid();
			if (oid != null && !oid.isEmpty()) {

				// An empty OID, or no stored match, leaves the current model in place; a match
				// replaces the model but keeps the ADD or UPDATE chosen earlier.
				SNMPAttribute attr = editorController.getEditService().findSNMPAttribute(oid);
				if (attr != null) {
					model = attr;
				} 
			}
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}

	public void cancelAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				// Cancel always sends CANCEL, whatever the stored action is.
				actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
			}
		} catch (Throwable t) {
			LOG.error("Exception saving monitor", t);
		}
	}
	
}
