/*
 * Builds the JSF edit form for one FileServerData record in three sections. The general section
 * holds name and enabled, the type section holds the FTP/SFTP/optional TFTP radio and the TFTP
 * checkbox, and the authentication section holds IP addresses, login, password and netmask. Fields
 * bind through expressions rooted at the accessor string, which refer to this panel's model,
 * selectedServerType, TFTPDisable, authRequired and nameValidator. The constructor works out the
 * initial server type from the model's flags, and setSelectedServerType writes a new choice back
 * to those flags. getComponent creates the three form builders, so it must run before
 * setInputMessages.
 */
package com.obviro.netview.app.fileserver;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.util.IPValidator;
import com.obviro.nvsi.fileserver.IFileServerService;
import com.obviro.nvsi.fileserver.model.FileServerData;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.Map;

import javax.faces.component.UIComponent;

public class FileServerGenericPanel implements ICustomComponent<UIComponent>

{
	private static final String VIEW_MSG_CAT = "edit.fileserver";

	private String accessor;
	private FileServerData model;
	private IMessages msg;
	private IFileServerService service;

	private FormLayoutBuilder formPanel1;
	private FormLayoutBuilder formPanel2;
	private FormLayoutBuilder formPanel3;
	private String selectedServer;
	CheckboxBuilder cbTftpEnabled;
	/**
	 * Remembers the TFTP checkbox state across type changes. Choosing SFTP clears it, choosing
	 * TFTP sets it, and choosing FTP restores the remembered value to the model.
	 */
	private boolean isTftp;
	/**
	 * Read from the properties when the instance is created, defaulting to false. It controls
	 * whether the TFTP radio item is offered and whether TFTP can be the initial type.
	 */
	private boolean tftpOnlyAllowed = AdapterFactory.getProperties().getAsBoolean("fileserver.show.tftp.only",
			Boolean.FALSE);

	public FileServerGenericPanel() {
		msg = MessageFactory.loadByType("FX_FileServer");
	}

	public FileServerGenericPanel(String accessor, FileServerData model) {
		// Chains to the no-argument constructor so the message bundle is loaded before the model
		// is read.
		this();
		this.accessor = accessor;
		this.model = model;

		isTftp = model.isTftpEnabled();
		// SFTP takes precedence. TFTP is chosen only when the model is TFTP-only and TFTP-enabled
		// and the property allows it, otherwise FTP. Example: SFTP off, TFTP-only on, TFTP on,
		// property false gives FTP.
		if (this.model.isSftpEnabled()) {
			selectedServer = "SFTP";

		}
		else if (this.model.isTftOnly() && this.model.isTftpEnabled() && tftpOnlyAllowed) {
			selectedServer = "TFTP";
		}
		else {
			selectedServer = "FTP";
		}
	}

