/*
 * Shows and edits the access rights that users and groups hold on one container, inside a larger
 * container editor. The container's auth map (kept locally for an unsaved container, otherwise
 * loaded from the container service) is turned into a list of AuthListEntry rows, each with five
 * permission flags. A paged table shows these rows, and a read-only table shows the flags of the
 * selected row, both bound through EL to the name "containerEditAuthView". Add and edit popups
 * built by ContainerAuthAddPanel call back into invokeAction or validateAction, which close the
 * popup, re-enable the editor and write changes into the shared auth map. The panel must be made
 * through create so it is registered and initialized; getComponent builds the UI once, and editor
 * notifications such as selectionChanged, newContainer and updatePanel reload the model and
 * rebuild the list table.
 */
package com.obviro.netview.ui.component.rc.container;

import static com.obviro.netview.common.view.columns.UserColumnFunctions.cellButtons;
import static com.obviro.netview.common.view.columns.UserColumnFunctions.checkboxColumn;
import static com.obviro.netview.common.view.columns.UserColumnFunctions.iconWithText;
import static com.obviro.netview.common.view.columns.UserColumnFunctions.summary;
import static com.obviro.netview.ui.builder.Component.buttonGroup;
import static com.obviro.netview.ui.builder.Component.label;
import static com.obviro.netview.ui.builder.Component.panel;
import static com.obviro.netview.ui.builder.Component.panelSection;
import static com.obviro.netview.ui.builder.Component.simplePopup;
import static com.obviro.netview.ui.builder.Component.table;
import static com.obviro.netview.ui.builder.Component.text;
import static com.obviro.netview.ui.component.rc.container.ContainerGeneralPanel.createContainerOid;
import static com.obviro.netview.ui.composite.table.skins.SkinType.DEFAULT;
import static com.obviro.web.component.util.FacesUtils.getRequestParameter;

import com.obviro.common.binder.Factory;
import com.obviro.core.security.PermittedAction;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerAuthDTO;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.inventory.usermgmt.GroupType;
import com.obviro.nvsi.transport.FunctionalPerm.Permission;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Serves as the EL controller for its own views, as the action controller for the add and edit
 * popups, and as the row-selection listener of the list table, and passes the editor-controller
 * queries on to the editor that owns it.
 */
