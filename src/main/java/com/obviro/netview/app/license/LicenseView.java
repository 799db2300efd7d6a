/*
 * Builds and drives a JSF license-management popup. It loads licenses and RTM counts from
 * ILicenseService, shows them as tabs of tables and detail frames, lets the user upload a license
 * XML file to scan and register, and emails a license request. initDataModel must run before
 * getComponent, because the builders read info, appserverAvailable and rtmEnabled, which it sets.
 * Inputs and buttons bind through EL to properties of this instance under the controller name CID,
 * so the getters and setters below are the live state the page reads and writes. Without a working
 * license service, registration copies the file to a temp directory and runs a licenseimporter
 * process, whose output arrives through processLine.
 */
package com.obviro.netview.app.license;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVConverter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.protocols.Mailer;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.service.process.IOWOutputListener;
import com.obviro.netview.service.process.OwareCmdExec;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.IFrameBuilder;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.PortalPropsUtil;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.app.ResourceType;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.license.LicenseErrorInfo;
import com.obviro.nvcore.license.LicenseManager;
import com.obviro.nvcore.listener.NVResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.IReleaseInfo;
import com.obviro.nvsi.core.model.ReleaseInfoDTO;
import com.obviro.nvsi.license.ILicenseService;
import com.obviro.nvsi.license.License;
import com.obviro.nvsi.license.LicenseInfo;
import com.obviro.nvsi.license.LicenseParams;
import com.obviro.nvsi.license.LicenseScanInfo;
import com.obviro.nvsi.license.RTMData;
import com.obviro.nvsi.license.RTMInfo;
import com.obviro.nvsi.settings.model.SMTPSettings;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.domain.RadioLayout;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.RegExpTypes;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.mail.MessagingException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as its own controller in several roles: popup context, service callback for ADD results,
 * sort provider and row listener for both license tables, async view for the request mail, and
 * output listener for the local license importer.
 */
