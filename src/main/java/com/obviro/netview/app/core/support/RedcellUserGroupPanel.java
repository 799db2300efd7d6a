/*
 * Builds the JSF panel for managing the users and groups (roles) of a server domain: a users tab
 * and a groups tab, a domain picker when there is more than one domain, and a New button. Every
 * component binds through EL built from the accessor back to this object's getters and listeners,
 * so rendering and clicks come back here. The editingUsers flag picks which entity type the cached
 * model holds, which popup opens and which tab is rebuilt. In standalone mode only the group table
 * is shown, with edit buttons only and no New button. A delete stores the row id, shows a
 * confirmation, and the confirmed callback deletes that id and reloads the model.
 */
package com.obviro.netview.app.core.support;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.RedcellConfiguration;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.AnyPopup;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServicePool;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.panels.AlertPanel;
import com.obviro.netview.ui.component.rc.usermgmt.GroupView;
import com.obviro.netview.ui.component.rc.usermgmt.UserView;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.popup.Confirmation;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.usermgmt.IGroupService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

public class RedcellUserGroupPanel {
	private static final String MSGCAT_PMGR = "permissionmanager";
    private static final String MSGCAT_USR = "popup.user.title";
    private static final String MSGCAT_GRP = "popup.group.title";
    /**
     * Indices passed as the second argument to msg.get with the popup title categories, picking
     * the icon, the new-item title or the open-item title entry.
     */
    private static final int ICON_KEY = 0, NEW_KEY = 1, OPEN_KEY = 2;
    
    // components
    private IMessages msg;
    /**
     * Base of every EL expression made by getEL, so the component bindings resolve to this panel's
     * getters and listeners.
     */
    String accessor;
    IAuthProvider provider;
    RedcellConfiguration parent;
    PanelTab uTabComponent, gTabComponent;
    /**
     * Shared by getUserView and getGroupView, so it holds the builder of whichever view was built
     * last, or null when that view found no metadata.
     */
    EntityTableBuilder table;
    TabSetBuilder tabSet;
    List<ServerDomain> domains;
    IDSIService service;
    IUserService userService;
    IGroupService groupService;
    
    // state
    boolean editingUsers = true;
    /**
     * Holds RC-User entities while editingUsers is true and RC-Role entities otherwise; null or
     * empty makes getModel fetch again.
     */
    List<BeanEntity> model = Lists.newArrayList();
    Long domainId;
    /**
     * Permission cache used by isUsersDisabled and isGroupsDisabled; refreshModel sets it to null
     * so the next check fetches permissions again.
     */
    List<FunctionalPerm> fPerms;
    /**
     * A user id or a group name, set by tableAction before the confirmation is shown and read by
     * deleteUser or deleteGroup once the user confirms.
     */
    String currentDeleteId;
    
