package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.core.domain.IEquipmentModelMultiSelectListener;
import com.obviro.netview.ui.component.rc.core.domain.IEquipmentModelSelectionListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.IClassIdentifierService;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.web.component.builders.base.AbstractSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * The Class EquipmentModelSelector.
 */
public class EquipmentModelSelector implements ICustomComponent<UIComponent>, IController
{

	/** The Constant CONTROLLER. */
	static final String CONTROLLER = "equipTypeSelecgtorPanel";

	/** The Constant VIEW_MSG_CAT. */
	static final String VIEW_MSG_CAT = "equipmentmodel.selector";

	/** The root panel. */
	private PanelBuilder rootPanel;

	/** The vendor choices. */
	private List<SelectItem> vendorChoices;

	/** The type choices. */
	private List<SelectItem> typeChoices;

	/** The model choices. */
	private List<SelectItem> modelChoices;

	/** The selected vendor. */
	private String selectedVendor;

	/** The selected type. */
	private String selectedType;

	/** The selected model. */
	private String selectedModel;

	/** The selected models. */
	private List<String> selectedModels;

	/** The select button title. */
	private String selectButtonTitle = "Create";

	/** The listener. */
	private IEquipmentModelSelectionListener listener;

	/** The current models. */
	private Map<String, ClassIdentifierDTO> currentModels;

	/** The class id selection. */
	private ClassIdentifierDTO classIdSelection;

	/** The class id selections. */
	private List<ClassIdentifierDTO> classIdSelections;

	/** The valid selection. */
	private boolean validSelection;

	/** The is multi select. */
	private boolean isMultiSelect = false;

	/** The vendor model map. */
	Map<String, Map<String, Map>> vendorModelMap;

	/** The msg. */
	private IMessages msg;


	/**
	 * Instantiates a new equipment model selector.
	 */
	public EquipmentModelSelector()
	{
		// Registration under CONTROLLER happens before initialize so the EL expressions built
		// later resolve to this instance; a second selector registered under the same name would
		// take its place.
		ComponentRegistry.register(CONTROLLER, this);
		initialize();
	}

