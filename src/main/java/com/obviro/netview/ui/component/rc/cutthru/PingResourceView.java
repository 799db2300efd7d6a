/*
 * Popup that pings an address in the background and shows the result of each attempt. getComponent
 * builds a loading panel as root, submits this view to NVThreadService with an empty AsyncWrapper,
 * and returns root with a close button. onAsyncExecute runs the ping and stores either the
 * response or the throwable in the wrapper. renderView then replaces root's children with an error
 * label, a no-response label or a table of PingSeries rows. root is shared between getComponent
 * and renderView, so getComponent must run first.
 */
package com.obviro.netview.ui.component.rc.cutthru;

import com.obviro.mediation.api.IPingService;
import com.obviro.mediation.api.PingResponse;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncWrapper;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Popup panel that pings a device and shows the responses.
 */
public class PingResourceView implements IAsyncComponent<UIComponent>, IPopupContext, IAsyncView<AsyncWrapper<PingResponse>> {

	//main container
	IPopupPanel<?, ?> popup;
	
	// Component ID
	final static String CID = "pingIcmpCntrl";
	
	String address;
	IPingService service;
	HtmlPanelGroup root;
	/**
	 * Packet size sent with each ping and repeated in each row's text.
	 */
	int pktSize = 64;
	IMessages msg = MessageFactory.load("localization.eqmgr_messages");
	static final String MSG_CAT = "ping";
	
	public PingResourceView(String address) {
		this.address = address;
		service = ServiceFactory.get(IPingService.class);
		// Registration under CID lets the onClose binding reach this instance.
		ComponentRegistry.register(CID, this);
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#getComponent()
	 */
	@Override
	public UIComponent getComponent() {
		root = (HtmlPanelGroup) Component.panel()
							  .styleCSS("min-width:350px;")
							  .add(Component.panel().styleCSS("margin-top:20px;")
							  .loadingPanel("Pinging " + address + "...")).build(); 

		// Submitted only after root is assigned, because renderView clears and refills root's
		// children.
		NVThreadService.asyncSubmit(this, AsyncWrapper.create((PingResponse) null));

		return Component.panel()
						.add(root)
						.add(Component.buttonGroup()
								.addCloseButton(EL.get(CID, "onClose"))).build();
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#initDataModel()
	 */
	@Override
	public void initDataModel() {
	}

	/** 
	 * @see com.obviro.netview.ui.component.IAsyncComponent#getLoadingText()
	 */
	@Override
	public String getLoadingText() {
		return null;
	}


	/**
	 * Set a reference to the popup container
	 * @param popup
	 */
	public void setPopupReference(IPopupPanel<?,?>popup) {
		this.popup = popup;
	}

	/**
	 * Close command
	 * @param e
	 */
	public void onClose(ActionEvent e) {
		popup.close();
	}

	/** 
	 * @see com.obviro.netview.service.async.IAsyncView#onAsyncExecute(com.obviro.netview.service.async.AsyncWrapper)
	 */
	@Override
	public void onAsyncExecute(AsyncWrapper<PingResponse> userObject) {
		try {
			// short delay before pinging
			Thread.sleep(500);
			// Requests six attempts of pktSize bytes. Any throwable, including an interrupted
			// sleep, is stored in the wrapper instead of being thrown, and renderView sees it
			// through hasError.
			userObject.setUserObject(service.pingDevice(address, 6, pktSize));
		} catch(Throwable t) {
			userObject.setThrowable(t);
		}
	}

	/** 
	 * @see com.obviro.netview.service.async.IAsyncView#renderView(com.obviro.netview.service.async.AsyncWrapper)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void renderView(AsyncWrapper<PingResponse> userObject) {
		root.getChildren().clear();
		// The error branch covers both a failed call and a response that carries its own error
		// message.
		if (userObject.hasError() || userObject.getUserObject().getErrorMsg() != null) {
			root.setStyle("width:350px;");
			PingResponse response = userObject.getUserObject();
			// a failed ping call leaves no response to read the error from
			String errorMsg = (response != null) ? response.getErrorMsg() : msg.fetch("ping.noResponseMsg", new String[] {address});
			root.getChildren().add(Component.label().value(errorMsg).build());
		}
		else if (CollectionUtils.isEmpty(userObject.getUserObject().getResults()) || isNoResponse(userObject.getUserObject().getResults())) {
			// Reached when the result list is empty or every value is negative. For example, [-1,
			// -1, -1] shows the no-response label.
			root.setStyle("width:350px;");
			root.getChildren().add(Component.label().value(msg.fetch("ping.noResponseMsg", new String[] {address})).build());
		}
		else {
			List<PingSeries> values = Lists.newArrayList();
			int i = 0;
			for(Long l: userObject.getUserObject().getResults()) {
				values.add(new PingSeries(l, address, pktSize, i++));
			}
			
			// The column names response and responseTime match the PingSeries getters getResponse
			// and getResponseTime. Sorting is off so the rows stay in attempt order.
			BeanTableBuilder table = Component.table()
					.bean("response")
					.column("response", msg.get(MSG_CAT, "response"), 250)
					.column("responseTime", msg.get(MSG_CAT, "time"), 80)
					.sort(false);		
		
			root.getChildren().add(table.model(values).build());
		}
	}
	
	/**
	 * A single ping response row.
	 */
	public static class PingSeries {
		/**
		 * Round-trip time in milliseconds, where a negative value marks a timed-out attempt.
		 */
		Long value;
		String attempt;
		
		public PingSeries(Long value, String address, int pktSize, int idx) {
			this.value = value;
			this.attempt = String.format("%d bytes from %s: icmp_seq=%d", pktSize, address, idx);
		}
		
		public Long getValue() {
			return value;
		}
		
		public String getResponse() {
			return attempt;
		}
		
		public String getResponseTime() {
			// Negative values give "timed out", 0 gives "< 1ms", and any other value gives its
			// number with "ms", so 12 becomes "12ms".
			if (value < 0) {
				return "timed out";
			}
			if (value == 0) {
				return "< 1ms";
			}
			return value+"ms";
		}
	}
	
	/**
	 * True if no ping attempt got a response.
	 * @param values
	 * @return
	 */
	private boolean isNoResponse(final List<Long> values) {
		// Starts true and turns false only on a value of 0 or more, so an empty list also counts
		// as no response.
		boolean noResponse = true;
		for(Long l: values) {
			if (l > -1) {
				noResponse = false;
			}
		}
		return noResponse;
	}
	

}