public class ContainerAuthPanel implements ICustomComponent<UIComponent>, IController,
		IActionController<AuthListEntry>, RowSelectionListener,
		IContainerEditController, IEditorTreeListener
{
	static Log LOG = Logger.getLogger(ContainerAuthPanel.class);
	/**
	 * The EL name this instance is registered under; every expression built by getAttributeEL and
	 * getAttributeELNot refers to it.
	 */
	final static String CONTROLLER = "containerEditAuthView";
	final static String VIEW_MSG_CAT = "view.container.auth.edit";
	final static String VIEW_MSG_ADD_CAT = "view.container.auth.add";
	final static String VIEW_MSG_PERM = "view.container.auth.perm";

	/**
	 * The editor that houses this panel; the model, the permission checks and all user, group and
	 * OID lookup maps come from it.
	 */
	private IContainerEditController editorController;
	private PanelBuilder rootPanel;
	/**
	 * The container being edited; initialize, selectionChanged and newContainer take it from the
	 * editor's current model.
	 */
	private ContainerDTO containerData;
	/**
	 * Rows of the list table. Once created, buildAuthListModel clears and refills the same list
	 * rather than replacing it.
	 */
	private List<AuthListEntry> authList;
	/**
	 * Auths keyed by user or role OID. This same map is set on containerData, so puts and removes
	 * here also change the DTO's auths.
	 */
	private Map<String, ContainerAuthDTO> containerAuths;

	/**
	 * Kept panel that holds the list table, so the table can be swapped without rebuilding the
	 * rest of the view.
	 */
	private PanelBuilder authListTablePanel;
	private AbstractTableBuilder<?> authListTable;
	private BeanTableBuilder authPermsTable;
	private String permsTableTitle;
	/**
	 * Display name of the selected row, or null when nothing is selected; it chooses between the
	 * two permission-table titles.
	 */
	private String editUserGroupName;
	/**
	 * One popup reused by every add and edit action: each action replaces its header and body, and
	 * its rendered flag follows popupPanelVisible.
	 */
	private SimplePopupBuilder pp;
	private boolean authTableDisabled;
	private boolean popupPanelVisible;  

	/**
	 * Roles offered when adding a group: all system roles for an admin user, the user's own roles
	 * otherwise, and an empty list when no user is found.
	 */
	private List<Role> portalRoles;
	
	/**
	 * Index into authList of the selected row, or -1 when there is none; getAuthPerms reads the
	 * flags of this row.
	 */
	private int currentAuthSelection;
	
	/**
	 * Last result of the write-permission check; isAuthChangeDisabled recomputes it on each call
	 * while editing.
	 */
	private boolean authChangeDisabled;
	private IMessages msg = MessageFactory.loadByType("Container");

	/**
	 * Creates this container auth panel with the given editor controller.
	 * @param editorController passed in view runtime that houses this panel.
	 * @return a reference to this component so the parent component can get the UI
	 * component handler.
	 */
	public static ContainerAuthPanel create(IContainerEditController editorController)
	{
		// Registration comes before initialize, so the EL name resolves to this instance by the
		// time any bound expression is evaluated.
		ContainerAuthPanel panel = ComponentRegistry.register(CONTROLLER, new ContainerAuthPanel());
		panel.initialize(editorController);
		return panel;
	}

	private void initialize(IContainerEditController editController)
	{
		try {
			this.editorController = editController;
			// The model is read before anything else because both the auth map set-up and the list
			// build below depend on it.
			containerData = this.editorController.getModel();
			
			IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
    		portalRoles = (currentUser != null && currentUser.isAdmin()) 
    				  	? Factory.getInstance(PortalService.class).getSystemRoles()
    				  	: (currentUser != null ? currentUser.getRoles() : Lists.<Role>newArrayList());
			
			// A fresh empty map is attached to the container first; for an unsaved container (id
			// null) buildAuthListModel then reuses this same map, so it starts with no rows.
			containerAuths = Maps.newHashMap();
			containerData.setAuths(containerAuths);
			getService();

			buildAuthListModel();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ContainerDTO getContainerData()
	{
		return containerData;
	}

	public UIComponent getComponent()
	{	
		// The view tree is built only on the first call; later calls rebuild the same builders,
		// and the list table is replaced through rebuildAuthListTable or editingModeChanged.
		if (rootPanel == null) {
			try {
				if (authListTablePanel == null) {
					authListTablePanel = panel().retain();
				}
				// Which table variant is built depends on isAuthChangeDisabled at this moment.
				authListTable = buildTable();
				authListTablePanel.add(authListTable);
				// The permission table reads getAuthPerms through EL and shows five rows per page;
				// its setting column is read-only, so flags change only through the edit popup.
				authPermsTable = table().bean("authPermsTable")
						.column("description", msg.get(VIEW_MSG_CAT, "colPermission"))
						.column("enabled", msg.get(VIEW_MSG_CAT, "colSetting"), checkboxColumn().readOnly())
						.modelEL(getAttributeEL("authPerms"))
						.paginated(5)
						.style(DEFAULT);
				
				ButtonGroupBuilder authTableButtons = getAuthPanelButtons();
				
				PanelBuilder panel = panel().add(panelSection()
											.heading(msg.get(VIEW_MSG_CAT, "title"))
											.items()
											.add(authTableButtons)
											.end())
							.add(authListTablePanel)
							.add(panel().style()
										.margin(Corner.LEFT, 5)
										.margin(Corner.TOP, 2)
										.end()
									.add(text().h3().ve("value", getAttributeEL("permsTableTitle"), String.class)))
							.add(authPermsTable);

				// The popup is created empty here; addUserAction, addGroupAction and tableAction
				// fill its header and body before making it visible.
				pp = simplePopup("authAddPanId")
						.ve("rendered", this, "popupPanelVisible", Boolean.class);
				rootPanel = panel.add(pp);
			}
			catch (Throwable e) {
				e.printStackTrace(); 
				rootPanel = panel().add(label().error().value(e.getMessage()));
			}
		}
		
		return rootPanel.build();
	}
	public boolean isPopupPanelVisible()
	{
		return popupPanelVisible;
	}
	/**
	 * Both buttons are hidden through the negated EL whenever isAuthChangeDisabled is true; their
	 * actions call addUserAction and addGroupAction.
	 */
	private ButtonGroupBuilder getAuthPanelButtons()
	{
		return buttonGroup()
			.addTitleButton(msg.get(VIEW_MSG_CAT, "addUserBtn"),
				true, getAttributeEL("addUserAction"), null)
				.ve("rendered", getAttributeELNot("authChangeDisabled"), Boolean.class).end()
			.addTitleButton(msg.get(VIEW_MSG_CAT, "addGroupBtn"),
				true, getAttributeEL("addGroupAction"), null)
				.ve("rendered", getAttributeELNot("authChangeDisabled"), Boolean.class).end();
	}

	/**
	 * Both variants show the user/group and inherited-from columns with five rows per page. Only
	 * the editable variant adds an action column whose edit and delete buttons render per row
	 * where dataItem.notInherited holds, sending clicks to tableAction.
	 */
	private AbstractTableBuilder<?> buildTable()
	{
		AbstractTableBuilder<?> tbl = null;
		int rows = 5;
		if (isAuthChangeDisabled()) {
			tbl =  table().bean("authListTable")
				.column("userGroupOid",
						msg.get(VIEW_MSG_CAT, "userGroupCol"),
						iconWithText("/images/application/", "icon", "userGroupName"))
				.column("inheritedContainerOid", msg.get(VIEW_MSG_CAT, "inheritedFromCol"),
						summary("inheritedContainerOid"))
				.modelEL(getAttributeEL("authList"))
				.rowSelectListener(this)
			.ve("disabled", getAttributeEL("authTableDisabled"), Boolean.class)
			.paginated(rows).style(DEFAULT);
		}
		else {
			tbl =  table().bean("authListTable")
				.column("userGroupOid",
						msg.get(VIEW_MSG_CAT, "userGroupCol"),
						iconWithText("/images/application/", "icon", "userGroupName"))
				.column("inheritedContainerOid", msg.get(VIEW_MSG_CAT, "inheritedFromCol"),
						summary("inheritedContainerOid"))
				.column("userGroupOid", 
						"Action",
						cellButtons(getAttributeEL("tableAction"), "#{dataItem.notInherited}",
								CellButton.EDIT,
								CellButton.DELETE))
				.modelEL(getAttributeEL("authList"))
				.rowSelectListener(this)
			.ve("disabled", getAttributeEL("authTableDisabled"), Boolean.class)
			.paginated(rows).style(DEFAULT);
		}
		return tbl;
	}
	
	/**
	 * Reloads the rows and then swaps in a new table. The table panel must already exist, so
	 * getComponent has to run before this is called.
	 */
	private void rebuildAuthListTable()
	{
		buildAuthListModel();
		authListTablePanel.clear();
		authListTable = buildTable();
		authListTablePanel.add(authListTable);
		authListTablePanel.build();
	}
	private void buildAuthListModel()
	{
		try {
			/* The list of authentications from the container being edited... */
			if (authList != null) {
				authList.clear();
			}
			else {
				authList = Lists.newArrayList();
			}
			Map<String, ContainerAuthDTO> loadedAuths;
			// An unsaved container (id null) keeps its auths only in memory, so its own map is
			// used; a saved container's auths are fetched from the service by id.
			if (containerData.getId() == null && (containerData.getAuths() != null)) {
				loadedAuths = containerData.getAuths();			
			}
			else {
				loadedAuths = getService().getContainerAuths(containerData.getId()).getModel();
			}
			// The map currently held is cleared only once the new map has been loaded and only
			// when it is not the map being reused.
			if (loadedAuths != containerAuths) {
				containerAuths.clear();
			}
			// The loaded map becomes the working map and is set back on the container, so later
			// edits reach both.
			containerAuths = loadedAuths;
			containerData.setAuths(containerAuths);
			
			// Each auth becomes one row whose name is resolved for display and whose five flags
			// come from buildAuthPermList.
			for (ContainerAuthDTO auth : containerAuths.values()) {
				String userGroupOid = auth.getUserOrRoleOID();
				AuthListEntry entry = new AuthListEntry(userGroupOid,
													   getPortalUserGroupName(userGroupOid),
													   auth.getInhertedContainerOid());
				// A row is marked as a group when its OID contains "OWRole"; every other row is
				// treated as a user.
				if (userGroupOid.contains("OWRole")) {
					entry.setGroup(true);
				}
				ContainerAuthDTO permAuth = auth;
				entry.setPerms(buildAuthPermList(permAuth));
				authList.add(entry);
				// This reset sits inside the loop, so it only takes effect when at least one auth
				// is loaded.
				currentAuthSelection = -1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a display name in this order: no known name gives "[User not found]"; a name in the
	 * portal-group map gives the portal group name; a name in the portal-user map gives that name
	 * plus " (owner)" when the OID is the container owner; anything else gives the stored name
	 * plus " (non-portal)".
	 */
	private String getPortalUserGroupName(String userGroupOid)
	{
		// 1) Redcell user oid to redcell user name
		String rcName = editorController.getUserGroupOidToNameMap().get(userGroupOid);
		boolean isOwner = userGroupOid.equals(containerData.getOwnerOID());
		String portalName;
		if (rcName == null) { // no name known for this user/group oid
			return "[User not found]";
		}
		else { // 2) redcell group name to portal group name route (if group)
			// The group map may be null, in which case the lookup is skipped and the name is tried
			// as a user.
			portalName = (editorController.getPortalToRedcellGroupsMap() != null ?
						  editorController.getPortalToRedcellGroupsMap().get(rcName) :
						  null);

			if (portalName != null){
				return portalName;
			}
		}

		portalName = editorController.getRedcellToPortalUsersMap().get(rcName);

		if (portalName != null) {
			return portalName+(isOwner ?" (owner)":"");
		}
		
		return rcName + " (non-portal)";
	}

	public String getELName()
	{
		return CONTROLLER;
	}
	
	/**
	 * Builds the EL expression for the given property of this controller; the tables, buttons and
	 * popup bind to these.
	 */
	public String getAttributeEL(String attribute)
	{
		return EL.get(getELName(), attribute);
	}
	
	/**
	 * Builds the negated EL expression, used to hide the add buttons when changes are disabled.
	 */
	public String getAttributeELNot(String attribute)
	{
		return EL.not(getELName(), attribute);
	}

	public List<AuthListEntry> getAuthList()
	{
		return authList;
	}
	
	public boolean isAuthTableDisabled()
	{
		return authTableDisabled;
	}

	public void setAuthTableDisabled(boolean authTableDisabled)
	{
		this.authTableDisabled = authTableDisabled;
	}

	/**
	 * Outside editing mode changes are always disabled. In editing mode the result is recomputed
	 * from the editor's WRITE permission while a container is loaded; otherwise the last stored
	 * value is returned.
	 */
	public boolean isAuthChangeDisabled()
	{
		if (editorController.isEditingMode() == false) {
			return true;
		}
		
		// then base the return on 'write' permission for the selected container.
		if (containerData != null) {
			authChangeDisabled = !editorController.isActionPermitted(PermittedAction.WRITE);
		}
		
		return authChangeDisabled;
	}
	
	public void setAuthChangeDisabled(boolean authChangedDisabled)
	{
		authChangeDisabled = authChangedDisabled;
	}

	
	/**
	 * Returns copies of the selected row's flags, so nothing the read-only table does can change
	 * the entry. It returns null when nothing is selected or when the index is past the end of the
	 * list, for example after rows were removed.
	 */
	public List<AuthPermEntry> getAuthPerms()
	{
		try {
			if ((currentAuthSelection == -1) || (authList.size() <= currentAuthSelection)) {
				return null;
			}

			AuthListEntry authEntry = authList.get(currentAuthSelection);
			List<AuthPermEntry> permsCopy = Lists.newArrayList();
			for (AuthPermEntry setting : authEntry.getPerms()) {
				permsCopy.add(new AuthPermEntry(setting.getPerm(), setting.getDescription(), setting.isEnabled()));
			}
			return permsCopy;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The title is recomputed on every call: the generic title when no row is selected, and
	 * otherwise a title given the selected name as its parameter.
	 */
	public String getPermsTableTitle()
	{
		if (editUserGroupName == null) {
			permsTableTitle = msg.fetch("view.container.auth.edit.permissionTitle1");
        }
        else {
			permsTableTitle = msg.fetch("view.container.auth.edit.permissionTitle2", new String[]{editUserGroupName});
        }
		return permsTableTitle;		
	}

	/**
	 * Does the same computation as getPermsTableTitle without returning the result.
	 */
	public void updatePermsTableTitle()
	{
		if (editUserGroupName == null) {
			permsTableTitle = msg.fetch("view.container.auth.edit.permissionTitle1");
        }
        else {
        	permsTableTitle = msg.fetch("view.container.auth.edit.permissionTitle2", new String[]{editUserGroupName});
        }
	}
	
	public String getUserGroupName(String userGroupOid)
	{
		return editorController.getUserGroupOidToNameMap().get(userGroupOid);
	}
	
	/**
	 * Reads the button name and row index from the request; the actionId must be a CellButton
	 * constant name, and a bad name or index ends in the catch below.
	 */
	public void tableAction(ActionEvent e)
	{
		try {			
			CellButton buttonClicked = CellButton.valueOf(getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(getRequestParameter("rowIndex"));
			
			switch (buttonClicked) {
			case EDIT:{
				AuthListEntry editSelection = authList.get(rowIndex);
				// Edits are refused, with a notice, for groups that ContainerAuthAddPanel marks as
				// read-only and for the container's owner.
				if (editSelection.isGroup() && ContainerAuthAddPanel.isReadOnlyPermission(editSelection.getUserGroupName())) {
					Notify.getInstance().show(AlertType.INFO, 
							msg.get(VIEW_MSG_PERM, "msgTitle"),
							msg.fetch("view.container.auth.perm.noSystemEdit", new String[]{editSelection.getUserGroupName()}));
					return;
				}
				if (editSelection.getUserGroupOid().equals(containerData.getOwnerOID())) {
					Notify.getInstance().show(AlertType.INFO,
							msg.get(VIEW_MSG_PERM, "msgTitle"),
							msg.get(VIEW_MSG_PERM, "noOwnerEdit"));
					return;
				}
				
				// The popup gets an edit title naming the row and a body built for UPDATE with
				// this panel as controller; the editor is disabled until the popup reports back.
				pp.header(EL.get(CONTROLLER, "onPopupClose"), null, msg.get(VIEW_MSG_ADD_CAT, "edit") + authList.get(rowIndex).getUserGroupName());
				pp.body(ContainerAuthAddPanel.createAuthEdit(IActionController.ACTION.UPDATE, authList.get(rowIndex), this)
									  .getComponent());
				popupPanelVisible = true;
				editorController.setState(IEditorStateController.STATE.DISABLED);
				break;
			}
			case DELETE:{
				// The row is removed by index and its auth by OID from the shared map, the
				// container is flagged as modified, the title falls back to the generic one and
				// the auth caches are cleared.
				AuthListEntry deleted = authList.remove(rowIndex);
				if (deleted != null) {
					containerAuths.remove(deleted.getUserGroupOid());
				}
				containerData.setModified(true);
				editUserGroupName = null;
				ContainerAuthHelper.getInstance().clearAuthCaches();
				break;
			}
			}
		}
		catch (Exception ex) {
			// Only the message is logged; the list and map keep whatever state they had reached.
			LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
		}
	}
	
	/**
	 * Offers the users of the current instance's domain, less those filtered out by getUsersToAdd,
	 * in an add popup for which this panel is the controller; the editor stays disabled until the
	 * popup closes.
	 */
	public void addUserAction(ActionEvent e)
	{
		IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
		List<IAuthPortletUser> users = provider.getUsersForDomain(NVContext.getCurrent().getInstanceId());
		List<IAuthPortletUser> addList = getUsersToAdd(users);
		// bring up panel with calling panel as the controller
		pp.header(EL.get(CONTROLLER, "onPopupClose"), null, msg.get(VIEW_MSG_ADD_CAT, "userTitle"));
		pp.body(ContainerAuthAddPanel.createUserAdd(IActionController.ACTION.ADD,
													addList,
													this,
													editorController)
											 .getComponent());
		popupPanelVisible = true;
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}
	
	/**
	 * Offers only REGULAR portal roles whose title has an entry in the editor's group-OID map,
	 * less those filtered out by getGroupsToAdd.
	 */
	public void addGroupAction(ActionEvent e)
	{
		List<Role> groups = Lists.newArrayList();

		// only 'regular' system roles are offered
		for (Role role : portalRoles) {
			if (role.getType() == Role.Type.REGULAR) {
				// check if system role is in the redcell group map.
				if (editorController.getRedcellGroupOids().containsKey(role.getTitle())) {
					groups.add(role);
				}
			}
		}

		List<Role> addList = getGroupsToAdd(groups);
		
		// bring up groups panel
		boolean addAllGroup = true; 
		// The all-users group is left out of the popup when the list already holds an entry equal
		// to one built from "ALL" and that fixed OID; AuthListEntry decides what counts as equal.
		if (CollectionUtils.isNotEmpty(authList) && 
			authList.contains(new AuthListEntry("ALL", "com.obviro.oware.core.usermanagement.OWRole::AllGroup"))){
			// add list does not need to display this 
			addAllGroup = false;
		}
		pp.header(EL.get(CONTROLLER, "onPopupClose"), null, msg.get(VIEW_MSG_ADD_CAT, "groupTitle"));
		pp.body(ContainerAuthAddPanel.createGroupAdd(IActionController.ACTION.ADD,
													 addList,
													 addAllGroup,
													 this,
													 editorController).getComponent());
		popupPanelVisible = true;
		editorController.setState(IEditorStateController.STATE.DISABLED);
	}
	
	// removes from the portal users list all users currently in the container auth list
	private List<IAuthPortletUser> getUsersToAdd(List<IAuthPortletUser> portletUsers)
	{
		List<IAuthPortletUser> addList = Lists.newArrayList();
		boolean msp = NVManager.isMSPEnabled();
		long currentDomain = NVManager.getDomainId();
		                     
		for (IAuthPortletUser portletUser : portletUsers) {
			// now we have portal user.. now get redcell user 
			String userOid = editorController.getRedcellUserOids().get(portletUser.getRedcellLogin());
			if (userOid != null) {
				// The containment check uses an entry with an empty name and the user's OID, so it
				// depends on how AuthListEntry compares entries.
				if (!authList.contains(new AuthListEntry("", userOid))) {
					if (msp) {
						if ((containerData.getDomainId() == portletUser.getPrimaryGroupId())
								|| ((currentDomain == 0) && (portletUser.getPrimaryGroupId() == 0))) {
							addList.add(portletUser);
						}					
					}
					else {
						addList.add(portletUser);
					}
				}
			}
		}
		return addList;
	}

	/**
	 * Drops the administrator group by title, groups with no mapped OID and groups already in the
	 * list, keeping the input order.
	 */
	private List<Role> getGroupsToAdd(List<Role> groups)
	{
		String groupOid;
		List<Role> addList = Lists.newArrayList();
		for (Role role : groups) {
			
			if(role.getTitle().equals(GroupType.ADMININSTRATOR.getGroupName())){
				continue;
			}
			
			groupOid = editorController.getRedcellGroupOids().get(role.getTitle());
			if (groupOid != null) {
				if (!authList.contains(new AuthListEntry(role.getTitle(), groupOid))) {
					addList.add(role);
				}
			}
		}
		
		return addList;
	}
	
	/**
	 * Clears the selection first, so a deselect or a row of -1 leaves no row selected; otherwise
	 * it stores the index and name that getAuthPerms and the title use.
	 */
	public void rowSelectionChange(final SelectionEvent event)
	{
		try {
			// reset values
			editUserGroupName = null;
			currentAuthSelection = -1;
			if (event.isRowSelected()) {
				int selectedRow = event.getSelectedRow();
				if (selectedRow == -1) { 
					return;
				}
				currentAuthSelection = selectedRow;
				AuthListEntry authEntry = authList.get(selectedRow);	
				editUserGroupName = authEntry.getUserGroupName();  
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setState(IEditorStateController.STATE state)
	{
	}

	public ContainerDTO getModel()
	{
		return null;
	}
	
	/**
	 * Reloads the rows from the container or service and swaps in a new list table.
	 */
	public void updatePanel()
	{
		
		rebuildAuthListTable();
	}

	/**
	 * These accessors pass straight through to the owning editor, so anything that holds this
	 * panel as an IContainerEditController sees the editor's state and maps.
	 */
	public String getRedcellLogin()
	{
		return editorController.getRedcellLogin();
	}
	
	public Map<String, String> getPortalToRedcellUsersMap()
	{
		return editorController.getPortalToRedcellUsersMap();
	}
	
	public Map<String, String> getRedcellToPortalUsersMap()
	{
		return editorController.getRedcellToPortalUsersMap();
	}
	
	public Map<String, String> getPortalToRedcellGroupsMap()
	{
		return editorController.getPortalToRedcellGroupsMap();
	}
	public Map<String, String> getPortalScreenNamesMap()
	{
		return editorController.getPortalScreenNamesMap();
	}
	
	public Map<String, String> getRedcellUserOids()
	{
		return editorController.getRedcellUserOids();
	}
	
	public Map<String, String> getRedcellGroupOids() 
	{
		return editorController.getRedcellGroupOids();
	}

	public Map<String, String> getUserGroupOidToNameMap()
	{
		return editorController.getUserGroupOidToNameMap();	
	}

	public Map<String, String> getParentItems()
	{
		return editorController.getParentItems();
	}

	/**
	 * Takes the newly selected container from the editor, resets the title to the generic one and
	 * rebuilds the rows and table.
	 */
	public void selectionChanged(String selectionOid)
	{
		if (LOG.isDebugEnabled()) {
			LOG.debug("selectionChanged()");
		}
		containerData = editorController.getModel();
		editUserGroupName = null;
		updatePermsTableTitle();
		rebuildAuthListTable();
	}

	/**
	 * Takes the container from the editor's model and rebuilds the rows and table.
	 */
	public void newContainer(ContainerDTO containerData)
	{
		if (LOG.isDebugEnabled()) {
			LOG.debug("newContainer()");
		}
		this.containerData = editorController.getModel();
		rebuildAuthListTable();
	}

	public void containerDelete(String containerOid)
	{
	}

	/**
	 * Popup callback: the popup is closed and the editor re-enabled before the change is applied.
	 */
	public void invokeAction(ACTION action, AuthListEntry authEntry)
	{
		popupPanelVisible = false;
		editorController.setState(IEditorStateController.STATE.ENABLED);
		String userGroupOid;
		ContainerAuthDTO newAuth, updateAuth;

		switch (action) {
			case ADD: {
				// For an add, the entry's name holds a group title or a user login, which is
				// mapped to an OID; once found, the name is replaced by its display form and the
				// row and its new auth are added unless an equal row already exists.
				if (authEntry.isGroup()) {
					userGroupOid = editorController.getRedcellGroupOids().get(authEntry.getUserGroupName());
				}
				else {
					userGroupOid = editorController.getRedcellUserOids().get(authEntry.getUserGroupName());
				}
				// When no OID is found nothing is added, but the container is still flagged as
				// modified below.
				if (userGroupOid != null) {
					authEntry.setUserGroupOid(userGroupOid);
					authEntry.setUserGroupName(getPortalUserGroupName(userGroupOid)); 
					if (!authList.contains(authEntry)) { 
						authList.add(authEntry);
						newAuth = createContainerAuth(authEntry);
						containerAuths.put(newAuth.getUserOrRoleOID(), newAuth);
						containerData.getAuths().put(newAuth.getUserOrRoleOID(), newAuth);
					}
				}
				containerData.setModified(true);
				break;
			}
			case UPDATE: {
				// For an update, the existing auth is found by the row's OID and its rights are
				// replaced with the row's enabled flags.
				updateAuth = containerAuths.get(authEntry.getUserGroupOid());
				updateContainerAuth(updateAuth, authEntry);
				containerData.setModified(true);
				break;
			}
		}
		// Need to clear Auth Cache when userGroup edited
		if (containerData.isModified()) {
			ContainerAuthHelper.getInstance().clearAuthCaches();
		}
	}

	/**
	 * Closes the popup and re-enables the editor without checking the entry.
	 */
	public String validateAction(ACTION action, AuthListEntry model)
	{
		popupPanelVisible = false;
		editorController.setState(IEditorStateController.STATE.ENABLED);
		return null;
	}

	/**
	 * Close action of the popup header; it undoes the disabling done when the popup was opened.
	 */
	public void onPopupClose(ActionEvent e)
	{
		editorController.setState(IEditorStateController.STATE.ENABLED);
		popupPanelVisible = false;
	}
	
	public boolean isActionPermitted(PermittedAction permAction)
	{
		return editorController.isActionPermitted(permAction);
	}

	/**
	 * Builds an owner entry from a login with all five flags off. Returns true when the entry was
	 * added, false when an equal entry already exists or any step fails.
	 */
	public boolean addOwnerAuthListEntry(Integer containerId, String ownerId)
	{
		try {
			String ownerOid = editorController.getRedcellUserOids().get(ownerId);
			AuthListEntry authEntry = new AuthListEntry(ownerId);  // adding a user 
			authEntry.setUserGroupOid(ownerOid);
			authEntry.setGroup(false);
			authEntry.setUserGroupName(getPortalUserGroupName(ownerOid));  
			List<AuthPermEntry> permSettings = Lists.newArrayList();
			permSettings.add(new AuthPermEntry(Permission.READ, msg.get(VIEW_MSG_PERM, "read"), false));
			permSettings.add(new AuthPermEntry(Permission.WRITE, msg.get(VIEW_MSG_PERM, "write"), false));
			permSettings.add(new AuthPermEntry(Permission.EXECUTE, msg.get(VIEW_MSG_PERM, "execute"), false));
			permSettings.add(new AuthPermEntry(Permission.ADD, msg.get(VIEW_MSG_PERM, "add"), false));
			permSettings.add(new AuthPermEntry(Permission.DELETE, msg.get(VIEW_MSG_PERM, "delete"), false));
			authEntry.setPerms(permSettings);
			ContainerAuthDTO newAuth = createContainerAuth(authEntry);
			
			// When no container id is given, or it names the container being edited, the owner is
			// added here only, and the editor switches to editing mode.
			if ((containerId == null) || containerId.equals(containerData.getId())) {
				if (!authList.contains(authEntry)) { 
					authList.add(authEntry);
					containerAuths.put(newAuth.getUserOrRoleOID(), newAuth);
					containerData.setModified(true);
					editorController.setEditingMode(true);
					return true;
				}
				else {
					return false;				
				}
			}
			else { // add the owner to the given top level container and inherit it here
				// Otherwise the owner auth is added to the given top-level container and saved
				// there, then set as inherited from it on a copy of this container's auth map
				// before the rows are rebuilt.
				ContainerDTO topContainer = getService().getContainer(createContainerOid(containerId));
				Map<String, ContainerAuthDTO> auths = topContainer.getAuths();
				auths.put(newAuth.getUserOrRoleOID(), newAuth);
				getService().saveContainer(topContainer);
				auths = Maps.newHashMap(containerData.getAuths());
				newAuth.setInherited(true);
				newAuth.setInhertedContainerOid(createContainerOid(topContainer.getId()));
				auths.put(newAuth.getUserOrRoleOID(), newAuth);
				containerData.setAuths(auths);
				buildAuthListModel();
				return true;
			}
		}
		catch (Exception e) {
			// Any failure is printed and the method returns false.
			e.printStackTrace();
		}
		return false;
	}
	
	public ContainerNode getTopNode()
	{
		return editorController.getTopNode();
	}
	
	public boolean isEditingMode()
	{
		return editorController.isEditingMode();
	}
	
	public void setEditingMode(boolean editingMode)
	{
		editorController.setEditingMode(editingMode);
	}
	
	/**
	 * Maps each enabled flag to its PermittedAction and drops disabled flags; for example, only
	 * read and write enabled gives [READ, WRITE]. The new auth carries the row's OID and
	 * inherited-container OID.
	 */
	private ContainerAuthDTO createContainerAuth(AuthListEntry authListEntry)
	{		
		List<PermittedAction> actions = Lists.newArrayList();
		for (AuthPermEntry perm : authListEntry.getPerms()){
			if ((perm.getPerm() == Permission.READ) && perm.isEnabled()) {
				actions.add(PermittedAction.READ);
			} else if ((perm.getPerm() == Permission.WRITE) && perm.isEnabled()) {
				actions.add(PermittedAction.WRITE);
			} else if ((perm.getPerm() == Permission.EXECUTE) && perm.isEnabled()) {
				actions.add(PermittedAction.EXECUTE);
			} else if ((perm.getPerm() == Permission.ADD) && perm.isEnabled()) {
				actions.add(PermittedAction.ADD);
			} else if ((perm.getPerm() == Permission.DELETE) && perm.isEnabled()) {
				actions.add(PermittedAction.DELETE);
			}
		}
		ContainerAuthDTO auth = new ContainerAuthDTO(null, authListEntry.getUserGroupOid(), actions, authListEntry.getInheritedContainerOid());
		return auth;
	}

	/**
	 * Uses the same flag-to-action mapping as createContainerAuth, but replaces the rights of an
	 * existing auth instead of making a new one.
	 */
	private void updateContainerAuth(ContainerAuthDTO authToUpdate, AuthListEntry authListEntry)
	{
		Collection<PermittedAction> actions = Lists.newArrayList();
		for (AuthPermEntry perm : authListEntry.getPerms()){
			if ((perm.getPerm() == Permission.READ) && perm.isEnabled()) {
				actions.add(PermittedAction.READ);
			} else if ((perm.getPerm() == Permission.WRITE) && perm.isEnabled()) {
				actions.add(PermittedAction.WRITE);
			} else if ((perm.getPerm() == Permission.EXECUTE) && perm.isEnabled()) {
				actions.add(PermittedAction.EXECUTE);
			} else if ((perm.getPerm() == Permission.ADD) && perm.isEnabled()) {
				actions.add(PermittedAction.ADD);
			} else if ((perm.getPerm() == Permission.DELETE) && perm.isEnabled()) {
				actions.add(PermittedAction.DELETE);
			}
		}
		authToUpdate.updatePermissions(actions);
	}
	
	/**
	 * The list is built in a fixed order: read, write, execute, add, delete. Each flag is taken from the
	 * auth's current rights.
	 */
	private List<AuthPermEntry> buildAuthPermList(ContainerAuthDTO auth)
	{
		// The flag order matches what createContainerAuth and updateContainerAuth read, so
		// building a list and writing it back keeps the same rights.
		List<AuthPermEntry> perms = Lists.newArrayList();
		perms.add(new AuthPermEntry(Permission.READ, msg.get(VIEW_MSG_PERM, "read"), auth.canRead()));
		perms.add(new AuthPermEntry(Permission.WRITE, msg.get(VIEW_MSG_PERM, "write"), auth.canWrite()));
		perms.add(new AuthPermEntry(Permission.EXECUTE, msg.get(VIEW_MSG_PERM, "execute"), auth.canExecute()));
		perms.add(new AuthPermEntry(Permission.ADD, msg.get(VIEW_MSG_PERM, "add"), auth.canAdd()));
		perms.add(new AuthPermEntry(Permission.DELETE, msg.get(VIEW_MSG_PERM, "delete"), auth.canDelete()));
		return perms;
	}
	
	/**
	 * Rebuilds only the table, not the rows, so the action column appears or disappears with the
	 * current result of isAuthChangeDisabled.
	 */
	void editingModeChanged()
	{
		try {
			authListTablePanel.clear();
			authListTable = buildTable();
			authListTablePanel.add(authListTable);
			authListTablePanel.build();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void domainChanged(long domainId){}

	/**
	 * All container service calls in this panel go through the editor's service.
	 */
	public IContainerClientService getService()
	{
		return editorController.getService();
	}
	public Map<String, IAuthPortletUser> getUserSreenNamePortalUser()
	{
		return editorController.getUserSreenNamePortalUser();
	}
}
