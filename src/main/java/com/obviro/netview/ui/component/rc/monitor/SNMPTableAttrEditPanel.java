/*
 * Edits a single SNMP column attribute inside a popup form and hands the result back to the action
 * controller supplied at creation. create registers the instance under a fixed controller name so
 * the form's value bindings and button actions resolve to its model property and action methods,
 * then initialize stores the collaborators and loads messages. setModel must be called before the
 * form is used; it picks ADD or UPDATE, which saveAction later passes back together with the
 * current model. searchAction can swap the whole model for one the edit service finds by OID.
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
import com.obviro.nvsi.monitor.model.SNMPColumnAttribute;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SNMPTableAttrEditPanel implements ICustomComponent<UIComponent>, IController {
	static private Log LOG = Logger.getLogger(SNMPTableAttrEditPanel.class);
	private static final String CONTROLLER = "snmpTblAttrEditView";
	private static final String ATTR_EL = "model.%s";
	static final String VIEW_MSG_CAT = "view.monitor.snmptable.edit";
	private PanelBuilder rootPanel;
	private IMessages msg;
	private SNMPColumnAttribute model;
	private IMonitorEditController editorController;
	IActionController<SNMPColumnAttribute> actionListener;
	IActionController.ACTION action;
	InputTextBuilder textOID = null;

	public static SNMPTableAttrEditPanel create(IMonitorEditController editorController,
			IActionController<SNMPColumnAttribute> actionListener) {
		// Registration makes this instance the target of every binding built with CONTROLLER, so
		// it happens before initialize and before any component is built.
		SNMPTableAttrEditPanel view = (SNMPTableAttrEditPanel) ComponentRegistry.register(CONTROLLER,
				new SNMPTableAttrEditPanel());
		view.initialize(editorController, actionListener);
		return view;
	}

	public void cancelAction(ActionEvent event) {
		try {
			if (actionListener != null) {
				// CANCEL is passed with the current model; the listener decides what follows, and
				// nothing in this panel changes.
				actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
			}
		} catch (Throwable t) {
			LOG.error("Exception saving monitor", t);
		}
	}

	public String getAttributeEL(String attributeName) {
		// Example: "name" becomes the expression for model.name on the controller registered as
		// snmpTblAttrEditView.
		return EL.get(CONTROLLER, String.format(ATTR_EL, new Object[] { attributeName }));
	}

	public UIComponent getComponent() {
		// The form is assembled only once and kept in rootPanel; later calls just build the UI
		// tree from it again.
		if (rootPanel == null) {
			try {
				// The left column holds OID, name, series and meta syntax; the right column binds
				// the rowIdentifier and foreignKey inputs to the rowIdentifierName and
				// foreignKeyName properties, so input ids and property names differ.
				FormLayoutBuilder attrPanel = Component
						.formLayout().id("snmpTblEditPanel").localization(msg, "view.monitor.snmptable.edit")
						.columnStyle(ColumnStyle.INLINE_LABELS_LEFT).column().widthPercent(60)
						.addField(Component.composite("oid", getOidPanel()))
						.addField((AbstractInputBuilder) Component.inputText("name").ve("value",
								getAttributeEL("name"), String.class))
						.addField((AbstractInputBuilder) Component.inputText("seriesName").ve("value",
								getAttributeEL("seriesName"), String.class))
						.addField((AbstractInputBuilder) Component.comboSelection("metaSyntax")
								.addItems(new String[] { "Counter", "Counter32", "Counter64", "DisplayString",
										"EntryStatus", "Gauge", "Gauge32", "Gauge64", "IpAddress", "TimeTicks" })
								.ve("value", getAttributeEL("metaSyntax"), String.class))
						.end().column().widthPercent(40)
						.addField(
								(AbstractInputBuilder) Component.inputText("rowIdentifier")
										.required(true).ve("value", getAttributeEL("rowIdentifierName"),
												String.class))
						.addField((AbstractInputBuilder) Component.inputText("foreignKey").ve("value",
								getAttributeEL("foreignKeyName"), String.class))
						.addField((AbstractInputBuilder) Component.inputText("units").ve("value",
								getAttributeEL("units"), String.class)).end();

				this.rootPanel = Component.panel().retain().style()
						.width(700).padding(new int[] { 5 }).end().add(attrPanel).add(getButtonPanel());
			} catch (Throwable e) {
				// A failure while assembling leaves an error label as the panel, so later calls
				// show the message instead of retrying.
				this.rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		try {
			return this.rootPanel.build();
		} catch (Throwable t) {
			LOG.error("Error building edit panel", t);
		}
		// Reached only when building the retained panel throws; the caller then receives null.
		return null;
	}

	public String getEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public String getELName() {
		return CONTROLLER;
	}

	public SNMPColumnAttribute getModel() {
		return this.model;
	}

	public void saveAction(ActionEvent event) {
		try {
			// A null listener makes save a no-op.
			if (this.actionListener != null)
				this.actionListener.invokeAction(this.action, this.model);
		} catch (Throwable t) {
			LOG.error("Error saving snmp table attribute", t);
		}
	}

	public void searchAction(ActionEvent event) {
		try {
			String oid = this.model.getOid();
			// A missing or empty OID skips the lookup and leaves the model as it is.
			if ((oid == null) || (oid.isEmpty())) {
				return;
			}
			SNMPColumnAttribute attr = this.editorController.getEditService().findSNMPColumnAttribute(oid);
			// When nothing matches, the user's edits stay; a match replaces the whole model,
			// dropping any fields typed so far.
			if (attr != null)
				this.model = attr;
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}

	public void setModel(SNMPColumnAttribute model, boolean isNew) {
		try {
			this.model = model;
			// Example: setModel(attr, true) leaves ADD, setModel(attr, false) leaves UPDATE.
			this.action = IActionController.ACTION.UPDATE;
			if (isNew)
				this.action = IActionController.ACTION.ADD;
		} catch (Throwable t) {
			LOG.error("Error setting model", t);
		}
	}

	private ButtonGroupBuilder getButtonPanel() {
		return Component.buttonGroup().enabledTopBorderLine(false).addSaveButton(getEL("saveAction"))
				.addCancelButton(getEL("cancelAction")).noLeftMargin(true);
	}

	private UIComponent getOidPanel() {
		PanelBuilder panel = Component.panel();
		// The OID input binds to model.oid, the value searchAction reads when the magnifier button
		// posts back.
		panel.add((IBaseBuilder) Component.inputText("oid2").style()
				.floating(FloatType.LEFT).end().required(true).partialSubmit(true).focus(true)
				.ve("value", getAttributeEL("oid"), String.class));
		panel.add(Component.button()
				.imageButton("/images/application/magnifier_arrow.png", false, getEL("searchAction"), null)
				.title(MessageFactory.get("button.search", 1)).style().floating(FloatType.RIGHT).end());
		return panel.build();
	}

	private void initialize(IMonitorEditController editorController,
			IActionController<SNMPColumnAttribute> actionListener) {
		try {
			// Errors are only logged, so a failed message load leaves msg null for the
			// localization used in getComponent.
			this.msg = MessageFactory.loadByType("PMMonitor");
			this.actionListener = actionListener;
			this.editorController = editorController;
		} catch (Throwable t) {
			LOG.error("Error initializing snmp attribute edit panel", t);
		}
	}
}