	/**
	 * Initialize.
	 */
	private void initialize()
	{
		// Any failure while loading messages or the hierarchy is only printed, leaving msg or
		// vendorModelMap null, so getComponent then fails and shows the error label instead of the
		// selectors.
		try
		{
			// load messages
			msg = MessageFactory.loadByType("EquipmentManager");

			// get vendor model hierarchy
			vendorModelMap = ServiceFactory.get(IClassIdentifierService.class).getVendorModelHierarchy();

			// The localized title replaces the default "Create" and must be set before
			// getComponent, since the button copies the title when the panel is built.
			setSelectButtonTitle(msg.get(VIEW_MSG_CAT, "create"));

			// build vendor choice options
			buildVendorChoices();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obviro.netview.ui.component.ICustomComponent#getComponent()
	 */
	@Override
	public UIComponent getComponent()
	{
		// The panel is built once and cached, so changing isMultiSelect or the button title after
		// the first call has no effect on the widgets.
		if (rootPanel == null)
		{
			try
			{
				final SelectSingleBuilder sbVendor = Component.selectOne("vendorCatSel")
						.onChange(getModelEL("vendorChanged")).styleCSS("height:99%; width:260px;").partialSubmit(true)
						.ve("value", getModelEL("selectedVendor"), String.class).elList(getModelEL("vendorChoices"));

				final SelectSingleBuilder sbCommonType = Component.selectOne("commonTypeSel")
						.onChange(getModelEL("commonTypeChanged")).styleCSS("height:99%; width:140px; margin-right: 10px;")
						.partialSubmit(true).ve("value", getModelEL("selectedType"), String.class)
						.elList(getModelEL("typeChoices"));

				AbstractSelectBuilder<?> sbModel = null;

				// Multi-select binds the model list to selectedModels and has no change listener;
				// the selection is recomputed through setSelectedModels when the value is applied.
				if (isMultiSelect)
				{
					sbModel = Component.selectMany("modelSel").styleCSS("height:99%; width:300px;").partialSubmit(true)
							.ve("value", getModelEL("selectedModels"), List.class).elList(getModelEL("modelChoices"));
				}
				else
				{
					sbModel = Component.selectOne("modelSel").onChange(getModelEL("modelChanged"))
							.styleCSS("height:99%; width:300px;").partialSubmit(true)
							.ve("value", getModelEL("selectedModel"), String.class).elList(getModelEL("modelChoices"));
				}

				rootPanel = Component
						.panel()
						.styleCSS("width:740px;")
						.add(Component.panel()
								.add(Component.panel().styleCSS("display:inline-block; height:300px;")
										.add(Component.label().value(msg.get(VIEW_MSG_CAT, "vendors"))
												.styleCSS("display:block;")).add(sbVendor))
								.add(Component.panel().styleCSS("display:inline-block; height:300px;")
										.add(Component.label().value(msg.get(VIEW_MSG_CAT, "types"))
												.styleCSS("display:block;")).add(sbCommonType))
								.add(Component.panel().styleCSS("display:inline-block; height:300px;")
										.add(Component.label().value(msg.get(VIEW_MSG_CAT, "models"))
												.styleCSS("display:block;"))
										.add(sbModel))).add(getButtonPanel());

			}
			catch (Throwable e)
			{
				e.printStackTrace();
				// On failure the cached panel becomes an error label, so later calls keep
				// returning the error rather than retrying.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	/**
	 * Gets the button panel.
	 * 
	 * @return the button panel
	 */
	protected UIComponent getButtonPanel()
	{
		// The add button stays disabled until validSelection turns true, which only modelChanged
		// or setSelectedModels do.
		return Component
				.panel()
				.styleCSS("margin: 10px 0px;")
				.add(Component
						.buttonGroup()
						.addButton(
								Component
										.button(ButtonType.ADD)
										.actionListener(getAttributeEL("applySelection"))
										.ve("disabled", getAttributeELNot("validSelection"), Boolean.class)
										.title(selectButtonTitle))
						.addCancelButton(getAttributeEL("cancelSelection"))).build();
	}

	/**
	 * Adds the listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addListener(final IEquipmentModelSelectionListener listener)
	{
		// Only one listener is kept; adding another replaces the previous one.
		this.listener = listener;
	}

	/**
	 * Apply selection.
	 * 
	 * @param e
	 *            the e
	 */
	public void applySelection(
			final ActionEvent e)
	{
		if (listener != null)
		{
			// A multi-select listener gets classIdSelections, which stays null until
			// setSelectedModels has run at least once.
			if (listener instanceof IEquipmentModelMultiSelectListener)
			{
				((IEquipmentModelMultiSelectListener) listener).multiSelectionApplied(classIdSelections);
			}
			else
			{
				listener.selectionApplied(classIdSelection);
			}
		}
	}

	/**
	 * Cancel selection.
	 * 
	 * @param e
	 *            the e
	 */
	public void cancelSelection(
			final ActionEvent e)
	{
		if (listener != null)
		{
			listener.selectionCanceled();
		}

	}

	/**
	 * Checks if is valid selection.
	 * 
	 * @return true, if is valid selection
	 */
	public boolean isValidSelection()
	{
		return validSelection;
	}

	/**
	 * Builds the vendor choices.
	 */
	void buildVendorChoices()
	{
		// Every rebuild of a choice list clears validSelection, so changing vendor or type
		// disables the add button until a model is picked again.
		validSelection = false;
		vendorChoices = Lists.newArrayList();
		// Vendors come from the hierarchy keys in the map's own iteration order; an empty map
		// gives an empty list.
		if (!vendorModelMap.isEmpty())
		{
			for (final String vendorId : vendorModelMap.keySet())
			{
				vendorChoices.add(new SelectItem(vendorId, vendorId));
			}
		}
	}

	/**
	 * Builds the type choices.
	 * 
	 * @param vendor
	 *            the vendor
	 */
	void buildTypeChoices(
			final String vendor)
	{
		validSelection = false;
		typeChoices = Lists.newArrayList();
		if (vendor != null)
		{
			// An unknown vendor yields an empty type list rather than an error.
			final Map<String, Map> commonTypeMap = vendorModelMap.get(vendor);
			if (commonTypeMap != null)
			{
				for (final String type : commonTypeMap.keySet())
				{
					typeChoices.add(new SelectItem(type, type));
				}
			}
		}
	}

	/**
	 * Builds the model choices.
	 * 
	 * @param vendor
	 *            the vendor
	 * @param commonType
	 *            the common type
	 */
	void buildModelChoices(
			final String vendor,
			final String commonType)
	{
		validSelection = false;
		// The list is always replaced, so a null vendor or type clears the model options and
		// currentModels.
		modelChoices = Lists.newArrayList();
		currentModels = null;

		if (vendor != null && commonType != null)
		{
			final Map<String, Map> commonTypeMap = vendorModelMap.get(vendor);
			if (commonTypeMap != null && commonTypeMap.containsKey(commonType))
			{
				// currentModels is the map later used to turn model names into ClassIdentifierDTO
				// objects in modelChanged and setSelectedModels.
				currentModels = commonTypeMap.get(commonType);
				if (currentModels != null)
				{
					for (final String model : currentModels.keySet())
					{
						modelChoices.add(new SelectItem(model, model));
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obviro.nvcore.el.IController#getELName()
	 */
	@Override
	public String getELName()
	{
		return CONTROLLER;
	}

	/**
	 * Gets the model el.
	 * 
	 * @param property
	 *            the property
	 * @return the model el
	 */
	public String getModelEL(
			final String property)
	{
		return EL.get(CONTROLLER, property);
	}

	/**
	 * Gets the attribute el.
	 * 
	 * @param attribute
	 *            the attribute
	 * @return the attribute el
	 */
	public String getAttributeEL(
			final String attribute)
	{
		return EL.get(getELName(), attribute);
	}

	/**
	 * Gets the attribute el not.
	 * 
	 * @param attribute
	 *            the attribute
	 * @return the attribute el not
	 */
	public String getAttributeELNot(
			final String attribute)
	{
		return EL.not(getELName(), attribute);
	}

	/**
	 * Gets the vendor names.
	 * 
	 * @return the vendor names
	 */
	public List<SelectItem> getVendorNames()
	{
		return vendorChoices;
	}

	/**
	 * Sets the vendor names.
	 * 
	 * @param entityCategories
	 *            the new vendor names
	 */
	public void setVendorNames(
			final List<SelectItem> entityCategories)
	{
		vendorChoices = entityCategories;
	}

	/**
	 * Sets the vendor choices.
	 * 
	 * @param vendorChoices
	 *            the new vendor choices
	 */
	public void setVendorChoices(
			final List<SelectItem> vendorChoices)
	{
		this.vendorChoices = vendorChoices;
	}

	/**
	 * Gets the vendor choices.
	 * 
	 * @return the vendor choices
	 */
	public List<SelectItem> getVendorChoices()
	{
		return vendorChoices;
	}

	/**
	 * Sets the type choices.
	 * 
	 * @param entityChoices
	 *            the new type choices
	 */
	public void setTypeChoices(
			final List<SelectItem> entityChoices)
	{
		typeChoices = entityChoices;
	}

	/**
	 * Gets the type choices.
	 * 
	 * @return the type choices
	 */
	public List<SelectItem> getTypeChoices()
	{
		return typeChoices;
	}

	/**
	 * Gets the model choices.
	 * 
	 * @return the model choices
	 */
	public List<SelectItem> getModelChoices()
	{
		return modelChoices;
	}

	/**
	 * Sets the model choices.
	 * 
	 * @param modelChoices
	 *            the new model choices
	 */
	public void setModelChoices(
			final List<SelectItem> modelChoices)
	{
		this.modelChoices = modelChoices;
	}

	/**
	 * Vendor changed.
	 * 
	 * @param e
	 *            the e
	 */
	public void vendorChanged(
			final ValueChangeEvent e)
	{
		try
		{
			// get the vendor
			selectedVendor = (String) e.getNewValue();
			// build common types based on vendor
			buildTypeChoices(selectedVendor);

			// with a single common type, build its models directly;
			// otherwise clear the model options
			if (CollectionUtils.isNotEmpty(typeChoices) && typeChoices.size() == 1)
			{
				// With exactly one type the models are listed at once, e.g. a vendor with only one
				// type shows its models without a type pick; selectedType is not updated here.
				buildModelChoices(selectedVendor, typeChoices.get(0).getValue().toString());
			}
			else
			{
				// Passing null type makes buildModelChoices empty the model list.
				buildModelChoices(selectedVendor, null);
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Common type changed.
	 * 
	 * @param e
	 *            the e
	 */
	public void commonTypeChanged(
			final ValueChangeEvent e)
	{
		try
		{
			// With a single type available, that type wins over the submitted value.
			if (CollectionUtils.isNotEmpty(typeChoices) && typeChoices.size() == 1)
			{
				selectedType = typeChoices.get(0).getValue().toString();
			}
			else
			{
				selectedType = (String) e.getNewValue();
			}
			// build models for vendor and common type
			buildModelChoices(selectedVendor, selectedType);

		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Model changed.
	 * 
	 * @param e
	 *            the e
	 */
	public void modelChanged(
			final ValueChangeEvent e)
	{
		try
		{
			// store class id by model selection
			selectedModel = (String) e.getNewValue();
			// A model not found in currentModels, or null, leaves no selection and keeps the add
			// button disabled.
			if (selectedModel != null && currentModels != null && currentModels.containsKey(selectedModel))
			{
				classIdSelection = currentModels.get(selectedModel);
				validSelection = true;
			}
			else
			{
				classIdSelection = null;
				validSelection = false;
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Gets the selected vendor.
	 * 
	 * @return the selected vendor
	 */
	public String getSelectedVendor()
	{
		return selectedVendor;
	}

	/**
	 * Sets the multi select.
	 * 
	 * @param multiSelect
	 *            the new multi select
	 */
	public void setMultiSelect(
			final boolean multiSelect)
	{
		this.isMultiSelect = multiSelect;
	}

	/**
	 * Sets the selected vendor.
	 * 
	 * @param selectedVendor
	 *            the new selected vendor
	 */
	public void setSelectedVendor(
			final String selectedVendor)
	{
		this.selectedVendor = selectedVendor;
	}

	/**
	 * Gets the selected type.
	 * 
	 * @return the selected type
	 */
	public String getSelectedType()
	{
		return selectedType;
	}

	/**
	 * Sets the selected type.
	 * 
	 * @param selectedType
	 *            the new selected type
	 */
	public void setSelectedType(
			final String selectedType)
	{
		this.selectedType = selectedType;
	}

	/**
	 * Gets the selected model.
	 * 
	 * @return the selected model
	 */
	public String getSelectedModel()
	{
		return selectedModel;
	}

	/**
	 * Sets the selected model.
	 * 
	 * @param selectedModel
	 *            the new selected model
	 */
	public void setSelectedModel(
			final String selectedModel)
	{
		this.selectedModel = selectedModel;
	}

	/**
	 * Sets the select button title.
	 * 
	 * @param selectButtonTitle
	 *            the new select button title
	 */
	public void setSelectButtonTitle(
			final String selectButtonTitle)
	{
		this.selectButtonTitle = selectButtonTitle;
	}

	
	/**
	 * Gets the selected models.
	 * 
	 * @return the selected models
	 */
	public List<String> getSelectedModels()
	{
		// Created lazily so the select-many binding never reads null.
		if (selectedModels == null)
		{
			selectedModels = Lists.newArrayList();
		}
		return selectedModels;
	}

	/**
	 * Sets the selected models.
	 * 
	 * @param selectedModels
	 *            the new selected models
	 */
	public void setSelectedModels(
			final List<String> selectedModels)
	{
		this.selectedModels = selectedModels;
		// Selection is valid only when at least one selected name maps to a non-null DTO in
		// currentModels; unknown or null names are skipped.
		validSelection = false;

		// A fresh list on each call, so earlier selections do not pile up.
		classIdSelections = Lists.newArrayList();

		if (CollectionUtils.isNotEmpty(this.selectedModels) && currentModels != null)
		{
			for (final String selectedModel : this.selectedModels)
			{
				if (selectedModel != null && currentModels.containsKey(selectedModel))
				{
					final ClassIdentifierDTO dto = currentModels.get(selectedModel);
					if (dto != null)
					{
						classIdSelections.add(dto);
						validSelection = true;
					}
				}
			}
		}
	}
}