    /**
     * Picks the default domain and looks up its services right away, so they are ready before
     * getView is first called.
     */
    private RedcellUserGroupPanel(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
  	  	this.accessor = accessor;
  	  	this.provider = provider;
    	this.parent = parent;
  	  	msg = MessageFactory.loadByType("RC_USER");
  	  	initDomain();
    }
    /**
     * Factory creation.
     */
    public static RedcellUserGroupPanel create(String accessor, IAuthProvider provider, RedcellConfiguration parent) {
      	return new RedcellUserGroupPanel(accessor, provider, parent);
    }
    /**
     * Default the domainId to the first domain if domains exist.
     */
    private void initDomain() {
    	// With a null provider, domains and domainId stay null, and initServices then does
    	// nothing.
    	if (provider != null) {
    		domains = provider.getSystemDomains();
    		if (domains != null && domains.size() > 0) {
    			// For example, domains [A with id 7, B with id 9] give domainId 7.
    			domainId = domains.get(0).getDomainId();
    		}
    	}
    	// Runs even when no domain was found; initServices does nothing while domainId is null.
    	initServices();
    }
    /**
     * View.
     */
    public UIComponent getView() {
    	// Retries the domain lookup when construction found no domain, then loads the model for
    	// the domain just picked.
    	if (domainId == null) {
			initDomain();
			getModel();
		}
  	  	if (provider.isStandAlone()) {
    		// Standalone mode shows only groups, so the mode is forced to groups before getModel
    		// and getGroupView read it.
    		editingUsers = false;
    		// is this portlet user an admin or has permission
            if(!PermissionManager.hasPermission("RCCore:UserGroups", FunctionalPerm.Permission.EXECUTE) && !Factory.getInstance(IPortletUser.class).isAdmin()) {
     			// Without execute permission on RCCore:UserGroups, and when the portlet user is
     			// not an admin, a notice with an image and a title replaces the table.
     			return Component.panel().style().margin(Corner.LEFT, 5).end()
	           	  		.add(Component.grid().cols(2)
	                  		.add(Component.image().imagePath(MessageFactory.get("portlet.creds.perm.icon")))
	                  		.add(Component.panel().style().margin(Corner.LEFT, 5).end()
	        	              	.add(Component.label()
	        	              		.value(MessageFactory.get("portlet.creds.perm.title"))))).build();
    		}
    		// getButtons returns an empty panel in standalone mode, so no New button appears here.
    		return Component.panel()
           	  		.add(getGroupView())
                  	.add(getButtons())
               	.build();
    	}
    	// The disabled flags bind to isUsersDisabled and isGroupsDisabled, so each tab is checked
    	// against the cached permissions when it renders.
    	uTabComponent = (PanelTab) Component.tab()
        		.label(msg.get(MSGCAT_PMGR, "tab1"))
        		.ve("disabled", getEL("usersDisabled"), Boolean.class)
        		.add(getUserView()).build();
  	  	
  	  	gTabComponent = (PanelTab) Component.tab()
        		.label(msg.get(MSGCAT_PMGR, "tab2"))
        		.ve("disabled", getEL("groupsDisabled"), Boolean.class)
        		.add(getGroupView()).build();
  	  	
  	  	// Tab 0 is selected at first, which matches the default users mode; tabChanged switches
  	  	// the mode and rebuilds the tab chosen.
  	  	tabSet = Component.tabset()
    		.tabsTop()
    		.immediate(true)
    		.selected(0)
    		.retain()
    		.add(uTabComponent)
    		.add(gTabComponent)
    		.tabChangeListener(getEL("tabChanged"));
  	  	
  	  	ComboSelectBuilder domainCombo = null;
		// The picker binds its value to domainId and sends changes to actionChanged; with a single
		// domain its name is shown as a plain label.
		if (domains.size() > 1) {
			// DomainSelectItem turns each domain into an item whose value is the domain id and
			// whose label is the domain name.
			List<SelectItem> items = Functions.foreach(domains, new DomainSelectItem());
			
			domainCombo = Component.comboSelection("dmnSltr")
				.immediate(true)
	        	.style().margin(new int[] { 0, 5, 5, 5 }).end()
	        	.addItems(items)
	        	.ve("value", getEL("domainId"), Long.class)
	        	.onChange(getEL("actionChanged"));
		}
		// An empty label is shown when the provider returned no domains.
		String domainName = (domains != null && domains.size() > 0) ? domains.get(0).getDomainName():"";
		
		PanelBuilder tabPanel = Component.panel()
			.add(
				Component.panel()
					.hoverHighlightStyle()
					.add(Component.panel()
						.add(Component.label().style().margin(Corner.LEFT, 5).end()
								.value("Domain: "))
						.add(domainCombo != null, domainCombo)
						.add(domainCombo == null, Component.label().value(domainName))
					)
					.add(Component.panel()
						.add(tabSet)
					)
			);
  	  	
  	  	return Component.panel()
                  	.add(tabPanel)	
                  	.add(getButtons())
               	.build();
    }
    /**
     * Get User View
     */
    private UIComponent getUserView() {
    	// When the current domain has no RC-User metadata, the view is an empty white panel with
    	// no table.
    	BeanInfo userMeta = NVManager.getInstance().getBeanInfo("RC-User", domainId);
    	table = null;
    	
    	if (userMeta != null) {
    		// The Action column reuses the user id attribute to hold the EDIT and DELETE buttons,
    		// whose clicks reach tableAction with actionId and rowIndex request parameters; the
    		// table shows 8 rows per page.
    		table = Component.table().entity("uTbleA", userMeta)
	    			.style(SkinType.SIMPLE_CLEAN)
	    			.paginated(8)
	    			.column("RC-User_UserId", " ID")
	    			.column("RC-User_FirstName", " First Name")
	    			.column("RC-User_LastName", " Last Name")
	    			.column("RC-User_UserId", "Action",
	    					UserColumnFunctions.cellButtons(getEL("tableAction"),
	                                TableCellButton.CellButton.EDIT,
	                                TableCellButton.CellButton.DELETE))
	    			.dataModel(getModel());
    	}
    	
    	UIComponent tblComp = null;
    	if (table != null) {
    		tblComp = table.build();
    	}
    	
    	return Component.panel()
    			.styleClass("roundNVStandardPanel")
	    		.style()
				    .bgColor(WebColor.WHITE)
				    .end()
				.add((tblComp != null), tblComp)
				.build();
    }
    /**
     * Get Group View
     */
    private UIComponent getGroupView() {
    	table = null;
    	BeanInfo userMeta = NVManager.getInstance().getBeanInfo("RC-Role", domainId);
    	if (userMeta != null) {
    		table = Component.table().entity("gTble", userMeta)
	    			.style(SkinType.DEFAULT)
	    			.paginated(8)
	    			.column("RC-Role_Name", " Name")
	    			.column("RC-Role_Description", " Description")
	    			.dataModel(getModel());
    		
    		// In standalone mode groups can only be edited; otherwise each row also gets a DELETE
    		// button.
    		if (provider.isStandAlone()) {
    			table.column("RC-Role_RoleId", "Action",
    					UserColumnFunctions.cellButtons(getEL("tableAction"),
    							TableCellButton.CellButton.EDIT));
    		} else {
    			table.column("RC-Role_RoleId", "Action",
    					UserColumnFunctions.cellButtons(getEL("tableAction"),
								TableCellButton.CellButton.EDIT,
                                TableCellButton.CellButton.DELETE));
    		}
    	}
    	
    	UIComponent tblComp = null;
    	if (table != null) {
    		tblComp = table.build();
    	}

    	return Component.panel()
    			.add(Component.panelSection().heading(msg.get(MSGCAT_PMGR, "title"))
	  	  				.add(Component.panel()
  	  						.add( tblComp )))
	  	  		.build();
    }
    /**
     * Get New button
     */
    private UIComponent getButtons() {
    	if (provider.isStandAlone()) {
    		return Component.panel().build();
    	}
    	return Component.panel()
	  	  		.style().padding(new int[] { 5, 0, 0, 0 }).end()
	  	  		.add(Component.button()
	  	  			.ve("value", getEL("buttonTitle"), String.class)
	  	  			.actionListener(getEL("actionNew"))
	  	  			.ve("disabled", getEL("addDisabled"), Boolean.class))
	  	  		.build();
    }
    /**
     * Action New for user/group, pretty straight forward.
     */
    public void actionNew(ActionEvent e) {
    	// Opens an empty UserView or GroupView popup using the current domain's authentication;
    	// setPopupReference gives the view a handle to the popup that holds it.
    	if (editingUsers) {
    		UserView uView = UserView.create(provider.getAuthentication(domainId), parent);
    		AnyPopup<Object> popup = new AnyPopup<Object>(msg.get(MSGCAT_USR, NEW_KEY), msg.get(MSGCAT_USR, ICON_KEY), uView);
    		uView.setPopupReference(popup);
    		parent.getPopupController().display(popup);
    	} else {
    		GroupView gView = GroupView.create(provider.getAuthentication(domainId), parent);
    		AnyPopup<Object> popup = new AnyPopup<Object>(msg.get(MSGCAT_GRP, NEW_KEY), msg.get(MSGCAT_USR, ICON_KEY), gView);
      		gView.setPopupReference(popup);
      		parent.getPopupController().display(popup);
    	}
    }
    /**
     * Initialize services
     */
    private void initServices() {
    	// Each service is looked up for this domain at the domain's default address; on any
    	// failure the trace is printed, and any service not yet assigned keeps its earlier value.
    	if (domainId != null) {
    		try {
    			ServerDomain sd = provider.getDomain(domainId);
    			if (sd != null) {
	    			userService = ServicePool.get(domainId, IUserService.class, sd.getDefaultAddress());
	    			groupService = ServicePool.get(domainId, IGroupService.class, sd.getDefaultAddress());
	    			service = ServicePool.get(domainId, IDSIService.class, sd.getDefaultAddress());
    			}
    		} catch (Throwable t) {
    			t.printStackTrace();
    		}
    	}
    }
    /**
     * Determine if the users tab is disabled.
     */
    public boolean isUsersDisabled() {
    	// The tab is disabled unless the cached permissions contain RCCore:ConfigureUsers; any
    	// exception, such as a failed permission lookup, also disables it.
    	try {
    		if (domainId == null) {
				initDomain();
			}
    		boolean hasPerms = false;
    		if (fPerms == null) {
    			fPerms = PermissionManager.getPermissions(provider.getAuthentication(domainId));
	    	}
	    	if (fPerms.contains(FunctionalPerm.get("RCCore:ConfigureUsers"))) hasPerms = true;
	    	return !hasPerms;
    	} catch (Exception e) {
    		return true;
    	}
    }
    /**
     * Determine if the groups tab is disabled.
     */
    public boolean isGroupsDisabled() {
    	// Same rule as isUsersDisabled but with RCCore:UserGroups, sharing the same fPerms cache.
    	if (domainId == null) {
			initDomain();
		}
    	boolean hasPerms = false;
    	if (fPerms == null) {
	    	fPerms = PermissionManager.getPermissions(provider.getAuthentication(domainId));
    	}
    	if (fPerms.contains(FunctionalPerm.get("RCCore:UserGroups"))) {
    		hasPerms = true;
    	}
    	return !hasPerms;
    }
    /**
     * Action event of table button.
     */
    public void tableAction(ActionEvent event) {
    	// actionId must name a CellButton constant, or valueOf throws; the buttons set it along
    	// with rowIndex.
    	TableCellButton.CellButton buttonClicked = TableCellButton.CellButton
              .valueOf( FacesUtils.getRequestParameter("actionId") );
      	// rowIndex indexes getModel() directly, so the list the table shows must be the current
      	// model; for example, rowIndex 3 selects the fourth entity.
      	int rowIndex = Integer.parseInt( FacesUtils.getRequestParameter("rowIndex") );
      	
      	switch( buttonClicked ) {
      	case EDIT:
      		if (editingUsers) {
      			String userId = getModel().get(rowIndex).getValue("RC-User_UserId");
      			UserView uView = UserView.create(provider.getAuthentication(domainId), userId, parent);
      			AnyPopup<Object> popup = new AnyPopup<Object>(msg.get(MSGCAT_USR, OPEN_KEY, userId), msg.get(MSGCAT_USR, ICON_KEY), uView);
      			uView.setPopupReference(popup);
      			parent.getPopupController().display(popup);
      		} else {
      			String groupName = getModel().get(rowIndex).getValue("RC-Role_Name");
      			// The group editor also gets the current model list.
      			GroupView gView = GroupView.create(provider.getAuthentication(domainId), groupName, model, parent);
      			AnyPopup<Object> popup = new AnyPopup<Object>(msg.get(MSGCAT_GRP, OPEN_KEY, groupName), msg.get(MSGCAT_GRP, ICON_KEY), gView);
      			gView.setPopupReference(popup);
      			parent.getPopupController().display(popup);
      		}
      		break;
      	case DELETE:
      		if (editingUsers) {
      			// Only the id is stored here; nothing is deleted until the confirmation's callback
      			// runs.
      			currentDeleteId = getModel().get(rowIndex).getValue("RC-User_UserId");
      			showDeleteConfirm("RC-User", currentDeleteId);
      		} else {
      			currentDeleteId = getModel().get(rowIndex).getValue("RC-Role_Name");
      			showDeleteConfirm("RC-Role", currentDeleteId);
      		}
      		break;
    	default:
    		break;
      	}
    }
    /**
     * Popup to confirm deletion
     */
    private void showDeleteConfirm(String entityType, String deleteId) { 
  	  	// Message keys become popup.confirm.delete.user or popup.confirm.delete.group, with the id
  	  	// filled into the text.
  	  	String confirmMsgCat = "popup.confirm.delete";
  	  	String confirmMessage;
  	    String deleteCallback;
  	    
  	  	if (entityType.equals("RC-User")) {
  		  	confirmMessage = msg.fetch(confirmMsgCat + ".user", deleteId);
  		  	deleteCallback = getEL("deleteUser");
  	  	} else {
  	  		confirmMessage = msg.fetch(confirmMsgCat + ".group", deleteId);
  	  		deleteCallback = getEL("deleteGroup");
  	  	}
  	  	
  	  	// The callback EL resolves to deleteUser or deleteGroup on this panel, and both read
  	  	// currentDeleteId.
  	  	Confirmation confirm = Confirmation.createDelete(deleteCallback, true, confirmMessage);
  	  	AlertPanel<Object> alertpanel = new AlertPanel<Object>(AlertType.RESTRICTED, confirm);	  	  
  	  	parent.getPopupController().display(alertpanel);
    }
    /**
     * Delete user
     */
    public void deleteUser(ActionEvent e) {
    	// Deletes the id stored by the last DELETE click, then rebuilds the table with freshly
    	// fetched data.
    	userService.deleteUser(currentDeleteId);
    	refreshModel();
    }
    /**
     * Delete group
     */
    public void deleteGroup(ActionEvent e) {
    	groupService.deleteGroup(currentDeleteId);
    	refreshModel();
    }
    /**
     * Reset the model and refresh
     */
    public void refreshModel() {
    	// Clearing the model makes getModel fetch again, and clearing fPerms makes the tab checks
    	// fetch permissions again.
    	model = null;
    	fPerms = null;
    	// The first domain is picked only when no domain is set, so a domain chosen in
    	// setDomainId or actionChanged is kept when the table is rebuilt.
    	if (domainId == null) {
    		initDomain();
    	}
	  	// Only the tab for the current mode is rebuilt; the tab components exist only after
	  	// getView has run in non-standalone mode.
	  	if (editingUsers) {
	  		if (uTabComponent != null) {
	  			uTabComponent.getChildren().clear();
	  			uTabComponent.getChildren().add(getUserView());
	  		}
	  	} else {
	  		if (gTabComponent != null) {
	  			gTabComponent.getChildren().clear();
	  			gTabComponent.getChildren().add(getGroupView());
	  		}
	  	}
    }
    /**
     * Button title.
     */
    public String getButtonTitle() {
    	return (editingUsers) ? msg.get(MSGCAT_PMGR, "newuser") : msg.get(MSGCAT_PMGR, "newgroup");
    }
    /**
     * Add button is NEVER disabled on this panel
     */
    public boolean isAddDisabled() {
    	return false;
    }
  	/**
	 * Simple utility for ELs
	 * 
	 * @param attribute attribute name for the EL
	 * @return fully qualified EL 
	 */
	private String getEL(String attribute) {
		// For example, getEL("domainId") joins the accessor and the attribute name through EL.get
		// into the binding used by the domain picker.
		return EL.get(accessor, attribute);
	}
	/**
	 * Current editor mode of this panel.
	 */
	public boolean isEditingUsers() {
		return editingUsers;
	}
	/**
	 * SET current editor mode of this panel.
	 */
	public void setEditingUsers(boolean editingUsers) {
		this.editingUsers = editingUsers;
	}
	/**
	 * Get the current model
	 */
	public List<BeanEntity> getModel() {
		// An empty list counts as not loaded, so a domain with no entities is queried again on
		// every call.
		if (model == null || model.size() == 0) {
			String entityType = (editingUsers) ? "RC-User":"RC-Role";
			try {
				// fetch up to 1000 entities of the type
				ReturnParams results = service.getEntitiesFromType(1000, entityType);
				model = syncModel(results.getResults());
			} catch (Exception e) {
				e.printStackTrace();
				model = new ArrayList<BeanEntity>();
			}
		}
		return model;
	}
	private List<BeanEntity> syncModel(List<BeanEntity> current) {		
		// In standalone mode, keep only the roles known to the current user
		// (all system roles for admins) and take their descriptions from the portal.
		
		if(provider.isStandAlone() && !editingUsers){
			// In standalone group mode, only entities whose role name matches a known role are
			// kept, and each kept entity's description is replaced by that role's portal
			// description.
			model = Lists.newArrayList();
			if(current!=null ){
				List<Role> roles = null;
				PortalService ps = Factory.getInstance(PortalService.class);
                IPortletUser currentUser = Factory.getInstance(IPortletUser.class);	 
                // With no current user, or an admin, all system roles are used; otherwise only the
                // user's own roles are used.
                roles = (currentUser == null || currentUser.isAdmin()) ? ps.getSystemRoles() : currentUser.getRoles();
                int idx = 0;
                for(BeanEntity be : current){
                    // The match depends on Role equality: an entity named ops is kept only when
                    // the role list holds a role equal to Role.get("ops").
                    idx = roles.indexOf(Role.get(be.getValue("RC-Role_Name")));
                    if(idx>-1) {
                        be.getAttribute("RC-Role_Description").setValue(roles.get(idx).getDescription());
    	                model.add(be);
                    }
                }
            }
		}
		else if(current==null)
			model = Lists.newArrayList();
		else{
			// Outside standalone group mode the fetched list is used as it is.
			model = current;
		}
		
		// Both assigns the model field and returns it, so getModel's assignment sees the same
		// list.
		return model;
	}
	/**
	 * Set the model manually
	 */
	public void setUserModel(List<BeanEntity> model) {
		this.model = model;
	}
	/**
	 * Domain value change listener callback
	 */
	public void actionChanged(ValueChangeEvent e) {
		// The order matters: domain first, then that domain's services, then the refresh, so the
		// new table is loaded from the new domain.
		domainId = (Long) e.getNewValue();
		initServices();
		refreshModel();
	}
	/**
	 * Get current domain id
	 */
	public Long getDomainId() {
		return domainId;
	}
	/**
	 * Set the current domain id
	 */
	public void setDomainId(Long domainId) {
		this.domainId = domainId;
		initServices();
		refreshModel();
	}
	/**
	 * Action for tab change, set the editor mode accordingly.
	 */
	public void tabChanged(TabChangeEvent e) {
		// The model is cleared and the mode is set before the view is rebuilt, because getModel
		// reads editingUsers to pick RC-User or RC-Role.
		model = null;
		switch (e.getNewTabIndex()) {
			case 0:
				editingUsers = true;
				uTabComponent.getChildren().clear();
				uTabComponent.getChildren().add(getUserView());
				break;
			case 1:
				editingUsers = false;
				gTabComponent.getChildren().clear();
				gTabComponent.getChildren().add(getGroupView());
				break;
		}
	}
	/**
	 * Simple Domain to SelectItem convertor.
	 */
	public static class DomainSelectItem implements ISelectItemFunction<ServerDomain> {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public SelectItem apply(ServerDomain from) {
			// The domain id becomes the item value that the picker writes to domainId, and the
			// name becomes the visible label.
			return new SelectItem(from.getDomainId(), from.getDomainName());
		}
	}
}
