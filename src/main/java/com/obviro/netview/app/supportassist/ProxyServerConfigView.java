/*
 * Provides a popup form for proxy host, port and optional user credentials, and reports Apply and
 * Cancel to an IActionController. create registers the view under CONTROLLER, so the button
 * bindings built by EL.get(CONTROLLER, ...) resolve to it, and stores the listener. setModel must
 * run before the field bindings read model, and it also derives requiresAuth. The requiresAuth
 * flag enables or disables the user and password fields, and those credentials are cleared when it
 * is turned off. Test sends the entered values to the service's proxy test and shows the result as
 * a notification.
 */
package com.obviro.netview.app.supportassist;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.supportassist.ISupportAssist;
import com.obviro.nvsi.supportassist.model.SupportAssistConfigData;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class ProxyServerConfigView implements ICustomComponent<UIComponent>,IController{
	private static final String CONTROLLER = "ProxyServerConfigView";
	private static final String VIEW_MSG_CAT = "edit.supportassist.proxy";

	/**
	 * Receives UPDATE or CANCEL; when null, Apply still clears credentials, but no button reaches
	 * any caller.
	 */
	private IActionController<SupportAssistConfigData> actionListener;
	private IMessages msg = MessageFactory.loadByType("dellbr_saconfig");
	private SupportAssistConfigData model;
	private List<SelectItem> protocolItems;

	private boolean requiresAuth;
	
	/**
	 * Button bindings resolve through the name CONTROLLER, so a view that must handle Apply,
	 * Cancel or Test has to be created here, not with the plain constructor.
	 */
	public static ProxyServerConfigView create(IActionController<SupportAssistConfigData> actionListener){
		ProxyServerConfigView view = (ProxyServerConfigView)ComponentRegistry.register(CONTROLLER, new ProxyServerConfigView());
		view.initialize(actionListener);
		return view;
	}
	
	private void initialize(IActionController<SupportAssistConfigData> actionListener){
		this.actionListener = actionListener;
		protocolItems = new ArrayList<SelectItem>();
		protocolItems.add(new SelectItem("http", "HTTP"));
		protocolItems.add(new SelectItem("https", "HTTPS"));
	}

	public UIComponent getComponent(){
		FormLayoutBuilder proxyForm = Component.formLayout()
			.localization(msg, "edit.supportassist.proxy")			
			.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
			.column()
				.addField(Component.inputText("proxyHost")
					.required(true)
					.width(200)
					.ve("value", this, "model.proxyHost", String.class)
				)
				.addField(Component.inputText("proxyPort")
					.width(80)
					.ve("value", this, "model.proxyPort", Integer.class)				
				)
				.addField(Component.checkbox("requiresAuth")
						.ve("value", this, "requiresAuth", Boolean.class)
						.onChange(EL.get(CONTROLLER,"requiresAuthChanged"))
				)
				.addField(Component.inputText("proxyUser")
						.width(150)
						.ve("disabled", this.getAttributeEL("notRequiresAuth"), Boolean.class)
						.ve("value", this, "model.proxyUser", String.class)
				)
				.addField(Component.iPassword("proxyPassword")
						.ve("disabled", this.getAttributeEL("notRequiresAuth"), Boolean.class)
						.ve("value", this, "model.proxyPassword", String.class)
				)
			.end();
				
		return Component.panel()
			.add(proxyForm)
			.add(getButtonPanel())
		.build();
	}

	private UIComponent getButtonPanel(){
		return Component.buttonGroup()
				.addButton(ButtonType.APPLY, EL.get(CONTROLLER, "applyAction")).end()
				.addButton(ButtonType.CANCEL, EL.get(CONTROLLER, "cancelAction")).end()
				.addButton(ButtonType.TEST, EL.get(CONTROLLER, "testAction")).end()
				.build();
	}
	
	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	public String getAttributeEL(String attribute){
		return EL.get(getELName(),attribute);
	}	
	
	public SupportAssistConfigData getModel(){
		return model;
	}
	
	/**
	 * Mutates the given object in place: a port of 0 becomes null. requiresAuth is true only when
	 * both user and password are non-empty; for example user "u" with password "" gives false.
	 */
	public void setModel(SupportAssistConfigData model){
		this.model = model;
		if(model.getProxyPort() != null && model.getProxyPort() == 0){
			model.setProxyPort(null);
		}
		this.requiresAuth = StringUtils.isNotEmpty(model.getProxyPassword()) && 
			StringUtils.isNotEmpty(model.getProxyUser());
	}
	
	public void proxyProtocolChanged(ValueChangeEvent e){
		String selection = (String) e.getNewValue();
		this.model.setProxyProtocol(selection);
	}
	
	/**
	 * If validation fails nothing is sent. Without auth, user and password are nulled before the
	 * model goes to the listener with UPDATE, and any listener exception is only printed.
	 */
	public void applyAction(ActionEvent event){
		if(isValid()){
			if(!requiresAuth){
				model.setProxyUser(null);
				model.setProxyPassword(null);
			}
			try{
				if(this.actionListener != null){
					this.actionListener.invokeAction(IActionController.ACTION.UPDATE, model);
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}		
	}
	
	/**
	 * With auth on, both user and password must be non-empty, otherwise an error is shown.
	 */
	private boolean isValid(){
		boolean isValid = true;
		if(requiresAuth && 
			(StringUtils.isEmpty(model.getProxyPassword()) || StringUtils.isEmpty(model.getProxyUser()))){
			Notify.getInstance().error(msg.fetch(VIEW_MSG_CAT+".validation.auth"));
			isValid = false;
		}
		return isValid;
	}
	
	/**
	 * The current model is passed along with CANCEL; DellWarrantySetupTask ignores the data for
	 * any action other than UPDATE.
	 */
	public void cancelAction(ActionEvent event){
		try{
			if(this.actionListener != null){
				this.actionListener.invokeAction(IActionController.ACTION.CANCEL, model);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}		
	}
	
	/**
	 * Runs only when a listener is set and uses the values as entered. On ERROR the service's
	 * message, when non-empty, is appended after ": " to the failure text.
	 */
	public void testAction(ActionEvent event){
		try{
			if(this.actionListener != null){
				//run the connection test against the entered proxy settings
				ISupportAssist service = ServiceFactory.get(ISupportAssist.class);
				ValidationParams valParams = service.testProxyServerConfigs(model.getProxyHost(), 
																			model.getProxyProtocol(),
																			model.getProxyPort(),
																			model.getProxyUser(),
																			model.getProxyPassword());	
				if(valParams.getResult() == ValidationResultType.ERROR){
					String errorMsg = msg.fetch(VIEW_MSG_CAT + ".testFailure");
					if(StringUtils.isNotEmpty(valParams.getMessage())){
						errorMsg += ": " + valParams.getMessage();
					}
					Notify.getInstance().error(errorMsg);
				}else{
					Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT + ".testSuccess"));
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public boolean isNotRequiresAuth(){
		return !requiresAuth;
	}
	
	public boolean isRequiresAuth(){
		return requiresAuth;
	}
	
	public void setRequiresAuth(boolean requiresAuth){
		this.requiresAuth = requiresAuth;
	}

	/**
	 * Unchecking immediately nulls the user and password, so checking the box again starts with
	 * empty credentials.
	 */
	public void requiresAuthChanged(ValueChangeEvent e){
		Boolean value = (Boolean) e.getNewValue();
		this.requiresAuth = value;
		if(!this.requiresAuth){
			this.model.setProxyUser(null);
			this.model.setProxyPassword(null);
		}
	}

}
