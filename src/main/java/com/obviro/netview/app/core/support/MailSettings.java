/*
 * Setup panel for outgoing SMTP mail. initialize binds the panel to an EL accessor and a settings
 * service, getSettings lazily loads the stored settings and keeps a property copy as the original,
 * and getComponent builds a two-column form whose fields bind to that settings bean through EL.
 * apply restores the stored password when the field is empty or "nochange", turns the security
 * choice into ssl and tls flags, saves through the service, pushes the SMTP settings and return
 * address to the portal, and records a preference flag. The Test button runs onAsyncExecute
 * through NVThreadService to mail the return address, and renderView reports the outcome and
 * clears the testing flag.
 */
package com.obviro.netview.app.core.support;

import com.obviro.netview.app.core.domain.AdvanceSetupTaskPanel;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.protocols.Mailer;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.settings.SettingsService;
import com.obviro.nvsi.settings.model.SMTPSettings;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.mail.AuthenticationFailedException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;

public class MailSettings implements AdvanceSetupTaskPanel<UIComponent>, IAsyncView<AsyncWrapper<SMTPSettings>> {
	/**
	 * Preference key whose presence initialize treats as configured; apply stores "true" under it
	 * after a successful save.
	 */
	public static final String PREF_KEY = "mail.settings";
	public static final String MSG_CAT  = "getting.started.smtp"; //$NON-NLS-1$
	
	private static final int LG_WIDTH = 150;
	private static final int SM_WIDTH = 60;
	/**
	 * Values of the security combo; the security field holds one of them and applySecurity turns
	 * it into the ssl and tls flags.
	 */
	private static final String SECURITY_NONE  = "NONE";
	private static final String SECURITY_SSL   = "SSL";
	private static final String SECURITY_TLS   = "TLS";
	
	/**
	 * EL name of this panel, set by initialize; the security combo and the test button bind
	 * through it, the form fields through settingsEL.
	 */
	String accessor;
	String settingsEL;
	SMTPSettings settings;
	/**
	 * Property copy of settings as last loaded or saved; it supplies the password when the form
	 * leaves it empty or at "nochange".
	 */
	SMTPSettings origsettings;
	SettingsService service;
	boolean isTesting;
	/**
	 * Static, so shared by every instance; set from the preference in initialize, recomputed by
	 * isSetupCompleted and set to true by apply.
	 */
	static Boolean isConfigured;
	/**
	 * Combo value, derived from the loaded ssl and tls flags in getSettings and written back to
	 * them by applySecurity.
	 */
	String security;
	
  
  public MailSettings() {}

	//========================================================================
	/**
   * Return the configurable component.
   */
	@Override
	public UIComponent getComponent() {
		IMessages msg = MessageFactory.loadAppBundle();
		
		FormLayoutBuilder.FormColumnBuilder fc = Component.formLayout()
		    .highlight()
		    .localization(msg, MSG_CAT)
		    .section(msg.get(MSG_CAT, "form"))
		    .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
		    .column()
		    .widthPercent(50);
		// Port accepts at most 5 digits. User and password are disabled through EL whenever
		// authEnabled is false, and the auth checkbox submits partially so the toggle reaches the
		// server without a full submit. The security combo binds to this panel's security property
		// rather than to the bean, which stores two flags.
		fc.addField(Component.inputText("hostname")
            .ve("value", EL.field(settingsEL, "host"), String.class)
            .width(LG_WIDTH)
            .required(true)
            .focus())
         .addField(Component.inputText("port")
            .filterNumericOnly()
            .maxLength(5)
            .width(SM_WIDTH)
            .required(true)
            .ve("value", EL.field(settingsEL, "port"), Integer.class))
         .addField(Component.checkbox("auth")
            .partialSubmit(true)
            .ve("value", EL.field(settingsEL, "authEnabled"), Boolean.class))
         .addField(Component.inputText("user")
            .width(LG_WIDTH)
            .ve("disabled", EL.notField(settingsEL, "authEnabled"), Boolean.class)
            .ve("value", EL.field(settingsEL, "username"), String.class))
         .addField(Component.inputText("password")
            .password()
            .width(LG_WIDTH)
            .passDisplay("nochange")
            .maxLength(20)
            .partialSubmit(true)
            .ve("disabled", EL.notField(settingsEL, "authEnabled"), Boolean.class)
            .ve("value", EL.field(settingsEL, "password"), String.class))
         .addField(Component.comboSelection("mode")
            .addItem(SECURITY_NONE, msg.get(MSG_CAT, "none"))
            .addItem(SECURITY_SSL, msg.get(MSG_CAT, "ssl"))
            .addItem(SECURITY_TLS, msg.get(MSG_CAT, "tls"))
            .ve("value", EL.get(accessor, "security"), String.class))
         .end()
         .column()
         .widthPercent(50)
         .addField(Component.inputText("retaddress")
            .width(LG_WIDTH)
            .required(true)
            .ve("value", EL.field(settingsEL, "returnAddress"), String.class))
         .addField(Component.inputText("subject")
            .width(LG_WIDTH)
            .ve("value", EL.field(settingsEL, "defaultSubject"), String.class))
         .addField(Component.inputText("contimeout")
            .filterNumericOnly()
            .maxLength(8)
            .width(SM_WIDTH)
            .title("Milliseconds, 0 indicates Default Timeout")
            .ve("value", EL.field(settingsEL, "connectTimeout"), Integer.class))   //$NON-NLS-1$
         .addField(Component.inputText("sendtimeout")
            .filterNumericOnly()
            .maxLength(8)
            .width(SM_WIDTH)
            .title("Milliseconds, 0 indicates Default Timeout")
            .ve("value", EL.field(settingsEL, "sendTimeout"), Integer.class))  //$NON-NLS-1$
         .addField(Component.inputText("maxpm")
            .filterNumericOnly()
            .maxLength(6)
            .width(SM_WIDTH)
            .ve("value", EL.field(settingsEL, "maxSendPerMin"), Integer.class));  //$NON-NLS-1$
    
    // Fixed 725-pixel panel holding the form.
    PanelBuilder builder = Component.panel()
        .style().width(725).end();
    builder.add(fc.end());
	    
    return builder.build();
	}

	
	/**
	 * Loads once after each initialize, which resets settings to null; service must already be
	 * set. If the property copy fails, origsettings falls back to the same object, so later
	 * password restoration reads the live bean.
	 */
	public SMTPSettings getSettings() {
		if (settings == null) {
			settings = service.get(SMTPSettings.class);
			updateSecurity(settings);
			try {
				origsettings = new SMTPSettings();
				BeanUtils.copyProperties(origsettings, settings);
			} catch (Throwable t) {
				t.printStackTrace();
				origsettings = settings;
			}
		}
		return settings;
	}
	