public class LicenseView implements IAsyncComponent<UIComponent>, IPopupContext, IServiceCallback, ITableSortProvider<License>,
		RowSelectionListener, IAsyncView<Boolean>, IOWOutputListener {
	
	/**
	 * User-object tag for serviceAction; only ADD produces a notification there.
	 */
	private enum ActionType {
		VIEW, ADD
	}

	private static Log LOG = Logger.getLogger(LicenseView.class);
	public static final SimpleDateFormat DATE_LICENSE = new SimpleDateFormat("dd-MMM-yyyy") ;
	/**
	 * Message key prefixes for the general view text, the request tab's contact block, and the
	 * registration error texts numbered .1 to .7.
	 */
	private static final String LICENSE_MSG_CAT = "license.view";
	private static final String LICENSE_INFO_MSG_CAT = "license.view.contact.info";
	private static final String LICENSE_ERR_MSG_CAT = "license.view.error";
	/**
	 * Prefix of the style color that getExpirationStyle chooses by threshold severity.
	 */
	private static final String MSG_PROP_PREFIX = "license.expire.warning";
	/**
	 * Prefix of the SMTP settings that doSendAction reads from the message bundles.
	 */
	private static final String MSG_EMAIL_PREFIX = "lic.mail.smtp.";

	/**
	 * Name this instance is registered under in ComponentRegistry. EL.get(CID, "x") binds a
	 * component to property x of this view, so renaming a getter or setter breaks the matching
	 * binding.
	 */
	private static final String CID = "licViewCntrl";
	/**
	 * Registry key (ADHOC type) holding the flag that isLicenseCheckRequired reads.
	 */
	public static final String LEXP = "licExpCheck";
	/**
	 * Pixel width of each contact input on the request form.
	 */
	private static final int INPUT_SIZE = 350;
	
	public static final String BRAND_LOGO_KEY = "BetaFB_LOGO";
	public static final String BRAND_EMAIL_KEY = "BetaFB_EMAIL";
	public static final String BRAND_SUBJECT_KEY = "BetaFB_SUBJECT";
	
	
	IPopupPanel<?, ?> popup;
	
	/**
	 * licenseModel holds the installed licenses returned by the service; regLicenseModel holds the
	 * licenses found in the last scanned upload.
	 */
	List<License> licenseModel;
	List<License> regLicenseModel;
	
	/**
	 * Option texts for the activation combo, reused across rebuilds.
	 */
	List<String> activationOptions;
	List<RTMData> rtmModel;
	RTMInfo rtmInfo;
	Map<String, List<LicenseProperty>> properties;
	ILicenseService licenseService;
	
	HtmlPanelGroup viewRoot;
	PanelBuilder gridPanel;
	
	/**
	 * Containers created once whose children are replaced each time a table is rebuilt.
	 */
	HtmlPanelGroup tablePanel;
	HtmlPanelGroup regTablePanel;
	HtmlPanelGroup requestPanel;
	
	/**
	 * Detail panels kept across rebuilds once created.
	 */
	PanelBuilder licensePanel;
	PanelBuilder regLicensePanel;
	/**
	 * Index of the currently selected tab, updated by tabChanged. rowSelectionChange and
	 * isShowSendBtn use it to tell which tab's table or form is active.
	 */
	int selectedIndex = 0;
	int regLicenseSelectedIndex = 0;
	/**
	 * Row shown in the product detail frame; initDataModel resets it to 0 when it no longer fits
	 * the reloaded list.
	 */
	int licenseSelectedIndex = 0;
	String selectedText;
	String regSelectedText;
	String selectedDescription;
	String regSelectedDescription;
	String selectedKey;
	String regSelectedKey;
	LicenseManager licenseMgr;
	IAuthProvider provider;
	
	boolean rtmEnabled;
	/**
	 * Session id, cached on first use by getSelectedText and getRegSelectedText.
	 */
	private String session;
	/**
	 * String form of a boolean, bound to the status component of the button group.
	 */
	private String sending = Boolean.FALSE.toString();
	private LicenseInfo info;
	/**
	 * Set true before the local importer runs and cleared by processLine when the importer prints
	 * Done. If it is still true after the process returns, the import did not confirm success and
	 * no success notice is shown.
	 */
	private boolean localLoadError = false;
	/**
	 * Set while a request mail is in flight; isSendDisabled also disables the button while contact
	 * data is incomplete.
	 */
	private boolean sendDisabled = false;
	

	IMessages msg;
	IMessages brandedMsg;
	private String activationDate;
	/**
	 * Maps option position keys ("0", "1", ...) to dates; getRTMActivationDates rebuilds it on
	 * each call.
	 */
	private Map<String, Date> activationTextToDate = null;
	/**
	 * True only after getAllLicenses returned a response that is not an ERROR; it selects the full
	 * tabbed layout instead of the upload-only layout.
	 */
	private boolean appserverAvailable = false;
	private boolean registerProduct = false;
	private boolean registerRTM = false;
	/**
	 * URL of an uploaded license that passed validation and scanning. A non-null value means a
	 * registration is pending, which switches the button set through the isShow*Btn methods.
	 */
	private String url = null;
	/**
	 * License types reported by the last scan; clearRegistrationState sets it back to 0.
	 */
	private int licenseType = 0;

	BeanTableBuilder regLicenseTable;
	BeanTableBuilder licenseTable;

	/**
	 * Request form values bound through EL; error carries the failure message from doSendAction to
	 * renderView.
	 */
	String userName;
	String phone;
	String email;
	String company;
	String requestItem;
	String addInfo;
	String error;

	/**
	 * Kept so that a successful registration can refill its items.
	 */
	ComboSelectBuilder activationOpts = null; 
	
	/**
	 * Registers this instance so that EL expressions naming CID resolve to it. A failed service
	 * lookup is only logged and leaves licenseService or provider null; a null licenseService
	 * makes registration take the local importer path.
	 */
	public LicenseView() {
		ComponentRegistry.register(CID, this);
		try {
			licenseService = ServiceFactory.get(ILicenseService.class);
			provider = Factory.getInstance(IAuthProvider.class);
		} catch (Exception e) {
			LOG.warn("Unable to initialize required services! : " + e.getMessage());
		}
	}

	@Override
	public UIComponent getComponent() {
		// Expects initDataModel to have run. info must be non-null even when the app server is
		// unavailable, because getProductExpirationInfo is evaluated as an argument before add
		// decides whether to include it.
		PanelBuilder root = Component.panel().id("licUpPnlx")
				.style().width(750).end()
				.add(appserverAvailable, this.getProductExpirationInfo())
				.add(this.getLicenseView())
				.add(this.getButtonView())
				;
		return root.build();
	}

	
	/**
	 * Shows the expiry date and the days remaining in two floated halves; the inner panel is added
	 * only when info has an expiry date. The texts take their value and color style from
	 * getExpirationDate, getDaysRemaining and getExpirationStyle through EL.
	 */
	private UIComponent getProductExpirationInfo() {
		
		return Component.panel()
				.hoverHighlightStyle()
				.style()
					.height(20)
					.margin(new int[]{5})
				.end()
				.add(info.getExpireDate() != null
						,Component.panel()
								.add(Component.panel()
										.style()
											.floating(FloatType.LEFT)
											.padding(new int[]{0,0,0,3})
										.end()
										.add(
											Component.text()
											.styleCSS("font-weight: bold; ")
											.value(getMessage("license.view.expire.status.1") + " ")
											)
										.add(
												Component.text()
												.ve("style", EL.get(CID, "expirationStyle"), String.class)
												.ve("value", EL.get(CID, "expirationDate"), String.class)
											)
										)
								.add(		
										Component.panel()
										.style()
												.floating(FloatType.RIGHT)
												.padding(new int[]{0,0,0,3})
										.end()
											.add(
												Component.text()
												.value(getMessage("license.view.expire.status.2") + " ")
												)
											.add(
												Component.text()
												.ve("style", EL.get(CID, "expirationStyle"), String.class)
												.ve("value", EL.get(CID, "daysRemaining"), String.class)
											)										
											.add(
												Component.text()
												.value(" " + getMessage("license.view.expire.status.3"))
												)										
									)
								)
				.build();
	}

	public UIComponent getButtonView() {
		
		ButtonGroupBuilder bgp = Component.buttonGroup();
		// The send button is built only when the registry flag and an expiring license call for a
		// request, or when no expiry date is known. Even then, isShowSendBtn renders it only on
		// the request tab, and isSendDisabled blocks clicks.
		if (needLicenseCheck() || info.getExpireDate() == null) {

			// When a request link message is configured, clicking the button also opens that link
			// in a new window, and the button does not toggle its state on submit.
			String link = getMessage("license.view.request.link");
			boolean linkable = link != null && link.length() > 0;

			// The rendered and disabled states come from isShowSendBtn and isSendDisabled through
			// EL and are evaluated again on each render.
			ButtonBuilder bb = Component.button(ButtonType.APPLY)
					.ve("rendered", EL.get(getControllerName(), "showSendBtn"), Boolean.class)
					.ve("disabled",	EL.get(getControllerName(), "sendDisabled"), Boolean.class)
					.actionListener(EL.get(CID, "sendAction"))
					.title(getMessage("license.view.button.send"))
					;
			if (linkable){
				bb.onClick("window.open('" + link + "','_blank');").toggleStateOnSubmit(false);
			}
			bgp.addButton(bb);
		} 
		// The close button is always present; the status text shows while the sending property is
		// true.
		bgp.addButton(Component.button(ButtonType.CLOSE)
					.actionListener(EL.get(CID, "closeAction"))
					.title(getMessage("license.view.button.close"))
					)
				.addStatusComponent(EL.get(CID, "sending"), getMessage("license.view.button.status"))
				;
		return bgp.build();
	}

	/**
	 * True only when the ADHOC registry flag is set and the license summary says the license
	 * expires; a null info gives false.
	 */
	public boolean needLicenseCheck() {
		if (isLicenseCheckRequired() && info != null && info.isExpires()) {
			return true;
		}
		return false;
	}
	
	/**
	 * The request tab sits at index 2 when the RTM tab comes before it and at index 1 otherwise.
	 * Example: rtmEnabled false and selectedIndex 1 returns true.
	 */
	public boolean isShowSendBtn() {
		if ((rtmEnabled && selectedIndex == 2) || (rtmEnabled == false && selectedIndex == 1)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public void closeAction(ActionEvent e) {
		close();	
	}

	/**
	 * Disables the button first so a second click cannot queue another mail; onAsyncExecute then
	 * sends and renderView reports the result. A failed submit is only printed and leaves
	 * sendDisabled true.
	 */
	public void sendAction(ActionEvent e) {
		sendDisabled = true;
		try {
			NVThreadService.asyncSubmit(this, null);
		} catch(Throwable t) {
			t.printStackTrace();
		}		
	}

	
	// Asyncronous Rendering -------------------------------------------------------------------------------------------

	@Override
	public void onAsyncExecute(Boolean userObject) {
		// Runs on the async thread; all reporting of the outcome waits for renderView.
		doSendAction();
	}

	/**
	 * Reads error as doSendAction left it. Null means the mail went out, so the popup closes and
	 * the button stays disabled; otherwise the button is enabled again for another try. error is
	 * cleared afterwards so the next send starts clean.
	 */
	@Override
	public void renderView(Boolean userObject) {
		try {
			if (error == null) {
				Notify.getInstance().success("License Request Sent");
				sendDisabled = true;
				close();
			} else {
				Notify.getInstance().error("Error sending license request", error);
				sendDisabled = false;
			}
			
		} catch (Throwable t) {
			t.printStackTrace();
		} 
		error = null;
	}

	/**
	 * SMTP host, credentials, recipient, subject and optional BCC all come from message keys under
	 * lic.mail.smtp., so the custom bundle can override them. The port text must parse as an
	 * integer after trimming.
	 */
	public void doSendAction() {

		final String host = getMessage(MSG_EMAIL_PREFIX + "host");
		final String auth = getMessage(MSG_EMAIL_PREFIX + "auth");
		final String port = getMessage(MSG_EMAIL_PREFIX + "port");
		final String authEmail = getMessage(MSG_EMAIL_PREFIX + "auth.emailaddress");
		final String authPassword = getMessage(MSG_EMAIL_PREFIX + "auth.password");
		final String emailTo = getMessage(MSG_EMAIL_PREFIX + "toAddress");
		final String subject = getMessage(MSG_EMAIL_PREFIX + "subject");
		final String bcc = getMessage(MSG_EMAIL_PREFIX + "bcc");


		// SSL is forced on and TLS off; the return address is the authenticating account.
		SMTPSettings testSettings = new SMTPSettings();
		testSettings.ssl = true;
		testSettings.tls = false;
		testSettings.host = host;
		testSettings.port = Integer.valueOf(port.trim());
		testSettings.username = authEmail;
		testSettings.password = authPassword;
		testSettings.returnAddress = authEmail;

		// Authentication is turned on only when the auth message reads true, ignoring case and
		// surrounding spaces.
		if (Boolean.valueOf((auth.trim())) == true) {
			testSettings.authEnabled = true;
			if (! StringUtils.isEmpty(authPassword)) {
				testSettings.password = authPassword;
			}
		}

		try {

			// Body order: the user's request from getEmailMessage, then OS and JVM memory figures,
			// then build and release versions.
			StringBuilder messageTxt = new StringBuilder();
			messageTxt.append(getEmailMessage());
			messageTxt.append("\n" + "ENVIRONMENT\n-----------\n");
			messageTxt.append("OS Name: " + System.getProperty("os.name") + "\n");
			messageTxt.append("OS Version: " + System.getProperty("os.version") + "\n");
			messageTxt.append("OS Arch: " + System.getProperty("os.arch") + "\n");
			final Runtime runtime = Runtime.getRuntime();

			// Used memory is the heap currently allocated minus its free part; the total line
			// reports the JVM's maximum heap. Both use the default locale's digit grouping.
			final long usedMemory = runtime.totalMemory() - runtime.freeMemory();
			final NumberFormat formatter = NumberFormat.getInstance();
			messageTxt.append("Used Portal Memory: " + formatter.format(usedMemory) + " Bytes" + "\n");
			messageTxt.append("Total Portal Memory: " + formatter.format(runtime.maxMemory()) + " Bytes" + "\n\n");

			messageTxt.append("\n" + "VERSION INFORMATION\n-------------------\n");
			messageTxt.append("Portal Build: " + PortalPropsUtil.get("synergy.build") + "\n");

			// Release information is optional: any failure is logged, and the mail is sent without
			// the version block.
			try {
				IReleaseInfo service = ServiceFactory.get(IReleaseInfo.class);
				ReleaseInfoDTO ri = service.getServerProducts();
				if (ri != null) {
					messageTxt.append(String.format("Package Version: %s\n", ri.packageDescription));
					messageTxt.append(String.format("Bridge Version: %s\n", ri.bridgeVersion));
					messageTxt.append("\n" + "COMPONENT VERSIONS:\n\n");
					for (String c : ri.components) {
						messageTxt.append(c + "\n");
					}
				}
			} catch (Throwable t) {
				LOG.error("Unable to retrieve release information.");
				t.printStackTrace();
			}

			Mailer.MailerMessage m = Mailer.getInstance(testSettings).message()
					.from(authEmail, null)
					.addTo(emailTo)
					.subject(subject)
					.text(messageTxt.toString());
			
			// A blank BCC adds no recipient, and a failure while adding it is ignored, so the mail
			// still goes to the main address.
			try {
				if (bcc != null && bcc.length() > 0) {
					m.addBCC(bcc);
				}
			} catch (Exception e) {}
			
			this.doTrySend(m);

		} catch (Throwable t) {
			// Every failure ends up here, including the last send exception from doTrySend;
			// storing its message in error makes renderView report failure.
			t.printStackTrace();
			this.error = t.getMessage();
		}
	}

	/**
	 * attempt starts at 1, and each MessagingException increments it. When it reaches 3, after the
	 * second failed send, the exception is rethrown to doSendAction. A successful send ends the
	 * loop at once.
	 */
	private void doTrySend(Mailer.MailerMessage m) throws MessagingException {
		
		
		boolean success = false;
		int attempt = 1;
		
		while (!success && (attempt < 4)) {
			try {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Sending email attempt " + attempt);
				}
				m.send();
				success = true;			
			} catch (MessagingException me) {
				attempt++;
				if (attempt == 3) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Sending email attempt " + attempt + " failed");
					}
					throw me;
				}
			}
		}
		
	}

	/**
	 * Fills the request body from the form-bound fields. A blank company or title prints NA, a
	 * blank comment prints a placeholder sentence, and missing info or RTM data prints NA.
	 */
	private Object getEmailMessage() {

		StringBuilder sb = new StringBuilder();

		sb.append(String.format("License Information Request from %s,\n\n", userName));

		sb.append("CONTACT INFORMATION\n");

		sb.append(String.format("=> Name: %s\n", userName));
		sb.append(String.format("=> Phone: %s\n", phone));
		sb.append(String.format("=> Email: %s\n", email));
		sb.append(String.format("=> Company: %s\n\n", StringUtils.isEmpty(company) ? "NA" : company));

		sb.append("LICENSE INFORMATION\n");

		sb.append(String.format("=> Title: %s\n", StringUtils.isEmpty(requestItem) ? "NA" : requestItem));
		sb.append(String.format("=> Comment: %s\n\n", StringUtils.isEmpty(addInfo) ? "[User left no comment/input]" : addInfo));

		sb.append(String.format("=> Expiration Date: %s\n", (info == null) || (info.getExpireDate() == null) ? "NA"
				: info.getExpireDate().toString()));
		sb.append(String.format("=> RTM count : %s\n",
				(rtmInfo == null) || (StringUtils.isEmpty(rtmInfo.getMaximumRTM())) ? "NA" : rtmInfo.getMaximumRTM()));
		sb.append(String.format("=> Managed Devices: %s\n\n", rtmInfo == null ? "NA" : rtmInfo.getCurrentRTMTotal()));

		return sb.toString();

	}



	// View Components -------------------------------------------------------------------------------------------------
	
	public void close() {
		// Does nothing until setPopupReference has supplied the popup.
		if (popup != null)
			popup.close();
	}

	/**
	 * Product tab: an optional RTM header panel when rtmEnabled, then the paged product table,
	 * then the detail frame for the selected row.
	 */
	private UIComponent getProductLicenseView() {

		return Component.panel()
				.style().height(500).end()
				.add(Component.panel()
								.hoverHighlightStyle()
								.style()
									.margin(new int[] { 5 })
								.end()
								.retain()
								.add(rtmEnabled, Component.panel()
										.id("licMHdrA")
										.style()				
											.padding(new int[] { 5, 5, 5, 0 })
										.end()
									)
								.add(Component.panel()
										.add(getLicenseTable())
									)
							)
				.add(getLicenseDetailView())
				.build();
	}
	
	
	/**
	 * With the app server available, the tab order is product, RTM (if enabled), request (if
	 * needLicenseCheck), then registration. This order fixes the index values that isShowSendBtn,
	 * rowSelectionChange and setSelectedIndex test. Without the app server, a single tab offers
	 * only a checkbox that reveals the XML upload wired to registerAction.
	 */
	private UIComponent getLicenseView() {

		if (appserverAvailable) {
		
			return Component.tabset()
					.selected(selectedIndex)
					.tabChangeListener(EL.get(getControllerName(), "tabChanged"))
					.add(Component.tab().label(getMessage("license.view.2")).add(this.getProductLicenseView()))
					.add(rtmEnabled, Component.tab().label(getMessage("license.view.4")).add(getRTMView()))
					.add(needLicenseCheck()
							, Component.tab().label(getMessage("license.view.8"))
										.add(getLicenseRequest())
						)
					.add(Component.tab().label(getMessage("license.view.18"))
						.add(this.getRegisterLicenseView())
					)
					.build();

		} else {

			return Component.tabset()
					.selected(selectedIndex)
					.tabChangeListener(EL.get(getControllerName(), "tabChanged"))
					.add(Component.tab()
								.label(getMessage("license.view.2"))
								.add(
										Component.panel()
										.add(
												Component.checkbox("lfchx")
												.styleCSS("font-weight: bold; ")
												.partialSubmit(true)
												.ve("value", EL.get(getControllerName(), "registerProduct"), Boolean.class)
												.style()
													.floating(FloatType.LEFT)
													.margin(new int[] { 5, 0, 0, 0 })
												.end()
												)
										.add(
												Component.label()
												.styleCSS("font-weight: bold; ")
												.style()
													.floating(FloatType.LEFT)
													.margin(new int[] { 5, 0, 0, 3 })
												.end()
												.value(getMessage("license.view.1"))
											)
										)
										.add(
												Component.panel()
												.id("lfuid")
												.style()
													.padding(new int[]{0,0,0,5})
													.floating(FloatType.LEFT)
												.end()
												.ve("rendered", EL.get(getControllerName(), "registerProduct"), Boolean.class)
												.add(
														Component.fileUpload("lfuidlicRegz")
														.multipleFiles(false)
														.fileTypes(InputFileUpload.FileTypes.XML)
														.autoStart(true)
														.buttonLabel(getMessage("license.view.selectAndRegisterFile"))
														.actionListener(EL.get(getControllerName(), "registerAction"))
												)
										)
								)
							.build();
		}

	}



	/**
	 * Keeps selectedIndex in step with the client, so row events and button visibility refer to
	 * the visible tab.
	 */
	public void tabChanged(TabChangeEvent e) {
		selectedIndex = e.getNewTabIndex();
	}

	/**
	 * Request tab: a product contact block built from the optional contact-info messages, the
	 * required contact form, and the request choices with a comment box.
	 */
	private UIComponent getLicenseRequest() {

		PanelBuilder req = Component.panel();

		List<String> saleItems = getSaleItems();

		PanelBuilder items = Component.panel();
		// Fills in the default name and a blank company before the form binds to those fields.
		initUserInfo();

		// The radio list of requested items is added only when at least one sale item message
		// exists.
		if (saleItems != null && saleItems.size() > 0) {

			// Choosing a radio stores the item text itself in requestItem, which appears as the
			// Title line of the mail.
			RadioSelectBuilder rsb = Component.radioSelect("licTermI")
					.layout(RadioLayout.PAGE_DIRECTION)
					.ve("value", EL.get(getControllerName(), "requestItem"), String.class)
					;
			for (String item : saleItems) {
				rsb.addItem(item, item);
			}
			items.add(rsb);

		}

		PanelBuilder detailPanel = Component.panel()
				.hoverHighlightStyle()
				.style()
					.height(110)
				.end();
		
		detailPanel.add(Component.text().value(getMessage("license.view.header.lic")).styleCSS(" font-size: 13px; color: black; font-weight: bold; "));
		
		String prodName = getMessage(LICENSE_INFO_MSG_CAT + ".product");
		if (StringUtils.isNotBlank(prodName)) {
			detailPanel.add(Component.text()
					.value(prodName)
					.styleCSS("font-size: initial; ")
					.style()
						.widthPercent(100)
						.floating(FloatType.LEFT)
						.margin(new int[] { 5, 0, 0, 5 })
					.end()
					);			
		}
		
		String desc = getMessage(LICENSE_INFO_MSG_CAT + ".description");
		if (StringUtils.isNotBlank(desc)) {
			
			// A description that contains % is used as a String.format pattern with the remaining
			// days. For example, a message containing %s with 12 remaining days shows 12 in its
			// place.
			if (desc.contains("%")) {
				desc = String.format(desc, info.getRemainingDays());
			}
			
			detailPanel.add(Component
					.text()
					.value(desc)
					.styleCSS("font-size: small; ")
					.style()
						.widthPercent(100)
						.floating(FloatType.LEFT)
						.margin(new int[] { 0, 0, 0, 5 })
					.end()
					);
		}
		
		String phone = getMessage(LICENSE_INFO_MSG_CAT + ".phone");
		if (StringUtils.isNotBlank(phone)) {
			detailPanel.add(Component.text()
					.value(phone)
					.style()
						.widthPercent(100)
						.floating(FloatType.LEFT)
						.margin(new int[] {0, 0, 0, 5})
					.end()				
					);			
		}
		
		String email = getMessage(LICENSE_INFO_MSG_CAT + ".email");
		if (StringUtils.isNotBlank(email)) {
			detailPanel.add(Component.text()
					.value(email)
					.style()
						.widthPercent(100)
						.floating(FloatType.LEFT)
						.margin(new int[] {0, 0, 0, 5})
					.end()				
					);			
		}
		
		String url = getMessage(LICENSE_INFO_MSG_CAT + ".url");
		if (StringUtils.isNotBlank(url)) {
			detailPanel.add(Component.text()
					.value(url)
					.style()
						.widthPercent(100)
						.floating(FloatType.LEFT)
						.margin(new int[] {0, 0, 0, 5})
					.end()				
					);			
		}
		

		req
				.style()
					.height(500)
					.widthPercent(99)
				.end()
				.add(detailPanel)
				.add(Component.panel().styleCSS("clear:both; padding-top:10px;"))
				.add(Component.panel()
						.hoverHighlightStyle()
						.style()
							.height(200)
						.end()
						.add(Component.text().value(getMessage("license.view.header.user"))
								.styleCSS(" font-size: 13px; color: black; font-weight: bold; "))
						.add(Component.panel()
								.add(Component.formLayout()
										.column()
											.hideHints(true)
											.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
										.addField(getMessage("license.view.label.username"), Component.inputText("nameId")
												.partialSubmit(true)
												.width(INPUT_SIZE)
												.ve("value", EL.get(getControllerName(), "userName"), String.class)
												.required(true)
												)
										.addField(getMessage("license.view.label.company"), Component.inputText("companyId")
												.partialSubmit(true)
												.width(INPUT_SIZE)
												.ve("value", EL.get(getControllerName(), "company"), String.class)
												.required(true)
												)
										.addField(getMessage("license.view.label.phone"), Component.inputText("phone")
												.partialSubmit(true)
												.width(INPUT_SIZE)
												.ve("value", EL.get(getControllerName(), "phone"), String.class)
												.required(true)
												)
										.addField(getMessage("license.view.label.email"), Component.inputText("emailId")
												.partialSubmit(true)
												.width(INPUT_SIZE)
												.ve("value", EL.get(getControllerName(), "email"), String.class)
												.required(true)
												.validate()
													.pattern(RegExpTypes.EMAIL)
												)
										)
						)
				)
				.add(Component.panel().styleCSS("clear:both; padding-top:5px;"))
				.add(Component.panel()
						.hoverHighlightStyle()
						.add(Component.text().value(getMessage("license.view.header.request"))
								.styleCSS(" font-size: 13px; color: black; font-weight: bold;  "))
							.add(saleItems != null && saleItems.size() > 0, items)
							.add(getExpiredMessage())
				)
				;
		
		return req.build();

	}

	private void initUserInfo() {
		// Runs only while userName is null, so values the user typed survive a rebuild of the tab.
		if (userName == null) {
			IPortletUser user = AdapterFactory.getUser();
			email = "";
			user.getEmailAddress();
			userName = user.getFullName();
			company = "";
		}
	}

	/**
	 * Collects the non-empty messages license.view.sale.item.1 through .10 in order. Gaps are
	 * skipped, so if only items 1 and 3 exist the list has two entries.
	 */
	private List<String> getSaleItems() {
		List<String> saleItems = Lists.newArrayList();

		for (int i = 1; i <= 10; i++) {
			String licItems = getMessage(LICENSE_MSG_CAT + ".sale.item." + i);
			if (licItems != null && licItems.length() > 0) {
				saleItems.add(licItems);
			}
		}

		return saleItems;
	}

	private UIComponent getExpiredMessage() {

		return Component.panel().
				style().							
					padding(new int[] {0, 10, 0, 0})					
				.end()
				.add(Component.formLayout()
						.column()
						.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
						.addField(getMessage("license.view.header.addinfo"), null, Component.textarea()
								.resizble(false)
								.id("adminDesc")
								.ve("value", EL.get(getControllerName(), "addInfo"), String.class)
								.partialSubmit(true)
								.style()
									.widthPercent(100)
									.height(25)
								.end()
								)
					).build(); 
	}

	// Panels

	private UIComponent getLicenseTable() {
		// The container panel is created once and emptied on later calls, so the same component
		// keeps its place in the tree while the table inside is rebuilt.
		if (tablePanel == null) {
			tablePanel = (HtmlPanelGroup)Component.panel().build();
		} else {
			tablePanel.getChildren().clear();
		}
		
		// Bound to licenseModel, with this view as sort provider id 0 and as row listener, seven
		// rows per page.
		licenseTable =  Component.table()
				.bean("licTbleA")
				.style(SkinType.DEFAULT)
				.sort(true)
				.sortProvider(this, 0)
				.retain()
				.rowSelectListener(this)
				.modelEL(EL.get(getControllerName(), "licenseModel"))
				.column("description", getMessage("license.view.product"))
				.column("edition", getMessage("license.view.edition"), 100)
				.column("expirationString", getMessage("license.view.expdate"), 95)
				.column("validKey", getMessage("license.view.valid"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 45)
				.column("ip", getMessage("license.view.ip"), 90)
				.column("user", getMessage("license.view.user"), 165)
				.column("version", getMessage("license.view.version"), 65)
				.paginated(7);
		licenseTable.selectFirstRow();
		tablePanel.getChildren().add(licenseTable.build());	
		licenseTable.selectFirstRow();
		return tablePanel;
	}

	
	/**
	 * Same columns as the product table, but bound to regLicenseModel and paged at six rows. Its
	 * row events reach rowSelectionChange, which tells the two tables apart by selectedIndex.
	 */
	private UIComponent getRegLicenseTable() {
		if (regTablePanel == null) {
			regTablePanel = (HtmlPanelGroup) Component.panel().build();
		} else {
			regTablePanel.getChildren().clear();
		}
		
		regLicenseTable = Component.table()
				.bean("licTbleB")
				.style(SkinType.DEFAULT)
				.sort(true)
				.sortProvider(this, 0)
				.retain()
				.rowSelectListener(this)
				.modelEL(EL.get(getControllerName(), "regLicenseModel"))
				.column("description", getMessage("license.view.product"))
				.column("edition", getMessage("license.view.edition"), 100)
				.column("expirationString", getMessage("license.view.expdate"), 95)
				.column("validKey", getMessage("license.view.valid"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE), 45)
				.column("ip", getMessage("license.view.ip"), 90)
				.column("user", getMessage("license.view.user"), 165)
				.column("version", getMessage("license.view.version"), 65)
				.paginated(6);
		
		regLicenseTable.selectFirstRow();
		regTablePanel.getChildren().add(regLicenseTable.build());	
		
		return regTablePanel;
	}
	
	private UIComponent getRegisterLicenseView() {

		// Upload permission goes to an admin user, or to any user whose first authentication
		// grants WRITE on RCCore:Licenses. && binds tighter than ||, so the provider check applies
		// only to the second case.
		boolean regLicPerm = AdapterFactory.getUser().isAdmin() || provider != null
				&& PermissionManager.hasPermission(provider.getAuthentication().get(0), "RCCore:Licenses",
						FunctionalPerm.Permission.WRITE);
				
		// The activation combo lists the options from getRTMActivationDates and stays disabled
		// until registerRTM is true. It is kept in activationOpts so that addLicenseFromUrl can
		// refill it.
		activationOpts = Component.comboSelection("rtmActivationDate")
				.items(getRTMActivationDates(rtmInfo))
				.ve("value", EL.get(getControllerName(), "activationDate"), String.class)
				.ve("disabled", EL.not(getControllerName(), "registerRTM"), Boolean.class)
				.retain();

		// Each button is rendered according to its isShow*Btn getter, so after a successful scan
		// only the actions that fit the license type and the RTM expiry dates appear.
		ButtonGroupBuilder bgp = Component.buttonGroup();
		bgp.addButton(Component.button(ButtonType.CONTINUE)
					.actionListener(EL.get(CID, "extendLicense"))
					.ve("rendered", EL.get(getControllerName(), "showExtendBtn"), Boolean.class)
					.title(getMessage("license.view.button.extend"))
				)
				.addButton(Component.button(ButtonType.ADD)
						.actionListener(EL.get(CID, "stackLicense"))
						.ve("rendered", EL.get(getControllerName(), "showStackBtn"), Boolean.class)
						.title(getMessage("license.view.button.stack"))
					)
				.addButton(Component.button(ButtonType.APPLY)
						.actionListener(EL.get(CID, "registratorLicense"))
						.ve("rendered", EL.get(getControllerName(), "showRegisterBtn"), Boolean.class)
						.title(getMessage("license.view.button.register"))
						)
				.addButton(Component.button(ButtonType.CLOSE)
						.actionListener(EL.get(CID, "cancelRegistration"))
						.ve("rendered", EL.get(getControllerName(), "showCancelBtn"), Boolean.class)
						.title(getMessage("license.view.button.cancel"))
						) 
				;

		// The upload panel renders only while no registration is pending, and the upload control
		// inside it is added only for permitted users; a finished upload calls registerRTMAction.
		return Component.panel()
				.style()
					.height(500)
				.end()
				.add(Component.panel()
						.hoverHighlightStyle()
						.style()
							.margin(new int[] { 5 })
						.end() 
						.retain()
						.add(Component.panel()
								.id("licMHdrB")
								.style()
									.padding(new int[] { 5, 5, 5, 0 })
								.end()
						)
						.add(Component.panel()
								.add(this.getRegLicenseTable())
						)
				)
				.add(this.getRegLicenseDetailView())
				.add(Component.panel()
						.hoverHighlightStyle()
						.style()
							.height(25)
							.padding(new int[] { 0, 0, 15, 5 })
							.margin(new int[] { 5 })
						.end() 
						.add(bgp)
						.add(Component.panel()
								.id("lrtmfuid")
								.ve("rendered", EL.get(getControllerName(), "showSelectLicenseBtn"), Boolean.class)
								.add(regLicPerm, Component.fileUpload("lrtmfuidlicRegz")
										.autoStart(true)
										.multipleFiles(false)
										.buttonLabel(getMessage("license.view.selectFile"))
										.fileTypes(InputFileUpload.FileTypes.XML)
										.actionListener(EL.get(getControllerName(), "registerRTMAction"))
								)
						)
				)
				.build();
	}

	/**
	 * RTM tab: headline totals bound to rtmInfo, and a sortable table of rtmModel that uses
	 * RTMDataSorter as provider id 1.
	 */
	private UIComponent getRTMView() {

		PanelBuilder rtmPanel = Component.panel()
				.style()
					.height(500)
				.end();

		rtmPanel.add(Component.panel().hoverHighlightStyle()
				.style()
					.margin(new int[] { 5 })
				.end()
				.add(Component.panel()
							.size(95, 10)
							.style()
								.floating(FloatType.RIGHT)
							.end()
						)
				.add(Component.panel()
						.styleCSS("height: 20px; width:100%; ")
						.add(
							Component.text()
							.value(getMessage("license.view.5"))
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,5})
							.end()
							)
						.add(
							Component.text()
							.ve("value", EL.get(getControllerName(), "rtmInfo.maximumRTM"), String.class)
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,5})
								.color(WebColor.DIGG_BLUE)
							.end()
							.styleCSS("font-weight:bold;")
							)
						.add(
							Component.text()
							.value(getMessage("license.view.6"))
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,50})
							.end()
							)
						.add(
							Component.text()
							.ve("value", EL.get(getControllerName(), "rtmInfo.currentRTMTotal"), String.class)
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,5})
								.color(WebColor.DIGG_BLUE)
							.end()
							.styleCSS("font-weight:bold; ")
							)
						.add(
							Component.text()
							.value(getMessage("license.view.16"))
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,50})
							.end()
							)
						.add(
							Component.text()
							.ve("value", EL.get(getControllerName(), "rtmInfo.currentResourceTotal"), String.class)
							.h5()
							.nospan()
							.style()
								.floating(FloatType.LEFT)
								.padding(new int[]{2,0,0,5})
								.color(WebColor.DIGG_BLUE)
							.end()
							.styleCSS("font-weight:bold; ")
							)
				));

		rtmPanel.add(Component.panel()
				.hoverHighlightStyle()
				.style()
					.margin(new int[] { 5 })
				.end()
				.add(Component.table()
						.bean("rtmTbleA")
						.style(SkinType.DEFAULT)
						.sort(true)
						.sortProvider(new RTMDataSorter(), 1)
						.modelEL(EL.get(getControllerName(), "rtmModel"))
						.column("category", getMessage("license.view.category"))
						.column("maximum", getMessage("license.view.maxallowed"), new UnlimitedIntegerColumn())
						.column("currentCount", getMessage("license.view.count"))
						.column("variance", getMessage("license.view.variance"))
						.column("type", getMessage("license.view.type"))
						.paginated(15)
				));

		return rtmPanel.build();

	}

	/**
	 * Renders -1 as Unlimited and any other value as the integer. Example: maximum -1 shows
	 * Unlimited, maximum 250 shows 250.
	 */
	public static class UnlimitedIntegerColumn extends ColumnFunctions.ColumnView {

		protected UnlimitedIntegerColumn() {
			super(0);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			return Component.panel()
					.add(Component.text()
							.value("Unlimited")
							.ve("rendered", String.format("#{(%s == -1)}", getELValue(col, true)), Boolean.class))
					.add(Component.text()
							.ve("value", getELValue(col), Integer.class)
							.ve("rendered", String.format("#{(%s != -1)}", getELValue(col, true)), Boolean.class))
					.build();
		}
	}

	/**
	 * Shows the column value after the LICENSE_DATE converter and uses the same converted value as
	 * the tooltip.
	 */
	public class LicenseDateColumn extends ColumnFunctions.ColumnView {
		public LicenseDateColumn() {
			super(0);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {

			return Component.text()
					.ve("value", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.LICENSE_DATE), String.class)
					.ve("title", NVConverter.getEL(getELValue(col, true), ELValueConverter.Type.LICENSE_DATE), String.class)
					.build();

		}

	}

	/**
	 * The outer panel is created once and retained. Its iframe URL comes from getSelectedText, and
	 * the header part renders only when licenseModel is non-empty.
	 */
	private UIComponent getLicenseDetailView() {

		if (licensePanel == null) {
			licensePanel = Component.panel()
					.hoverHighlightStyle()
					.style()
						.height(225)
						.margin(new int[] { 5 })
					.end()
					.retain();
		}
		IFrameBuilder licenseText = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).size(728, 200)
				.veURL(EL.get(getControllerName(), "selectedText"));
		licensePanel.add(Component.panel()
				.ve("rendered", EL.notEmpty(getControllerName(), "licenseModel"), Boolean.class)
				.add(Component.panel()
						.style()													
							.padding(new int[] {0, 5, 0, 0})
						.end()
						.add(Component.text()
								.h5()
								.nospan()
								.style()													
									.lineHeightPixels(20)
									.floating(FloatType.LEFT)
								.end()
								.value(getMessage("license.view.3")))
						.add(Component.text()
								.h5()
								.nospan()
								.style()
									.lineHeightPixels(20)
									.floating(FloatType.LEFT)
									.padding(new int[] { 0, 0, 0, 5 })
									.color(WebColor.DIGG_BLUE)
								.end()
								.ve("value", EL.get(getControllerName(), "selectedDescription"), String.class)))
				.add(Component.panel()
						.style()													
							.floating(FloatType.LEFT)
						.end()
						.add(Component.panel()
								.style()
									.bgColor(WebColor.WHITE)
									.height(200)
									.widthPercent(100)
								.end()
								.add(licenseText))));
		return licensePanel.build();

	}

	/**
	 * Registration counterpart of getLicenseDetailView, bound to regSelectedText and
	 * regSelectedDescription and 20 pixels shorter.
	 */
	private UIComponent getRegLicenseDetailView() {

		if (regLicensePanel == null) {
			regLicensePanel = Component.panel()
					.hoverHighlightStyle()
					.style()
						.height(200)
						.margin(new int[] { 5 })
					.end()
					.retain();
		}

		IFrameBuilder regLicenseText = new IFrameBuilder(null).type(IFrameBuilder.FrameType.CONFIG).size(728, 180)
				.veURL(EL.get(getControllerName(), "regSelectedText"));
		regLicensePanel.add(Component.panel()
				.add(Component.panel()
						.style()
							.padding(new int[] { 0, 5, 0, 0 })
						.end()
						.add(Component.text()
								.h5()
								.nospan()
								.style()													
									.lineHeightPixels(20)
									.floating(FloatType.LEFT)
								.end()
								.value(getMessage("license.view.3")))
						.add(Component.text()
								.h5()
								.nospan()
								.style()													
									.lineHeightPixels(20)
									.floating(FloatType.LEFT)
									.padding(new int[] { 0, 0, 0, 5 })
									.color(WebColor.DIGG_BLUE)
								.end()
								.ve("value", EL.get(getControllerName(), "regSelectedDescription"), String.class)))
				.add(Component.panel()
						.style()													
							.floating(FloatType.LEFT)
						.end()
						.add(Component.panel()
								.style()
									.bgColor(WebColor.WHITE)
									.height(180)
									.widthPercent(100)
								.end()
								.add(regLicenseText))));
		return regLicensePanel.build();

	}


	/**
	 * Both upload handlers share one implementation; neither passes an activation date.
	 */
	public void registerRTMAction(FileActionEvent event) {
		registerActionImpl(event, null);
	}

	public void registerAction(FileActionEvent event) {
		registerActionImpl(event, null);
	}

	/**
	 * Acts only when the upload queue completes with at least one file. Each completed file
	 * triggers loading the queue's first file into LicenseManager and validating all loaded
	 * licenses. Any error is shown by type and clears url. With no errors, the license service
	 * scans the file to fill regLicenseModel and select its first row; without a service, the
	 * local licenseimporter process imports it.
	 */
	private void registerActionImpl(FileActionEvent event, Date activationDate) {

		if (event.getType() == FileActionEvent.Type.QUEUE_COMPLETE 
				&& event.getCurrentQueue().size() > 0) {

			for (InputFileData fileData : event.getCurrentQueue()) {
				if (fileData.getState() == InputFileData.State.COMPLETE) {
					if (licenseMgr == null) {
						licenseMgr = LicenseManager.getInstance();
					}
					try {
						licenseMgr.loadLicensFile(event.getCurrentQueue().get(0).getFile().getAbsolutePath());

						List<LicenseErrorInfo> errors = licenseMgr.validateAllLicense();
						if (errors != null && errors.size() > 0) {
							for (LicenseErrorInfo info : errors) {
								// EXPIRED and INVALID messages take the product and edition as
								// MessageFormat arguments; UNKNOWN uses a fixed message, and other
								// types show the error's own text.
								if (info.getErrorType().equals(LicenseErrorInfo.LicenseErrorType.EXPIRED)) {
									Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".1"),
											getMessage(LICENSE_ERR_MSG_CAT + ".2", info.getProduct(), info.getEdition()));
								} else if (info.getErrorType().equals(LicenseErrorInfo.LicenseErrorType.INVALID)) {
									Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".1"),
											getMessage(LICENSE_ERR_MSG_CAT + ".3", info.getProduct(), info.getEdition()));
								} else if (info.getErrorType().equals(LicenseErrorInfo.LicenseErrorType.UNKNOWN)) {
									Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".1"),
											getMessage(LICENSE_ERR_MSG_CAT + ".4"));

								} else {
									Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".1"), info.getMessage());
								}
							}
							url = null;
						} else {
							// Storing url marks the registration as pending, which hides the
							// upload and shows the action buttons.
							url = event.getCurrentQueue().get(0).getURL();
							if (licenseService != null) {
								LicenseScanInfo scanInfo = licenseService.scanLicense(url);
								licenseType = scanInfo.getLicenseTypes();
								regLicenseModel = scanInfo.getLicenses();
								this.regLicenseSelectedIndex = 0;
								if (CollectionUtils.isNotEmpty(regLicenseModel)) {									
									this.regSelectedText = regLicenseModel.get(regLicenseSelectedIndex).getText();
									this.regSelectedDescription = regLicenseModel.get(regLicenseSelectedIndex).getDescription();
									this.regSelectedKey = String.format("(%s - %s)",
											regLicenseModel.get(regLicenseSelectedIndex).getEdition(),
											regLicenseModel.get(regLicenseSelectedIndex).getKey());
									// Selects the first row so the table matches the detail fields
									// just set.
									this.regLicenseTable.selectFirstRow();
									
								} else {
									// An empty scan result is explained in the detail frame:
									// "already registered" when the scan found licenses already
									// present, "not found" otherwise.
									if (CollectionUtils.isNotEmpty(scanInfo.getAlreadyRegisteredLicenses())) {
										regSelectedText = getMessage("license.view" + ".licenseAlreadyRegistered");
									} else {
										regSelectedText = getMessage("license.view" + ".licenseNotFound");
									}
									regSelectedDescription = regSelectedText;
									regSelectedKey = "";
								}
								
								
							} else {
								
								
								// Fallback when no license service exists: the upload is copied to
								// the temp directory as license.xml and passed to licenseimporter,
								// and localLoadError decides whether success is reported.
								File tempLicense = new File(getOwareTempDirectory() + File.separator + "license.xml");
	
								URL urlSource = new URL(url);
								FileUtils.copyURLToFile(urlSource, tempLicense);
								OwareCmdExec exec = new OwareCmdExec(true, false, true);
								List<String> args = Lists.newArrayList();
								args.add("licenseimporter");
								args.add(tempLicense.getAbsolutePath());
								localLoadError = true;
								exec.executeProcess(args, this);
								if (! localLoadError) {
									Notify.getInstance().success(getMessage("license.view.registered"));
								}
								localLoadError = false;
							}
						}
					} catch (Throwable t) {
						Notify.getInstance().show(AlertType.ERROR, "License Validation error", t.getMessage());
						t.printStackTrace();
					}
				}
			}

		} else {
			LOG.debug("License not registered. Type = " + event.getType() + "  -- Number of files = " + (event.getCurrentQueue() != null ? event
					.getCurrentQueue().size() : "null"));
		}
	}


	/**
	 * Registers the pending license with the given activation date, which is null for stack and
	 * register. On success the license data is reloaded, the activation combo is refilled from the
	 * new rtmInfo, and registerRTM is reset; an ERROR response only shows a notice.
	 */
	private void addLicenseFromUrl(String url, Date activationDate) {

		try {
			if (licenseService != null) {
				ReturnParams addResults = licenseService.addLicenseFromUrl(url, activationDate);
				if (addResults.getResponse() != null && addResults.getResponse().getType() == NVSErrorType.ERROR) {
					Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".5"),
							getMessage(LICENSE_ERR_MSG_CAT + ".6"));
				} else {
					// Reloading refreshes rtmInfo before the combo is refilled from it.
					initDataModel();
					activationOpts.clearItems();
					activationOpts.items(getRTMActivationDates(rtmInfo));
					activationOpts.build();
					setRegisterRTM(false);
					Notify.getInstance().success(getMessage("license.view.registered"));
				}
			} else {
				
				// Same local importer fallback as in registerActionImpl.
				File tempLicense = new File(getOwareTempDirectory() + File.separator + "license.xml");

				URL urlSource = new URL(url);
				FileUtils.copyURLToFile(urlSource, tempLicense);
				OwareCmdExec exec = new OwareCmdExec(true, false, true);
				List<String> args = Lists.newArrayList();
				args.add("licenseimporter");
				args.add(tempLicense.getAbsolutePath());
				localLoadError = true;
				exec.executeProcess(args, this);
				if (! localLoadError) {
					Notify.getInstance().success(getMessage("license.view.registered"));
				}
				localLoadError = false;
			}
		} catch (Throwable t) {
			Notify.getInstance().show(AlertType.ERROR, "License Validation error", t.getMessage());
			t.printStackTrace();
		}

	}
	
	// The license importer prints "Done" once the import has succeeded
	@Override
	public void processLine(String pLine) {
		// Only a line exactly equal to Done clears localLoadError; every other line, including one
		// with surrounding spaces, is ignored.
		if (pLine != null && pLine.equals("Done")) {
			localLoadError = false;
		}
	}

	/**
	 * Uses the parent of oware.root, or else the directory two levels above catalina.base, plus
	 * temp. Example: catalina.base /srv/a/b gives /srv/temp.
	 */
	private String getOwareTempDirectory() {
		String owareRoot = System.getProperty("oware.root");
		File tempDir = null;
		if (owareRoot != null && owareRoot.length() > 0) {
			tempDir = new File(owareRoot);
			tempDir = tempDir.getParentFile();
		} else {
			tempDir = new File(System.getProperty("catalina.base"));
			tempDir = tempDir.getParentFile();
			tempDir = tempDir.getParentFile();
		}

		tempDir = new File(tempDir.getAbsolutePath(), "temp");

		return tempDir.getAbsolutePath();
	}

	/**
	 * Handles the result of a service call tagged with an ActionType: ADD reports an error or
	 * success, and other tags do nothing.
	 */
	@Override
	public void serviceAction(IServiceEvent event) {
		ActionType action = (ActionType) event.getUserObject();
		switch (action) {
		case ADD:
			ReturnParams addResults = (ReturnParams) event.getResult();
			if (addResults.getResponse() != null && addResults.getResponse().getType() == NVSErrorType.ERROR) {
				Notify.getInstance().show(AlertType.ERROR, getMessage(LICENSE_ERR_MSG_CAT + ".5"),
						getMessage(LICENSE_ERR_MSG_CAT + ".7"));
			} else {
				Notify.getInstance().success(getMessage("license.view.registered"));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns the sortable value for a product-table column; a null bean, a column name with no
	 * branch, or an exception from a getter all give null.
	 */
	@Override
	public Comparable<?> valueFor(License bean, String columnName) {
		try {
			if (bean == null)
				return null;

			if ("description".equals(columnName)) {
				return bean.getDescription();
			}

			if ("name".equals(columnName)) {
				return bean.getName();
			}

			if ("edition".equals(columnName)) {
				return bean.getEdition();
			}

			if ("expiration".equals(columnName)) {
				return bean.getExpirationDate();
			}

			if ("activation".equals(columnName)) {
				return bean.getActivation();
			}

			if ("expires".equals(columnName)) {
				return bean.getExpires();
			}

			if ("ip".equals(columnName)) {
				return bean.getIp();
			}

			if ("user".equals(columnName)) {
				return bean.getUser();
			}

			if ("version".equals(columnName)) {
				return bean.getVersion();
			}

			if ("validKey".equals(columnName)) {
				return bean.isValidKey();
			}

		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/**
	 * selectedIndex 0 means the product table fired; 3, or 2 without RTM, means the registration
	 * table. A selected row copies its text, description and an (edition - key) label, so edition
	 * Pro with key K1 gives (Pro - K1). A negative row index falls back to row 0, and deselection
	 * clears all three values.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		if (selectedIndex == 0) {	
			if (e.isRowSelected()) {
				this.licenseSelectedIndex = e.getSelectedRow() >= 0 ? e.getSelectedRow() : 0; 
				this.selectedText = licenseModel.get(licenseSelectedIndex).getText();
				this.selectedDescription = licenseModel.get(licenseSelectedIndex).getDescription();
				this.selectedKey = String.format("(%s - %s)", licenseModel.get(licenseSelectedIndex).getEdition(),
						licenseModel.get(licenseSelectedIndex).getKey());
			} else {
				this.selectedText = "";
				this.selectedDescription = "";
				this.selectedKey = "";
			}
		} else if (selectedIndex == 3 || (rtmEnabled == false && selectedIndex == 2)) {
			if (e.isRowSelected()) {
				this.regLicenseSelectedIndex = e.getSelectedRow() >= 0 ? e.getSelectedRow() : 0; 
				this.regSelectedText = regLicenseModel.get(regLicenseSelectedIndex).getText();
				this.regSelectedDescription = regLicenseModel.get(regLicenseSelectedIndex).getDescription();
				this.regSelectedKey = String.format("(%s - %s)", regLicenseModel.get(regLicenseSelectedIndex).getEdition(),
						regLicenseModel.get(regLicenseSelectedIndex).getKey());
			} else {
				this.regSelectedText = "";
				this.regSelectedDescription = "";
				this.regSelectedKey = "";
			}
		}
	}

	/**
	 * Stored so that close and renderView can dismiss the popup.
	 */
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}


	/**
	 * Returns CID, the name that the EL bindings use.
	 */
	public String getControllerName() {
		return CID;
	}

	public List<License> getLicenseModel() {
		return licenseModel;
	}

	public void setLicenseModel(List<License> licenseModel) {
		this.licenseModel = licenseModel;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Without the RTM tab, an incoming index of 2 is stored as 1; other values are kept as given.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		if (rtmEnabled == false && selectedIndex == 2) {
			this.selectedIndex = 1;
		}
	}

	public List<License> getRegLicenseModel() {
		return regLicenseModel;
	}

	public void setRegLicenseModel(List<License> regLicenseModel) {
		this.regLicenseModel = regLicenseModel;
	}

	public int getLicenseSelectedIndex() {
		return licenseSelectedIndex;
	}

	public void setLicenseSelectedIndex(int licenseSelectedIndex) {
		this.licenseSelectedIndex = licenseSelectedIndex;
	}

	public int getRegLicenseSelectedIndex() {
		return regLicenseSelectedIndex;
	}

	public void setRegLicenseSelectedIndex(int regSelectedIndex) {
		this.regLicenseSelectedIndex = regSelectedIndex;
	}

	public RTMInfo getRtmInfo() {
		return rtmInfo;
	}

	public void setRtmInfo(RTMInfo rtmInfo) {
		this.rtmInfo = rtmInfo;
	}

	public List<RTMData> getRtmModel() {
		return rtmModel;
	}

	public void setRtmModel(List<RTMData> rtmModel) {
		this.rtmModel = rtmModel;
	}

	/**
	 * Created on first access, so callers never receive null.
	 */
	public Map<String, List<LicenseProperty>> getProperties() {
		if (properties == null) {
			properties = Maps.newHashMap();
		}
		return properties;
	}

	public void setProperties(Map<String, List<LicenseProperty>> properties) {
		this.properties = properties;
	}

	public String getSelectedDescription() {
		return selectedDescription;
	}

	/**
	 * Discards the value; selectedDescription changes only through row selection and model
	 * loading.
	 */
	public void setSelectedDescription(String selectedDescription) {

	}

	public String getRegSelectedDescription() {
		return regSelectedDescription;
	}

	public void setRegSelectedDescription(String regSelectedDescription) {

	}

	/**
	 * Registers the selected license text plus a newline as a dynamic text resource for this
	 * session and returns the string that register gives back, which the detail iframe uses as its
	 * URL; returns null while no text is selected.
	 */
	public String getSelectedText() {
		if (selectedText != null) {
			if (session == null) {
				session = NVManager.getSessionId();
			}
			return NVResourceProvider.register(session, "mibInfo", ResourceType.TEXT_DYNAMIC, selectedText + "\n", true);
		}
		return null;
	}

	public void setSelectedText(String selectedText) {
	}

	/**
	 * Same as getSelectedText, for the registration detail frame.
	 */
	public String getRegSelectedText() {
		if (regSelectedText != null) {
			if (session == null) {
				session = NVManager.getSessionId();
			}
			return NVResourceProvider.register(session, "mibInfo", ResourceType.TEXT_DYNAMIC, regSelectedText + "\n", true);
		}
		return null;
	}

	public void setRegSelectedText(String regSelectedText) {
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(String selectedKey) {

	}

	public String getRegSelectedKey() {
		return regSelectedKey;
	}

	public void setRegSelectedKey(String selectedKey) {

	}

	public boolean isRtmEnabled() {
		return rtmEnabled;
	}

	public void setRtmEnabled(boolean rtmEnabled) {
		this.rtmEnabled = rtmEnabled;
	}

	/**
	 * Plain key and value pair held in the properties map.
	 */
	public class LicenseProperty {

		public String key;
		public String value;

		LicenseProperty(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Returns licenseModel whatever the provider id is.
	 */
	@Override
	public List<License> currentModelFor(int sortProviderId) {
		return licenseModel;
	}

	@Override
	public String getLoadingText() {
		return getMessage("license.view.loading");
	}

	/**
	 * Loads all licenses; an exception from the service sets licenseService to null, so later
	 * registrations use the local importer. A non-null result without an ERROR response marks the
	 * app server available, takes RTM data only when enabled, keeps the selected row if it still
	 * exists, and rebuilds the product table. Otherwise it shows a notice and installs empty
	 * models and an empty LicenseInfo, so the builders still have data.
	 */
	@Override
	public void initDataModel() {

		LicenseParams results = null;
		try {
			results = this.licenseService != null ? this.licenseService.getAllLicenses() : null;
		} catch (Exception e){
			this.licenseService = null;
		}

		// The registration state is initialized only on the first load, so a pending scan survives
		// reloads.
		if (regLicenseModel == null) {
			this.intializeRegLicenseInfo();
		}
		
		if (results != null && (results.getResponse() == null || results.getResponse().getType() != NVSErrorType.ERROR)) {
			appserverAvailable = true;
			// RTM counts are used only when the service reports them enabled; otherwise rtmInfo is
			// an empty RTMInfo, so the bound headers and button checks still have an object.
			rtmEnabled = results.getRtmInfo() != null && results.getRtmInfo().isEnabled();

			licenseModel = results.getModel();
			if (rtmEnabled) {
				rtmModel = Lists.newArrayList();
				if (results.getRtmInfo().getModel() != null) {
					rtmModel.addAll(results.getRtmInfo().getModel());
				}
				rtmInfo = results.getRtmInfo();
			} else {
				rtmInfo = new RTMInfo();
			}

			if (licenseModel != null && licenseModel.size() > 0) {
				// Clamps a stale row: with three licenses and licenseSelectedIndex 5, the index
				// becomes 0.
				this.licenseSelectedIndex = (licenseModel.size() > this.licenseSelectedIndex) ? this.licenseSelectedIndex : 0;
				this.selectedText = licenseModel.get(licenseSelectedIndex).getText();
				this.selectedDescription = licenseModel.get(licenseSelectedIndex).getDescription();
				this.selectedKey = String.format("(%s - %s)", licenseModel.get(licenseSelectedIndex).getEdition(),
						licenseModel.get(licenseSelectedIndex).getKey());	
				this.getLicenseTable();
			}
			
			// The summary supplies the expiry date, remaining days and threshold severity used by
			// the header and the request tab.
			this.setInfo(licenseService.getLicenseSummary());
			
			return;
		} else {
			appserverAvailable = false;
			Notify.getInstance().error(getMessage("license.view.unableRetrieve"));
			licenseModel = Lists.newArrayList();
			rtmModel = Lists.newArrayList();
			rtmInfo = new RTMInfo();
			this.setInfo(new LicenseInfo());
		}

		
	}

	public String getSending() {
		return sending;
	}

	public void setSending(String sending) {
		this.sending = sending;
	}

	public LicenseInfo getInfo() {
		return info;
	}

	public void setInfo(LicenseInfo info) {
		this.info = info;
	}

	/**
	 * Sort provider for the RTM table, always sorting rtmModel.
	 */
	public class RTMDataSorter implements ITableSortProvider<RTMData> {

		@Override
		public List<RTMData> currentModelFor(int sortProviderId) {
			return rtmModel;
		}

		@Override
		public Comparable<?> valueFor(RTMData bean, String columnName) {
			try {
				if (bean != null) {
					if ("category".equals(columnName)) {
						return bean.getCategory();
					}

					if ("maximum".equals(columnName)) {
						return bean.getMaximum();
					}

					if ("currentCount".equals(columnName)) {
						return bean.getCurrentCount();
					}

					if ("variance".equals(columnName)) {
						return bean.getVariance();
					}

					if ("type".equals(columnName)) {
						return bean.getType();
					}
				}
			} catch (Exception e) {
			}

			// Fallback comparison value for unmatched columns, null beans and cells whose getter
			// failed.
			return 0;
		}

	}

	/**
	 * With parameters, the resolved message is used as a MessageFormat pattern; for example "{0}
	 * expired" with X gives "X expired". A missing message makes MessageFormat fail, and the catch
	 * returns the key itself. The one-argument calls inside resolve to the overload without
	 * varargs.
	 */
	private String getMessage(String key, String... params) {

		try {
			if (params != null && params.length > 0) {
				return new MessageFormat(getMessage(key)).format(params);
			} else {
				return getMessage(key);
			}
		} catch (Throwable t) {
			return key;
		}
	}

	/**
	 * Both bundles load on first use, and a failed load is tried again on the next call. The
	 * custom bundle takes priority over the license bundle, and a key found in neither returns
	 * null.
	 */
	private String getMessage(String key) {
		try {
			if (msg == null) {
				msg = MessageFactory.load("localization.license_messages");
			}
		} catch (Exception e) {
		}
		try {
			if (brandedMsg == null) {
				brandedMsg = MessageFactory.load("localization.synergy_messages_custom");
			}
		} catch (Exception e) {
		}
		String value = null;
		if (brandedMsg != null) {
			value =	brandedMsg.fetch(key);
		}
		if (msg != null && value == null) {
			value =	msg.fetch(key);
		}
		return value;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRequestItem() {
		return requestItem;
	}

	public void setRequestItem(String requestItem) {
		this.requestItem = requestItem;
	}

	public String getAddInfo() {
		return addInfo;
	}

	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Reads the ADHOC registry value stored under LEXP; null or any lookup failure counts as
	 * false.
	 */
	public static Boolean isLicenseCheckRequired() {
		Boolean checkLic = Boolean.FALSE;
		try {
			checkLic = (Boolean)Registry.getValue(RegistryType.ADHOC, LEXP);
			if (checkLic == null) {
				checkLic = Boolean.FALSE;
			}
		} catch (Exception e) {
		}
		return checkLic;
	}

	
	/**
	 * The button is disabled while sending, or while any of phone, email, name or company is null
	 * or empty; a blank company, for example, keeps it disabled.
	 */
	public boolean isSendDisabled() {

		return sendDisabled || !isValidData();
	}
	
	private boolean isValidData() {
		return (getPhone() != null && getPhone().length() > 0 
				&& getEmail() != null && getEmail().length() > 0
				&& getUserName() != null && getUserName().length() > 0
				&& getCompany() != null && getCompany().length() > 0);
		
	}

	public void setSendDisabled(boolean sendDisabled) {
		this.sendDisabled = sendDisabled;
	}

	/**
	 * Option 0 is the stacked choice, keyed "0" to the current time. Each RTM expiry date later
	 * than now adds an option keyed by its position plus one; the last date uses message .17 and
	 * the others .12. Example: dates [past, d1, d2] give options [stacked, d1, d2] with keys "0",
	 * "2", "3".
	 */
	private List<String> getRTMActivationDates(RTMInfo rtmInfo) {

		activationTextToDate = Maps.newHashMap();
		if (activationOptions == null) {
			activationOptions = Lists.newArrayList();
		} else {
			activationOptions.clear();
		}
		
		String stackedText = getMessage("license.view" + ".11");
		activationOptions.add(stackedText);
		activationTextToDate.put("0", new Date());
		
		List<Date> expDates = rtmInfo.getRtmExpDates();
		rtmInfo.getRtmExpCounts();
		Date today = new Date();
		
		if (CollectionUtils.isNotEmpty(expDates)) {			
			for (int i = 0; i < expDates.size(); i++) {
				
				Date date = expDates.get(i);
				
				// Dates at or before now are skipped, and their keys are left out of the map.
				if (date.after(today)) {
					String text = getMessage("license.view" + (i + 1 == expDates.size() ? ".17" : ".12"), DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.MEDIUM).format(date));
						activationTextToDate.put("" + (i + 1), date);
						activationOptions.add(text);
				}
			}

		}

		return activationOptions;

	}

	public String getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(String activationDate) {
		this.activationDate = activationDate;
	}

	public boolean isRegisterProduct() {
		return registerProduct;
	}

	public void setRegisterProduct(boolean registerProduct) {
		this.registerProduct = registerProduct;
	}

	public boolean isRegisterRTM() {
		return registerRTM;
	}

	public void setRegisterRTM(boolean registerRTM) {
		this.registerRTM = registerRTM;
	}
	
	/**
	 * Three cases: no RTM data or a maximum of 0 uses .15; known RTM expiry dates fill .13 with
	 * the first date; anything else uses .14.
	 */
	public String getRtmExpirationMessage() {
		String dateString = null;
		String message = null;

		// The maximum RTM is compared as the string 0.
		if (rtmInfo == null || StringUtils.equals(rtmInfo.getMaximumRTM(), "0")) {
			message = getMessage("license.view" + ".15");
		}else if (CollectionUtils.isNotEmpty(rtmInfo.getRtmExpDates())) {
			dateString = (info == null || info.getExpireDate() == null) ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM).format(rtmInfo.getRtmExpDates().get(0));
			message = getMessage("license.view" + ".13", dateString);
		}else{
			message = getMessage("license.view" + ".14");
		}
		
		return message;
	}
	
	/**
	 * Stack and extend both need a pending scan with licenses, a non-zero license type and at
	 * least one RTM expiry date. Register shows in the opposite case (type 0 or no expiry dates),
	 * so a scan shows either register alone or stack together with extend.
	 */
	public boolean isShowStackBtn() {
		return url != null && CollectionUtils.isNotEmpty(regLicenseModel)
				&& licenseType != 0 && rtmInfo.getRtmExpDates() != null && rtmInfo.getRtmExpDates().size() != 0;
	}
	
	public boolean isShowExtendBtn() {
		return url != null && CollectionUtils.isNotEmpty(regLicenseModel)
				&& licenseType != 0 && CollectionUtils.isNotEmpty(rtmInfo.getRtmExpDates());
	}
	
	public boolean isShowRegisterBtn() {
		return url != null && CollectionUtils.isNotEmpty(regLicenseModel)
				&& (licenseType == 0 || CollectionUtils.isEmpty(rtmInfo.getRtmExpDates()));
	}
	
	/**
	 * Cancel shows whenever a registration is pending, and the upload shows only when none is
	 * pending.
	 */
	public boolean isShowCancelBtn() {
		return url != null;
	}
	
	public boolean isShowSelectLicenseBtn() {
		return url == null;
	} 
	
	/**
	 * Extending activates the new license at the first RTM expiry date, while stacking and plain
	 * registration pass null; each action then clears the pending state.
	 */
	public void extendLicense(ActionEvent event) {
		Date activationDate =  CollectionUtils.isNotEmpty(rtmInfo.getRtmExpDates()) ? rtmInfo
				.getRtmExpDates().get(0) : null;
		this.addLicenseFromUrl(url, activationDate);
		clearRegistrationState();
	}

	public void stackLicense(ActionEvent event) {
		this.addLicenseFromUrl(url, null);
		clearRegistrationState();
	}
	
	public void registratorLicense(ActionEvent event) {
		this.addLicenseFromUrl(url, null);
		clearRegistrationState();
	}
	
	public void cancelRegistration(ActionEvent event) {
		clearRegistrationState();
	}
	
	/**
	 * Returns the registration tab to its upload state: no pending URL, type 0, and an empty table
	 * and detail.
	 */
	private void clearRegistrationState() {
		url = null;
		licenseType = 0;
		this.intializeRegLicenseInfo();		
	}

	/**
	 * initDataModel also calls this on the first load.
	 */
	private void intializeRegLicenseInfo() {
		regLicenseModel = Lists.newArrayList();
		regLicenseSelectedIndex = 0;
		regSelectedText = "";
		regSelectedDescription = "";		
		regSelectedKey = "";
	}
	
	/**
	 * Needs info to be set; the day count becomes text by concatenation.
	 */
	public String getDaysRemaining() {
		return "" + info.getRemainingDays();
	}
	
	/**
	 * Empty when no expiry date is known; otherwise the date and time in the default locale's
	 * medium style.
	 */
	public String getExpirationDate() {
		String dateString = (info == null || info.getExpireDate() == null) ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM).format(info.getExpireDate());
		return dateString;
	}
	
	/**
	 * The color is the message under license.expire.warning. followed by the summary's threshold
	 * severity.
	 */
	public String getExpirationStyle() {
		String color = getMessage((MSG_PROP_PREFIX + "." + info.getThresholdSeverity()));
		return "font-weight: bold; color: " + color;
	}

}
