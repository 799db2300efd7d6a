package com.obviro.netview.app.vendor;

import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

/**
 * Menu actions of the Vendor entity type: create a vendor, or edit the selected one, in the bean
 * editor. Deleting goes through the default delete action.
 */
public class VendorActionImpl extends BaseMenuActionImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String FACTORY_ID = "vendorMenuAction";

	/** Category of the menu labels (0 new, 1 edit) and icons (100, 101). */
	private static final String MSG_CAT = "menu.vendor";
	private static final String VENDOR_ID = "RedCell.Config.Vendor_VendorID";

	/**
	 * The same bundle that RegisteredModelSnapin reads for the Vendor type.
	 */
	private IMessages msg = MessageFactory.load("localization.vendor_messages");

	public void onNew(ActionEvent e) {
		// With no entity id, the editor creates a new vendor.
		showPopupAsync(msg.get(MSG_CAT, 0), msg.get(MSG_CAT, 100), BeanObjectEditor.create("Vendor", getHandler()));
	}

	/**
	 * Edits the single selected vendor; the menu item shows only for a single selection.
	 */
	public void onEdit(ActionEvent e) {
		BeanEntity vendor = getSingleSelection();
		// Without a single selection nothing opens.
		if (vendor == null) {
			return;
		}
		// The title is label 1 followed by ": " and the vendor's id.
		String title = msg.get(MSG_CAT, 1) + ": " + vendor.getValue(VENDOR_ID);
		showPopupAsync(title, msg.get(MSG_CAT, 101), BeanObjectEditor.create("Vendor", vendor.getEntityID(), getHandler()));
	}
}
