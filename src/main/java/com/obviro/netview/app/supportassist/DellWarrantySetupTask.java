/*
 * Builds a setup panel where the user opts in to or out of warranty integration and may set an
 * optional proxy, then saves the choice through the ISupportAssist service. getComponent must run
 * before the getters and apply: it loads the editable model and a second copy from the service,
 * and builds a form whose fields reach this controller through EL bindings. The proxy button opens
 * a popup holding a ProxyServerConfigView, which edits a copy of the proxy fields and reports back
 * through invokeAction, where UPDATE copies them into model and any action closes the popup. apply
 * validates, copies the chosen fields onto originalModel, saves it, and on success sets the
 * tutorial state key that isConfigured reads.
 */
package com.obviro.netview.app.supportassist;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.IHaveTutorialState;
import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.supportassist.ISupportAssist;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

/**
 * The annotation name and CONTROLLER must stay identical, because the constructor registers this
 * instance under CONTROLLER and the bindings built in getComponent reach it through
 * EL.get(CONTROLLER, ...).
 */
@Controller(name="DellWarrantyView", scope= Scope.REQUEST,startup=false)
public class DellWarrantySetupTask implements SetupTaskPanel<UIComponent>,IHaveTutorialState,IActionController<SupportAssistConfigData>{
	static Log LOG=Logger.getLogger(DellWarrantySetupTask.class);

	private static final int POPUP_WIDTH = 500;
	private static final int POPUP_HEIGHT = 375;
	public static final String CONTROLLER = "DellWarrantyView";
	private static final String VIEW_MSG_CAT = "edit.dellwarranty";
	public static final String PREF_KEY = "dellwarranty.settings";

	private IMessages msg = MessageFactory.loadByType("dellbr_saconfig");
	/**
	 * EL prefix under which the host page exposes this panel; getComponent uses it to build the
	 * model path and the opt-in binding.
	 */
	private String accessor;
	private String modelEL;
	/**
	 * Working copy bound to the form; the popup changes its proxy fields only through
	 * invokeAction.
	 */
	private SupportAssistConfigData model;
	/**
	 * Receives only the fields apply copies, so every other field is saved with the value loaded
	 * from the service.
	 */
	private SupportAssistConfigData originalModel;
	private ISupportAssist service;

	private ProxyServerConfigView proxyServerConfigView;
	
	private String panelTitle;
	
	private SimplePopupBuilder ppProxy;
	
	/**
	 * Backs the popup's rendered binding; set by showProxyServerConfig and cleared by
	 * invokeAction.
	 */
	private boolean proxyPopupPanelVisible;
	
	private ITutorialTaskStateService stateService;

	public DellWarrantySetupTask(){
		ComponentRegistry.register(CONTROLLER, this);
	}

	/**
	 * Must run before getComponent, apply and isConfigured, since service and stateService stay
	 * null until it does.
	 */
	public void initialize(String accessor){
		service = ServiceFactory.get(ISupportAssist.class);
		this.accessor = accessor;
		stateService = Factory.getInstance(ITutorialTaskStateService.class);
	}
	
	public void initDataModel(){
	}

