package com.obviro.netview.social.chat;

import com.obviro.common.binder.Inject;
import com.obviro.netview.app.license.LicenseView;
import com.obviro.netview.common.BetaFeedback;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.controllers.PushWorker;
import com.obviro.netview.controllers.support.PushInitListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.social.conference.UserConferences;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nva.social.chat.ChatService;
import com.obviro.nva.social.chat.IChatManager;
import com.obviro.nva.social.chat.MessageState;
import com.obviro.nva.social.chat.model.IFriend;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.license.ILicenseService;
import com.obviro.nvsi.license.LicenseInfo;
import com.obviro.synergy.dm.social.IChatStatus;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.social.ChatBarBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.social.ChatBar;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;
import com.icesoft.faces.async.render.SessionRenderer;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 *
 * NVA Portlet controller for the Basic User Interface ("Social").
 */
@Controller(scope = Scope.SESSION, name="chatPortlet", startup=false)
public class ChatPortlet implements Serializable, PushInitListener {
	
	/**
	 * Ad-hoc registry key that hides the social features of the chat bar.
	 */
	public static final String ADHOC_REGISTRY_HIDE_SOCIAL = "HIDE_SOCIAL_FEATURES";
		
	private static final long serialVersionUID = -1672812144258975655L;

	//CSS style class and license message keys
	private static final String PORTLET_CHAT_STYLE = "portlet-chat";
	private static final String MSG_PROP_PREFIX="license.expire.warning";
	private static final String MSG_DEFAULT_TEXT="license.notice.default.text";
	private static final String MSG_TEXT_PROP_PREFIX="license.expire.text";
	private static final String MSG_NOT_FOR_RESALE="license.not.for.resale";
	private static final String MSG_NOT_FOR_RESALE_BACKGROUND="license.not.for.resale.background";
	private static final String MSG_NOT_FOR_RESALE_TEXT="license.not.for.resale.text";
	
	/**
	 * Unique Portlet ID for the chat bar.
	 */
	public static final long PORTLET_ID = 600;

	@Inject
	IPortletUser user;

	@Inject
	ChatService service;

	@Inject
	IChatManager chatManager;
	
	ILicenseService licenseManager;

	HtmlPanelGroup root;
	IChatStatus status;
	List<IFriend> friends;

	ChatMessaging messaging;
	UserConferences conferences;

	PushWorker worker;

	LicenseInfo info;
	IMessages msg;
	IMessages brandedMsg;

	/**
	 * Accessor method to the PushWorker FacesContext.
	 * @return an instance of the {@link FacesContext}
	 */
	public FacesContext getFacesContext() {
		return worker.getState().getFacesContext();
	}

	/**
	 * Build the actual view (widgets) for the
	 * "Chat" panel.
	 *
	 * @return the root component (a div).
	 */
	public HtmlPanelGroup getView() {
		
		// Return empty component if an unregistered user is viewing.
		if(!user.isSignedIn()) {
			// Signed-out users get only a hidden panel. This returns before the push worker,
			// render group, messaging and conferences are set up, so those fields stay unset for
			// them.
			return (HtmlPanelGroup)
				Component.panel()
					.styleClass("hiddenComp")
					.build();
		}

		// The worker is fetched here only when this returns true. Otherwise it arrives later
		// through pushInitialized.
		if (PushWorker.addIfNotInitialized(this)) {
			worker = PushWorker.getInstance();
		}

		SessionRenderer.addCurrentSession("CPRenderGroup");
		Component.chart().loadResources();
		JavaScriptUtil.includeNetviewCore();

		ChatBarBuilder cb = new ChatBarBuilder(user.getUserId());
        // This must run before the facets are built, because it refreshes info, which the
        // background color, getBetaFeedback and getExpiredLicenseLink all read. It returns true
        // only when info is non-null.
        boolean showLicExp = showLicenseReminder();
		if(showLicExp){
			String backgroundColor=null;
			if(info.isLicenseNotForResale()){
				backgroundColor = getMessage(MSG_NOT_FOR_RESALE_BACKGROUND);
            }
            else if(info.getThresholdSeverity()!=null)
            {
				// Severity picks the key; for example, severity 2 reads
				// "license.expire.warning.2".
				backgroundColor = getMessage(MSG_PROP_PREFIX+"."+info.getThresholdSeverity());
            }
			
			if(backgroundColor!=null)
			{
				// For example, a color of "red" gives "background: red !important; box-shadow:
				// none !important;".
				String styleOverride = String.format("background: %s !important; box-shadow: none !important;", backgroundColor);
				cb.styleOverride(styleOverride);
			}
		}

		// These EL chains resolve through getMessaging and getConferences on this bean, so
		// "chatPortlet" must match the controller name.
		messaging = ChatMessaging.create(EL.chain("chatPortlet", "messaging"), user);
		conferences = UserConferences.create(EL.chain("chatPortlet", "conferences"), user);
		
		// This is false when the property is absent.
		boolean globalRefresh = AdapterFactory.getProperties().getAsBoolean("synergy.refresh.on.lostconnection", false);

		// The status, messageState and friends bindings call the getters below, and each
		// evaluation queries the services again.
		root = (HtmlPanelGroup)
		Component.panel()
		.styleClass(PORTLET_CHAT_STYLE)
		.id("chatBar")
			.add(
Component.form()
					.add(messaging.getPopup())
					.add(conferences.getPopup())
			.add((IBaseBuilder)cb
				.addMessageManager(messaging)
				.addUserConferences(conferences)
				.hideSocial(Registry.isRegistered(RegistryType.ADHOC, ADHOC_REGISTRY_HIDE_SOCIAL))
				.hideReloadOption(globalRefresh)
				.addFacet(showBeta(), "beta", getBetaFeedback())
				.addFacet(showLicExp, "licexp", showLicExp?getExpiredLicenseLink():null)
				.ve("status", this, "status", IChatStatus.class)
				.ve("messageState", this, "messageState", MessageState.class)
				.ve("friends", this, "friends", List.class))
			).build();
		

		/*
		 * Reload the page when refresh on lost connection is enabled globally
		 * or requested by the user's current status.
		 */
		if(globalRefresh || getStatus().isReloadPage()){
			ChatBar.invokeReloadPageJSListenerCall(FacesContext.getCurrentInstance());
		}
		
		return root;
	}

