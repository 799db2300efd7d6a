/*
 * Confirmation popup that opens a device's HTTP or HTTPS management page in a new browser window.
 * Construction registers the view under CID and scans the entity's management interfaces for the
 * first whose protocol type contains "http", recording whether it is HTTPS. getComponent builds
 * the window.open script from that interface's address and port. Both buttons route to onCancel,
 * which runs the script only for the CHECK-image button and then closes the popup.
 * setPopupReference must run before getComponent or onCancel use popup.
 */
package com.obviro.netview.ui.component.rc.cutthru;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.input.ButtonImage;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/**
 * Confirmation panel for launching an HTTP cut-thru.
 */
public class HTTPResourceView implements IAsyncComponent<UIComponent>, IPopupContext {

	final static String CID = "httpRscCntrl";
	final static String MSG_CAT = "http.cut";
	final static String HTTP_FORMAT = "window.open('%s://%s:%d','_blank','width=750,height=500');";
	/**
	 * Holds the script built by getComponent for onCancel to run. It stays empty until
	 * getComponent has built it.
	 */
	String ButtonClickCommand = "";
	
	IPopupPanel<?, ?> popup;
	BeanEntity httpMI;
	IMessages msg;
	boolean isHTTPS;

	/**
	 * 
	 * @param entity
	 */
	public HTTPResourceView(BeanEntity entity) {
		ComponentRegistry.register(CID, this);
		init(entity.getEntityID());
	}

	/**
	 * Initialize the management interface.
	 * Searches the entity's management interfaces for the first
	 * HTTP one.
	 * @param entityId
	 */
	private void init(final String entityId) {
		msg = MessageFactory.load("localization.eqmgr_messages");
		
		try {
			// Any failure here is printed and swallowed. httpMI then stays null, so getComponent
			// shows the error message instead.
			SimpleModelParams<BeanEntity> res = ServiceFactory.get(IResourceService.class).getResourceMgmtInterfaces(entityId);
			// search for the desired HTTP management interface 
			if (res != null && res.getModel() != null) {
				for(BeanEntity mi: res.getModel()) {
					String protocol = mi.getValue("RC-EQPManagementInterface_ProtocolType");
					
					// The match is a case-insensitive substring test, so "HTTPS" also matches;
					// isHTTPS then tells the two apart.
					if (protocol != null && protocol.toLowerCase().indexOf("http") > -1) {
						httpMI = mi;
						isHTTPS = protocol.toLowerCase().indexOf("https") > -1;
						break;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Set a reference to the popup container
	 * @param popup
	 */
	public void setPopupReference(IPopupPanel<?,?>popup) {
		this.popup = popup;
	}

	public void initDataModel() {}

	
	@Override
	public UIComponent getComponent() {
		if (httpMI == null) {
			// With no HTTP interface, this notifies an error, closes the popup and returns an
			// empty text component.
			Notify.getInstance().error(msg.get(MSG_CAT, 0));
			popup.close();
			return Component.text().build();
		}	
		Integer port = (Integer) httpMI.getTypedValue("RC-EQPManagementInterface_Port");
		String ip = httpMI.getValue("RC-EQPManagementInterface_IPAddress");
		
		// IPv6 check - if the provided ip is v6 correct it
		Pattern ipv6check = Pattern.compile("^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*$");
		Matcher ipv6matcher = ipv6check.matcher(ip);
		if (ipv6matcher.find()) {
			ip = "[" + ip + "]";
		}
		
		// format the javascript command
		ButtonClickCommand = String.format(HTTP_FORMAT, isHTTPS ? "https": "http", ip, (port != null) ? port.intValue(): 80);
		
		return Component.panel()
				 .styleCSS("width:350px;")
				 .add(Component.panel().styleCSS("margin:10px;")
				 	 .add(Component.text().html().value(msg.get(MSG_CAT, 1))))
			 	 .add(Component.buttonGroup()
		 		 			   .addButton(Component.button(ButtonType.APPLY)
	 		 		 				 .actionListener(EL.get(CID, "onCancel"))
		 		 					 .title("Launch HTTP"))
	 			   .addCancelButton(EL.get(CID, "onCancel")))
				 .build();
	}

	/**
	 * Cancel command
	 * @param event
	 */
	public void onCancel(ActionEvent event) {
		ButtonImage button = (ButtonImage) event.getComponent();

		// The script is queued only when the clicked button's image type is CHECK. Any other
		// button just closes the popup.
		if (button.getImageType() == ButtonImageType.CHECK) {
			JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), ButtonClickCommand);
		}
		popup.close();
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#getLoadingText()
	 */
	@Override
	public String getLoadingText() {
		return null;
	}
}
