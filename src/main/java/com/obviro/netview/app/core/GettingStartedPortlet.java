/*
 * Portlet view that stacks an HTML introduction, a bold setup title and the view of an embedded
 * SetupTasksPortlet in one panel. initialize must run before getView, because it creates the setup
 * task portlet and stores the accessor that getView uses. getView registers this object under a
 * fixed component id so that EL expressions can reach getStartingText. The panel is built once and
 * kept for later calls.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IReleaseInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class GettingStartedPortlet implements IPortletView 
{
	private static Log LOG = Logger.getLogger(GettingStartedPortlet.class);
	public static final String PV_KEY = "GettingStarted";
	public static final String MSG_CAT = "getting.started";
	/**
	 * Registry id for this view; the intro text's EL expression is built with it.
	 */
	private static final String CID = "hmGSPt";
	private static final String PIDX = "panelIdx";
	
	private SetupTasksPortlet setupTask;
	private PortletUtil util;
	private String accessor;
	private String url;
	private int portletId;
	
	List<SetupTaskPanel> panels;
	GenericPopupController pc;
	GenericPopup currentPopup;
	SetupTaskPanel currentPanel;
	boolean isAdmin;
	
	IMessages msg;
	HtmlPanelGroup root;
	boolean isRemoved;
	
	@Override
	public void initialize(String accessor) throws Exception {
		this.portletId = ContextUtil.getPortletId();
		// Keeps only the part before the first "?", so "page?x=1" becomes "page".
		this.url = Factory.getInstance(ISystemPortlet.class).getPortletURL(portletId).split("\\?")[0];
		setupTask = new SetupTasksPortlet();
		setupTask.initialize(accessor);
		
		util = new PortletUtil();
		this.accessor = accessor;
		

		List<Role> roles = AdapterFactory.getUser().getRoles();
		// Users with the ADMINISTRATOR or SUPER_USER role count as admins.
		isAdmin = roles.contains(Role.ADMINISTRATOR) || roles.contains(Role.SUPER_USER);
		this.msg = MessageFactory.loadAppBundle();
		isRemoved = false;
	}
	
	@Override
	public void initDataModel() {}


	@Override
	public UIComponent getView() {
		// Registration runs on every call, even when root is already built.
		ComponentRegistry.register(CID, this);
		if(root == null)
		{
			PanelBuilder gettingStarted = Component.panel()
					
								.add(Component.panel()
									.add(Component.text()
										.ve("value", EL.get(CID, "startingText"), String.class).html()
								)
								.style().margin(10,0).end()
								.styleCSS("overflow-y:auto; max-height:250px;"))
								
								 .add(Component.text()
								 .ve("value", EL.get(this.accessor, "setupTitle"), String.class)
								 .styleCSS("font-size:12px; font-weight: bold;")
								 .style().margin(10,0).end())
								 
								 .add(setupTask.getView());


			root = (HtmlPanelGroup)Component.panel().add(gettingStarted).build();
		}
		return root;
	}
	
	/**
	 * Fills both placeholders of the intro message with the release package name.
	 */
	public String getStartingText()
	{
		String packageName = ServiceFactory.get(IReleaseInfo.class).getPackageName();
		return MessageFactory.loadByType("TutorialPortlet").get("getting.started.text",
				1, new String[]{packageName, packageName});
	}
	
	public String getSetupTitle() {
		return MessageFactory.loadByType("TutorialPortlet").get("getting.started", "setup.title");
	}

	@Override
	public boolean supportsMultiDomain() {
		return false;
	}

	@Override
	public PreferenceHook getPreferences() {
		return null;
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}

	public boolean isRemoved() {
		return isRemoved;
	}
}