	/**
	 * Determine if the Beta Feedback link should be shown.
	 * @return true if {@link BetaFeedback} is not registered in the ad-hoc
	 *   registry, otherwise false.
	 */
	private boolean showBeta() {
		// The link is shown only while BetaFeedback is absent from the ad-hoc registry.
		return !Registry.isRegistered(RegistryType.ADHOC, BetaFeedback.class);
	}

	private UIComponent getBetaFeedback() {
		String textColor = null;
		// info is null when no license check was required or the summary was null. The default
		// text color is then used.
		if(info!= null && info.isLicenseNotForResale()){
			textColor = getMessage(MSG_NOT_FOR_RESALE_TEXT);
        }
        else if(info!= null && info.getThresholdSeverity()!=null){
        	textColor = getMessage(MSG_TEXT_PROP_PREFIX+"."+info.getThresholdSeverity());
        }
        else{
        	textColor = getMessage(MSG_DEFAULT_TEXT);
        }
		textColor = "color:"+textColor;
		return Component.link()
			.action(EL.get("chatPortlet", "betaAction"))
			.styleCSS(textColor)
			.add(Component.panel()
				.styleCSS("border-right: 1px solid #333; height:25px; line-height:25px; padding: 0px 5px;")
			.add(
				Component.text()
					.value("Feedback")
			))
		.build();
	}

	/**
	 * Handle the Beta Feedback Action when the link is clicked.  This will display
	 * the feedback form in a popup.
	 * @param e instance of {@link ActionEvent}.
	 */
	public void betaAction(ActionEvent e) {
		// This relies on getView having created messaging.
		messaging.getPopupController().display(new AnyPopup<>("Feedback", null, new BetaFeedback()));
	}

	/**
	 * Accessor method for the {@link ChatMessaging} model.
	 *
	 * @return an instance of {@link ChatMessaging}.
	 */
	public ChatMessaging getMessaging() {
		return messaging;
	}

	/**
	 * Accessor method for the {@link UserConferences} model.
	 *
	 * @return an instance of {@link UserConferences}.
	 */
	public UserConferences getConferences() {
		return conferences;
	}

	/**
	 * Accessor method for the current messages state (currently viewing
	 * messages, viewing archived messages, etc..).
	 *
	 * @return an instance of the {@link MessageState} enumeration.
	 */
	public MessageState getMessageState() {
		return chatManager.getMessageState(user.getUserId());
	}

	/**
	 * Accessor method for the current chat status.
	 * @return an instance of {@link IChatStatus}.
	 */
	public IChatStatus getStatus(){
		
		// Every call replaces the cached status with a fresh one and marks it online before
		// returning it.
		status = service.getCurrentStatus(user.getUserId());
		status.setOnline(true);
		return status;
	}

	/**
	 * Get the current list of all known users.
	 *
	 * @return List of {@link IFriend} friends known for this user.
	 */
	public List<IFriend> getFriends(){
		// This returns all users, not only friends, and replaces the cached list on each call.
		friends = service.getAllUsers();
		return friends;
	}

	/**
	 * Override the root (view) element.
	 *
	 * @param root the root {@link HtmlPanelGroup}.
	 */
	public void setView(HtmlPanelGroup root){
		this.root = root;
	}

	@Override
	public void pushInitialized(PushWorker w) {
		worker = w;
	}
	
