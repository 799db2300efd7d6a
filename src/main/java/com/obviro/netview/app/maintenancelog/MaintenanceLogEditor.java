package com.obviro.netview.app.maintenancelog;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.maintenancelog.IMaintenanceLogManagement;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceCategoryData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceLogData;
import com.obviro.nvsi.inventory.maintenancelog.MaintenanceTypeData;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Provides a view for adding, editing, viewing service logs of a device.
 */
public class MaintenanceLogEditor implements ICustomComponent<UIComponent>, IController, IPopupContext {

	private IMessages msg;

	// placeholder for the current user data being added/edited
	MaintenanceLogData model;
	// placeholder for the current object data used for add/edit
	String equipMgrOid;
	// event observer for menu actions - view, create, cancel etc.
	IActionController<MaintenanceLogData> actionController;
	// list of service categories and service types provided for
	// device - used for adding new service log
	List<MaintenanceCategoryData> serviceCategories;
	// service categories names - used to populate select item created for add
	List<SelectItem> categoryItems;
	// service types names - used to populate select item created for add
	List<SelectItem> typeItems;
	// list of service types from selected service category used for add new
	// service log
	List<MaintenanceTypeData> currentTypes;
	// indicates whether the state of viewer for add or edit use cases
	boolean isNew;
	// indicates if service type for selected service category is selected
	// used to determined enabling save button for add new flow
	boolean isTypeSelected;

	// indicates if comments cleared (i.e had comments, then cleared them, then
	// tried to save)
	boolean commentCleared;

	// parent component to be refreshed when saved a new entry
	IDataSourceHandler<List<BeanEntity>> parent;
	// reference to type selector
	// used to clear selection when category selection changed
	SelectSingleBuilder typeSelector;
	// reference to popup, if this component is used in popup
	IPopupPanel<?, ?> popup;

	/**
	 * Doubles as the EL name returned by getELName(), so every "serviceLogEditor.xxx" binding in
	 * getComponent() refers to this id.
	 */
	static final String CID = "serviceLogEditor";
	static final String VIEW_MSG_CAT = "view.maintlog.edit";

	/**
	 * Creates a view for add maintenance log use case
	 * 
	 * @param serviceCategories
	 *            list to provide to user for selecting while adding a
	 *            maintenance log
	 * @param serviceLogData
	 *            placeholder for new/edit maintenance log data
	 * @param actionController
	 *            interface to process user actions
	 */
	public static MaintenanceLogEditor createView(List<MaintenanceCategoryData> serviceCategories,
			MaintenanceLogData serviceLogData, IActionController<MaintenanceLogData> actionController) {
		// ADD alone does not guarantee the new flow; the constructor also requires the model to
		// have no oid.
		return new MaintenanceLogEditor(IActionController.ACTION.ADD, serviceCategories, serviceLogData,
				actionController);
	}

	/**
	 * Creates a view for edit maintenance log use case
	 * 
	 * @param serviceLogData
	 *            placeholder for new/edit maintenance log data
	 * @param actionController
	 *            interface to process user actions
	 */
	public static MaintenanceLogEditor editView(MaintenanceLogData serviceLogData,
			IActionController<MaintenanceLogData> actionController) {
		return new MaintenanceLogEditor(IActionController.ACTION.UPDATE, null, serviceLogData, actionController);
	}

	/* package-private constructor */
	MaintenanceLogEditor(IActionController.ACTION action, MaintenanceLogData serviceLogData,
			IActionController<MaintenanceLogData> actionController) {
		// Delegates with no categories, so this form can only build the edit flow or an add flow
		// without category items.
		this(action, null, serviceLogData, actionController);
	}

