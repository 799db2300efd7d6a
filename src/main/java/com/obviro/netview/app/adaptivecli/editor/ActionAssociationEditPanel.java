/*
 * Builds a JSF panel for adding or updating one action association. The panel has a category
 * combo, then either a driver table (ADD) or a fixed driver label (UPDATE), then a dual list of
 * device models and Apply/Cancel buttons. Components bind through EL expressions on the name that
 * create registers the instance under, so the page calls back into getDriversList, isEnableApply,
 * actionCategoryChanged, applySettings and cancelSettings. Picking a driver row loads that
 * driver's models into the dual list, and selectionChanged keeps the "ANY" placeholder selected
 * only while nothing concrete is. Apply builds or reuses an ActionAssociationItem and passes it to
 * the IActionController, and the driver profile list is a static cache filled on first use.
 */
package com.obviro.netview.app.adaptivecli.editor;

import com.obviro.ddi.about.Model;
import com.obviro.ddi.view.form.model.SelectionItem;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IActionController.ACTION;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IDriverProfileService;
import com.obviro.nvsi.core.model.DriverProfile;
import com.obviro.nvsi.core.model.DriverProfileData;
import com.obviro.redcell.interfaces.common.action.dto.ActionCategory;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ActionAssociationEditPanel implements ICustomComponent<UIComponent>, RowSelectionListener,
		ISelectionChangeListener, IController  {
	
	/**
	 * EL name that create registers the panel under; getELName returns it and every EL binding,
	 * including the driversTable model, resolves against it, so the two must stay the same.
	 */
	static final String CONTROLLER = "ActionAssociationPanel";
	private static final String MSG_CAT = "acli.editor.actionassoc.editor";
	/**
	 * Used as owner code, description and model name of the pseudo-entry that means all drivers or
	 * all models.
	 */
	static final String ANY_MODEL = "ANY";
	private IMessages msg;
	/**
	 * Shared by all instances and filled lazily by initialize or getDriverDescription; entry 0 is
	 * always the ANY pseudo-driver, followed by the service's profiles.
	 */
	static List<DriverProfile> drivers;
	/**
	 * Rows of the driver table; rowSelectionChange indexes this list by table row, so it must be
	 * the same list getDriversList returns.
	 */
	private List<DriverProfile> availableDrivers;
	private List<Model> models;
	private String selectedCategory;
	private String selectedOwnerCode;
	private String selectedDriverDesc;
	/**
	 * Both model lists are cleared and refilled in place, then handed again to
	 * modelsDualList.selectionChanged so the widget shows them.
	 */
	private List<SelectionItem> availableModels;
	private List<SelectionItem> selectedModels;
	private List<SelectItem> actionCategories;
	private PanelBuilder dualListPanel;
	private DualListBuilder modelsDualList;
	private ActionAssociationItem assocEditItem;
	private ACTION action;
	private IActionController<ActionAssociationItem> actionController;
	
	/**
	 * ADD entry point: owners passed in excludeOwners are hidden from the driver table.
	 */
	static ActionAssociationEditPanel create(ACTION action, List<String> excludeOwners,
			IActionController<ActionAssociationItem> actionController) {
		ActionAssociationEditPanel view = (ActionAssociationEditPanel) ComponentRegistry.register(
				CONTROLLER, new ActionAssociationEditPanel());
		view.initialize(action, excludeOwners, null, actionController);
		return view;
	}
	
	static ActionAssociationEditPanel create(ACTION action, ActionAssociationItem assocEditItem,
			IActionController<ActionAssociationItem> actionController) {
		ActionAssociationEditPanel view = (ActionAssociationEditPanel) ComponentRegistry.register(
				CONTROLLER, new ActionAssociationEditPanel());
		view.initialize(action, null, assocEditItem, actionController);
		return view;
	}
	
	/**
	 * Any exception is printed and leaves the remaining fields unset.
	 */
	private void initialize(ACTION action, List<String> excludeOwners, ActionAssociationItem assocEditItem, 
			IActionController<ActionAssociationItem> actionController) {
		try {
			msg = MessageFactory.load("localization.acli_messages");
			this.action = action;
			this.assocEditItem = assocEditItem;
			this.actionController = actionController;
			if (drivers == null) {
				drivers = Lists.newArrayList();
				drivers.add(new DriverProfile(ANY_MODEL, ANY_MODEL, ANY_MODEL));
				drivers.addAll(ServiceFactory.get(IDriverProfileService.class).getProfiles());
			}
			// Filters a copy so the shared static cache is never changed. Example: drivers [ANY,
			// A, B] with excludeOwners [A] gives [ANY, B]. Matching goes through indexOf with
			// DriverProfile.get, so owners that are not found are skipped.
			if (action == ACTION.ADD && CollectionUtils.isNotEmpty(excludeOwners)) {
				availableDrivers = Lists.newArrayList();
				for (DriverProfile dp : drivers) {
					availableDrivers.add(dp);
				}
				for (String ownerCode : excludeOwners) {
					int index = availableDrivers.indexOf(DriverProfile.get(ownerCode));
					if (index >= 0) {
						availableDrivers.remove(index);
					}
				}
			} else {
				availableDrivers = drivers;
			}
			// One item per ActionCategory constant, with its name used as both value and label.
			actionCategories = Lists.newArrayList();
			for (ActionCategory ac : ActionCategory.values()) {
				actionCategories.add(new SelectItem(ac.name(), ac.name()));
			}
			availableModels = Lists.newArrayList();
			selectedModels = Lists.newArrayList();
			// UPDATE seeds owner and category from the edited item. ADD defaults to SHOW and
			// leaves the owner null, so Apply stays disabled until a row is picked.
			if (action == ACTION.UPDATE) {
				selectedOwnerCode = assocEditItem.getOwner();
				selectedCategory = assocEditItem.getCategory().name();
			} else {
				selectedCategory = ActionCategory.SHOW.name();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if building any part throws.
	 */
	public UIComponent getComponent() {
		try {
			PanelSectionBuilder categoryPanel = Component.panelSection()
					.heading(msg.get(MSG_CAT, "categoryTitle")).add(Component.grid().cols(2)
							.style().margin(Corner.LEFT, 0).margin(Corner.RIGHT, 5)
							.margin(Corner.TOP, 10).margin(Corner.BOTTOM, 10).end()
							.add(Component.label().bold().addColon().style()
									.margin(Corner.RIGHT, 5).end().value(msg.get(MSG_CAT, "category")).<UIComponent>build())
							.add(Component.comboSelection("categoryCombo").style().width(300).end()
									.value(selectedCategory).onChange(getAttributeEL("actionCategoryChanged"), true)
									.addItems(actionCategories).<UIComponent>build()));
			
			PanelBuilder driverNamePanel = null;
			if (action == ACTION.UPDATE) {
				driverNamePanel = Component.panel()
						.add(Component.grid().cols(2).style()
								.margin(Corner.LEFT, 0).margin(Corner.RIGHT, 5).margin(Corner.TOP, 10).margin(Corner.BOTTOM, 10).end()
								.add(Component.label().bold().addColon().style().margin(Corner.RIGHT, 5).end()
										.value("Driver").<UIComponent>build())
								.add(Component.text().value(assocEditItem.getDriverDescription()).<UIComponent>build()));
			}
			
			PanelBuilder driversListPanel = Component.panel();
			driversListPanel.style().margin(new int[]{2, 10, 2, 2}).height(200).width(600).end();
			driversListPanel.add(buildDriverNamesTable());
			
			// Height 350 in UPDATE, where no driver table takes space, and 150 in ADD.
			modelsDualList = Component.dualList("modelsDualList").retain()
					.titleAvailable(msg.get(MSG_CAT, "available"))
					.titleSelected(msg.get(MSG_CAT, "selected"))
					.itemsAvailable(availableModels, new ModelSelectionItem())
					.itemsSelected(selectedModels, new ModelSelectionItem())
					.selectionChangeListener(this)
					.height(action == ACTION.UPDATE ? 350 : 150);
			dualListPanel = Component.panel().styleCSS("width: 600px;").add(modelsDualList);
			
			// Must run after modelsDualList is assigned above, because initDualList pushes the
			// split lists into it.
			if (action == ACTION.UPDATE) {
				initDualList(selectedOwnerCode, assocEditItem);
			}
			
			String deviceModelPanelHeading = (action == ACTION.ADD) ? 
					msg.get(MSG_CAT, "driverTitle") : msg.get(MSG_CAT, "modelsTitle");
			PanelSectionBuilder deviceModelPanel = Component.panelSection().heading(deviceModelPanelHeading);
			if (action == ACTION.ADD) {
				deviceModelPanel.add(driversListPanel);
			} else {
				deviceModelPanel.add(driverNamePanel);
			}
			deviceModelPanel.add(dualListPanel);
			return Component.panel().add(categoryPanel).add(deviceModelPanel).add(getButtonPanel()).build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Single-selection table whose rows come from getDriversList through EL; the reported row
	 * index maps into availableDrivers.
	 */
	private BeanTableBuilder buildDriverNamesTable() {
		return Component.table().bean("driversTable")
				.style(SkinType.SIMPLE_CLEAN_NO_HEADER).scrollable(200).multiSelection(false)
				.rowSelectListener(this)
				.column("description", msg.get(MSG_CAT, "description"), 175)
				.modelEL(EL.get(CONTROLLER, "driversList"));
	}
	
	/**
	 * Stores the new value as owner code, which is what isEnableApply checks.
	 */
	public void driverSelectionChanged(ValueChangeEvent e) {
		try {
			selectedOwnerCode = (String) e.getNewValue();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Apply's disabled attribute is bound to the negation of enableApply.
	 */
	private UIComponent getButtonPanel() {
		return Component.panel().style().margin(Corner.LEFT, 5).margin(Corner.RIGHT, 5)
				.margin(Corner.TOP, 10).margin(Corner.BOTTOM, 0).end()
				.add(Component.buttonGroup()
						.addButton(ButtonType.APPLY, getAttributeEL("applySettings")).ve("disabled", 
								getAttributeELNot("enableApply"), Boolean.class).end()
						.addButton(ButtonType.CANCEL, getAttributeEL("cancelSettings")).end())
				.build();
	}
	
	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	public List<DriverProfile> getDriversList() {
		return availableDrivers;
	}
	
	/**
	 * ADD creates a fresh item from the chosen owner code and description; UPDATE mutates the
	 * edited item in place. Models and category are written only when something is selected.
	 * Example: selected labels [M1, M2] give models [M1, M2] and display string "[M1, M2]".
	 */
	public void applySettings(ActionEvent e) {
		ActionAssociationItem applyItem;
		if (action == ACTION.ADD) {
			applyItem = new ActionAssociationItem(selectedOwnerCode);
			applyItem.setDriverDescription(selectedDriverDesc);
		} else {
			applyItem = assocEditItem;
		}
		if (CollectionUtils.isNotEmpty(selectedModels)) {
			List<String> modelNames = Lists.newArrayList();
			for (SelectionItem modelItem : selectedModels) {
				modelNames.add(modelItem.getLabel());
			}
			applyItem.setModels(modelNames);
			applyItem.setModelDisplayString(modelNames.toString());
			applyItem.setCategory(ActionCategory.valueOf(selectedCategory));
		}
		
		// An item left with no models falls back to the single "ANY" entry.
		if (CollectionUtils.isEmpty(applyItem.getModels())) {
			applyItem.setModels(Lists.newArrayList("ANY"));
		}
		
		applyItem.setModified(true);
		
		if (action == ACTION.UPDATE) {
			actionController.invokeAction(ACTION.UPDATE, applyItem);
		} else if (action == ACTION.ADD) {
			actionController.invokeAction(ACTION.ADD, applyItem);
		}
	}
	
	public void cancelSettings(ActionEvent e) {
		actionController.invokeAction(ACTION.CANCEL, null);
	}
	
	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	public String getAttributeELNot(String attribute) {
		return EL.not(getELName(), attribute);
	}
	
	/**
	 * True only when an owner code is non-null and non-empty.
	 */
	public boolean isEnableApply() {
		if (StringUtils.isNotEmpty(selectedOwnerCode)) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getSelectedCategory() {
		return selectedCategory;
	}

	/**
	 * A negative row, as on deselection, is ignored. Otherwise the chosen driver's code and
	 * description are stored and the model lists are rebuilt for it.
	 */
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		try {
			int selectedRow = e.getSelectedRow();
			if (selectedRow < 0) return;
			
			DriverProfile driver = availableDrivers.get(selectedRow);
			selectedOwnerCode = driver.getOwnerCode();
			selectedDriverDesc = driver.getDescription();
			buildDualList(selectedOwnerCode);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Splits the driver's models by whether the edited item already lists their name. Example:
	 * models [M1, M2, M3] with item models [M2] give available [M1, M3] and selected [M2]. The ANY
	 * driver uses one ANY model without calling the service.
	 */
	void initDualList(String ownerCode, ActionAssociationItem assocEditItem) {
		try {
			if (StringUtils.equals(ownerCode, ANY_MODEL)) {
				models = Lists.newArrayList();
				models.add(new Model(ANY_MODEL, ANY_MODEL, ANY_MODEL));
			} else {
				DriverProfileData profileData = ServiceFactory.get(IDriverProfileService.class).getProfileData(ownerCode);
				models = profileData.getModels();
			}
			
			List<String> includedModels = assocEditItem.getModels();
			
			availableModels.clear();
			selectedModels.clear();
			for (Model m : models) {
				if (!includedModels.contains(m.getName())) {
					availableModels.add(new SelectionItem(m.getName(), m));
				} else {
					selectedModels.add(new SelectionItem(m.getName(), m));
				}
			}
			
			// With no match, the ANY placeholder fills the selected side.
			if (selectedModels.isEmpty()) {
				selectedModels.add(new SelectionItem(ANY_MODEL, ANY_MODEL));
			}
			
			modelsDualList.selectionChanged(
					availableModels, selectedModels, new ModelSelectionItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every model of the driver becomes available and the selected side is reset to the ANY
	 * placeholder alone.
	 */
	void buildDualList(String ownerCode) {
		try {
			if (StringUtils.equals(ownerCode, ANY_MODEL)) {
				models = Lists.newArrayList();
				models.add(new Model(ANY_MODEL, ANY_MODEL, ANY_MODEL));
			} else {
				DriverProfileData profileData = ServiceFactory.get(IDriverProfileService.class).getProfileData(ownerCode);
				models = profileData.getModels();
			}
			
			availableModels.clear();
			for (Model m : models) {
				availableModels.add(new SelectionItem(m.getName(), m));
			}
			
			selectedModels.clear();
			selectedModels.add(new SelectionItem(ANY_MODEL, ANY_MODEL));
			
			modelsDualList.selectionChanged(
					availableModels, selectedModels, new ModelSelectionItem());
		} catch (Exception e) {
			// On failure the widget is still refreshed, with no available models and ANY selected.
			e.printStackTrace();
			availableModels.clear();
			selectedModels.clear();
			selectedModels.add(new SelectionItem(ANY_MODEL, ANY_MODEL));
			modelsDualList.selectionChanged(
					availableModels, selectedModels, new ModelSelectionItem());
		}
	}
	
	/**
	 * Maps a SelectionItem's value to the SelectItem value and its label to the SelectItem label.
	 */
	public static class ModelSelectionItem implements ISelectItemFunction<SelectionItem>{
		public SelectItem apply(SelectionItem item) {
			return new SelectItem(item.getValue(), item.getLabel());
		}
	}

	/**
	 * Stores the new combo value as a string; applySettings later parses it with
	 * ActionCategory.valueOf.
	 */
	public void actionCategoryChanged(ValueChangeEvent e) {
		try {
			selectedCategory = String.valueOf(e.getNewValue());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	// "ANY" is dropped once concrete models are selected and restored when the selection is empty
	public void selectionChanged() {
		// Example: selected [ANY, M1] becomes [M1], and ANY moves back to available. The break
		// stops iteration right after the removal, which would otherwise raise a
		// ConcurrentModificationException on the next step.
		if (CollectionUtils.isNotEmpty(selectedModels)) {
			if (selectedModels.size() > 1) {
				for (SelectionItem item : selectedModels) {
					if (item.getLabel().equals(ANY_MODEL)) {
						selectedModels.remove(item);
						availableModels.add(item);
						modelsDualList.selectionChanged(
								availableModels, selectedModels, new ModelSelectionItem());
						break;
					}
				}
			}
		}
		if (CollectionUtils.isEmpty(selectedModels)) {
			selectedModels.add(new SelectionItem(ANY_MODEL, ANY_MODEL));
			modelsDualList.selectionChanged(
					availableModels, selectedModels, new ModelSelectionItem());
		}
	}
	
	/**
	 * Fills the static cache if needed, then returns the matching profile's description. An
	 * unknown owner, or any exception, returns the owner code itself.
	 */
	static String getDriverDescription(String ownerCode) {
		try {
			if (drivers == null) {
				drivers = Lists.newArrayList();
				drivers.add(new DriverProfile(ANY_MODEL, ANY_MODEL, ANY_MODEL));
				drivers.addAll(ServiceFactory.get(IDriverProfileService.class).getProfiles());
			}
			if (drivers.indexOf(DriverProfile.get(ownerCode)) > -1) {
				return drivers.get(drivers.indexOf(DriverProfile.get(ownerCode))).getDescription();
			} else {
				return ownerCode;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return ownerCode;
		}
	}
}
