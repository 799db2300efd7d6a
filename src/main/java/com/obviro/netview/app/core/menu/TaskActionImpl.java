/*
 * Decides whether the single selected entity belongs under a given task-menu category, and opens
 * task popups for the current selection. hasEntityActions reads the entity's common type and
 * vendor and matches them against the category in one of three ways. The "compsys" category is
 * checked against computer-system types, a storage array is checked by category prefix against its
 * vendor, and anything else is checked by the vendor's first word against the whole category.
 * executeTask takes a category and an index from the clicked menu item's id and looks the task up
 * in a request-scoped map keyed by category.
 */
package com.obviro.netview.app.core.menu;

import com.obviro.netview.app.action.ActionAssocSelection;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class TaskActionImpl extends BaseMenuActionImpl {
	/** Factory ID */
	public static final String FACTORY_ID = "taskMenuAction";
	
	private IMessages msg = MessageFactory.load("localization.rctask");

	/** Whether the single selected entity has task actions in the given category */
	public boolean hasEntityActions(String entityCategory) {
		try {
			if (!isSelected() || isSelectionMultiple()) {
				return false;
			}
			// Index 0 is safe here because the guard above has already returned when there is no
			// selection or more than one.
			BeanEntity currEntity = getCurrentSelection().get(0);
			String commonType = null;
			String vendor = null;
			
			if (currEntity.getEntityType().equals("STORAGE-StorageArray")) {
				// Storage arrays keep these attributes under keys made of the entity type, "$$"
				// and the attribute name. Their vendor is an id, which is turned into a name
				// through the summary map.
				commonType = currEntity.getValue(String.format("%s%s%s", "STORAGE-StorageArray", "$$", "RedCell.Config.EquipmentManager_CommonType"));
				String vendorOID = currEntity.getValue(String.format("%s%s%s", "STORAGE-StorageArray", "$$", "RedCell.Config.EquipmentManager_Vendor"));
				if(vendorOID != null) {
					vendor = NVManager.getInstance().getSummary().get(vendorOID).getName();
				}
			} else {
				commonType = currEntity.getValue("RedCell.Config.EquipmentManager_CommonType");
				vendor = currEntity.getValue("RedCell.Config.Vendor_VendorID");
			}			
			// Compute System should always go to the Compute System view
			// CommonType=SVR
			if (entityCategory.equals("compsys")) {
				return(isComputerSystem(commonType));
			}
			// Allow for any storage array in the Storage Array Vendor Category
			if (isStorageArray(commonType) && isVendorStorageCategory(entityCategory, vendor)) {
				return true;
			} 				
			// All the other custom menus contain a single entry, 
			// vendor of a specific set of equipment
			else if (vendor == null || vendor.length() <= 0) {
				return false;
			}
			
			// Only the text before the first space or comma counts, so a vendor "Abc Systems, Inc"
			// matches the category "abc" in any case.
			String[] vendorKey = vendor.split("[ ,]");
			vendor = vendorKey[0];
			
			if (!vendor.equalsIgnoreCase(entityCategory)) {
				return false;
			} else {
				return true;
			}
		} catch (Throwable e) {
			// Any failure hides the category instead of breaking the menu, for example a vendor id
			// with no summary or an absent common type.
			return false;
		}
	}
	
	private boolean isComputerSystem( String equipType ){
		boolean isCompSys = equipType.equals("SVR") ||
			equipType.equalsIgnoreCase("Server") || 
			equipType.equals("WKSTN") || 
			equipType.equalsIgnoreCase("PC/Workstation");
		return(isCompSys);
	}

	private boolean isStorageArray( String equipType ){
		return( equipType.equals("Storage Array") );
	}

	/**
	 * Compares the category's text before its first underscore with the vendor's first word,
	 * ignoring case. For example, "abc_arrays" and "Abc Corp" match. Null or empty input on either
	 * side gives false.
	 */
	private boolean isVendorStorageCategory(String entityCategory, String vendor ){
		String vendorName=null;
		String categoryPrefix=null;
		if (entityCategory != null && entityCategory.length() > 0) {
			String[] categoryKey = entityCategory.split("_");
			categoryPrefix = categoryKey[0];
		}
		if (vendor != null && vendor.length() > 0) {
			String[] vendorKey = vendor.split("[ ,]");
			vendorName = vendorKey[0];
		}
		if( categoryPrefix != null && vendorName != null && 
		    categoryPrefix.equalsIgnoreCase( vendorName ) ){
			return true;
		}
		return false;
	}
	
	public void onActionExecute(ActionEvent event) {
		// The association popup opens only when exactly one entity is selected.
		if (isSingleSelected()) {
			showPopupAsync(msg.get("action.execute.selection"), ActionAssocSelection.getIcon(), ActionAssocSelection.create(getHandler()));
		}
	}
	
	@SuppressWarnings("unchecked")
	public void executeTask(ActionEvent event) {
		Map<String, List<BeanEntity>> tasks = (Map<String, List<BeanEntity>>) Registry.getScopedValue(Scope.REQUEST, "CurrentTaskList");
		if (tasks != null && getCurrentSelection().size() > 0) {
			UIComponent mi = (UIComponent) event.getSource();
			// Menu item ids contain "Task_" before the category and end in "_<index>". For the id
			// "xTask_disk_io_2", idx is 2 and category is "disk_io". Categories may hold
			// underscores because the last underscore is the split point.
			int sepIndex = mi.getId().lastIndexOf("_");
			int idx = Integer.parseInt(mi.getId().substring(sepIndex+1));
			
			String category = mi.getId().substring(mi.getId().indexOf("Task_")+5, sepIndex);
			
			// The task list for the category must exist and hold idx, otherwise the lookup throws.
			// The view receives the whole current selection.
			DefaultTaskExecutionView taskView = new DefaultTaskExecutionView(getCurrentSelection(), tasks.get(category).get(idx));
			AsyncPopup asyncPopup = new AsyncPopup("Action", null , taskView);
			// The view is given its popup before the popup is displayed.
			taskView.setPopupReference(asyncPopup);
			getView().display(asyncPopup);
		}
		
	}
}