	public UIComponent getComponent(){
		// Reloaded on every call, so any unsaved edits are dropped whenever the component is
		// rebuilt.
		model = service.getSupportAssistConfigs();
		modelEL = EL.chain(accessor, "model");
		//separate instance that only receives the edited values when apply() runs
		originalModel = service.getSupportAssistConfigs();
		FormLayoutBuilder form = Component.formLayout()
											.column().columnStyle(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM)
											 .addField(Component.text()
			 								 						.style()
			 								 							.width(100).height(25)
			 								 						.end()
			 								 						.styleCSS("font-weight: bold")
			 								 						.value(msg.get(VIEW_MSG_CAT,"text")),
		 								   "message")
		 								   .addField(Component.text()
		 								 						.style()
		 								 							.width(100).height(25)
		 								 						.end()
		 								 						.html()
		 								 						.value(msg.get(VIEW_MSG_CAT,"alarm")),
        		 						   "alarm")
		 			.addField(Component.radioSelect("warrantyOptIn") 
									.value(getOptInOutSelection()) 
									.ve("value", EL.get(accessor, "optInOutSelection"), String.class) 
									.partialSubmit(true) 
									.immediate(true) 
									.addItem(new SelectItem(new Boolean(true).toString(), msg.get(VIEW_MSG_CAT,"optIn")))
									.addItem(new SelectItem(new Boolean(false).toString(), msg.get(VIEW_MSG_CAT,"optOut")))
									 ).end();
		FormLayoutBuilder proxySelection = Component.formLayout()
										.localization(msg, "edit.dellwarranty")
										.column()
											.addField(Component.checkbox("useProxy")
												.ve("value", EL.field(modelEL, "useProxy"), Boolean.class)
												.ve("disabled",EL.get(CONTROLLER,"useProxyDisabled"), Boolean.class)
									  		)
									  .end();
		
		// Holds no model yet; showProxyServerConfig replaces this view and the popup body before
		// the popup is made visible.
		this.proxyServerConfigView = new ProxyServerConfigView();		
		this.ppProxy = Component.simplePopup("ProxyServerConfigID").ve("rendered", EL.get(CONTROLLER,"proxyPopupPanelVisible"), Boolean.class);
		this.ppProxy.body(proxyServerConfigView.getComponent());
		
		// Immediate, so under JSF the listener runs before the other form fields are validated and
		// applied.
		ButtonBuilder proxyButton = Component.button()
													.immediate(true)
												.actionListener(EL.get(CONTROLLER,"showProxyServerConfig"))
											.title(msg.get(VIEW_MSG_CAT, "proxyConfig"));

		PanelBuilder rootPanel = Component.panel().size(POPUP_WIDTH, POPUP_HEIGHT)
										.add(form)
										.add(proxySelection)		
										.add(proxyButton)
										.add(ppProxy);
																
		return rootPanel.build();
	}
		
	public String getOptInOutSelection() {
		return new Boolean(model.getWarrantyOptIn()).toString();
	}

	/**
	 * A null selection leaves opt-in unchanged; the comparison is case-sensitive, so "true" opts
	 * in while "false" or "TRUE" opts out.
	 */
	public void setOptInOutSelection(String selection) {
		if (selection != null) {
            if (selection.equals(Boolean.TRUE.toString())) {
                model.setWarrantyOptIn(true);
            } else {
                model.setWarrantyOptIn(false);
            }
        }
	}
	
	/**
	 * The five proxy fields are copied into a fresh object so popup edits leave model untouched
	 * until Apply sends UPDATE; Cancel leaves model as it was.
	 */
	public void showProxyServerConfig(ActionEvent event){
		try {
			// The new view gets this controller as its listener, which is how its buttons reach
			// invokeAction.
			proxyServerConfigView = ProxyServerConfigView.create(this);
			SupportAssistConfigData tempSADataForProxy = new SupportAssistConfigData();
			tempSADataForProxy.setProxyHost(model.getProxyHost());
			tempSADataForProxy.setProxyProtocol(model.getProxyProtocol());
			tempSADataForProxy.setProxyPort(model.getProxyPort());
			tempSADataForProxy.setProxyUser(model.getProxyUser());
			tempSADataForProxy.setProxyPassword(model.getProxyPassword());
			proxyServerConfigView.setModel(tempSADataForProxy);
			panelTitle = msg.get(VIEW_MSG_CAT, "proxyConfig");									
			loadPopup();
			setProxyPopupPanelVisible(true);
		} catch (Exception e) {
			// Failures are only logged; if one happens before the last step, the popup's
			// visibility is left unchanged.
			LOG.error("Exception occurred",e);
		}
	}
	
	/**
	 * The header takes panelTitle, and the body is rebuilt from the current view so it shows the
	 * newly set copy.
	 */
	private void loadPopup(){
		this.ppProxy.header(null, null, panelTitle);
		this.ppProxy.body(proxyServerConfigView.getComponent());
	}
	
	public void setProxyPopupPanelVisible(boolean popupPanelVisible){
		proxyPopupPanelVisible = popupPanelVisible;
	}
	