	/**
	 * ssl wins over tls when both flags are set; neither flag gives NONE.
	 */
	private void updateSecurity(SMTPSettings settings) {
    if (settings.ssl) {
    	security = SECURITY_SSL;
    } else if (settings.tls) {
    	security = SECURITY_TLS;
    } else {
    	security = SECURITY_NONE;
    }		
	}
	
	
	//===========================================
	// AdvanceSetupTaskPanel Methods
	//===========================================
	@Override
	public String getDescription() {
		return getTitle();
	}
	@Override
	public String getTitle() {
		return MessageFactory.get(MSG_CAT, "title");
	}
	@Override
	public String getIcon() {
		return "/images/contextmenu/mail.png";
	}
	@Override
	public String getPrefKey() {
		return PREF_KEY;
	}
	@Override
	public String getLoadingText() {
		// The settings are read synchronously in getSettings, so nothing is ever loading.
		return null;
	}
	@Override
	public boolean isConfigured() {
		return isSetupCompleted();
	}
  
	/**
	 * Must run before getSettings or getComponent. It sets both EL names, takes a settings service
	 * for the first authentication in the provider's list, forces a reload on the next
	 * getSettings, and reads the configured flag from preferences.
	 */
	@Override
  public void initialize(String accessor) {
	  this.accessor = accessor;
	  settingsEL = EL.chain(accessor, "settings");
	  service = ServiceFactory.get(SettingsService.class, 
	  		AdapterFactory.getAuthProvider().getAuthentication().get(0));
	  
	  settings = null;
		isConfigured = Preferences.getInstance().hasValue(PREF_KEY);
  }
	
	
	/**
	 * A null security counts as NONE; SSL gives ssl true and tls false, TLS the reverse, and any
	 * other value clears both.
	 */
	private void applySecurity(SMTPSettings settings) {
		if (security == null || security.equals(SECURITY_NONE)) {
			settings.ssl = false;
			settings.tls = false;
			return;
		} 
		settings.ssl = security.equals(SECURITY_SSL);
		settings.tls = security.equals(SECURITY_TLS);
	}


	/**
	 * Make sure users password (NOCHANGE) is not overwritten to null.
	 */
	@Override
  public boolean apply() {
		// On a service error its message is shown and false returned, and any thrown error is
		// shown and also yields false. TLS adds a starttls property string for the portal, and
		// username and password go to the portal only when authentication is enabled. After
		// success the original copy is refreshed, so a later apply can restore the password again.
		try {
			// dont take null, or "nochange" if they didnt change the password
			if (StringUtils.isEmpty(settings.password) || "nochange".equals(settings.password)) {
				if (origsettings != null)
					settings.password = origsettings.password;

			}
			applySecurity(settings);
			BaseOutParams params = service.save(settings);
			if (params.hasError()) {
				Notify.getInstance().error(params.getResponse().getMessage());
				return false;
			}
		  AdapterFactory.getPortal().updateEmailNotifications(null, settings.returnAddress);
			String advanceMailProps = null;
			if (settings.tls) {
				advanceMailProps = "mail.smtp.starttls.enable=true";
			}
		  AdapterFactory.getPortal().updateSMTPSettings(settings.host, settings.port, settings.ssl, 
					settings.authEnabled ? settings.username : null, 
							settings.authEnabled? settings.password : null, advanceMailProps);
			
		  Preferences pref = Preferences.getInstance();
		  pref.setValue(PREF_KEY, "true");
		  pref.store();
	    Notify.getInstance().success(MessageFactory.get(MSG_CAT,  "saved")); //$NON-NLS-1$
	    isConfigured = true;
	    BeanUtils.copyProperties(origsettings, settings);
	    return true;
		} catch (Throwable t) {
			Notify.getInstance().error(t.getMessage());
		}
		return false;
  }
	
	
	/**
	 * Sets the flag that disables the Test button and shows the status text, then queues
	 * onAsyncExecute with the current settings bean; renderView clears the flag.
	 */
	public void onTest(ActionEvent e) {
		isTesting = true;
		NVThreadService.asyncSubmit(this, AsyncWrapper.<SMTPSettings>create(settings));
	}
	
