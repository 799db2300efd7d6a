/*
 * Builds the general editing form for an equipment group: a required name with a uniqueness check
 * and a category picker. Below the form sits a static or dynamic type panel chosen by the group's
 * type. The type panel is initialized with a chained accessor ending in "typedPanel", which
 * getTypedPanel exposes, so its EL bindings resolve through this object. getModel copies the type
 * panel's data and the retained category back into the model, so it must follow getComponent.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Category;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.equipmentgroup.IEquipmentGroupService;
import com.obviro.nvsi.inventory.equipmentgroup.model.DynamicGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupData;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupType;
import com.obviro.web.component.builders.core.CategoryBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class GenericGroupPanel implements ICustomComponent<UIComponent> {

	private static final String VIEW_MSG_CAT = "edit.equipmentgroup";


	private String accessor;
	private FormLayoutBuilder formPanel1;
	private IResourceGroupTypeView<Object> groupTypePanel;
	private EquipmentGroupData model;
	private IMessages msg = MessageFactory.loadByType("RC_EquipmentGroup");

	private IEquipmentGroupService service;

	private CategoryBuilder category;

	public GenericGroupPanel() {

	}

	/**
	 * The model must be non-null, since its new flag is read here and in getComponent.
	 */
	public GenericGroupPanel(String accessor, EquipmentGroupData model) {
		this();
		this.accessor = accessor;
		this.model = model;
		if (model.isNew() && isStatic()) {
		}
	}

	@Override
	public UIComponent getComponent() {
		try {
			// The category field retains its input, which getModel later reads through
			// getRetainedInput.
			category = Component.category("category").value(model.getCategory()).retain();

			// The name is bound to model.name through the accessor, submitted partially and
			// checked by nameValidator through EL; it takes focus only for a new group.
			formPanel1 = Component.formLayout()
					.id("fsViewPanel")
					.highlight()
					.localization(msg, VIEW_MSG_CAT)
					.title(msg.get(VIEW_MSG_CAT, "general.title"))
					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
				    .column().widthPercent(48)
				      .addField(
						Component.inputText("name").required(true).focus(model.isNew())
							.ve("value", EL.get(accessor, "model.name"), String.class)
							.partialSubmit(true)
							.validate().callback(EL.get(accessor, "nameValidator")))
					.end()
					.column().widthPercent(48)
						.addField(category)
					.end();

			// Any type other than STATIC gets the dynamic panel.
			if (model.getType() == EquipmentGroupType.STATIC) {
				groupTypePanel = new StaticGroupPanel();
				groupTypePanel.initialize(EL.chain(accessor, "typedPanel"), model.isNew(),
						model.getStaticData());
			}
			else {
				groupTypePanel = new DynamicGroupPanel();
				groupTypePanel.initialize(EL.chain(accessor, "typedPanel"), model.isNew(),
						model.getDynamicData());
			}

			PanelBuilder comp = Component.panel()
					.style().size(820, 555).end()
					.add(formPanel1)
					.add(groupTypePanel.getComponent());


			return comp.build();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public EquipmentGroupData getModel() {
		if (model.getType() == EquipmentGroupType.STATIC) {
			// The static panel's data goes in through a raw List cast, the dynamic panel's as
			// DynamicGroupData; either way groupTypePanel must exist.
			model.setStaticData((List)groupTypePanel.getData());
		}
		else {
			model.setDynamicData((DynamicGroupData)groupTypePanel.getData());
		}
		// The category is copied only when retained input exists; otherwise the model keeps its
		// earlier category.
		if ((category != null) && (category.getRetainedInput() != null)) {
			model.setCategory(((Category)category.getRetainedInput()).getValue());
		}
		return model;
	}


	private IEquipmentGroupService getService() {
		if (this.service == null) {
			this.service = ServiceFactory.get(IEquipmentGroupService.class);
		}
		return this.service;

	}

	public IResourceGroupTypeView<Object> getTypedPanel() {
		return groupTypePanel;
	}

	private boolean isStatic() {
		return this.model.getType() == EquipmentGroupType.STATIC;
	}

	/**
	 * Null or empty names pass here and are left to the required check. Otherwise the service is
	 * asked with the new flag and the group's OID; for example, a name it reports as in use fails
	 * with a message naming it.
	 */
	public ValidationResponse nameValidator(UIComponent component, Object value){
	    if (value==null)
	      return ValidationResponse.success();
	    String profileName = String.valueOf(value);
	    if (profileName.length()>0)
	    {
	      boolean isNameInUse = getService().isGroupIdInUse(model.isNew(), profileName, model.getOid());
	      if (isNameInUse)
	    	  return ValidationResponse.failed(msg.fetch("edit.equipmentgroup.name.in.use", profileName));
	    }
	    return ValidationResponse.success();
	}

	/**
	 * Requires getComponent to have run, since formPanel1 is created there.
	 */
	public  void setInputMessages(Map<String, String> msgMap) {
		formPanel1.setInputMessages(msgMap);
	}
}