	public boolean isProxyPopupPanelVisible(){
		return proxyPopupPanelVisible;
	}

	/**
	 * Returns true only after a successful save; a validation failure, an unsuccessful result or
	 * any Throwable yields false after an error notification.
	 */
	public boolean apply() {
		if(!isValid()){
			return false;
		}
		try{
			originalModel.setWarrantyOptIn(model.getWarrantyOptIn());
			originalModel.setIntegrationType("Warranty");
			// When the user has opted out, only the opt-in flag and integration type are written.
			// When opted in without a proxy, useProxy is saved as false but the stored host, port
			// and credentials keep their loaded values.
			if(model.getWarrantyOptIn()){
				originalModel.setUseProxy(model.getUseProxy());
				if(model.getUseProxy()){
					originalModel.setProxyHost(model.getProxyHost());
					originalModel.setProxyProtocol(model.getProxyProtocol());
					originalModel.setProxyPort(model.getProxyPort());
					originalModel.setProxyUser(model.getProxyUser());
					originalModel.setProxyPassword(model.getProxyPassword());
				}
			}
			ModificationParams result = service.saveSupportAssistConfigs(originalModel);
			if(result.isSuccess()){
				if(model.getWarrantyOptIn()){
					Notify.getInstance().success(msg.fetch("edit.dellwarranty.saveWithOptIn"));
				}else{
					Notify.getInstance().success(msg.fetch("edit.dellwarranty.saveWithOptOut"));
				}
				// Set only on success, so isConfigured reports true after the first successful
				// save.
				stateService.save(PREF_KEY, true);
				return true;
			}else{
				Notify.getInstance().error("Unable to save information: " + result.getResponse().getMessage());
			}
		}catch(Throwable t){
			Notify.getInstance().error(t.getMessage());
		}	
		return false;
	}

	/**
	 * UPDATE copies the five proxy fields into model but leaves useProxy alone; any other action,
	 * such as CANCEL, ignores proxyData and just closes the popup.
	 */
	public void invokeAction(ACTION action, SupportAssistConfigData proxyData) {
		try {
			switch(action){
				case UPDATE:
					model.setProxyHost(proxyData.getProxyHost());
					model.setProxyProtocol(proxyData.getProxyProtocol());
					model.setProxyPort(proxyData.getProxyPort());
					model.setProxyUser(proxyData.getProxyUser());
					model.setProxyPassword(proxyData.getProxyPassword());
					break;
				default:
					break;
			}			
			setProxyPopupPanelVisible(false);
		} catch (Exception e) {
			LOG.error("Exception occurred",e);
		}
	}

	public String validateAction(ACTION action, SupportAssistConfigData data) {
		return null;
	}
	
	/**
	 * The host is required only when the user is opted in with useProxy checked; for example
	 * opt-in true, useProxy true and host "" shows the error and makes apply return false.
	 */
	private boolean isValid(){
		boolean retval = true;
		if(model.getWarrantyOptIn() && model.getUseProxy() && StringUtils.isEmpty(model.getProxyHost())){
			Notify.getInstance().error(msg.fetch(VIEW_MSG_CAT + ".validation.proxySettingsEmpty"));
			retval = false;
		}
		return retval;
	}

	public String getDescription(){
		return getTitle();
	}

	public String getTitle(){	
		return msg.get(VIEW_MSG_CAT, "title");
	}

	public String getIcon(){
		return "/images/summary/guarantee.png";
	}

	public String getLoadingText(){
		return null;
	}
	
	/**
	 * Reads the persisted flag that apply writes under PREF_KEY.
	 */
	public boolean isConfigured() {
		return stateService.getState(PREF_KEY);
	}

	public SupportAssistConfigData getModel() {
		return model;
	}

	public boolean isOptOut() {
		if(model.getWarrantyOptIn()){
			return false;
		}
		return true;
	}
	
	/**
	 * Same logic as isOptOut; it backs the useProxy checkbox's disabled binding.
	 */
	public boolean isUseProxyDisabled(){
		if(model.getWarrantyOptIn()){
			return false;
		}
		return true;
	}
	
	public String getPrefKey(){
		return PREF_KEY;
	}
}
