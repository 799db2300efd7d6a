package com.obviro.netview.app.service.menu;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.registry.et.service.SubnetsMenuLocator;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.pool.IPoolService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.Map;

import javax.faces.event.ActionEvent;

/**
 * Subnet context menu implementation
 * 
 * 
 */
public class SubnetActionImpl extends BaseMenuActionImpl implements Serializable {

	private static final long serialVersionUID = 5407565125803489176L;
	/** This gets used to lookup this object via the factory */
	public static final String FACTORY_ID = "SubnetsMenuActions";

	/** This is used to localize messages */
	static final String MSG_CAT = "subnet.actions";

	IMessages msg = MessageFactory.load("localization.services_messages");

	// This is used to lookup the possible status values
	Map<String, String> statusValues;

	// Dsi service cache
	IDSIService dsiService;

	/**
	 * Event handler for adding a new subnet
	 * 
	 * @param event
	 *            JSF action event
	 */
	public void addSubnet(ActionEvent event) {
		showPopupAsync(
				msg.get(MSG_CAT, "new"), 
				msg.get(MSG_CAT, "icon"), 
				BeanObjectEditor.create("Subnet", getHandler()));
	}

	/**
	 * Event handler for editing a Subnet
	 * 
	 * @param e
	 *            JSF action event
	 */
	public void editSubnet(ActionEvent e) {
		// Edits the first entity of the current selection, while the title uses the
		// single-selection name.
		showPopupAsync(
				msg.fetch(MSG_CAT + ".edit", new String[] { getSubnetName() }),
				msg.get(MSG_CAT, "icon"),
				BeanObjectEditor.create("Subnet", getCurrentSelection().get(0).getEntityID(), getHandler()));
	}

	/**
	 * Event handler for adding an allocation to a Subnet
	 * 
	 * @param e
	 *            JSF action event
	 */
	public void addAllocation(ActionEvent e) {
		BasicBOCreateParams params = BasicBOCreateParams.create();
		// Presets the new allocation's Subnet attribute to the selected subnet's id.
		params.addValue("Subnet", getSingleSelection().getEntityID());

		showPopupAsync(
				msg.fetch(MSG_CAT + ".newip", new String[] { getSubnetName() }),
				msg.get(MSG_CAT, "icon"), 
				BeanObjectEditor.create("Allocation", params,
				getHandler()));
	}

	/**
	 * Method that determines whether or not an action should be enabled
	 * 
	 * @param action Action enumeration value
	 * @return boolean value indicating whether or not the action should be enabled
	 */
	@SuppressWarnings("incomplete-switch")
	public boolean isActionEnabled(SubnetsMenuLocator.Actions action) {		
		// The status label is mapped to a number; only 1 to 4 enable the status-based actions
		// below.
		int status = getSelectedStatus();
		switch(action) {
			case ALLOCATE:
			case RESERVE:
				return status == 1;
			case FREE:
				return status == 3;
			case SPLIT:
				// Splitting needs a free-status subnet whose mask is under 31, e.g. a /30 may be
				// split but a /31 may not.
				return status == 1 && getSubnetMask() < 31;
			case RECOVER:
				return status == 2;
			case UNRESERVE:
				return status == 4;
			case UNASSIGN:
				return hasCustomer();
			case ASSIGN:
				return true;
		}
		// Any action not listed above is disabled.
		return false;
	}