	/**
	 * The reminder shows for a not-for-resale license, a non-empty notice, or a severity above 0.
	 * info is overwritten on each call, including with null, and the license service is looked up
	 * once and then reused.
	 */
	private boolean showLicenseReminder() {
		boolean show =false;
    	if(LicenseView.isLicenseCheckRequired()){
    		if(licenseManager==null){
        		licenseManager = ServiceFactory.get(ILicenseService.class);
        	}
        	LicenseInfo info  = licenseManager.getLicenseSummary();
        	this.info = info;
        	if(info!=null && info.isLicenseNotForResale()){
        		show = true;
        	}
        	if(info!=null && StringUtils.isNotEmpty(info.getLicenseNotice())){
        			show = true;
        	}
        	if(info!=null && info.getThresholdSeverity()!=null){
				if(info.getThresholdSeverity()> 0){
					show = true;
                }
			}
    	}
    	return show;
    }
	private UIComponent getExpiredLicenseLink() {
		if(info==null){
			return null;
		}
		// The text is the not-for-resale message and the notice, joined by " - " when both exist.
		// A positive severity replaces this whole text with the expiry message.
		String message="";
		if(info.isLicenseNotForResale()){
			message = getMessage(MSG_NOT_FOR_RESALE);
		}
		if(StringUtils.isNotEmpty(info.getLicenseNotice())){
			if(StringUtils.isNotEmpty(message)){
				message +=" - ";
			}
			message +=info.getLicenseNotice(); 
		}
		if(info.getThresholdSeverity()!=null)
		{
			if(info.getThresholdSeverity() > 0){
				String msgVariant = ".msg.";
				// License type 1 uses message variants 3 and 4, all others 1 and 2.
				if(info.getType() == 1){
					// For example, type 1 with 1 remaining day reads
					// "license.expire.warning.msg.3".
					msgVariant += (info.getRemainingDays() == 1 ? "3" : "4");
				}
				else{
					msgVariant +=(info.getRemainingDays() == 1 ? "1" : "2");
				}
				String temp = getMessage(MSG_PROP_PREFIX+msgVariant);
					
				//License string types.
				int stringIndex = temp.lastIndexOf("%s");
				//License long days value position.
				int numberIndex = temp.lastIndexOf("%d");
				
				// Arguments follow the order of the last "%s" and "%d". For example, "%s expires
				// in %d days" takes the type summary, then the days. With "%s" but no "%d",
				// numberIndex is -1, so the days come first.
				if (stringIndex != -1) {
					if (stringIndex < numberIndex) {
						message = String.format(temp, info.getLicenseTypeSummary(),
								info.getRemainingDays());
					} else {
						message = String.format(temp, info.getRemainingDays(),
								info.getLicenseTypeSummary());
					}
				} else {
					// A template without "%s" gets only the day count.
					message = String.format(temp, info.getRemainingDays());
				}
			}	
		}
		// This uses the same color choice as getBetaFeedback, prefixed for inline CSS.
		String textColor = null;
		if(info.isLicenseNotForResale()){
			textColor = getMessage(MSG_NOT_FOR_RESALE_TEXT);
        }
        else if(info.getThresholdSeverity()!=null){
        	textColor = getMessage(MSG_TEXT_PROP_PREFIX+"."+info.getThresholdSeverity());
        }
        else{
        	textColor = getMessage(MSG_DEFAULT_TEXT);
        }
		textColor = "color:"+textColor;
		return Component.link()
					.action(EL.get("chatPortlet", "licExpiredAction"))
					.styleCSS(textColor)
					.add(Component.panel()
						.styleCSS("float: left; border-right: 1px solid #333; height:25px; line-height:25px; padding: 0px 5px; text-decoration: underline;")
					.add(
						Component.text()
							.value(message)
					))
				.build();
	}
	
	public void licExpiredAction(ActionEvent e) {
		LicenseView lView = new LicenseView();
		lView.initDataModel();
		lView.setSelectedIndex(2);
		messaging.getPopupController().display(new AnyPopup<>("License Request", null, lView));
	}
	
	/**
	 * Load failures are ignored, and the bundle stays null, so loading is retried on the next
	 * call. The branded bundle wins, and the license bundle is used when the branded value is null
	 * or empty. The result is "" when neither bundle is loaded.
	 */
	private String getMessage(String key){
		try {
			if(msg == null){
				msg = MessageFactory.load("localization.license_messages");
			}
		} catch (Exception e) {
		}
		try {
			if(brandedMsg == null){
				brandedMsg = MessageFactory.load("localization.synergy_messages_custom");
			}
		} catch (Exception e) {
		}
		String value="";
		if(brandedMsg != null){
			value = brandedMsg.fetch(key);
		}
		if(msg != null && (value==null || value.length()==0)){
			value = msg.fetch(key);
		}
		return value;
	}
}
