/*
 * Lists a fixed set of entity types in a paginated table and opens an editor popup for the chosen
 * one. The constructor builds the model once, with one row for each entry of SUPPORTED_TYPES in
 * the same order. It also registers the instance under CID so that the Edit button's expression
 * reaches onTableAction. That handler reads the clicked row index from the request and looks it up
 * in the same model list. It then shows a CustomAttributeView through the owning
 * DataCustomization's popup controller, so that controller must exist before a row is edited.
 */
package com.obviro.netview.app.core.cpanel;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.core.CustomAttributeView;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.icesoft.faces.util.ArrayUtils;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class CustomAttributeCPView implements ICustomComponent<UIComponent> {
	
	static final String CID = "CustAttrCPView";
	
	/**
	 * This array decides which types isEntitySupported accepts, and it also sets the table's rows
	 * and their order.
	 */
	public static final String[] SUPPORTED_TYPES = 
		new String[] { "EquipmentManager", "Port", "Contact", "Vendor", "Location", "Link", "EM_Alarm", "Card", "Interface", "Equipment" };
	
	DataCustomization parent;
	
	List<CustomAttrItem> model;
	
	public CustomAttributeCPView(DataCustomization parent) {
		this.parent = parent;
		initModel();
		ComponentRegistry.register(CID, this);
	}
	
	public static boolean isEntitySupported(String entityType) {
		// A null type is rejected before the array lookup.
		if (entityType == null) return Boolean.FALSE;
		return ArrayUtils.contains(SUPPORTED_TYPES, entityType);
	}
	
	private void initModel() {
		model = Lists.newArrayList();
		// Display names come from this bundle under "summary.name." plus the lowercased type, so
		// "Port" looks up "summary.name.port". When the key is absent, the bean metadata name is
		// used. The description always comes from the metadata.
		IMessages msg = MessageFactory.load("localization.icon_overrides");
		for (String et : SUPPORTED_TYPES) {
			BeanInfo meta = NVManager.getInstance().getBeanInfo(et);
			model.add(new CustomAttrItem(et, 
					msg.fetchWithDefault("summary.name." + et.toLowerCase(), meta.getName()),
					meta.getDescription()));
		}
	}

	@Override
	public UIComponent getComponent() {
		// The model list is handed to the table as is, so row indexes in the table match indexes
		// into model. The ten supported types fit on a single page of 12.
		return Component.panelSection().heading(MessageFactory.get("custom.attr.title")).add(
				Component.table().bean("custAttrCpTb")
				.model(this.model)
				.column("name", "Entity Type")
				.column("description", "Description")
				.column("entityType", "Edit", 
						UserColumnFunctions.cellButtons(EL.get(CID, "onTableAction"),
								UserColumnFunctions.TableCellButton.CellButton.EDIT))
				.paginated(12)
				).build();
	}
	
	public void onTableAction(ActionEvent e) {
		// Integer.parseInt throws NumberFormatException when the parameter is absent or not
		// numeric.
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		IMessages msg = MessageFactory.loadAppBundle();
		// The popup controller is created by DataCustomization.getPopup, which getView calls while
		// building the page, so it exists once the table is shown.
		parent.getPopupController().display(
				new AsyncPopup(msg.get("custom.attr.edit",0), msg.get("custom.attr.edit",1),
						new CustomAttributeView(model.get(rowIndex).entityType)));
	}

	/**
	 * Row bean whose getters back the "name", "description" and "entityType" table columns.
	 */
	public static class CustomAttrItem {
		
		String entityType;
		String name;
		String description;
		
		public CustomAttrItem(String entityType, String name, String description) {
			super();
			this.entityType = entityType;
			this.name = name;
			this.description = description;
		}

		public String getEntityType() {
			return entityType;
		}

		public void setEntityType(String entityType) {
			this.entityType = entityType;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}
}