	public boolean isTesting() {
		return isTesting;
	}
	
	/**
	 * Status text for the running test, filled with the return address, or an empty string before
	 * the settings are loaded.
	 */
	public String getStatusText() {
		return MessageFactory.fetch(MSG_CAT+".sendtest", settings != null ? settings.returnAddress : ""); //$NON-NLS-1$
	}
	
	@Override
	public void appendButtons(ButtonGroupBuilder bg) {
		bg.addButton(Component.button(ButtonType.TEST)
			.ve("disabled", EL.get(accessor, "testing"), Boolean.class)
			.actionListener(EL.get(accessor, "onTest")))
			.addStatus(EL.get(accessor, "testing"), EL.get(accessor, "statusText"));
	}
	
	//===========================================
	// IAsyncView Methods
	//===========================================
	@Override
	public void onAsyncExecute(AsyncWrapper<SMTPSettings> wrapper) {
		// Tests against a copy, so substituting the stored password leaves the form bean
		// unchanged; substitution happens only when auth is on and setup is already configured.
		// The message goes from and to the return address, and any failure is stored on the
		// wrapper instead of thrown, for renderView to report.
		try {
			SMTPSettings testSettings = new SMTPSettings();
			applySecurity(settings);
			BeanUtils.copyProperties(testSettings, settings);
			//Make sure password was not wiped out if they didnt change then pass in correct password
			if (settings.authEnabled && isConfigured && (StringUtils.isEmpty(settings.password) || "nochange".equals(settings.password))) {
				testSettings.password = origsettings.password;
			}
			Mailer.getInstance(testSettings)
			    .message()
			    .from(testSettings.returnAddress, null)
			    .addTo(testSettings.returnAddress)
			    .subject("Email Test") //$NON-NLS-1$
			    .text("Testing SMTP Settings...") //$NON-NLS-1$
			    .send();
		} catch (Exception t) {
			wrapper.setThrowable(t);
		}
	}

	
	@Override
	public void renderView(AsyncWrapper<SMTPSettings> wrapper) {
		isTesting = false;
		if (wrapper.hasError()) {
			// An authentication failure without a message is reported as a wrong user name or
			// password; any other error shows its own message.
			if ((Object) wrapper.getThrowable() instanceof AuthenticationFailedException &&
					wrapper.getThrowable().getMessage() == null) {
				Notify.getInstance().error("SMTP Test Failed", "User Name or Password is incorrect");
			} else {
				Notify.getInstance().error("SMTP Test Failed", wrapper.getThrowable().getMessage());
			}
		} else {
			Notify.getInstance().success(MessageFactory.get(MSG_CAT,  "sendpassed")); //$NON-NLS-1$
		}
	}
	
	
	//========================================================================
	// DATAMODEL
	//========================================================================
	@Override
	public void initDataModel() {
	}

	
	//========================================================================
	// STATIC METHODS
	//========================================================================
	public static boolean isSetupCompleted() {
		// Reads the stored settings through its own service, independent of any instance, and
		// counts setup as complete only when both host and return address are non-blank; the
		// result also updates the shared static flag.
		SettingsService settingsSvc = ServiceFactory.get(SettingsService.class, 
        AdapterFactory.getAuthProvider().getAuthentication().get(0));
		
		SMTPSettings settings = settingsSvc.get(SMTPSettings.class);
		if (settings != null && StringUtils.isNotBlank(settings.host)
				&& StringUtils.isNotBlank(settings.returnAddress)) {

			MailSettings.isConfigured = Boolean.TRUE;
		} else {
			MailSettings.isConfigured = Boolean.FALSE;
		}
		return MailSettings.isConfigured.booleanValue();
	}


	public static void displaySetupRequiredMessage() {
		Notify.getInstance().show(AlertType.ERROR,
				MessageFactory.get("smpt.setupRequired", "title"),
				MessageFactory.get("smpt.setupRequired", "message"), 8);
	}


	/**
	 * Getter and setter used by the security combo through the accessor EL.
	 */
	public String getSecurity() {
	  return security;
  }
	public void setSecurity(String security) {
	  this.security = security;
  }	
}
