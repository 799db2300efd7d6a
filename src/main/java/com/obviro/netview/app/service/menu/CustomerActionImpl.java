/*
 * Backs the customer menu: it opens SC-Customer editor popups that create, create with a parent,
 * edit or copy a customer, and a work order editor for the selected customer. Titles and icons
 * come from the customer.actions and workorder.actions messages.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.menu.BaseMenuActionImpl;
import com.obviro.netview.app.service.editor.WorkOrderEditor;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import javax.faces.event.ActionEvent;

public class CustomerActionImpl extends BaseMenuActionImpl {

	public static final String FACTORY_ID = "CustomerMenuActions";

	static final String MSG_CAT = "customer.actions";

	IMessages msg = MessageFactory.load("localization.services_messages");

	public void addCustomer(ActionEvent e) {
		showPopupAsync(msg.get("customer.actions", "new"), msg.get("customer.actions", "icon"), BeanObjectEditor.create("SC-Customer", getHandler()));
	}

	public void addChildCustomer(ActionEvent e) {
		BasicBOCreateParams params = BasicBOCreateParams.create();
		// Adds the selected customer's entity ID to the create parameters under SelectedOID.
		params.addValue("SelectedOID", getSingleSelection().getEntityID());
		showPopupAsync(msg.get("customer.actions", "new"), msg.get("customer.actions", "icon"), BeanObjectEditor.create("SC-Customer", params, getHandler()));
	}

	public void editCustomer(ActionEvent e) {
		showPopupAsync(msg.fetch("customer.actions.edit", new String[] { getCustomerName() }), msg.get("customer.actions", "icon"),
				BeanObjectEditor.create("SC-Customer", getSingleSelection().getEntityID(), getHandler()));
	}

	public void copyCustomer(ActionEvent e) {
		// Uses BeanObjectEditor.copy on the selected customer, with the title from
		// customer.actions.copy.
		showPopupAsync(msg.fetch("customer.actions.copy", new String[] { getCustomerName() }), msg.get("customer.actions", "icon"),
				BeanObjectEditor.copy("SC-Customer", getSingleSelection().getEntityID(), getHandler()));
	}

	public void newWorkOrder(ActionEvent e) {
		// Pairs SC-WorkOrderDefinition with SC-WorkOrder_WorkDefinitionOID and prefills
		// SC-WorkOrder_CustomerOID with the selected customer. Both messages here come from the
		// workorder.actions category.
		Tuples.T2<String, String> etattr = Tuples.t("SC-WorkOrderDefinition", "SC-WorkOrder_WorkDefinitionOID");
		Map<String, Serializable> params = Maps.newHashMap();
		params.put("SC-WorkOrder_CustomerOID", getSingleSelection().getEntityID());
		showPopupAsync(msg.get("workorder.actions", "new"), msg.get("workorder.actions", "icon"), WorkOrderEditor.create(getHandler(), etattr, params));
	}

	/**
	 * Reads the name directly from the selection, with no summary lookup as in the pool and
	 * allocation menus.
	 */
	private String getCustomerName() {
		return getSingleSelection().getValue("SC-Customer_Name");
	}
}
