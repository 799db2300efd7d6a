/*
 * Builds the JSF panel that picks a report template's entity type and the attributes the template
 * reports on, and writes those picks back into the template's attribute map. The constructor turns
 * the report service's category-to-type data into dropdown items. It also loads the template's
 * existing attribute names as the starting selection and fills the dual list.
 * initReferenceEntityAttributes fills entityTypeAttributeMap, and updateAttributeList then reads
 * it to split each entity type's attributes into available and selected items; every entity type
 * change repeats that pair and then resets the dual list. selectionChanged reads the dual list's
 * prefixed values back into selectedAttributeNames and the template's attribute DTOs, renumbering
 * their ordinals.
 */
package com.obviro.netview.app.report.editor;

import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.reports.api.ReportTemplateType;
import com.obviro.reports.api.model.TemplateAttributeDTO;
import com.obviro.reports.api.model.TemplateAttributePropertiesDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.composite.DualChildListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.composite.ISelectionChangeListener;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

/**
 * The TemplateAttributeSelectionPanel provides an entity type selection
 * component used when editing a held template. The component including an
 * attribute selection list which is loaded from the selected entity type.
 * 
 */
public class TemplateAttributeSelectionPanel implements ICustomComponent<UIComponent>, IController,
		IEntitySelectorListener, ISelectionChangeListener {
	/**
	 * Name this instance registers under in ComponentRegistry and returns from getELName; the
	 * literal "taSelPnlz" in the EL bindings below must stay equal to it.
	 */
	public static final String CID = "taSelPnlz";

	private TemplateDTO template;
	private SummarySelection entityTypeSelection;
	private EntitySelectionView.EntitySelectionViewBuilder entityTypeSelector;
	/**
	 * Entity type currently chosen for the template. It is set from the template at construction
	 * and replaced by entityTypeChanged or selectionApplied. It is the value prefixed onto
	 * selected items by AttributeExistsFunction.
	 */
	String templateEntityType;
	BeanInfo entityInfo;
	IMessages msg;
	boolean entityTypeSelectorVisible;
	private DualChildListBuilder dcl;

	/**
	 * Maps one item per entity type (value is the type, label its bean name) to that type's
	 * attributes not yet selected. updateAttributeList clears and refills it, leaving out types
	 * with no unselected attributes.
	 */
	Map<SelectItem, List<SelectItem>> entityTypesAvailableMap;
	/**
	 * Selected attribute items. updateAttributeList replaces this with a new list, so the dual
	 * list only sees the new instance through dcl.selectionChanged.
	 */
	List<SelectItem> attributesSelected;
	List<TemplateAttributeDTO> selectedAtttributes;
	/**
	 * Attribute names treated as selected; updateAttributeList uses them to choose between the
	 * selected list and the available list, and selectionChanged rewrites them from the dual list.
	 */
	List<String> selectedAttributeNames;
	/**
	 * Entity types returned by getReportableEntityTypes; when non-empty they restrict the popup
	 * entity type selector built in getComponent.
	 */
	List<String> trendableEntityTypes;

	private IDSIService dsiService;
	private IReportBridgeService reportService;

	/**
	 * Entity type to attribute infos: related types from the inventory service plus the template's
	 * own type, whose entry holds its viewable attributes minus those already selected.
	 */
	private Map<String, List<AttributeInfo>> entityTypeAttributeMap;
	/**
	 * Category to entity type dropdown items, built once in the constructor and looked up when the
	 * category changes.
	 */
	private Map<String, List<SelectItem>> entityTypesByCategory;
	private List<SelectItem> entityCategories;
	private List<SelectItem> entityChoices;

	/**
	 * Category and item whose value equals the template's entity type; if that type appears under
	 * several categories, the last one iterated wins.
	 */
	private String selectedCategory;
	private SelectItem selectedChoice;

	/**
	 * Per entity type, the template attributes that were held when the user switched away from
	 * that type, so switching back restores the earlier selection instead of starting empty.
	 */
	private Map<String, Map<String, TemplateAttributeDTO>> previousAttributes = Maps.newHashMap();

	/**
	 * Cached result of isValidationMsg, recomputed on every read.
	 */
	private boolean validationMsg;

	/**
	 * Create a new TemplateAttributeSelectionPanel providing the template
	 * instance to be edited, the bridge service and the inventory entity search
	 * service.
	 * 
	 * @param template
	 * @param reportService
	 * @param dsiService
	 * @param msg
	 * @return
	 */
	public static TemplateAttributeSelectionPanel create(TemplateDTO template, IReportBridgeService reportService,
			IDSIService dsiService, IMessages msg) {
		return new TemplateAttributeSelectionPanel(template, reportService, dsiService, msg);
	}

	TemplateAttributeSelectionPanel(TemplateDTO template, IReportBridgeService reportService, IDSIService dsiService,
			IMessages msg) {
		this.template = template;
		this.msg = msg;
		this.dsiService = dsiService;
		setReportService(reportService);
		// Registered before any component is built so the EL expressions on CID reach this
		// instance.
		ComponentRegistry.register(CID, this);
		entityTypesAvailableMap = Maps.newHashMap();
		attributesSelected = Lists.newArrayList();
		selectedAttributeNames = Lists.newArrayList();
		// The flag asks for trend-capable types only when the template is a TREND template. The
		// model maps category to a TreeMap of label to entity type, so each category's choices
		// come out sorted by label.
		SimpleMapModelParams<String, TreeMap<String, String>> entityTypeMap = reportService
				.getReportEntityTypes((template.getType() == ReportTemplateType.TREND));
		entityTypesByCategory = Maps.newHashMap();
		entityCategories = Lists.newArrayList();
		entityChoices = Lists.newArrayList();
		CategorySelectItemFunction categoryFunction = new CategorySelectItemFunction();
		if (entityTypeMap.getModel() != null) {
			for (String cat : entityTypeMap.getModel().keySet()) {
				entityCategories.add(categoryFunction.apply(cat));
				List<SelectItem> catItems = Lists.newArrayList();
				entityTypesByCategory.put(cat, catItems);
				TreeMap<String, String> subItems = entityTypeMap.getModel().get(cat);
				if (subItems != null) {
					for (Map.Entry<String, String> entry : subItems.entrySet()) {
						// SelectItem(value, label): the entity type (map value) is the item value
						// and the map key is the label. An entry "Router" to "RouterType" gives
						// value RouterType, shown as Router.
						SelectItem newItem = new SelectItem(entry.getValue(), entry.getKey());
						catItems.add(newItem);
						// Matching on the item value preselects the category and choice for an
						// existing template, which getEntitySelector later uses to fill
						// entityChoices.
						if (template != null && template.getEntityType() != null
								&& template.getEntityType().equals(entry.getValue())) {
							this.selectedCategory = cat;
							this.selectedChoice = newItem;
						}
					}
				}
			}
		}

		Integer maxSelected = null;

		// When the template exists, set up its entity type and html attribute
		// selection
		if (template != null) {
			this.templateEntityType = template.getEntityType();

			// With no bean info for the type, no attribute lists are built and the dual list
			// starts empty.
			entityInfo = NVManager.getInstance().getBeanInfo(templateEntityType);

			// Locate the default selected attributes
			if (template.getAttributes() != null && template.getAttributes().size() > 0) {
				// Seeded before initReferenceEntityAttributes, which leaves these names out of the
				// template type's own list.
				selectedAttributeNames.addAll(template.getAttributes().keySet());
			}

			// Order matters: initReferenceEntityAttributes fills entityTypeAttributeMap, which
			// updateAttributeList iterates; a null previous type means nothing is stashed into
			// previousAttributes.
			if (entityInfo != null) {
				initReferenceEntityAttributes();
				updateAttributeList(null, entityInfo, true);
				initSelectedAttributes();
			}

			// Starts empty so getComponent skips the type filter when the service returns no
			// model.
			trendableEntityTypes = Lists.newArrayList();
			SimpleModelParams<String> typeResults = reportService
					.getReportableEntityTypes((template.getType() == ReportTemplateType.TREND));

			if (typeResults != null && typeResults.getModel() != null) {
				this.trendableEntityTypes = typeResults.getModel();
			}
		}

		// Available items are grouped by entity type and passed through unchanged. Selected items
		// go through AttributeExistsFunction, which rewrites their values to "type~attribute", the
		// form selectionChanged parses. This panel is the selection listener.
		dcl = Component.dualChildList("rptTempAttrDCList") //$NON-NLS-1$
				.selectionChangeListener(this).height(200).selectedWidth(340).maxSelected(maxSelected)
				.availableValue(templateEntityType).titleAvailable(msg.get("template.editor", "available")) //$NON-NLS-1$ //$NON-NLS-2$
				.titleSelected(msg.get("template.editor", "selected")) //$NON-NLS-1$ //$NON-NLS-2$
				.titleChildren(msg.get("template.editor", "children")) //$NON-NLS-1$ //$NON-NLS-2$
				.itemsAvailable(entityTypesAvailableMap, new AttributeSelectFunction())
				.itemsSelected(attributesSelected, new AttributeExistsFunction());
	}

	/**
	 * Initializes the list of reference entity attributes for the current
	 * template entity type.
	 */
	private void initReferenceEntityAttributes() {
		// Precondition: entityInfo must already describe templateEntityType, since its viewable
		// attributes form that type's own entry.
		try {
			if (templateEntityType != null) {
				// The returned map is written into below, so it must be modifiable. The own-type
				// entry put later replaces whatever the service returned under that key.
				entityTypeAttributeMap = dsiService.getRelatedEntityAttributes(templateEntityType, false);

				List<AttributeInfo> currentAttributes = Lists.newArrayList();
				// Both branches keep only attributes not already selected, so the template type's
				// entry lists just the unselected ones.
				for (AttributeInfo attr : entityInfo.getViewableAttributes().values()) {
					if ((template.getType() == ReportTemplateType.TREND)) {
						if (!selectedAttributeNames.contains(attr.getAttrName())) {
							currentAttributes.add(attr);
						}
					} else {
						if (!selectedAttributeNames.contains(attr.getAttrName())) {
							currentAttributes.add(attr);
						}
					}
				}
				entityTypeAttributeMap.put(templateEntityType, currentAttributes);
			} else {
				entityTypeAttributeMap = Maps.newHashMap();
			}
		} catch (Exception e) {
			// On failure the map is still left non-null so updateAttributeList can iterate it.
			e.printStackTrace();
			if (entityTypeAttributeMap == null) {
				entityTypeAttributeMap = Maps.newHashMap();
			}
		}
	}

	/**
	 * Indicates whether the provided attributes is trendable
	 * 
	 * @param attr
	 * @return
	 */
	private boolean isTrendableAttribute(AttributeInfo attr) {
		// Matching properties are not traversable during trending.
		return !(attr.isPropertySet(AttributeProperty.TREND_REPORT_DATE_COLLECTED)
				|| attr.isPropertySet(AttributeProperty.TREND_REPORT_ENTITY_DISPLAY_NAME));
	}

	/**
	 * When the component first loads and when a template is being edited, the
	 * components display attribute selection used the previously selected
	 * template.getAttributes().
	 */
	private void initSelectedAttributes() {
		// Copies the template's attribute DTOs at load time; later edits to the template's map are
		// not mirrored here.
		try {
			if (template.getAttributes() != null && template.getAttributes().size() > 0) {
				selectedAtttributes = Lists.newArrayList(template.getAttributes().values());
			} else {
				selectedAtttributes = Lists.newArrayList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.obviro.netview.ui.component.ICustomComponent#getComponent()
	 */
	@Override
	public UIComponent getComponent() {
		// A new single-select entity type selector is built on each call, with this panel
		// receiving its selectionApplied events.
		entityTypeSelector = Component.entitySelectionPanel("InvEntityType").listener(this).multiSelect(false);

		// Only when reportable types are known is the selector limited: a criteria group ANDs a
		// name criterion with an IN criterion over those types, and the IN criterion is flagged
		// hidden.
		if ((trendableEntityTypes != null) && (trendableEntityTypes.size() > 0)) {
			entityTypeSelector.entityType("InvEntityType", trendableEntityTypes);
			Set<String> entityTypeSet = Sets.newHashSet();
			entityTypeSet.addAll(trendableEntityTypes);

			BeanInfo bInfo = NVManager.getInstance().getBeanInfo("InvEntityType");
			Filter filter = new Filter("InvEntityType");
			FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
			group.addFilter(new FilterValueCriteria(
					bInfo.getAttributes().get("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_Name"),
					FilterOperator.CONTAINS, ""));
			FilterSetCriteria<String> hidden = new FilterSetCriteria<String>(
					bInfo.getAttributes().get("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType"),
					FilterOperator.IN, Sets.newHashSet(entityTypeSet));
			hidden.setProperty(FilterCriteriaProperty.HIDDEN);
			group.addFilter(hidden);
			filter.setFilterCriteria(group);
			entityTypeSelector.filter(filter);

			entityTypeSelector.filter(filter);
		}

		// Note text shown under the dual list; only COMPARISON and TREND templates get a message,
		// other types leave it blank.
		String warnMsg = "";
		switch (template.getType()) {
		case COMPARISON:
			warnMsg = msg.get("template.editor", "selected.comparison"); //$NON-NLS-1$
			break;
		case TREND:
			warnMsg = msg.get("template.editor", "selected.trend"); //$NON-NLS-1$ //$NON-NLS-2$
			break;
		default:
			break;
		}

		PanelBuilder root = null;

		// Two sibling panels toggle on entityTypeSelectionVisible: the popup selector while it is
		// true, otherwise the entity selector, the attribute dual list and the note panel, which
		// renders only while isValidationMsg is true.
		root = Component.panel()
				.add(Component.panel()
						.ve("rendered", EL.get("taSelPnlz", "entityTypeSelectionVisible"), Boolean.class)
						.add(entityTypeSelector))
				.add(Component.panel()
						.ve("rendered", EL.not("taSelPnlz", "entityTypeSelectionVisible"), Boolean.class)
						.add(Component.panel().styleClass("clearfix").add(getEntitySelector())
								.add(Component.panelSection()
										.heading(msg.get("template.editor", "section.inventory.attributes")) //$NON-NLS-1$ //$NON-NLS-2$
										.add(Component.panel().add(dcl.<UIComponent>build())))
								.add(Component.panel().styleClass("highlightPanel clearfix")
										.ve("rendered", getModelEL("validationMsg"), Boolean.class)
										.add(Component.panel()
												.add(Component.image().imagePath("/images/alerts/icon_info24.png"))
												.style().floating(FloatType.LEFT).end())
										.add(Component.panel()
												.add(Component.label().noLineHeight().style()
														.padding(new int[] { 0, 0, 0, 5 }).end()
														.value(msg.get("template.editor", "selected.note")))
												.style().floating(FloatType.LEFT).end()
												.add(Component.text().style().lineHeight(200).end()
														.value(warnMsg))))));

		return root.build();
	}

	/**
	 * 
	 * @return
	 */
	private UIComponent getEntitySelector() {
		// Need to build up the entity selection from columns and fields

		FormLayoutBuilder.ColumnBuilder entityTypeColumn = new FormLayoutBuilder.ColumnBuilder().widthPercent(65);
		// Its button runs onEntityTypeSelection, which sets entityTypeSelectorVisible so
		// getComponent's root switches to the popup selector.
		entityTypeSelection = new SummarySelection("InvEntityType", null, //$NON-NLS-1$
				EL.get("taSelPnlz", "onEntityTypeSelection"), 60); //$NON-NLS-1$ //$NON-NLS-2$
		if (templateEntityType != null) {
			// The summary OID is the entity type class prefix, "::", then the type;
			// selectionApplied later overwrites it with the picked entity's ID.
			entityTypeSelection.setOID("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC::" + templateEntityType);
		}
		// The field itself is read-only and its button renders only for new templates, so saved
		// templates cannot change type here.
		entityTypeSelection.setReadonly(true);
		entityTypeSelection.hideDetails();
		entityTypeSelection.setButtonRenderedVE(EL.get("taSelPnlz", "newTemplate"));
		entityTypeColumn.addField(msg.get("template.editor.entityType"), null, entityTypeSelection, InputType.SUMMARY_SELECTION);

		FormLayoutBuilder entityInfoPanel = Component.formLayout().localization(msg, "template.editor")
				.columnStyle(ColumnStyle.INLINE_LABELS_LEFT).hideHints(true).addColumn(entityTypeColumn);

		// Changing the category submits partially and calls entityCatChanged, which swaps
		// entityChoices; read-only for saved templates.
		SelectSingleBuilder sbCategory = Component
				.selectOne("tmpltETCatSel").onChange(this.getModelEL("entityCatChanged")).partialSubmit(true)
						.ve("value", getModelEL("selectedCategory"), String.class)
								.ve("readonly", EL.not("taSelPnlz", "newTemplate"), Boolean.class)
								.elList(getModelEL("entityCategories"));

		// Rendered only while isTypesPopulated is true; changing it calls entityTypeChanged, which
		// rebuilds the attribute lists.
		SelectSingleBuilder sbEntity = Component
				.selectOne("tmpltETSel").onChange(getModelEL("entityTypeChanged"))
						.ve("value", getModelEL("templateEntityType"), String.class)
								.ve("rendered", getModelEL("typesPopulated"), Boolean.class)
										.ve("readonly", EL.not("taSelPnlz", "newTemplate"), Boolean.class)
										.partialSubmit(true)
												.immediate(true)
														.elList(this.getModelEL("entityChoices"));

		// For an existing template this fills the type dropdown with its category's choices so it
		// renders with the current value.
		if (selectedCategory != null) {
			this.entityChoices = entityTypesByCategory.get(selectedCategory);
		}

		// The two add calls are guarded by isNewTemplate and its negation: new templates get the
		// category and type dropdowns, saved ones the read-only summary form.
		return Component.panelSection().heading(msg.get("template.editor", "section.inventory.entity")) //$NON-NLS-1$ //$NON-NLS-2$
					.add(this.isNewTemplate(), Component.panel().style().height(90).end()
							.add(Component.panel().add(Component.panel().style().floating(FloatType.LEFT).end()
							.add(sbCategory))
					.add(Component.panel().add(sbEntity))))
				.add(!this.isNewTemplate(), Component.panel().style().height(90).end().add(entityInfoPanel))
				.build();
	}

	public boolean isNewTemplate() {
		// A template without an ID has not been saved, so it counts as new.
		return (this.template == null || this.template.getId() == null);
	}

	public boolean isTypesPopulated() {
		boolean hasTypes = false;
		// False for null or empty choices, which hides the type dropdown.
		if (this.entityChoices != null && this.entityChoices.size() > 0) {
			hasTypes = true;
		}
		return hasTypes;
	}

	public void entityCatChanged(ValueChangeEvent e) {
		try {
			// An unknown category yields null, making isTypesPopulated false and hiding the type
			// dropdown.
			this.entityChoices = this.entityTypesByCategory.get(e.getNewValue());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void entityTypeChanged(ValueChangeEvent e) {
		try {
			String entityType = (String) e.getNewValue();
			// Null or unchanged types are ignored, so reselecting the same type keeps the current
			// attribute selection.
			if (entityType != null && (templateEntityType == null || !entityType.equals(templateEntityType))) {

				// The old type is kept so updateAttributeList can stash its attributes in
				// previousAttributes.
				String oldEntityType = templateEntityType;
				this.templateEntityType = entityType;

				if (template != null)
					template.setEntityType(entityType);

				entityInfo = NVManager.getInstance().getBeanInfo(templateEntityType);
				// Without bean info or viewable attributes the lists are not rebuilt, but the dual
				// list is still reset with the existing maps.
				if ((entityInfo != null) && (entityInfo.getViewableAttributes().size() > 0)) {
					initReferenceEntityAttributes();
					updateAttributeList(oldEntityType, entityInfo, false);
				}
				if (dcl != null) {
					// Reset then repopulate so the dual list shows the new type's available and
					// selected attributes.
					dcl.reset();
					dcl.selectionChanged(entityTypesAvailableMap, attributesSelected, new AttributeSelectFunction());
					dcl.availableValue(templateEntityType);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure during the switch shows a localized error notification.
			Notify.getInstance().error(msg.get("template.editor.validation.entityType")); //$NON-NLS-1$
		}
	}

	/**
	 * When the entity type selection popup is displayed, use this attribute to
	 * control the visibility of the standard entity selection component.
	 */
	public boolean isEntityTypeSelectionVisible() {
		return entityTypeSelectorVisible;
	}

	/**
	 * This event handler is called when the standard html page entity type
	 * selector is to be displayed.
	 * 
	 * @param e
	 */
	public void onEntityTypeSelection(ActionEvent e) {
		// Makes getComponent's root render the popup selector instead of the form;
		// selectionApplied hides it again.
		entityTypeSelectorVisible = true;
	}

	@Override
	public String getELName() {
		// Returned name must equal CID, the name used in ComponentRegistry and in all EL bindings.
		return CID;
	}

	public String getModelEL(String property) {
		return EL.get(getELName(), property); //$NON-NLS-1$
	}

	public TemplateDTO getTemplate() {
		return template;
	}

	public void setTemplate(TemplateDTO template) {
		this.template = template;
	}

	/**
	 * @return the entityTypeSelector
	 */
	public EntitySelectionView.EntitySelectionViewBuilder getEntityTypeSelector() {
		return entityTypeSelector;
	}

	/**
	 * @param entityTypeSelector
	 *            the entityTypeSelector to set
	 */
	public void setEntityTypeSelector(EntitySelectionView.EntitySelectionViewBuilder entityTypeSelector) {
		this.entityTypeSelector = entityTypeSelector;
	}

	/**
	 * @return the templateEntityType
	 */
	public String getTemplateEntityType() {
		return templateEntityType;
	}

	/**
	 * @param templateEntityType
	 *            the templateEntityType to set
	 */
	public void setTemplateEntityType(String templateEntityType) {
		this.templateEntityType = templateEntityType;

	}

	/**
	 * @return the entityCategories
	 */
	public List<SelectItem> getEntityCategories() {
		return entityCategories;
	}

	/**
	 * @param entityCategories
	 *            the entityCategories to set
	 */
	public void setEntityCategories(List<SelectItem> entityCategories) {
		this.entityCategories = entityCategories;
	}

	/**
	 * @return the entityChoices
	 */
	public List<SelectItem> getEntityChoices() {
		return entityChoices;
	}

	/**
	 * @param entityChoices
	 *            the entityChoices to set
	 */
	public void setEntityChoices(List<SelectItem> entityChoices) {
		this.entityChoices = entityChoices;
	}

	/**
	 * @return the selectedCategory
	 */
	public String getSelectedCategory() {
		return selectedCategory;
	}

	/**
	 * @param selectedCategory
	 *            the selectedCategory to set
	 */
	public void setSelectedCategory(String selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

	/**
	 * @return the entityTypesAvailableMap
	 */
	public Map<SelectItem, List<SelectItem>> getEntityTypesAvailableMap() {
		return entityTypesAvailableMap;
	}

	/**
	 * @param entityTypesAvailableMap
	 *            the entityTypesAvailableMap to set
	 */
	public void setEntityTypesAvailableMap(Map<SelectItem, List<SelectItem>> entityTypesAvailableMap) {
		this.entityTypesAvailableMap = entityTypesAvailableMap;
	}

	/**
	 * @return the attributesSelected
	 */
	public List<SelectItem> getAttributesSelected() {
		return attributesSelected;
	}

	/**
	 * @param attributesSelected
	 *            the attributesSelected to set
	 */
	public void setAttributesSelected(List<SelectItem> attributesSelected) {
		this.attributesSelected = attributesSelected;
	}

	/**
	 * @return the entityTypeSelectorVisible
	 */
	public boolean isEntityTypeSelectorVisible() {
		return entityTypeSelectorVisible;
	}

	/**
	 * @param entityTypeSelectorVisible
	 *            the entityTypeSelectorVisible to set
	 */
	public void setEntityTypeSelectorVisible(boolean entityTypeSelectorVisible) {
		this.entityTypeSelectorVisible = entityTypeSelectorVisible;
	}

	/**
	 * @return the selectedAtttributes
	 */
	public List<TemplateAttributeDTO> getSelectedAtttributes() {
		return selectedAtttributes;
	}

	/**
	 * @param selectedAtttributes
	 *            the selectedAtttributes to set
	 */
	public void setSelectedAtttributes(List<TemplateAttributeDTO> selectedAtttributes) {
		this.selectedAtttributes = selectedAtttributes;
	}

	/**
	 * This method is called when the page dialog selection is accepted.
	 * 
	 * @param event
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// Only a non-empty single selection changes the type; the first selected entity is
			// used.
			if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null
					&& event.getSelection().size() > 0) {
				// The OID is set before the type comparison, so the summary shows the picked
				// entity even when its type is unchanged.
				entityTypeSelection.setOID(event.getSelection().get(0).getEntityID());
				// The entity type comes from the summary of the picked entity ID rather than from
				// the ID itself.
				String entityType = NVManager.getInstance().getSummary()
						.get(event.getSelection().get(0).getEntityID()).getEntityType();

				// Same switch sequence as entityTypeChanged: stash old attributes, rebuild lists,
				// reset the dual list.
				if (entityType != null && (templateEntityType == null || !entityType.equals(templateEntityType))) {

					String oldEntityType = templateEntityType;
					this.templateEntityType = entityType;

					if (template != null)
						template.setEntityType(entityType);

					entityInfo = NVManager.getInstance().getBeanInfo(templateEntityType);
					if ((entityInfo != null) && (entityInfo.getViewableAttributes().size() > 0)) {
						initReferenceEntityAttributes();
						updateAttributeList(oldEntityType, entityInfo, false);
					}
					if (dcl != null) {
						dcl.reset();
						dcl.selectionChanged(entityTypesAvailableMap, attributesSelected, new AttributeSelectFunction());
						dcl.availableValue(templateEntityType);
					}
				}
			}
			// Any closing action hides the popup, whether or not a selection was made.
			if (event.getType().isClosingAction())
				entityTypeSelectorVisible = false;
		} catch (Exception e) {
			e.printStackTrace();
			Notify.getInstance().error(msg.get("template.editor.validation.entityType")); //$NON-NLS-1$
		}
	}

	/**
	 * Removes all non-trendable attributes from the attributes list. This
	 * method returns the original attribute list but cleaned of non-trendable
	 * attributes
	 * 
	 * @param attrs
	 * @return cleaned attribute list
	 */
	private List<AttributeInfo> removeNonTrendableAttributes(List<AttributeInfo> attrs) {
		// Removes in place through the iterator, so the caller's list is changed; the same list is
		// returned.
		Iterator<AttributeInfo> attrIter = attrs.iterator();
		while (attrIter.hasNext()) {
			AttributeInfo attrInfo = attrIter.next();
			if (!isTrendableAttribute(attrInfo)) {
				attrIter.remove();
			}
		}
		return attrs;
	}

	/**
	 * This method updates the available and selected values in the dual list.
	 * 
	 * @param previousEntityType
	 * @param entityInfo
	 * @param initSelection
	 */
	private void updateAttributeList(String previousEntityType, BeanInfo entityInfo, boolean initSelection) {
		// TODO Figure out how to update the list without updating the selected
		// list.
		attributesSelected = Lists.newArrayList();
		// Starting from an empty available map means entity types with no remaining attributes
		// vanish from the dual list.
		entityTypesAvailableMap.clear();

		// Only on a real type switch: the template's attributes are moved into previousAttributes
		// under the old type and the template's map is emptied.
		if (previousEntityType != null) {
			Map<String, TemplateAttributeDTO> prevAttrMap = previousAttributes.get(previousEntityType);
			if (prevAttrMap == null) {
				prevAttrMap = Maps.newHashMap();
				previousAttributes.put(previousEntityType, prevAttrMap);
			} else {
				prevAttrMap.clear();
			}

			if (template.getAttributes() != null) {
				prevAttrMap.putAll(template.getAttributes());
				template.getAttributes().clear();
			}

			// Try to load previous attrs
			if (previousAttributes.get(entityInfo.getEntityType()) != null) {
				Map<String, TemplateAttributeDTO> currentAttribute = template.getAttributes();
				if (currentAttribute == null) {
					currentAttribute = Maps.newHashMap();
					template.setAttributes(currentAttribute);
				}

				currentAttribute.putAll(previousAttributes.get(entityInfo.getEntityType()));

				if (selectedAttributeNames != null) {
					selectedAttributeNames.clear();
				}

				for (String attrName : currentAttribute.keySet()) {
					selectedAttributeNames.add(attrName);
				}
			}

		}

		// Attribute name to the entity type whose group it was last placed in, used to resolve
		// attributes shared by several types.
		Map<String, String> addedAttributesToEntityType = Maps.newHashMap();
		/*
		 * Handle the local entity type and each of the entity types associated
		 * with each entity type. When the attribute already exists with the
		 * dedicated entity type, remove it from the previous entity type.
		 * Otherwise, handle it as a plain attribute.
		 */
		for (String entityType : entityTypeAttributeMap.keySet()) {
			BeanInfo info = NVManager.getInstance().getBeanInfo(entityType);
			// Group header item: value is the entity type, label its bean name.
			SelectItem item = new SelectItem(info.getEntityType(), info.getName());

			List<SelectItem> attributes = Lists.newArrayList();

			List<AttributeInfo> availAttributes = entityTypeAttributeMap.get(entityType);
			List<AttributeInfo> viewableAttributes = Lists.newArrayList(info.getViewableAttributes().values());
			// TREND and COMPARISON templates drop attributes flagged with the trend date-collected
			// or entity-display-name properties.
			if ((template.getType() == ReportTemplateType.TREND)
					|| (template.getType() == ReportTemplateType.COMPARISON)) {
				removeNonTrendableAttributes(viewableAttributes);
			}

			// Filter out the duplicate content
			if ((viewableAttributes != null) && (viewableAttributes.size() > 0)) {
				for (AttributeInfo attr : viewableAttributes) {
					// A name already placed is skipped when the inventory service says its owning
					// type is the one already holding it. For example, if "status" sits under A
					// and B also has it, owner A means skip, while owner B or null moves it to B.
					if (addedAttributesToEntityType.containsKey(attr.getAttrName())) {
						String realEntityType = dsiService.getEntityTypeForAttribute(attr.getAttrName());
						if (realEntityType != null) {
							if (realEntityType.equals(addedAttributesToEntityType.get(attr.getAttrName()))) {
								continue;
							}
						}
					}

					if (addedAttributesToEntityType.containsKey(attr.getAttrName())) {
						// Moving an attribute removes its earlier item from the old type's
						// available group and from the selected list before it is re-added here.
						String et = addedAttributesToEntityType.remove(attr.getAttrName());
						for (SelectItem sItem : entityTypesAvailableMap.keySet()) {
							if (sItem.getValue().equals(et)) {
								Iterator<SelectItem> atrItr = entityTypesAvailableMap.get(sItem).iterator();
								while (atrItr.hasNext()) {
									if (atrItr.next().getValue().equals(attr.getAttrName())) {
										atrItr.remove();
										break;
									}
								}
							}
						}
						if (attributesSelected != null) {
							Iterator<SelectItem> itemsIter = attributesSelected.iterator();
							while (itemsIter.hasNext()) {
								SelectItem si = itemsIter.next();
								if (si.getValue().equals(attr.getAttrName())) {
									itemsIter.remove();
									break;
								}
							}
						}

					}
					// Item value is the attribute's internal name, which selectedAttributeNames
					// and the template map are keyed by; the label is its display name.
					SelectItem attrItem = new SelectItem(attr.getAttrName(), attr.getName());

					if (selectedAttributeNames.contains(attr.getAttrName())) {
						// The description holds the owning type's name; AttributeExistsFunction
						// uses it to label the selected item "Type : Attribute".
						attrItem.setDescription(info.getName());
						attributesSelected.add(attrItem);

						// Requires a non-null template attribute map. Missing DTOs get defaults:
						// width is 8 per character of the column text, so "Serial Number" (13
						// characters) gives 104, or 75 when the text is null.
						if (!template.getAttributes().containsKey(attr.getAttrName())) {
							TemplateAttributePropertiesDTO taPropsDTO = new TemplateAttributePropertiesDTO();

							taPropsDTO.setColumnText(attr.getName());
							taPropsDTO.setFontSize(10);
							taPropsDTO.setHorizontalAlign("1"); //$NON-NLS-1$
							taPropsDTO.setSortPriority(999);
							taPropsDTO.setColumnWidth(
									(taPropsDTO.getColumnText() == null ? 75 : taPropsDTO.getColumnText().length() * 8));

							TemplateAttributeDTO taDTO = new TemplateAttributeDTO();
							taDTO.setAttributeName(attr.getAttrName());
							taDTO.setName(attr.getName());
							taDTO.setProperties(taPropsDTO);

							template.getAttributes().put(attr.getAttrName(), taDTO);
						}
					} else {
						// Build list of unused attrs

						if (template != null && template.getAttributes() != null
								&& template.getAttributes().containsKey(attr.getAttrName())) {
							// Unselected attributes are dropped from the template so it holds only
							// what the dual list shows as selected.
							template.getAttributes().remove(attr.getAttrName());
						}

						attributes.add(attrItem);
					}

					// Records this type as the current holder so a later duplicate can displace or
					// be skipped.
					addedAttributesToEntityType.put(attr.getAttrName(), entityType);
				}
			} else {
				// Reached only when this type has no viewable attributes left after filtering. The
				// template's attributes are cleared and the unfiltered viewable attributes are
				// scanned for selected names.
				availAttributes = Lists.newArrayList(info.getViewableAttributes().values());
				if (template.getAttributes() != null) {
					template.getAttributes().clear();
				}

				for (AttributeInfo attr : availAttributes) {
					SelectItem attrItem = new SelectItem(attr.getAttrName(), attr.getName());
					attrItem.setDescription(info.getName());

					if (selectedAttributeNames.contains(attr.getAttrName())) {
						attr.setDescription(info.getName());

						attributesSelected.add(attrItem);
					}
				}
			}

			// Only types that still have unselected attributes get a group in the available list.
			if (attributes.size() > 0) {
				entityTypesAvailableMap.put(item, attributes);
			}
		}
	}

	public class AttributeSelectFunction implements ISelectItemFunction<SelectItem> {

		@Override
		public SelectItem apply(SelectItem from) {
			// Available items are shown as built by updateAttributeList.
			return from;
		}
	}

	public class AttributeExistsFunction implements ISelectItemFunction<SelectItem> {

		@Override
		public SelectItem apply(SelectItem from) {
			// Prefix the value with the entity type, separated by '~'
			String newVal = templateEntityType + '~' + from.getValue();
			// Mutates the item: with templateEntityType RouterType, attribute hostName,
			// description "Router" and label "Host", the value becomes "RouterType~hostName" and
			// the label "Router : Host". The prefix is the panel's current type, not the group the
			// attribute came from.
			from.setValue(newVal);
			// The check stops a repeated call from prefixing the label twice.
			if (!from.getLabel().contains(" : "))
				from.setLabel(from.getDescription() + " : " + from.getLabel());
			return from;
		}
	}

	@Override
	public void selectionChanged() {
		Map<String, String> entityByAttributeMap = Maps.newHashMap();
		// A non-empty selection rebuilds the template's attributes from it; an empty one resets
		// everything in the else branch.
		if ((dcl.getItemsSelected() != null) && (dcl.getItemsSelected().size() != 0)) {
			selectedAttributeNames.clear();
			for (SelectItem item : dcl.getItemsSelected()) {
				String value = (String) item.getValue();
				// Every selected value must contain '~'; the text before the first '~' is the
				// entity type, the rest the attribute name. Without it substring throws.
				int idx = value.indexOf('~');
				String type = value.substring(0, idx); // entity type
				String attributeName = value.substring(idx + 1);
				entityByAttributeMap.put(attributeName, type);
				selectedAttributeNames.add(attributeName);
			}

			// Creates the map so the removal and insertion below have something to work on.
			if (template != null && template.getAttributes() == null) {
				Map<String, TemplateAttributeDTO> newAttrs = Maps.newHashMap();
				template.setAttributes(newAttrs);
			}

			/*
			 * Remove all attributes that may have been de-selected
			 */
			Set<String> attrKeys = Sets.newHashSet(template.getAttributes().keySet());
			for (String attribute : attrKeys) {
				if (!selectedAttributeNames.contains(attribute)) {
					template.getAttributes().remove(attribute);
				}
			}

			// Newly selected attributes get ordinal 999 so renumbering places them after the
			// attributes already ordered.
			for (String attributeName : selectedAttributeNames) {
				if (!template.getAttributes().containsKey(attributeName)) {
					// Attribute is added
					TemplateAttributeDTO newAttr = new TemplateAttributeDTO();
					newAttr.setAttributeName(attributeName);
					newAttr.setOrdinal(999);

					TemplateAttributePropertiesDTO props = new TemplateAttributePropertiesDTO();
					newAttr.setProperties(props);

					// Looks up bean info for the type from the item value; a DTO is stored only
					// when that bean info knows the attribute.
					BeanInfo curInfo = NVManager.getInstance().getBeanInfo(entityByAttributeMap.get(attributeName));
					if (curInfo.getAttribute(attributeName) != null) {
						newAttr.setName(curInfo.getAttribute(attributeName).getName());

						props.setColumnText(curInfo.getAttribute(attributeName).getName());
						props.setFontSize(10);
						props.setHorizontalAlign("1"); //$NON-NLS-1$
						props.setSortPriority(999);
						// Same default column width as updateAttributeList: 8 per character of the
						// column text, 75 when it is null.
						props.setColumnWidth((props.getColumnText() == null ? 75 : props.getColumnText().length() * 8));

						if (template.getAttributes() == null) {
							template.setAttributes(new HashMap<String, TemplateAttributeDTO>());
						}

						template.getAttributes().put(attributeName, newAttr);
					}
				}
			}

			// Sorting by ordinal then numbering from 0 closes gaps. Ordinals 2, 5 and 999 become
			// 0, 1 and 2.
			List<TemplateAttributeDTO> orderList = Lists.newArrayList(template.getAttributes().values());
			/*
			 * Ordinals need to be reset. Start the list at 0 and move up
			 * through the list
			 */
			Collections.sort(orderList, new Comparator<TemplateAttributeDTO>() {
				@Override
				public int compare(TemplateAttributeDTO a1, TemplateAttributeDTO a2) {
					return Integer.valueOf(a1.getOrdinal()).compareTo(a2.getOrdinal());
				}
			});
			int ordinal = 0;
			for (TemplateAttributeDTO templateAttribute : orderList) {
				templateAttribute.setOrdinal(ordinal);
				ordinal++;
			}
		} else {
			// With nothing selected the template's attributes are cleared and the lists are
			// rebuilt with no previous type, so every attribute returns to the available side.
			selectedAttributeNames.clear();
			template.getAttributes().clear();
			if (entityInfo != null) {
				initReferenceEntityAttributes();
				updateAttributeList(null, entityInfo, true);
				if (dcl != null) {
					dcl.reset();
					dcl.selectionChanged(entityTypesAvailableMap, attributesSelected, new AttributeSelectFunction());
					dcl.availableValue(templateEntityType);
				}
			}
		}
	}

	public IReportBridgeService getReportService() {
		return reportService;
	}

	public void setReportService(IReportBridgeService reportService) {
		this.reportService = reportService;
	}

	/**
	 * Categories serve as both the value and the label of their dropdown items.
	 */
	class CategorySelectItemFunction implements ISelectItemFunction<String> {
		@Override
		public SelectItem apply(String from) {
			return new SelectItem(from, from);
		}
	}

	public boolean isValidationMsg() {
		// The note panel shows only for COMPARISON templates whose chart type equals 16; the value
		// is recomputed on every read.
		this.validationMsg = (this.template.getType() == ReportTemplateType.COMPARISON
				&& this.template.getChartType() == 16);
		return validationMsg;
	}

	public void setValidationMsg(boolean validationMsg) {
		// Any value set here is replaced the next time isValidationMsg is read.
		this.validationMsg = validationMsg;
	}
}
