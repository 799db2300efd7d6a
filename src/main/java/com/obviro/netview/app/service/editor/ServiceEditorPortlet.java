/*
 * Editor portlet that either edits an existing service tree or, when no OID is given, shows a form
 * for creating a service, template, policy or policy template. initialize creates the tree,
 * initDataModel loads it only for existing services, and getView builds both a tree panel and a
 * create panel, rendering just one of them. loadNewService and cancelNew later flip which panel is
 * rendered, and they update the portlet title to match.
 */
package com.obviro.netview.app.service.editor;

import com.obviro.netview.app.service.editor.services.NewServiceView;
import com.obviro.netview.app.service.editor.services.ServiceTree;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.model.MemberDTO;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

/**
 * Service Lifecycle Portlet
 */
public class ServiceEditorPortlet extends AServiceEditorPortlet {
	public static final String VIEW_KEY = "ServiceEditor";

	static final String MSG_CAT = "service.editor.title";
	
	/**
	 * Stays null if initialize failed, because that failure is only printed; later calls on it
	 * would then throw.
	 */
	ServiceTree tree;

	/**
	 * Built in getView, so the loadNewService and cancelNew callbacks must not run before it.
	 */
	HtmlPanelGroup treeView;
	
	HtmlPanelGroup createView;
	
	IMessages msg = MessageFactory.load("localization.services_messages");

	public ServiceEditorPortlet() {
		super();
	}
	
	@Override
	public void initialize(String accessor) throws Exception {
		// Any failure, including one in the superclass setup, is caught and printed, so the
		// portlet still comes up.
		try {
			super.initialize(accessor);
			tree = ServiceTree.create(entityType, this, this);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void initDataModel() {
		try {
			// A new service has no stored data to load, so the tree is filled only later, through
			// loadNewService.
			if (!isNew()) {
				tree.initDataModel();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public UIComponent getView() {

		// Must run before getContextMenu below, so that the menu manager is bound to a non-null
		// popup controller.
		this.initPopupController(); 
		
		treeView = (HtmlPanelGroup) Component
				.panel()
				.sizePercent(100, 100)
				.add(
						Component.form().add(tree.getComponent())
								.add(getContextMenu()))
				.build();

		createView = (HtmlPanelGroup)Component
				.panel()
				.styleClass("nsRootVw")
				.build();
		
		// For a new service the tree is hidden until the create form calls loadNewService.
		if (isNew()) {
			treeView.setRendered(false);
			//check url parameter
			switch (maskId != null ? maskId : 0) {
			// A null mask is treated as 0. Masks 2072 to 2075 pick the entity type directly, for
			// example 2074 gives "SCPolicy"; any other value keeps the eType parameter, which may
			// be null.
			case 2072:
				entityType = "SC_Service";
				break;
			case 2073:
				entityType = "SCTemplate";
				break;
			case 2074:
				entityType = "SCPolicy";
				break;
			case 2075:
				entityType = "SCPolicyTemplate";
				break;
			}
			
			// Runs after the switch, so the title reflects the resolved entity type.
			setCreateTitle();
			
			createView.getChildren().add(
					NewServiceView.create(this, entityType).getComponent());
		} else {
			setEditorTitle();
			createView.setRendered(false);
		}

		return Component.panel()
		.styleClass("clearfix")
		.styleCSS("min-height:650px;")
		.add(Component.form().add(getPopup()))
		.add(treeView)
		.add(createView)
		.build();
				
	}

	@Override
	public void loadNewService(String viewEntityType, MemberDTO member, String name) {
		// The swap happens before loading, and the editor title is set while the tree is still
		// empty.
		createView.setRendered(false);
		
		setEditorTitle();
		
		treeView.setRendered(true);
		tree.setViewEntityType(viewEntityType);
		tree.loadNew(member, name);
	}
	
	@Override
	public void cancelNew() {
		// Returns to the create form without clearing anything already loaded into the tree.
		treeView.setRendered(false);
		createView.setRendered(true);
	}
	
	@Override
	public boolean isAsyncPreferred() { 
		return true; 
	}
	
	/**
	 * Service and template share the "service" title, and policy and policy template share
	 * "policy". Other or null types leave the title unchanged.
	 */
	void setCreateTitle() {
		if (entityType != null) {
			String titleNew = null;
			if ("SC_Service".equals(entityType) || "SCTemplate".equals(entityType)) {
				titleNew = msg.get(MSG_CAT, "service");			
			} else if ("SCPolicy".equals(entityType) || "SCPolicyTemplate".equals(entityType)) {
				titleNew = msg.get(MSG_CAT, "policy");	
			}
					
			
			if (titleNew != null) {
				ContextUtil.setTemporaryPortletTitle(titleNew);
			}
		}
	}
	
	/**
	 * getCurrentSelection may trigger a DSI lookup. For example, an SC_Service with a loaded
	 * selection named "Gold" gets the "editService" text followed by ": Gold", while with no
	 * selection it gets just the "service" text. Unknown types keep the "Editing" prefix.
	 */
	void setEditorTitle() {
		if (entityType != null) {
			
			boolean hasSelection = false;
			if (this.getCurrentSelection() != null) {hasSelection = true;}
			
			String titlePrefix = "Editing";	
			if ("SC_Service".equals(entityType)) {
				titlePrefix = hasSelection ? msg.get(MSG_CAT, "editService") : msg.get(MSG_CAT, "service");			
			} else if ("SCTemplate".equals(entityType)) {
				titlePrefix = hasSelection ? msg.get(MSG_CAT, "editTemplate") : msg.get(MSG_CAT, "template");			
			} else if ("SCPolicy".equals(entityType)) {
				titlePrefix = hasSelection ? msg.get(MSG_CAT, "editPolicy") : msg.get(MSG_CAT, "policy");			
			} else if ("SCPolicyTemplate".equals(entityType)) {
				titlePrefix = hasSelection ? msg.get(MSG_CAT, "editPolicyTemplate") : msg.get(MSG_CAT, "policyTemplate");			
			}
			
			ContextUtil.setTemporaryPortletTitle(
					hasSelection ? 
					titlePrefix + ": " + this.getCurrentSelection().get(0).getValue(
								"com.obviro.redcell.service.Service_Name")
								: titlePrefix
					);
		}
	}
}