	/**
	 * Event handler to allocate the selected subnets
	 * 
	 * @param e
	 *            JSF action event
	 */
	public void onAllocate(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.ALLOCATE);
	}

	/**
	 * Event handler to free the selected subnets
	 * 
	 * @param e
	 *            JSF action event
	 */
	public void onFree(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.FREE);
	}

	/**
	 * Event handler to split the subnets
	 * 
	 * @param e
	 *            JSF action event
	 */
	public void onSplit(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.SPLIT);
	}

	/**
	 * Event handler to recover a free subnet. That is, make it available again
	 * for use
	 * 
	 * @param e
	 */
	public void onRecover(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.RECOVER);
	}

	public void onAssign(ActionEvent e) {
		if (getCurrentSelection().size() == 1) {
			// Without the assign task definition the action does nothing.
			BeanEntity task = getDSIService().getEntityByID("RC-TaskDef", null,"com.obviro.redcell.inventory.task.TaskDefinition::ASSIGN_NETWORK_SUBNET");
			if (task == null)
				return;

			// retrieves subnets entity type
			getSingleSelection().getEntityType();
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(
					getCurrentSelection(), task, null, true, true);
			// The task view runs against the whole current selection, though only one entity is
			// allowed above.
			getView().display(new AsyncPopup("Test", null, taskView));
		}

	}

	public void onUnAssign(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.UNASSIGN);
	}

	public void onReserve(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.RESERVE);
	}

	public void onUnReserve(ActionEvent e) {
		handleAction(SubnetsMenuLocator.Actions.UNRESERVE);
	}

	/**
	 * Unified way to handle all the subnet actions
	 * 
	 * @param action Subnet action to handle
	 */
	private void handleAction(SubnetsMenuLocator.Actions action) {
		// The pool service is fetched on each call, unlike the cached DSI service.
		IPoolService service = ServiceFactory.get(IPoolService.class);
		ReturnParams params = null;
		switch (action) {
			case ALLOCATE:
				params = service.allocateSubnet(getSingleSelection().getEntityID());
				break;
			case RESERVE:
				params = service.reserveSubnet(getSingleSelection().getEntityID());
				break;
			case FREE:
				params = service.freeSubnet(getSingleSelection().getEntityID());
				break;
			case SPLIT:
				params = service.splitSubnet(getSingleSelection().getEntityID());
				break;
			case RECOVER:
				params = service.recoverSubnet(getSingleSelection().getEntityID());
				break;
			case UNRESERVE:
				params = service.unReserveSubnet(getSingleSelection().getEntityID());
				break;
			case UNASSIGN:
				params = service.unassignSubnet(getSingleSelection().getEntityID());
				break;
			// Actions with no pool call here, such as ASSIGN, leave params null so no alert or
			// refresh follows.
			default:
				break;
		}

		if (params != null) {
			if (params.hasError()) {
				getAlerts().error(params.getResponse().getMessage());
			} else {
				// The message key is the category plus the lower-cased action name, e.g.
				// "subnet.actions.split".
				getAlerts().success(
						msg.fetch(MSG_CAT + "." + action.toString().toLowerCase(),
								new String[] { getSingleSelection().getValue(
										"com.obviro.redcell.pool.SubnetPool_SubnetID") }));
				// Refresh runs only after a success, so a failed call leaves the list as it was.
				refresh();
			}
		}
	}

	/**
	 * Returns the selected status for the subnet
	 * 
	 * @return integer representing the status
	 */
	private int getSelectedStatus() {
		// Valid status values are loaded once and kept for later calls.
		if (statusValues == null) {
			statusValues = NVManager.getInstance()
				.getBeanInfo("Subnet")
				.getCombinedValidValues("com.obviro.redcell.pool.SubnetPool_SubnetStatus");
		}
		// Looks up the status label of the selection; a label missing from the map makes parseInt
		// throw.
		return Integer.parseInt(statusValues.get(getSingleSelection().getValue(
				"com.obviro.redcell.pool.SubnetPool_SubnetStatus")));
	}

	/**
	 * Utility method to determine if the subnet has associated owner
	 * 
	 * @return boolean indicating whether or not the subnet has an owner
	 */
	@SuppressWarnings("unused")
	private boolean hasOwner() {
		String owner = getSingleSelection().getValue("com.obviro.redcell.pool.SubnetPool_OwnerOID");
		return owner != null && owner.length() > 0;
	}

	/**
	 * Returns true if the subnet has an associated customer
	 * 
	 * @return boolean indicating whether or not the subnet has a customer
	 */
	private boolean hasCustomer() {
		String owner = getSingleSelection().getValue("com.obviro.redcell.pool.SubnetPool_CustomerID");
		return owner != null && owner.length() > 0;
	}

	/**
	 * Returns the subnet mask of the subnet currently selected 
	 * 
	 * @return	integer representing the mask size of the subnet
	 */
	private int getSubnetMask() { 
		// Casts the typed mask size to Integer and unboxes it, so a missing value throws.
		return (Integer) getSingleSelection().getTypedValue("com.obviro.redcell.pool.SubnetPool_MaskSize");
	}
	
	/**
	 * Returns the name of the subnet 
	 * 
	 * @return name of the currently selected subnet
	 */
	private String getSubnetName() {
		return getSingleSelection().getValue("com.obviro.redcell.pool.SubnetPool_Name");
	}

	/**
	 * Lazy load accessor to the DSI service
	 * 
	 * @return IDSIService service
	 */
	private IDSIService getDSIService() { 
		// The DSI service is fetched once and reused.
		if(dsiService == null) {
			dsiService = ServiceFactory.get(IDSIService.class);
		}
		return dsiService;
	}
}