	MaintenanceLogEditor(IActionController.ACTION action, List<MaintenanceCategoryData> serviceCategories,
			MaintenanceLogData serviceLogData, IActionController<MaintenanceLogData> actionController) {
		// Registration under CID is what lets the EL expressions built from getELName() resolve to
		// this instance, so it happens before any component is built.
		ComponentRegistry.register(CID, this);

		this.serviceCategories = serviceCategories;
		this.model = serviceLogData;
		this.actionController = actionController;
		this.msg = MessageFactory.loadByType("RC_ServiceLog");

		// Only ADD with a model that has no oid counts as a new entry; ADD on a model that already
		// has an oid falls through to edit mode, like UPDATE.
		if (action == IActionController.ACTION.ADD && serviceLogData.getOid() == null) {
			isNew = true;
			try {
				// categoryItems stays null when no categories are given; editView always passes
				// null here, so the category selector only gets items in the add flow.
				if (CollectionUtils.isNotEmpty(this.serviceCategories))
					this.categoryItems = Functions.foreach(this.serviceCategories, new CategorySelectItem());
			} catch (Exception e) {
				// A failure while building category items is only printed; construction continues
				// and categoryItems stays null.
				e.printStackTrace();
			}
		} else
			model.setEditMode(true);
	}

	public void setParentHandler(IDataSourceHandler<List<BeanEntity>> parent) {
		this.parent = parent;
	}

	@Override
	public UIComponent getComponent() {
		PanelBuilder rootpanel = Component.panel().styleCSS("width:540px;min-height:230px;");

		// build service category and service type selection components - these
		// are
		// displayed only for add new maintenance log flow
		typeSelector = Component.selectOne("typeSelect").size(5).style().margin(0, 0, 30, 0).width(335).end()
				.elList(EL.get(getELName(), "typeItems")).onChange(EL.get(getELName(), "typeChanged")).retain();

		// The category list is fed directly from categoryItems computed in the constructor, unlike
		// the type list, which is bound by EL so it picks up typeItems rebuilt in categoryChanged.
		AbstractInputBuilder selectCategory = Component.selectOne("categSelect").style().margin(0, 0, 30, 0).width(150)
				.end().size(5).addItems(categoryItems).onChange(EL.get(getELName(), "categoryChanged"));

		FormLayoutBuilder categorySelection = Component.formLayout()
				.localization(msg, VIEW_MSG_CAT)
				.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column().widthPercent(30)
				.addField(msg.get("view.maintlog.edit.serviceCategory"), selectCategory).end().column()
				.widthPercent(65).addField(msg.get("view.maintlog.edit.serviceType"), typeSelector).end();

		// build log details for add new flow
		InputTextBuilder techNameInput = Component.inputText("techName")
				.ve("value", EL.get(getELName(), "model.technician"), String.class).required(true);
		// The same input builders are placed in both the new and edit layouts; only one layout is
		// rendered, selected by isNew.
		SelectDateBuilder svcDateSelect = Component.dateSelect("serviceDate").withTime().showPopup()
				.ve("value", EL.get(getELName(), "model.serviceDate"), Date.class).required(true);

		FormLayoutBuilder logDetailsNew = Component.formLayout()
				.localization(msg, VIEW_MSG_CAT)
				.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column()
				.widthPercent(50).addField(techNameInput).end().column()
				.widthPercent(45).addField(svcDateSelect).end();

		// build log details for edit flow
		FormLayoutBuilder logDetailsEdit = Component.formLayout()
				.localization(msg, VIEW_MSG_CAT)
				.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS).column()
				.widthPercent(50)
				.addField(
						Component.text().ve("value", EL.get(getELName(), "model.serviceCategory"), String.class),
						"serviceCategory")
				.addField(techNameInput).end().column().widthPercent(45)
				.addField(
						Component.text().ve("value", EL.get(getELName(), "model.serviceType"), String.class),
						"serviceType")
				.addField(svcDateSelect).end();

