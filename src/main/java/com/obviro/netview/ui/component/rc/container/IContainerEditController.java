/*
 * Contract for the controller behind the container editor. It exposes the edited ContainerDTO,
 * lookup maps between portal and redcell users, groups, screen names and oids, and an editing-mode
 * flag with getter and setter. It also covers permission checks, owner authorization entries, the
 * container tree's top node, domain changes and the container client service.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.core.security.PermittedAction;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.redcell.container.dto.ContainerNode;

import java.util.Map;

public interface IContainerEditController extends IEditorStateController {
	
	public ContainerDTO getModel();
	public void updatePanel();
	public String getRedcellLogin();
	/**
	 * Portal-to-redcell and redcell-to-portal lookups are separate maps, so each direction of
	 * lookup has its own getter.
	 */
	public Map<String, String> getPortalToRedcellUsersMap();
	public Map<String, String> getPortalToRedcellGroupsMap();
	public Map<String, String> getPortalScreenNamesMap();
	public Map<String, String> getRedcellToPortalUsersMap();
	public Map<String, String> getRedcellUserOids();
	public Map<String, String> getRedcellGroupOids();
	public Map<String, String> getUserGroupOidToNameMap();
	public Map<String, IAuthPortletUser> getUserSreenNamePortalUser();
	public Map<String, String> getParentItems();
	public boolean isEditingMode();
	public void setEditingMode(boolean editingMode);
	public boolean isActionPermitted(PermittedAction permission);
	public boolean addOwnerAuthListEntry(Integer containerOid, String actorId);
	public ContainerNode getTopNode();
	public void domainChanged(long domainOid);
	public IContainerClientService getService();
}
