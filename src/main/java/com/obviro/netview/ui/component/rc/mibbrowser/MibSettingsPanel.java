/*
 * Edits the SNMP access settings of one device in the MIB browser using two copies: deviceAuth
 * holds the committed settings shown by the read-only forms, and editAuth is a working copy bound
 * to the input fields. The edit button sets modifyAllowed to true, which swaps the rendered forms
 * and buttons. Save copies editAuth into deviceAuth and reports UPDATE to the action listener;
 * discard copies deviceAuth back over editAuth and reports CANCEL. Field and action bindings are
 * EL expressions rooted at CONTROLLER, so create registers the instance under that name before the
 * view is built. The SNMPv3 forms render only while the relevant copy has version 3.
 */
package com.obviro.netview.ui.component.rc.mibbrowser;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.mib.model.SnmpDeviceAuth;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

public class MibSettingsPanel implements ICustomComponent<UIComponent>, IController {
	/**
	 * EL root name that getAttributeEL and getAttributeELNot use to address this controller's
	 * properties and action methods from the view.
	 */
	final static String CONTROLLER = "mibSettingsPanel";
	final static String VIEW_MSG_CAT = "view.mibbrowser.settings";

	private IMessages msg;
	private PanelBuilder rootPanel;
	private SnmpDeviceAuth deviceAuth;
	private SnmpDeviceAuth editAuth;

	/**
	 * Starts false, so the panel first renders the read-only forms and only the edit button.
	 */
	boolean modifyAllowed = false;

	/**
	 * May be null; saveAuth and discardChanges then skip notification.
	 */
	IActionController<SnmpDeviceAuth> actionListener;

	/**
	 * Passing a null deviceAuth starts from default settings, as set in initialize.
	 */
	public static MibSettingsPanel create(SnmpDeviceAuth deviceAuth, IActionController<SnmpDeviceAuth> actionListener) {
		MibSettingsPanel view = (MibSettingsPanel) ComponentRegistry.register(CONTROLLER, new MibSettingsPanel());
		view.initialize(deviceAuth, actionListener);
		return view;
	}