		rootpanel
				.add(Component
						.panel()
						.styleCSS("min-height:440px;")
						// add panel for add new and edit use cases and show
						// only
						// with
						// necessary (relevant) components
						// new use case show category and type selection during
						// create maintenance log
						.add(isNew,
								Component
										.panelSection()
										.heading(msg.get("view.maintlog.edit.titleSelection"))
										.add(Component.panel().style().margin(0, 0, 30, 0).end()
												.add(categorySelection))
										.add(Component.panel().styleClass("clearfix").<UIComponent>build()))
						// show log details new or edit based on use case
						.add(Component
								.panelSection()
								.heading(msg.get("view.maintlog.edit.titleDetails"))
								.add(isNew, logDetailsNew)
								.add(!isNew, logDetailsEdit)
								.add(Component.panel().style().margin(Corner.LEFT, 5).end()
										.add(Component.label().bold()
												.value(msg.get("view.maintlog.edit.comments"))))
								.add(Component.textarea().style().margin(0, 0, 0, 5).widthPercent(97).height(140).end()
										.title(msg.get("view.maintlog.edit.comments.tooltip")).id("commentsTA")
										.resizble(false).onChange(EL.get(getELName(), "commentChanged"))
										.ve("value", EL.get(getELName(), "model.comments"), String.class))))
				.add(getButtonPanel());