	@Override
	public UIComponent getComponent() {
		try {

			// Kept in a field because the same checkbox builder is added to the first form below.
			cbTftpEnabled = Component.checkbox("enabled")
					.ve("value", EL.get(accessor, "model.enabled"), Boolean.class).partialSubmit(true).retain();

			// A null password is shown to passDisplay as an empty string.
			String pw = model.getPassword() == null ? "" : model.getPassword();

			// The name field gets focus and is editable only for a new record, and each entry is
			// checked by the nameValidator callback.
			formPanel1 = Component
					.formLayout()
					.id("fsViewPanel")
					.highlight()
					.localization(msg, VIEW_MSG_CAT)
					.title(msg.get(VIEW_MSG_CAT, "general"))
					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
					.widthPercent(40)
					.addField(
							Component
									.inputText("name")
									.required(true)
									.focus(model.isNew())
									.ve("value", EL.get(accessor, "model.name"), String.class)
									.readonly(!model.isNew())
									.partialSubmit(true)
									.validate()
									.callback(EL.get(accessor, "nameValidator")))
					.addField(cbTftpEnabled)
					.end()
					.column()
					.widthPercent(60)
					.addField(
							Component
									.inputText("description")
									.ve("value", EL.get(accessor, "model.description"), String.class)
									.partialSubmit(true))
					.end();

			// The TFTP checkbox is disabled whenever isTFTPDisable is true.
			formPanel2 = Component
					.formLayout()
					.id("fsViewPanel2")
					.highlight()
					.localization(msg, VIEW_MSG_CAT)
					.title(msg.get(VIEW_MSG_CAT, "type"))
					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
					.widthPercent(40)
					.addField(getServerTypeRadio()).end()
					.column()
					.widthPercent(60)
					.addField(
							Component
									.checkbox("tftp")
									.ve("value", EL.get(accessor, "model.tftpEnabled"), Boolean.class)
									.ve("disabled", EL.get(accessor, "TFTPDisable"), Boolean.class)
									.partialSubmit(true)).end();

			// Login is required only when isAuthRequired is true, so a TFTP-only server needs no
			// login.
			formPanel3 = Component
					.formLayout()
					.id("fsViewPanel3")
					.localization(msg, VIEW_MSG_CAT)
					.title(msg.get(VIEW_MSG_CAT, "auth"))
					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
					.widthPercent(40)
					.addField(
							Component.ipAddress("internalip")
									.required(true)
									.ve("value", EL.get(accessor, "model.internalIPAddress"), String.class))
					.addField(
							Component
									.inputText("login")
									.ve("value", EL.get(accessor, "model.login"), String.class)
									.ve("required", EL.get(accessor, "authRequired"), Boolean.class)
									.partialSubmit(true))
					.addField(
							Component.inputText("password")
									.password()
									.passDisplay(pw)
									.ve("value", EL.get(accessor, "model.password"), String.class)
									.partialSubmit(true)

							).end()
					.column()
					.widthPercent(60)
					.addField(
							Component.ipAddress("externalip").ve("value", EL.get(accessor, "model.externalIPAddress"),
									String.class))
					.addField(
							Component.ipAddress("netmask").ve("value", EL.get(accessor, "model.netmask"), String.class)
									.isSubnet()
									.allowFirstZero(true))

					.end();

			PanelBuilder panel = Component
					.panel()
					.autoPanelWidth()
					.add(formPanel1)
					.add(formPanel2)
					.add(
							Component.panel()
									.add(formPanel3)

					);
			// Any exception while building is printed and the method returns null.
			return panel.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	RadioSelectBuilder getServerTypeRadio() {
		// The value is bound to selectedServerType with immediate processing; FTP and SFTP are
		// always offered, and TFTP only when the property allows it.
		RadioSelectBuilder builder = Component.radioSelect("serverTypeRadio")
				.ve("value", EL.get(accessor, "selectedServerType"), String.class).partialSubmit(true).immediate(true);
		builder.addItem("FTP", msg.get(VIEW_MSG_CAT, "ftp"));
		builder.addItem("SFTP", msg.get(VIEW_MSG_CAT, "sftp"));

		if (tftpOnlyAllowed) {
			builder.addItem("TFTP", msg.get(VIEW_MSG_CAT, "tftponly"));
		}

		return builder;
	}

	public boolean isTFTPDisable() {
		// Locks the TFTP checkbox for SFTP and for TFTP-only servers.
		return model.isSftpEnabled() || model.isTftOnly();
	}

	public boolean isAuthRequired() {
		// Authentication is required when there is no model yet, and for every model that is not
		// TFTP-only.
		return model == null ? true : !model.isTftOnly();
	}

	/**
	 * The type must be non-null, because equals is called on it. Example: "TFTP" sets SFTP off,
	 * TFTP and TFTP-only on, and isTftp true. A following "FTP" clears TFTP-only and sets TFTP to
	 * the remembered true.
	 */
	public void setSelectedServerType(String type) {
		selectedServer = type;
		boolean isSecure = selectedServer.equals("SFTP");
		model.setSftpEnabled(isSecure);
		if (selectedServer.equals("TFTP")) {
			model.setTftpEnabled(Boolean.TRUE);
			model.setTftOnly(Boolean.TRUE);
			isTftp = Boolean.TRUE;

		}
		else {
			model.setTftOnly(Boolean.FALSE);
			if (isSecure) {
				model.setTftpEnabled(Boolean.FALSE);
				isTftp = Boolean.FALSE;

			}
			else {
				model.setTftpEnabled(isTftp);
			}
		}
	}

	public String getSelectedServerType() {

		return selectedServer;
	}

	/**
	 * This getter and setter work on the same field as the server type accessors, but they leave
	 * the model flags untouched.
	 */
	public String getSelectedServer() {
		return selectedServer;
	}

	public void setSelectedServer(String selectedServer) {
		this.selectedServer = selectedServer;
	}

	public FileServerData getModel() {
		return model;
	}

	/**
	 * A null or empty name passes. Otherwise the service checks for a clash, passing whether the
	 * record is new and its OID, and the failure text includes the name.
	 */
	public ValidationResponse nameValidator(UIComponent component, Object value) {
		if (value == null) {
			return ValidationResponse.success();
		}
		String profileName = String.valueOf(value);
		if (profileName.length() > 0) {
			boolean isAuthIdInUse = getService().isNameInUse(model.isNew(), profileName, model.getOID());
			if (isAuthIdInUse) {
				return ValidationResponse.failed(msg.fetch("edit.fileserver.name.in.use", new String[]{profileName}));
			}
		}

		return ValidationResponse.success();
	}

	private IFileServerService getService() {
		if (service == null) {
			service = ServiceFactory.get(IFileServerService.class);
		}
		return service;
	}

	public ValidationResponse validateIP(UIComponent component, Object value) {

		// A null or blank value passes, and only non-blank text is checked by IPValidator.
		String ip = value == null ? null : String.valueOf(value);

		if (ip != null && ip.trim().length() > 0 && !IPValidator.validateIP(ip)) {
			return ValidationResponse.failed("Must be a valid IP Address");
		}

		return ValidationResponse.success();
	}

	public void setInputMessages(Map<String, String> msgMap) {
		// The form builders exist only after getComponent has run.
		formPanel1.setInputMessages(msgMap);
		formPanel2.setInputMessages(msgMap);
		formPanel3.setInputMessages(msgMap);

	}

	public void setModel(FileServerData fileServerData) {
		// Only the model is replaced; selectedServer and isTftp keep the values derived earlier.
		this.model = fileServerData;
	}
}