	/**
	 * Any exception, such as a failing message load, is printed and swallowed, which leaves any
	 * field not yet assigned as null.
	 */
	private void initialize(SnmpDeviceAuth auth, IActionController<SnmpDeviceAuth> actionListener) {
		try {
			// Loads component's messages
			msg = MessageFactory.loadByType("MibBrowser");
			if (auth == null) {
				// Defaults follow the six-argument constructor order used in copyAuth: no IP, port
				// 161, community public, version 1 (the V2c item in the version combo), timeout 20
				// and retries 2.
				this.deviceAuth = new SnmpDeviceAuth(null, 161, "public", 1, 20, 2);
			} else {
				this.deviceAuth = auth;
			}
			// The working copy is a separate object, so typing into fields never alters deviceAuth
			// until saveAuth runs.
			this.editAuth = copyAuth(deviceAuth);
			this.actionListener = actionListener;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	@Override
	public UIComponent getComponent() {
		// The builder is created once and cached, and later calls build again from it; which forms
		// show is decided at each render by the rendered bindings, not here.
		if (rootPanel == null) {

			try {
				final int width1 = 90;
				final int width2 = 40;
				final int width3 = 95;

				PanelBuilder settingsPanel = Component.panel().id("mibBrowserSettingsPanel");

				// Editable basic form bound to editAuth and rendered only while modifyAllowed is
				// true. Community is required unless isV3 is true. The version items 0, 1 and 3
				// are the codes that isV3 compares against, and a change calls versionChanged so
				// the V3 form can appear in the same request.
				FormLayoutBuilder formBasic = Component.formLayout().id("snmpBasicSettings").localization(msg, VIEW_MSG_CAT).title(msg.get(VIEW_MSG_CAT, "title")).ve("rendered", getAttributeEL("modifyAllowed"), Boolean.class).highlight().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.column().widthPercent(71).addField(Component.ipAddressV6V4("ipAddress").style().width(width1).end().ve("value", this, "editAuth.ip", String.class).required(true).partialSubmit(true)).addField(Component.inputText("community").width(width1).ve("value", this, "editAuth.community", String.class).ve("required", getAttributeELNot("v3"), Boolean.class).partialSubmit(true))
						.addField(Component.inputText("timeout").width(width1).ve("value", this, "editAuth.timeout", String.class).required(true).partialSubmit(true)).end()
						.column().widthPercent(28).addField(Component.inputText("port").width(width2).required(true).ve("value", this, "editAuth.port", String.class).partialSubmit(true))
						.addField(Component.comboSelection("version").styleCSS("width:50px; min-width:45px;").ve("value", this, "editAuth.version", Integer.class).addItem(0, "V1").addItem(1, "V2c").addItem(3, "V3").onChange(getAttributeEL("versionChanged"), true).partialSubmit(true))
						.addField(Component.inputText("retries").width(width2).required(true).ve("value", this, "editAuth.retries", String.class).partialSubmit(true)).end();

				// V3 credentials form bound to editAuth and rendered through isShowV3Edit, so it
				// needs both version 3 in the working copy and edit mode.
				FormLayoutBuilder formV3 = Component.formLayout().id("snmpV3Settings").localization(msg, VIEW_MSG_CAT).title(msg.get(VIEW_MSG_CAT, "v3title")).ve("rendered", getAttributeEL("showV3Edit"), Boolean.class).highlight().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column().widthPercent(50)
						.addField(Component.inputText("v3user").width(width3).required(true).ve("value", this, "editAuth.v3UserName", String.class).partialSubmit(true)).addField(Component.inputText("v3priv").width(width3).ve("value", this, "editAuth.v3PrivPassword", String.class).password().partialSubmit(true))
						.addField(Component.comboSelection("v3privprotocol").styleCSS("width:80px; min-width:65px;").ve("value", this, "editAuth.v3PrivProtocol", String.class).addItem("DES", "DES").addItem("3DES", "3DES").addItem("AES128", "AES128").partialSubmit(true)).end().column().widthPercent(49)
						.addField(Component.inputText("v3pass").width(width3).password().style().width(80).end().ve("value", this, "editAuth.v3AuthPassword", String.class).partialSubmit(true)).addField(Component.comboSelection("v3protocol").styleCSS("width:50px; min-width:45px;")
								.ve("value", this, "editAuth.v3AuthProtocol", String.class).addItem("MD5", "MD5").addItem("SHA", "SHA").partialSubmit(true))
						.end();

				// Read-only mirror of the basic form that shows the committed deviceAuth. Field
				// ids carry a 2 suffix to stay distinct from the editable ones, and the version
				// appears as a localized label from getSnmpVersion.
				FormLayoutBuilder formBasicRO = Component.formLayout().id("snmpBasicSettingsRO").localization(msg, VIEW_MSG_CAT).title(msg.get(VIEW_MSG_CAT, "title")).ve("rendered", getAttributeELNot("modifyAllowed"), Boolean.class).highlight().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column()
						.widthPercent(71).addField(Component.text().ve("value", getAttributeEL("deviceAuth.ip"), String.class), "ipAddress2").addField(Component.text().ve("value", getAttributeEL("deviceAuth.community"), String.class), "community2").addField(Component.text().ve("value", getAttributeEL("deviceAuth.timeout"), String.class), "timeout2")
						.end().column().widthPercent(28).addField(Component.text().ve("value", getAttributeEL("deviceAuth.port"), String.class), "port2").addField(Component.text().ve("value", getAttributeEL("snmpVersion"), String.class), "version2").addField(Component.text().ve("value", getAttributeEL("deviceAuth.retries"), String.class), "retries2").end();

				// Read-only V3 form rendered through isShowV3NoEdit, so it follows the committed
				// version rather than the working copy; both passwords are shown as a fixed mask
				// instead of their values.
				FormLayoutBuilder formV3RO = Component.formLayout().id("snmpV3SettingsRO").localization(msg, VIEW_MSG_CAT).title(msg.get(VIEW_MSG_CAT, "v3title")).ve("rendered", getAttributeEL("showV3NoEdit"), Boolean.class).highlight().columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column().widthPercent(50)
						.addField(Component.text().style().width(width3).end().ve("value", getAttributeEL("deviceAuth.v3UserName"), String.class), "v3user2").addField(Component.text().style().width(width3).end().value("********"), "v3priv2").addField(Component.text().style().width(width2).end().ve("value", getAttributeEL("deviceAuth.v3PrivProtocol"), String.class), "v3privprotocol2").end().column().widthPercent(48)
						.addField(Component.text().style().width(width2).end().value("********"), "v3pass2").addField(Component.text().style().width(width2).end().ve("value", getAttributeEL("deviceAuth.v3AuthProtocol"), String.class), "v3protocol2").end();

				// All four forms are always added, but at most one basic form and one V3 form
				// render together, because each pair uses opposite modifyAllowed conditions.
				settingsPanel.add(formBasic);
				settingsPanel.add(formV3);
				settingsPanel.add(formBasicRO);
				settingsPanel.add(formV3RO);
				settingsPanel.add(getButtonPanel());

				rootPanel = Component.panel().style().margin(new int[] { 2, 2, 2, 2 }).end().add(settingsPanel);
			} catch (Throwable e) {
				e.printStackTrace();
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	public String getSnmpVersion() {
		// Resolves a message key from the committed version; for example, version 3 gives the key
		// snmp.version.3 in the settings category.
		return (deviceAuth != null) ? msg.get(VIEW_MSG_CAT, "snmp.version." + deviceAuth.getVersion()) : "";
	}

	public boolean isModifyAllowed() {
		return modifyAllowed;
	}

	public void setModifyAllowed(boolean modifyAllowed) {
		this.modifyAllowed = modifyAllowed;
	}

	public SnmpDeviceAuth getDeviceAuth() {
		return deviceAuth;
	}

	public SnmpDeviceAuth getEditAuth() {
		return editAuth;
	}

	public boolean isV3() {
		// Drives the community field's required flag through getAttributeELNot.
		return editAuth != null && editAuth.getVersion() == 3;
	}

	public boolean isShowV3Edit() {
		return editAuth != null && editAuth.getVersion() == 3 && modifyAllowed;
	}

	/**
	 * Reads deviceAuth, unlike isShowV3Edit, because the read-only view shows the committed
	 * settings.
	 */
	public boolean isShowV3NoEdit() {
		boolean show = deviceAuth != null && deviceAuth.getVersion() == 3 && !modifyAllowed;
		return show;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}

	public String getAttributeELNot(String attribute) {
		return EL.not(getELName(), attribute);
	}

	public void versionChanged(ValueChangeEvent e) {
		// Updates only the working copy, so isV3 and isShowV3Edit react at once while the
		// read-only view keeps the committed version.
		editAuth.setVersion((Integer) e.getNewValue());
	}

	public void editAuth(ActionEvent event) {
		// Only switches the rendered forms and buttons; editAuth already matches deviceAuth,
		// because initialize, save and discard each leave one as a copy of the other.
		modifyAllowed = true;
	}

	public void saveAuth(ActionEvent event) {
		// Stores a copy, so later edits to editAuth don't reach the object passed to the listener
		// or the one shown read-only.
		this.deviceAuth = copyAuth(editAuth);
		modifyAllowed = false;
		if (actionListener != null) {
			actionListener.invokeAction(IActionController.ACTION.UPDATE, deviceAuth);
		}
	}

	public void discardChanges(ActionEvent event) {
		// Overwrites the working copy and drops unsaved field values; the listener receives null
		// because nothing was committed.
		this.editAuth = copyAuth(deviceAuth);
		modifyAllowed = false;
		if (actionListener != null) {
			actionListener.invokeAction(IActionController.ACTION.CANCEL, null);
		}
	}

	/**
	 * The edit button renders only outside edit mode, and save and discard only inside it, each
	 * bound by EL to the action method of the same name.
	 */
	private UIComponent getButtonPanel() {
		return Component.panel()
				.add(Component.buttonGroup()
						.addTitleImageButton(msg.fetch("view.mibbrowser.settings.editBtn"), false, getAttributeEL("editAuth"), ButtonImageType.PENCIL)
						.ve("rendered", getAttributeELNot("modifyAllowed"), Boolean.class).end()
						.addTitleImageButton(msg.fetch("view.mibbrowser.settings.saveBtn"), false, getAttributeEL("saveAuth"), ButtonImageType.DISK)
						.ve("rendered", getAttributeEL("modifyAllowed"), Boolean.class).end()
						.addTitleImageButton(msg.fetch("view.mibbrowser.settings.discardBtn"), true, getAttributeEL("discardChanges"), ButtonImageType.CANCEL)
						.ve("rendered", getAttributeEL("modifyAllowed"), Boolean.class).end())
				.build();
	}

	/**
	 * For version 3 the nine-argument constructor receives the V3 credentials but no community or
	 * version; other versions use the six-argument constructor with no V3 fields. auth must not be
	 * null.
	 */
	private SnmpDeviceAuth copyAuth(SnmpDeviceAuth auth) {
		SnmpDeviceAuth copy;
		if (auth.getVersion() == 3) {
			copy = new SnmpDeviceAuth(auth.getIp(), auth.getPort(), auth.getTimeout(), auth.getRetries(), auth.getV3UserName(), auth.getV3AuthPassword(), auth.getV3AuthProtocol(), auth.getV3PrivPassword(), auth.getV3PrivProtocol());
		} else {
			copy = new SnmpDeviceAuth(auth.getIp(), auth.getPort(), auth.getCommunity(), auth.getVersion(), auth.getTimeout(), auth.getRetries());
		}
		return copy;
	}

}