		return rootpanel.build();
	}

	private UIComponent getButtonPanel() {
		// The save button's disabled state is bound to isSaveEnabled through the saveEnabled
		// property, so it is re-evaluated on each render.
		return Component.buttonGroup().addButton(ButtonType.SAVE, EL.get(getELName(), "onSave"))
				.ve("disabled", EL.not(getELName(), "saveEnabled"), Boolean.class).end()
				.addCancelButton(EL.get(getELName(), "onCancel")).build();
	}

	public MaintenanceLogData getModel() {
		return model;
	}

	public List<SelectItem> getTypeItems() {
		return typeItems;
	}

	/**
	 * Edit always allows saving; add requires a service type picked under the current category.
	 */
	public boolean isSaveEnabled() {
		// for edit return always true
		// for add return isTypeSelected flag
		if (!isNew)
			return true;
		else
			return isTypeSelected;
	}

	@Override
	public String getELName() {
		return CID;
	}

	/**
	 * Callback function when Service Category List selected, provides the
	 * service categories
	 * 
	 * @param e
	 *            provides event object
	 */
	public void categoryChanged(ValueChangeEvent e) {
		// service types selection relevant to selected service category
		// need to be cleared
		typeSelector.resetValue();
		// clear type selection items (previous if selected) so that it can be
		// repopulated based on new category
		if (CollectionUtils.isNotEmpty(typeItems))
			typeItems.clear();

		// A null new value (selection cleared) leaves typeItems empty and the model's category
		// fields unchanged, but still forces isTypeSelected to false below.
		if (e.getNewValue() != null) {
			// category selected ...
			String categoryCode = (String) e.getNewValue();
			// find category data relevant to selected category
			MaintenanceCategoryData scData = serviceCategories
					.get(serviceCategories.indexOf(new MaintenanceCategoryData(categoryCode)));
			// get service types of a category
			currentTypes = scData.getServiceTypes();

			// A category with no service types leaves typeItems as cleared above and does not
			// record the category on the model, so save stays disabled for it.
			if (CollectionUtils.isNotEmpty(currentTypes)) {
				// re-populate type selection items if there are service types
				// for selected category
				typeItems = Functions.foreach(scData.getServiceTypes(), new TypeSelectItem());

				if (isNew) {
					// save category data if new entry
					model.setServiceCategory(scData.getCategoryName());
					model.setServiceCategoryCode(categoryCode);
				}
			}
		}
		// set the service type flag to false
		// saving allowed only if service type selected for selected service
		// category
		isTypeSelected = false;
	}

	public void commentChanged(ValueChangeEvent e) {
		// Flags only the transition from a non-empty comment to a null or empty one; any other
		// change, including typing into an empty box, resets the flag.
		if (e.getOldValue() != null && StringUtils.isNotEmpty(e.getOldValue().toString())
				&& (e.getNewValue() == null || StringUtils.isEmpty(e.getNewValue().toString())))
			commentCleared = true;
		else
			commentCleared = false;
	}

	/**
	 * Callback function when Service Type List selected, provides the service
	 * types
	 * 
	 * @param e
	 *            provides event object
	 */
	public void typeChanged(ValueChangeEvent e) {

		// A cleared type selection disables save again in the add flow.
		if (e.getNewValue() != null) {
			// service type selected ...
			// get the type code
			String typeCode = (String) e.getNewValue();
			// get the type data
			MaintenanceTypeData stData = currentTypes.get(currentTypes.indexOf(new MaintenanceTypeData(typeCode)));

			// In edit mode the selection is ignored and isTypeSelected is not set, which does not
			// matter because isSaveEnabled ignores it when not new.
			if (isNew) {
				// save service type data if new entry
				model.setServiceTypeCode(typeCode);
				model.setServiceType(stData.getServiceTypeName());

				// enable to allow saving
				isTypeSelected = true;
			}
		} else
			this.isTypeSelected = false;
	}

	/**
	 * Callback function for Save button
	 * 
	 * @param e
	 *            action event object
	 */
	public void onSave(ActionEvent e) {
		try {

			// Edit mode is switched off before validation, so a save rejected for missing comments
			// still leaves the model out of edit mode.
			if (model.isEditMode())
				model.setEditMode(false);

			//Check if comments empty or cleared
			if (commentCleared || StringUtils.isEmpty(model.getComments())) {
				Notify.getInstance().show(AlertType.WARN, "", "Please provide comments for the Maintenance log entry.");
				return;
			}

			// When an action controller is present it owns persistence, and this editor neither
			// calls the service nor closes itself.
			if (actionController != null)
				// pass to action listener to process the data
				actionController.invokeAction(isNew ? IActionController.ACTION.ADD : IActionController.ACTION.UPDATE,
						model);
			else {
				// The new-entry path passes the individual model fields plus a trailing null,
				// while the edit path hands the whole model to the service.
				if (isNew) // create maintenance log
					getService().createMaintenanceLog(model.getEquipmentOID(), model.getTechnician(),
							model.getServiceDate(), model.getComments(), model.getServiceCategoryCode(),
							model.getServiceTypeCode(), null);
				else // update maintenance log
					getService().updateMaintenanceLog(model);

				// close
				close();
			}

		} catch (Exception e1) {
			// Service or controller failures are reported to the user; the popup stays open and the
			// parent is not refreshed.
			e1.printStackTrace();
			Notify.getInstance().show(AlertType.WARN, "", "The Maintenance log entry could not be saved.");
		}
	}

	/**
	 * Callback function for Cancel button
	 * 
	 * @param e
	 *            action event object
	 */
	public void onCancel(ActionEvent e) {
		// if has action listener invoke it
		if (actionController != null)
			actionController.invokeAction(IActionController.ACTION.CANCEL, model);

		// Close runs whether or not a controller handled the cancel, unlike save, which leaves
		// closing to the controller when one is set.
		close();
	}

	/* close popup, if used as popup component and refresh the parent */
	private void close() {
		// Both references are optional; with neither set, close does nothing.
		if (popup != null)
			popup.close();

		if (parent != null)
			parent.refresh();
	}

	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		this.popup = popup;
	}

	private IMaintenanceLogManagement getService() {
		return ServiceFactory.get(IMaintenanceLogManagement.class);
	}

	static class CategorySelectItem implements ISelectItemFunction<MaintenanceCategoryData> {
		@Override
		public SelectItem apply(MaintenanceCategoryData item) {
			return new SelectItem(item.getCategoryCode(), item.getCategoryName());
		}
	}

	static class TypeSelectItem implements ISelectItemFunction<MaintenanceTypeData> {
		@Override
		public SelectItem apply(MaintenanceTypeData item) {
			return new SelectItem(item.getServiceTypeCode(), item.getServiceTypeName());
		}
	}

}
