/*
 * Builds and runs a form for creating, copying or editing an inventory filter. The form has name,
 * description and shared fields, an entity-type picker, and an embedded view that holds the
 * criteria. Static factories register a new instance in ComponentRegistry under a time-based
 * controller name and set the flags. They then load a filter, either the default for an entity
 * type or one fetched by OID, and wrap it in a GroupedAdvancedFilterView in design mode or an
 * AdvancedFilterView otherwise. getComponent builds the UI tree once, with EL bindings back to
 * this controller's properties. Save goes through the embedded view, which calls filterSaved back
 * here; that persists the filter through IFilterService and notifies the editor listener.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.common.pattern.BitFlags;
import com.obviro.common.pattern.IValueEnum;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.core.EntityTypeSelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterEditorListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterEditorEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.ValidationParams;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class AdvancedFilterEditor
	implements
		IController,
		ICustomComponent<UIComponent>,
		IAdvanceFilterListener,
		IEntitySelectorListener,
		IPopupContext {

	static Log LOG = LogFactory.getLog(AdvancedFilterEditor.class);
	/**
	 * Factories append System.currentTimeMillis() to this prefix, and the result is both the
	 * ComponentRegistry key and the EL root that getAttributeEL binds against.
	 */
	static String CONTROLLER_PREFIX = "advfeditor";
	/**
	 * Message keys are built by appending a suffix such as ".newFilter" or ".notOwner" to this
	 * category.
	 */
	static String MESSAGE_CAT = "filter.view.editor";
	
	IMessages msg;
	List<String> entityTypes;
	IFilterEditorListener listener;
	/**
	 * Entity type picked for a new filter; it is separate from entityType, which is set when
	 * editing or copying, or copied from here in getComponent when ENTITY_TYPE_RO is set.
	 */
	String filterEntityType;
	String filterName;
	String filterDescription;
	String filterOwner;
	/**
	 * Name as loaded, so isFilterNameChanged can skip the duplicate-name check when an edited
	 * filter keeps its name.
	 */
	String originalFilterName;
	boolean editingFilter;
	/**
	 * True when the current user is not the owner of an edited filter; it routes saveFilter to
	 * filterSaveAs and adds the not-owner hint beside the buttons.
	 */
	boolean doSaveAs;
	boolean sharedFilter;

	PanelBuilder rootPanel;
	/**
	 * Kept so selectionApplied can clear it and insert the view for a newly chosen entity type.
	 */
	PanelBuilder filterViewPanel;

	String controllerName;
	String title;
	String entityType;
	IFilterService service;
	static final String hintImage = "/images/job/warning.png";
	static final String COPY_PREFIX = "Copy of";
	
	/**
	 * Read through isEntityTypeSelectionVisible by the picker popup's rendered EL; while true the
	 * button panel is hidden.
	 */
	boolean entityTypeSelectorVisible;

	boolean hideInfoPanel;

	/**
	 * Each constant is a distinct power of two, so any combination fits in the settings mask; for
	 * example USE_IN_POPUP plus HIDE_SHARED_OPTION gives 1 | 8 = 9.
	 */
	enum Setting implements IValueEnum<Integer>
	{
			//flags
			USE_IN_POPUP (1),
			DESIGN_MODE (2),
			CREATE_FROM_FILTER(4),
			HIDE_SHARED_OPTION(8),
			ENTITY_TYPE_RO(16),
			HIDE_DESCRIPTION(32);
			
			final int value;
		Setting(int value) {
			this.value = value;
		}
		
		@Override
		public Integer value () {
			return value;
		}
	} //Setting 
	
	boolean isButtonsRendered = true;
	SummarySelection entityTypeSelection;
	EntityTypeSelectionView.EntityTypeSelectionViewBuilder entityTypeSelector;

	AdvancedFilterView filterView;
	GroupedAdvancedFilterView filterGroupView;
	IPopupPanel<?, ?> popup;
	SimplePopupBuilder pp;
	/**
	 * Bit mask of Setting values, read through isSet and written through set.
	 */
	int settings;
	/**
	 * Key in the ADHOC registry; when it is registered, getComponent turns HIDE_SHARED_OPTION on
	 * whatever the caller chose.
	 */
	public static final String HIDE_SHARE_OPTION = "afe_hideshare";
	
	/**
	 * Each constructor stores only the controller name, plus the entity type list for that
	 * overload, and loads the messages; the factories then load the filter through initialize or
	 * initFilterEdit.
	 */
	AdvancedFilterEditor(String controllerName, String filterOID) {
		this.controllerName = controllerName;
		msg = MessageFactory.load("localization.messages");
	}
	
	AdvancedFilterEditor(String controllerName, Filter filter){
		
		this.controllerName = controllerName;
		msg = MessageFactory.load("localization.messages");
	}

	AdvancedFilterEditor(String controllerName, List<String> entityTypes) {
		this.controllerName = controllerName;
		this.entityTypes = entityTypes;
		msg = MessageFactory.load("localization.messages");
	}
	
	AdvancedFilterEditor(String controllerName) {
		this.controllerName = controllerName;
		msg = MessageFactory.load("localization.messages");
	}

	/**
	 * The createFilter overloads chain down to the three-argument form, passing a null entity type
	 * list and false for design mode where those are not given.
	 */
	public static AdvancedFilterEditor createFilter() {
		return createFilter((List<String>)null);
	}

	public static AdvancedFilterEditor createFilter (boolean designMode) {
		return createFilter((List<String>)null, designMode);
	}
	
	public static AdvancedFilterEditor createFilter (List<String> entityTypes, boolean designMode) {
		return createFilter("EquipmentManager", entityTypes, designMode);
	}
	
	/**
	 * The default entity type falls back to "EquipmentManager" when it is null or empty; for
	 * example createFilter("", null, true) initializes an EquipmentManager filter in design mode.
	 */
	public static AdvancedFilterEditor createFilter (String defaultEntityType, List<String> entityTypes, boolean designMode) {
		final String cname = CONTROLLER_PREFIX + System.currentTimeMillis();
		AdvancedFilterEditor filterEditor = ComponentRegistry.register(cname, new AdvancedFilterEditor(cname, entityTypes));
		filterEditor.initialize(defaultEntityType != null && defaultEntityType.length() > 0 ? defaultEntityType : "EquipmentManager", designMode);
		return filterEditor;
	}

	public static AdvancedFilterEditor createFilter(List<String> entityTypes) {
		return createFilter(entityTypes, false);
	}
	
	public static AdvancedFilterEditor editFilter(String filterOID) {
		return editFilter(filterOID, false);
	}
	
	public static AdvancedFilterEditor editFilter(String filterOID, boolean designMode) {
		String name = CONTROLLER_PREFIX + System.currentTimeMillis();
		AdvancedFilterEditor filterEditor = ComponentRegistry.register(name, new AdvancedFilterEditor(name, filterOID));
		// Must be set before initFilterEdit, which branches on it to take the title, name,
		// description and shared flag from the loaded filter.
		filterEditor.editingFilter = true;		
		filterEditor.initFilterEdit(filterOID, designMode);
		return filterEditor;
	}
	
	public static AdvancedFilterEditor editFilter(Filter filter, boolean designMode) {
		String name = CONTROLLER_PREFIX + System.currentTimeMillis();
		AdvancedFilterEditor filterEditor = ComponentRegistry.register(name, new AdvancedFilterEditor(name,filter));
		filterEditor.editingFilter = true;		
		filterEditor.initFilterEdit(filter, designMode);
		return filterEditor;
	}
	
	boolean isSet(Setting setting) {
		return BitFlags.isSet(settings, setting.value());
	}
	
	void set(Setting setting, boolean value){
		// Stores the mask returned by BitFlags for this setting's bit and the requested state.
		settings = BitFlags.set(value, settings, setting.value());
	}
	
	public static AdvancedFilterEditor createFromFilter(String filterOID) {
		return createFromFilter(filterOID, false);
	}
	
	public static AdvancedFilterEditor createFromFilter(String filterOID, boolean designMode) {
		String name = CONTROLLER_PREFIX + System.currentTimeMillis();
		AdvancedFilterEditor filterEditor = ComponentRegistry.register(name, new AdvancedFilterEditor(name, filterOID));
		// Set before loading so that initFilterEdit takes the copy branch, which renames the
		// filter, clears its OID and makes the current user its owner; editingFilter stays false.
		filterEditor.set(Setting.CREATE_FROM_FILTER, true);
		filterEditor.initFilterEdit(filterOID, designMode);
		return filterEditor;
	}	
	
	void initialize(String entityType, boolean designMode) {
		this.filterEntityType = entityType;
		set(Setting.DESIGN_MODE, designMode);
		title = msg.get(MESSAGE_CAT + ".newFilter");
		Filter defNewFilter = getDefaultFilter(entityType);
		if(defNewFilter != null){
			// A null OID makes filterSaved report the first save as NEW, and the current user
			// becomes owner; if no default filter comes back, no view is created and getValue
			// returns null.
			defNewFilter.setFilterOID(null);
			defNewFilter.setOwner(NVContext.getCurrent().getAuthentication().getUser());			
			initAdvancedFilterPanel(defNewFilter);
		} else
			Notify.getInstance().error("Could not get default filter for: " + entityType);		
	}
	
	void initFilterEdit(String filterOID, boolean designMode) {
		try {
			// Looks the filter up by OID through the service, then continues with the Filter
			// overload.
			Filter filter = getService().getFilterByOid(filterOID);			
			initFilterEdit(filter, designMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	void initFilterEdit(Filter filter, boolean designMode) {
		try {
			set(Setting.DESIGN_MODE, designMode);
			this.filterOwner = filter.getOwner();
			this.originalFilterName = filter.getName();
			// Example: a user editing a filter owned by someone else gets doSaveAs, so the save
			// creates a new filter; copying a filter never sets it.
			if (!NVContext.getCurrent().getAuthentication().getUser()
					.equals(this.filterOwner) && !isSet(Setting.CREATE_FROM_FILTER)) {
				doSaveAs = true;
			}
			
			if (editingFilter) {
				this.entityType = filter.getEntityType();
				this.title = msg.fetch(MESSAGE_CAT + ".editFilter", new String[]{filter.getName()});
				// With doSaveAs the name field starts as a fresh default; for entityType "Port"
				// that is "New Port Filter".
				if (doSaveAs)
					this.filterName = getDefaultFilterName(entityType);
				else
					this.filterName = filter.getName();
				this.filterDescription = filter.getDescription();
				this.sharedFilter = filter.isSharedFilter();
				
			} else if (isSet(Setting.CREATE_FROM_FILTER)) {
				// Copy branch: a filter named "Ports" becomes "Copy of Ports", and the new name is
				// written into the filter so the view shows it.
				this.title = msg.get(MESSAGE_CAT + ".newFilterFrom") + filter.getName();
				this.entityType = filter.getEntityType();
				this.filterName = getCopyFilterName(filter.getName());
				filter.setName(filterName);
				filter.setFilterOID(null);
				filter.setOwner(NVContext.getCurrent().getAuthentication().getUser());
			}
			
			initAdvancedFilterPanel(filter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	void initAdvancedFilterPanel (Filter filter) {
		// Design mode builds a GroupedAdvancedFilterView directly from the filter. Otherwise an
		// AdvancedFilterView is built from the entity's BeanInfo, with its own apply and reset
		// buttons hidden because the editor provides Save and Cancel. In both cases the editor
		// registers itself as listener so the view's save reaches filterSaved.
		BeanInfo entityInfo = NVManager.getInstance().getBeanInfo(filter.getEntityType());
		if (isSet(Setting.DESIGN_MODE)) {
			filterGroupView = GroupedAdvancedFilterView.getInstance(filter, isSet(Setting.DESIGN_MODE), isSet(Setting.CREATE_FROM_FILTER));
			filterGroupView.addListener(this);
		} else {
			filterView = AdvancedFilterView.getInstance(entityInfo, isSet(Setting.DESIGN_MODE));
			filterView.setValue(filter);
			filterView.setFilterName(filter.getName());
			filterView.addListener(this);
			filterView.setApplyRendered(false);
			filterView.setResetRendered(false);
		}			
	}
	
	public Filter getValue() {
		if (filterView != null) {
			// Applies pending input first so the plain view's value reflects what is on screen;
			// the grouped view is read as is.
			filterView.filterApply();
			return filterView.getValue();			
		} else if (filterGroupView != null)
			return filterGroupView.getValue();
		else 
			return null;
	}	
	
	/**
	 * This and the other fluent setters below only take effect if called before the first
	 * getComponent, because the flags are read while the tree is built and the tree is built once.
	 */
	public AdvancedFilterEditor useInPopup() {
		set(Setting.USE_IN_POPUP, Boolean.TRUE);
		return this;
	}

	public AdvancedFilterEditor hideSharedOption(boolean hideSharedOption){
		set(Setting.HIDE_SHARED_OPTION, hideSharedOption);
		return this;
	}
	
	public AdvancedFilterEditor hideDescription(boolean isDescriptionHidden){
		set(Setting.HIDE_DESCRIPTION, isDescriptionHidden);
		return this;
	}
	
	public AdvancedFilterEditor entityTypeReadOnly(boolean isEntityTypeRO){
		set(Setting.ENTITY_TYPE_RO, isEntityTypeRO);
		return this;
	}
	
	@Override
	public UIComponent getComponent() {
		// Built only on the first call; later calls reuse rootPanel, so flags, title and popup
		// changed afterwards do not show.
		if (rootPanel == null) {
			try {
				PanelBuilder titlePanel = null;
				// With a popup reference the title goes into the popup header; otherwise a bold
				// label is shown above the form.
				if (popup == null) {
					titlePanel = Component
						.panel()
						.style()
						.margin(new int[]{0, 0, 0, 5})
						.end()
						.add(Component.label().bold()
								.value(getTitle()));
				} else {
					popup.setTitle(title);
				}
				
				FormLayoutBuilder.ColumnBuilder optionsCol = new FormLayoutBuilder.ColumnBuilder().widthPercent(45);
				// The entity-type picker appears only for a brand-new filter whose type is not
				// read-only; in every other case a read-only text bound to entityTypeName is
				// shown.
				if (!editingFilter && !isSet(Setting.CREATE_FROM_FILTER) && !isSet(Setting.ENTITY_TYPE_RO)) {
					entityTypeSelector = Component.entityTypeSelectionPanel(entityTypes).listener(this);
					pp = Component.simplePopup("fltEntTypeSelect").ve("rendered", this, "entityTypeSelectionVisible", Boolean.class);
					pp.body(entityTypeSelector);
					
					entityTypeSelection = new SummarySelection("InvEntityType", null,
							EL.get(controllerName, "onEntityTypeSelection"), 30);
					
					// Preselects the current type by building its summary OID from a fixed type
					// prefix and the entity type name.
					if (filterEntityType != null)
						entityTypeSelection.setOID("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC::"
							+ filterEntityType);
					
					optionsCol.addField(
						msg.get(MESSAGE_CAT + ".entityType"),
						null,
						entityTypeSelection,
						InputType.SUMMARY_SELECTION);
					
				} else {
					// Copies filterEntityType into entityType so getEntityTypeName resolves the
					// type of a new filter with a read-only type.
					if (isSet(Setting.ENTITY_TYPE_RO) && filterEntityType != null)
						entityType = filterEntityType;
					optionsCol.addField(
							Component.text()
								.ve("value", getAttributeEL("entityTypeName"), String.class), 
							"entityType");
				}
				
				if (Registry.isRegistered(RegistryType.ADHOC, HIDE_SHARE_OPTION)) {
					set(Setting.HIDE_SHARED_OPTION, Boolean.TRUE);
				}
				
				optionsCol.addField(!isSet(Setting.HIDE_SHARED_OPTION),
					Component
						.checkbox("shared")
						.partialSubmit(true)
						.ve("value", getAttributeEL("sharedFilter"), Boolean.class)
						);

				// The name field is required and checked through filterNameValidator; the info
				// form is hidden when hideInfoPanel is true.
				FormLayoutBuilder filterInfoPanel = Component
					.formLayout()
					.ve("rendered", EL.not(controllerName, "hideInfoPanel"), Boolean.class)
					.localization(msg, MESSAGE_CAT)
					.columnStyle(ColumnStyle.TOP_ALIGNED_LABELS)
					.column()
						.widthPercent(50)
							.addField(
								Component
									.inputText("filter_name")
									.width(250)
									.validate()
									.callback(this, "filterNameValidator")
									.ve("value", getAttributeEL("filterName"), String.class)
									.required(true)
								)
							.addField(!isSet(Setting.HIDE_DESCRIPTION),
								Component
									.inputText("filter_description")
									.width(250)
									.partialSubmit(true)
									.ve("value", getAttributeEL("filterDescription"), String.class)
									)
					.end()
					.addColumn(optionsCol);
				
				// Design mode gets a minimum height so the grouped view can grow; the plain view
				// gets a fixed height.
				filterViewPanel =
					Component
					.panel()
					.styleCSS(String.format("margin:10px 0px 5px 0px; %s", isSet(Setting.DESIGN_MODE) ? "min-height:400px;" : "height:230px"))
						.retain();
				filterViewPanel
					.add(
						isSet(Setting.DESIGN_MODE) ? 
								filterGroupView.getComponent() :
							filterView.getComponent()
				);
				
				// Standalone use includes the title panel. Inside a popup, or when useInPopup was
				// called, the root gets a fixed width of 800 and no title panel.
				if (popup == null && !isSet(Setting.USE_IN_POPUP))
					rootPanel = Component.panel()
						.add(pp)
						.add(titlePanel)
						.add(
							Component.panel()
							.add(filterInfoPanel)
							.styleClass("clearfix")
						)
						.add(
							Component.panel()
							.add(filterViewPanel))
						.add(getButtonPanel());
				else 
					rootPanel = Component.panel()
						.add(pp)
						.style().width(800).<PanelBuilder>end()
						.add(
							Component.panel()
							.add(filterInfoPanel)
							.styleClass("clearfix")
						)
						.add(
							Component.panel()
							.add(filterViewPanel))
						.add(getButtonPanel());
																
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure while building is shown as an error label in place of the form.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.retain().build();
	}
	
	private GridBuilder getButtonPanel() {		
		// The hint area shows a warning image and the not-owner text; it is added only when
		// doSaveAs is true.
		PanelBuilder hintArea = Component.panel()
				.style()
				.margin(new int[]{0, 5, 0, 60})
				.height(20)
				.end()
				.add(Component.grid().cols(2)
						.style().margin(new int[]{0, 10, 0, 0}).end()
						.add(Component.image().imagePath(hintImage).style().margin(new int[]{0, 10, 0, 5}).end())
						.add(Component.text().value(getHintText())).<UIComponent>build());
		// Its rendered EL calls isButtonPanelVisible, so Save and Cancel disappear while the
		// entity-type picker is open.
		return Component.grid().ve("rendered", EL.get(controllerName, "buttonPanelVisible"), Boolean.class).cols(2)
				.colAlignRight()
				.on(1)
				.add(Component.buttonGroup()
						.addButton(ButtonType.SAVE, getAttributeEL("saveFilter")).end()
						.addButton(ButtonType.CANCEL, getAttributeEL("cancelFilter")).end())			
				.add(doSaveAs, hintArea);
	}

	private String getTitle() {
		return title;
	}
	
	private String getHintText() {
		return msg.get(MESSAGE_CAT + ".notOwner");
	}
	
	String getDefaultFilterName(String entityType) {
		// Example: "Port" gives "New Port Filter".
		return "New " + entityType + " Filter";
	}
	
	String getCopyFilterName(String filterName) {
		return COPY_PREFIX + " " + filterName;
	}
	
	
	@Override
	public String getELName() {
		return controllerName;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}
	
	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterDescription() {
		return filterDescription;
	}

	public void setFilterDescription(String filterDescription) {
		this.filterDescription = filterDescription;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	
	public String getEntityTypeName() {
		// Looks up the display name of the current entityType in the summary cache, using the same
		// type prefix as the picker's OID.
		return NVManager.getInstance().getSummary().get("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC::" + entityType).getName();
	}

	public boolean isSharedFilter() {
		return sharedFilter;
	}

	public void setSharedFilter(boolean sharedFilter) {
		this.sharedFilter = sharedFilter;
	}

	
	public PanelBuilder getFilterViewPanel() {
		return filterViewPanel;
	}

	public void setFilterViewPanel(PanelBuilder filterViewPanel) {
		this.filterViewPanel = filterViewPanel;
	}

	public AdvancedFilterEditor addListener (IFilterEditorListener listener) {
		this.listener = listener;
		return this;
	}

	public void saveFilter (ActionEvent event) {

		// Chooses save-as for non-owners. The grouped view is used when it exists; otherwise the
		// plain view handles the save and calls filterSaved back here.
		if (doSaveAs) {
			if (filterGroupView != null) {
				filterGroupView.filterSaveAs(event);
			} else {
				filterView.filterSaveAs(event);
			}
		} else {
			if (filterGroupView != null) {
				filterGroupView.filterSave(event);
			} else {
				filterView.filterSave(event);
			}
		}
		
	}

	public void cancelFilter (ActionEvent event) {
		// A listener must be set through addListener before Cancel is used.
		listener.filterCancelled();
		if(popup != null) {
			popup.close();
		}
	}

	private Filter getDefaultFilter(String entityType) {

		Filter newFilter = null;
		try{
			// A service failure is logged and gives null, which callers treat as having no default
			// filter.
			newFilter = getService().getDefaultFilter(entityType);
		} catch (Exception  e){
			LOG.error("Error retrieving default filter for entity : " + entityType);
		}
		
		return newFilter;
	}
	
	private boolean isFilterNameChanged(String filtName) {
		// Example: with original name "Ports", "Ports2" counts as changed, while "Ports", "" and
		// null do not.
		if(filtName != null && !filtName.isEmpty() && !filtName.equals(originalFilterName)) { 
			return true;
		}
		return false;
	}
	
	@Override
	public void filterApplied(AdvanceFilterEvent event) {		
	}

	/**
	 * Empty because this editor hides the view's apply button.
	 */
	@Override
	public void filterSaved(FilterChangeEvent event) {

		if (listener != null) {

			// isNew is worked out before saving, while a new or copied filter still has a null
			// OID.
			boolean isNew = event.getNewFilter().getFilterOID() == null;

			// Values from the editor's own form replace whatever the view put in the filter.
			event.getNewFilter().setName(filterName);
			event.getNewFilter().setDescription(filterDescription);
			event.getNewFilter().setSharedFilter(sharedFilter);
			
			// In design mode a failed grouped-view validation stops the save before the service is
			// called.
			if(filterGroupView!= null && !filterGroupView.validateFilter()) {
				return;
			}

			ReturnParams results = getService().saveFilter(event.getNewFilter());
			// A null response means success: the returned token becomes the filter OID, the
			// listener gets NEW or MODIFIED, and any popup closes. Otherwise the user sees an
			// error and the popup stays open.
			if (results.getResponse() == null) {
				event.getNewFilter().setFilterOID(results.getToken());
				listener.filterSaved(new FilterEditorEvent(event.getNewFilter(), isNew
						? AdvanceFilterEvent.Type.NEW
						: AdvanceFilterEvent.Type.MODIFIED));
				if (popup != null)
					popup.close();
			} else {
				Notify.getInstance().error("Could not save filter: " + event.getNewFilter().getName());
			}

		}
	}

	private IFilterService getService() {
		// The service is looked up on first use and cached.
		if (service == null)
			service = ServiceFactory.get(IFilterService.class);
		return service;
	}

	public boolean isEntityTypeSelectionVisible() {
		return entityTypeSelectorVisible;
	}

	public void buttonsRendered(boolean buttonsRendered) {
		isButtonsRendered = buttonsRendered;
	}
	
	public boolean isButtonPanelVisible() {
		// Visible only while the entity-type picker is closed and buttonsRendered has not turned
		// the buttons off.
		return !isEntityTypeSelectionVisible() && isButtonsRendered;
	}

	/**
	 * Callback invoked when user clicks entity type selection link.
	 * 
	 * @param e
	 *            action event.
	 */
	public void onEntityTypeSelection(ActionEvent e) {
		// Opens the picker popup through its rendered EL and hides the button panel.
		entityTypeSelectorVisible = true;
	}
	
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// Only a single selection with at least one item is applied; the first item's entity
			// ID selects the type.
			if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null
					&& event.getSelection().size() > 0) {
				entityTypeSelection.setOID(event.getSelection().get(0).getEntityID());
				String entityType = NVManager.getInstance().getSummary().get(event.getSelection().get(0).getEntityID()).getEntityType();
				if (entityType != null) {
					this.filterEntityType = entityType;
					// The panel is cleared and refilled with a view built around the new type's
					// default filter. The description is reset and the OID cleared, so the next
					// save is treated as new.
					filterViewPanel.clear();
					Filter defNewFilter = getDefaultFilter(filterEntityType);
					if(defNewFilter != null){
						defNewFilter.setFilterOID(null);
						defNewFilter.setOwner(NVContext.getCurrent().getAuthentication().getUser());
						defNewFilter.setDefaultFilter(false);
						this.filterDescription ="";
						
						if (isSet(Setting.DESIGN_MODE)) {
							filterGroupView = GroupedAdvancedFilterView.getInstance(defNewFilter, isSet(Setting.DESIGN_MODE));
							filterGroupView.addListener(this);							
						} else {
							BeanInfo
								entityInfo = NVManager.getInstance().getBeanInfo(filterEntityType);
					
				
							filterView = AdvancedFilterView.getInstance(entityInfo, isSet(Setting.DESIGN_MODE));
							filterView.addListener(this);
							filterView.setApplyRendered(false);
							filterView.setResetRendered(false);
							
							filterView.setValue(defNewFilter);
							filterView.setFilterName(defNewFilter.getName());
						}
						filterViewPanel.add(isSet(Setting.DESIGN_MODE) ? filterGroupView.getComponent() : filterView.getComponent());							
					} else 
						Notify.getInstance().error("Could not get default filter for: " + filterEntityType);				
					
					// The panel is rebuilt after its children change, so the new view appears.
					filterViewPanel.build();									
				}
			}

			// A closing action hides the picker even when nothing was selected.
			if (event.getType().isClosingAction())
				entityTypeSelectorVisible = false;

		} catch (Exception e) {
			e.printStackTrace();
			Notify.getInstance().error("An error was encountered when using the selected entity type.");
		}

	}
	
	public ValidationResponse filterNameValidator(UIComponent component, Object value) {
		// A null value passes. An empty name fails, and so does a name that starts with the copy
		// prefix.
		if(value == null) {
			return ValidationResponse.success();
		}
		String fName = String.valueOf(value);
		if(StringUtils.isEmpty(fName)) {
			return ValidationResponse.failed("Filter name is not specified.");
		} else if (fName.startsWith(COPY_PREFIX)){
			return ValidationResponse.failed(msg.fetch(MESSAGE_CAT + ".invalidName", new String[]{COPY_PREFIX}));
		} else if (fName.length() > 0 && (!editingFilter || isFilterNameChanged(fName))) {
			ValidationParams params = getService().validateFilterName(fName);
			if (params.getResult() != null 
					&& params.getResult().equals(ValidationResultType.ERROR)) {
				return ValidationResponse.failed(msg.get(MESSAGE_CAT + ".duplicateName"));
			}
		}
		return ValidationResponse.success();
	}
	
	@Override
	public void setPopupReference(IPopupPanel<?, ?> popup) {
		// Must be set before getComponent for the title to go to the popup; the popup is also
		// closed on save and cancel.
		this.popup = popup;
	}

	/**
	 * Bound, negated, to the rendered attribute of the info form.
	 */
	public boolean isHideInfoPanel() {
		return hideInfoPanel;
	}

	public void setHideInfoPanel(boolean hideInfoPanel) {
		this.hideInfoPanel = hideInfoPanel;
	}

}
