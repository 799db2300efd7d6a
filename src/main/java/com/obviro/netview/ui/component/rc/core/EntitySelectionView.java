/*
 * Builds and drives a JSF entity picker: a header with a fixed title or an entity-type combo, an
 * advanced filter, a paged result table, a row-limit and search bar, an optional related-entity
 * panel, and select, cancel and done buttons. Each instance registers itself in ComponentRegistry
 * under a unique controller name, and every EL binding is built from that name, so the page calls
 * back into this object's getters, setters and action methods. Queries go through the DSI service
 * using the filter view's value. That value may be narrowed by a global-domain criterion or an
 * equipment-manager criterion. Rows whose IDs were picked earlier are pruned before the model is
 * shown, and chosen rows are reported to one IEntitySelectorListener as EntitySelectionEvents. The
 * nested builder configures an instance before build() calls getComponent(); once the UI exists,
 * setSelectedEntityType rebuilds the panel contents.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorControl;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterView;
import com.obviro.netview.ui.component.rc.filter.FilterUtil;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelCollapsibleBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Implements the picker together with the callbacks it registers itself for: row selection from
 * its table, filter application from its AdvancedFilterView, and search from its toolbar.
 */
public class EntitySelectionView implements IEntitySelectorControl, ICustomComponent<UIComponent>,
	RowSelectionListener, IAdvanceFilterListener, IController, ISearchListener {
    
    private static Log LOG = LogFactory.getLog(EntitySelectionView.class);
    /**
     * Prefix of the message keys for the header titles, completed with the single or multi
     * selection title keys.
     */
    private static final String VIEW_MSG_CAT = "entity.selection.";
    /**
     * Appended to the entity type to seed the ID of each result table.
     */
    private static final String POST_FIX = "FSEL";

    /**
     * Attribute names requested from the DSI service; set from the table's column descriptors, so
     * queries fetch exactly the shown columns.
     */
    private List<String> attributes;
    /**
     * Outer wrapper, created only on the first getComponent call; its look depends on usedInPopup
     * and hideFloatPanel.
     */
    private PanelBuilder bRoot;
    private HtmlPanelGroup contextPanel;
    private HtmlPanelGroup rootPanel;
    /**
     * Unique name under which this instance is registered in ComponentRegistry; every EL
     * expression built here starts with it.
     */
    private String controllerName;
    /**
     * IDs of entities already picked, in this view or passed in by the caller; matching rows are
     * pruned from each query result.
     */
    private List<String> currentSelection;
    private IDSIService dsiService;
    private IFilterService filterService;
    private BeanInfo entityInfo;
    private Map<String, BeanInfo> entityTypes;
    /**
     * Caller-supplied filter that wins over every other filter source; it may also be filled from
     * the entity's own default filter when no per-type map is set.
     */
    private Filter singleFilter;
    /**
     * Per-entity-type filters, consulted after singleFilter.
     */
    private Map<String, Filter> filtersByEntityType;
    private AdvancedFilterView filterview;
    private boolean isMultiSelect;
    private IEntitySelectorListener listener;
    /**
     * Rows currently offered in the table, after pruning; rows are removed from it once they are
     * added.
     */
    private List<BeanEntity> model;
    private IMessages msg;
    /**
     * Number of rows the last query returned that were hidden because their IDs were in
     * currentSelection.
     */
    private int pruneCount;
    /**
     * Rows ticked in the table, as reported by the last tracked row-selection event.
     */
    private List<BeanEntity> selection;
    private String statusText = "";
    private EntityTableBuilder table;
    /**
     * Size of the model after the last query, or 0 after a failed one; compared with maxEntries by
     * isMaxReached.
     */
    int resultSize;
    
    // context renderer
    String subContextType;
    boolean subContextExpanded;
    HtmlPanelGroup collapseRoot;
    /**
     * Attribute names of the related-entity table, derived from its SELECTION columns.
     */
    List<String> contextAttributes;
    /**
     * Related entities of the single ticked row; null means not loaded yet, and it is reset
     * whenever the selection or the entity type changes.
     */
    List<BeanEntity> subContextModel;
    Filter subContextFilter;
    private String title;
    private TableToolbar ttb;
    /**
     * Page limit for queries; 0 means unset and is read as 50 by getMaxEntries.
     */
    private int maxEntries;
    private boolean hideFloatPanel;
    private boolean usedInPopup;
    /**
     * When true, the DSI and filter services are looked up again on every call instead of being
     * cached.
     */
    protected boolean supportDomainImpersonate;
    /**
     * Equipment-manager IDs used to narrow Equipment, Card, Port and Interface queries.
     */
    private List<String> equipmentMgrOids;
    /**
     * Popup that is re-centred when the related-entity panel opens.
     */
    PanelPopup popup;
    
    /**
     * When true and the entity is a domain entity, every query also requires its domain attribute
     * to equal 0.
     */
    public boolean constrainGlobalDomain;
    
    /**
     * Loads the application message bundle used for button labels and titles; the other
     * constructors chain here first.
     */
    EntitySelectionView(){
	this.msg = MessageFactory.loadAppBundle();
    }
    
    EntitySelectionView(BeanInfo entityInfo){
	this();
	this.entityInfo = entityInfo;
	
	List<String> entityTypes = null;
	// An Equipment picker also offers its related types, which switches the header to a type
	// combo; any other type leaves entityTypes null and gets a fixed title.
	if(entityInfo!=null && entityInfo.getEntityType()!=null && entityInfo.getEntityType().equals("Equipment")){
	    entityTypes = Lists.newArrayList("Equipment","EquipmentManager","Card","Port","Interface");
	}
	initialize(entityInfo, entityTypes);
    }
    
    /**
     * The first type becomes the initial selection; a null or empty list leaves both entityInfo
     * and entityTypes null.
     */
    public EntitySelectionView(List<String> entityTypes){
	this();
	BeanInfo bi = null;
	if(entityTypes!=null && entityTypes.size()>0)
	    bi = NVManager.getInstance().getBeanInfo(entityTypes.get(0));
	
	initialize(bi,entityTypes);
    }

    private void initialize(BeanInfo entityInfo, List<String> entityTypes) {
	this.entityTypes = getBeanInfos(entityTypes);
	this.entityInfo = entityInfo;
	// Registration must come before any EL is built, because every binding uses the registered
	// controller name.
	registerController(EntityFunctions.uniqueId().prefix("entitySelector").apply((String)null), this);
    }
    
    /**
     * Stores the name with the current time appended and maps it to this instance, which is how
     * the page's EL expressions reach this object.
     */
    private void registerController(String controllerName, EntitySelectionView component) {
	this.controllerName = controllerName + System.currentTimeMillis();
	ComponentRegistry.register(this.controllerName, component);
    }
    
    /**
     * Looks up a BeanInfo for each type, keyed by type, so duplicate types collapse into one
     * entry. Returns null rather than an empty map, and callers test for null to choose between
     * the fixed title and the type combo.
     */
    Map<String, BeanInfo> getBeanInfos(List<String> entityTypes){
	 Map<String, BeanInfo> map = new HashMap<String, BeanInfo>();
	 if (CollectionUtils.isNotEmpty(entityTypes)) {
	     for (String entityType : entityTypes) {
		 map.put(entityType, NVManager.getInstance()
				.getBeanInfo(entityType));
	     }
	 }
	 return map.size() == 0 ? null : map;
    }
    
    /**
     * Hands every row in the model to the listener as a multi selection and records their IDs so
     * later queries hide them. It then reports the count and empties the model, the selection and
     * the table. Does nothing without a listener.
     */
    public void addAllAction(ActionEvent event) {
	if (listener != null) {
	    EntitySelectionEvent selectionEvent = new EntitySelectionEvent(
		entityInfo.getEntityType(), model,
		EntitySelectionEvent.Type.SELECT_MULTI);
	    listener.selectionApplied(selectionEvent);
	    addToCurrentSelection(model);
	    setStatusText(getSelectionAppliedStatusText(model.size()));
	    if (model != null) {
		model.clear();
	    }
	    if (selection != null) {
		selection.clear();
	    }
	    table.clear();
	}
    }
    
    public void addListener(IEntitySelectorListener listener) {
	this.listener = listener;
    }
    
    public void setHideFloatPanel(boolean hideFloatPanel) {
	this.hideFloatPanel = hideFloatPanel;
    }
    
    /**
     * Hands the ticked rows to the listener, records their IDs, and removes those rows from the
     * model so they are not offered again. The table is then rebound to the smaller model.
     * Example: 10 rows with 3 ticked leaves 7 rows and the status 3 items added.
     */
    public void addMultiAction(ActionEvent event) {
	if (listener != null) {
	    EntitySelectionEvent selectionEvent = new EntitySelectionEvent(
		entityInfo.getEntityType(), selection,
		EntitySelectionEvent.Type.SELECT_MULTI);
	    listener.selectionApplied(selectionEvent);
	    addToCurrentSelection(selection);
	    setStatusText(getSelectionAppliedStatusText(selection.size()));
	    if (model != null) {
		model.removeAll(selection);
	    }
	    if (selection != null) {
		selection.clear();
	    }
	    table.dataModel(model);
	}
    }
    
    /**
     * IDs are recorded only in multi-select mode; in single-select mode the call just makes sure
     * the list exists. Duplicate IDs are not filtered out.
     */
    public void addToCurrentSelection(List<BeanEntity> entities) {
	if (currentSelection == null) {
	    currentSelection = Lists.newArrayList();
	}
	if (isMultiSelect && CollectionUtils.isNotEmpty(entities)) {
	    for (BeanEntity entity : entities) {
		currentSelection.add(entity.getEntityID());
	    }
	}
    }
    
    /**
     * Reports a CANCEL event that carries only the entity type.
     */
    public void cancelAction(ActionEvent event) {
	if (listener != null) {
	    EntitySelectionEvent selectionEvent = new EntitySelectionEvent(
		entityInfo.getEntityType(), EntitySelectionEvent.Type.CANCEL);
	    listener.selectionApplied(selectionEvent);
	}
    }
    
    /**
     * Acts only on an actual change. Before the context panel exists, only the field is set and
     * getContextPanel builds the panel later. Afterwards the panel is emptied first, so that
     * addContextCollapse, which skips a non-empty panel, adds a fresh collapsible for the new
     * type.
     */
    public void setSubContextType(String subContextType) {
	if(!StringUtils.equals(this.subContextType, subContextType)){
	    this.subContextType =subContextType;
	    
	    if(this.contextPanel!=null){
		this.contextPanel.getChildren().clear();
		addContextCollapse();
		rebuildContextTable();
	    }
        
	}
    }
    
    public boolean isSubContextExpanded(){
	return this.subContextExpanded;
    }
    
    public void setSubContextExpanded(boolean subContextExpanded) {
	// Re-centres the popup only when the panel goes from collapsed to expanded and a popup is
	// attached.
	if(subContextExpanded && this.subContextExpanded!=subContextExpanded && popup!=null){
	    popup.resetToCenterPosition();
	}
	this.subContextExpanded = subContextExpanded;
    }

    /**
     * Bound to the context panel's rendered attribute, so the panel shows only while a related
     * type is set.
     */
    public boolean isSubContextRendered(){
	return this.subContextType!=null;
    }
    
    /**
     * Reports a DONE event with the current selection, which is still null if no row was ever
     * ticked.
     */
    public void doneAction(ActionEvent event) {
	if (listener != null) {
	    EntitySelectionEvent selectionEvent = new EntitySelectionEvent(
		entityInfo.getEntityType(), selection,
		EntitySelectionEvent.Type.DONE);
	    listener.selectionApplied(selectionEvent);
	}
    }
    
    /**
     * Runs when the user applies the advanced filter. It clears the selection and the model,
     * queries with the filter view's value, prunes rows already picked and records how many were
     * pruned.
     */
    public void filterApplied(AdvanceFilterEvent event) {
	if (selection != null) {
	    selection.clear();
	}
	if (model != null) {
	    model.clear();
	}
	setPruneCount(0);
	Filter constrained = constrainFilter(filterview.getValue());
	// The type is set after constrainFilter because a constrained filter is a new Filter without
	// an entity type; without the constraint, this sets the type on the filter view's own filter.
	constrained.setEntityType(entityInfo.getEntityType());
	// Asks for as many rows as the chosen page limit, so isMaxReached can tell when it was reached.
	ReturnParams result = getDSIService().get(getMaxEntries(), attributes, constrained);
	if (result != null && result.isSuccess()) {
	    int startCount = result.getResults().size();
	    model = pruneSelection(result.getResults());
	    resultSize = model.size();
	    setPruneCount(startCount - model.size());
	    table.dataModel(model);
	} else {
	    resultSize = 0;
	    table.clear();
	}
	setStatusText(getFilterAppliedStatusText());
    }
    
    /**
     * Builds a value expression for a property of this controller, such as disableSelect, under
     * its registered name.
     */
    public String getAttributeEL(String attribute) {
	return EL.get(getELName(), attribute);
    }

    public String getAttributeELNot(String attribute) {
	return EL.not(getELName(), attribute);
    }
    
    /**
     * Builds two button rows, and only one is rendered at a time depending on multiSelect. Each
     * add button is disabled by the negation of disableSelect or disableSelectAll. So Add
     * selection stays disabled until a row is ticked, and Add all until the model has rows. Done
     * is immediate, so its action runs without validating other inputs.
     */
    protected UIComponent getButtons() {
	return Component
		.panel()
		.add(Component
			.panel()
			.ve("rendered", EL.get(getELName(), "multiSelect"), Boolean.class)
			.add(Component
				.buttonGroup()
				.addTitleButton(
					msg.get("entity.selection.multi.selection.button.add.selection"),
					true, EL.get(getELName(), "addMultiAction"), null)
				.ve("disabled", getAttributeELNot("disableSelect"), Boolean.class).end()
				.addTitleButton(
					msg.get("entity.selection.multi.selection.button.add.all"),
					true, EL.get(getELName(), "addAllAction"), null)
				.ve("disabled", getAttributeELNot("disableSelectAll"), Boolean.class).end()
				.addButton(
					Component.button().immediate(true)
						.actionListener(EL.get(getELName(), "doneAction"))
						.title(msg.get("entity.selection.multi.selection.button.done")))))
		.add(Component
			.panel()
			.ve("rendered", EL.not(getELName(), "multiSelect"), Boolean.class)
			.add(Component
				.buttonGroup()
				.addTitleButton(
					msg.get("entity.selection.single.selection.button.add.selection"),
					true, EL.get(getELName(), "selectAction"), null)
				.ve("disabled", getAttributeELNot("disableSelect"), Boolean.class).end()
				.addTitleButton(
					msg.get("entity.selection.single.selection.button.cancel"),
					true, EL.get(getELName(), "cancelAction"), null).end()))
		.build();
    }
    
    /**
     * Picks the table columns from the registry by view context: SELECTION first, then SUMMARY,
     * then FULL, and finally the entity's default view attribute names.
     */
    private List<ColumnDescriptor> getColumns(){
	List<ColumnDescriptor> defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.SELECTION);
	if(CollectionUtils.isEmpty(defColumns)){
	    defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.SUMMARY);
	    if(CollectionUtils.isEmpty(defColumns)){
		defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.FULL);
		if(CollectionUtils.isEmpty(defColumns)){
		    String[] defView = entityInfo.getDefaultView();
		    if(defView!=null && defView.length>0){
			defColumns = new ArrayList<ColumnDescriptor>();
			for(String attrName: defView){
			    defColumns.add(ColumnDescriptor.create(attrName));
			}
		    }
		}
		if(defColumns!=null && defColumns.size()>5)
		    defColumns = defColumns.subList(0, 4);
	    }
	}
	return defColumns;
    }
    
    /**
     * Each call makes a new rootPanel and recreates the filter view and the result table, while
     * the wrapper bRoot is kept from the first call. The wrapper is a popup-styled panel, a padded
     * panel, or a padded overlay float panel raised by its z-index.
     */
    public UIComponent getComponent() {
	rootPanel = (HtmlPanelGroup) Component.panel().build();
	if (bRoot == null){
	    if(usedInPopup){
		bRoot = Component.panel().styleClass("filterPopup")
			    .add(rootPanel);
	    }
	    else if(hideFloatPanel){
		bRoot = Component.panel().style()
				.padding(5).end().add(rootPanel);
	    }else{
		bRoot = Component.panel()
				    .style().padding(5).end().styleCSS(
				    "position:relative; z-index:30000;")
				    .overlayStyle().retain().add(rootPanel);
	    }
	}
	filterview = AdvancedFilterView.getInstance(entityInfo);
	filterview.addListener(this);
	// Starts the filter view at the filter chosen by getCurrentFilter's precedence rules.
	filterview.setValue(getCurrentFilter());
	
	String tableId = entityInfo.getEntityType().concat(POST_FIX);
	tableId = EntityFunctions.uniqueId().apply(tableId) + System.currentTimeMillis();
	table = Component.table().entity(tableId, entityInfo)
	    .paginated(8)
	    .toolTipsDisabled(Boolean.TRUE)
	    .rowSelectListener(this);
	if(isMultiSelect){
	    table.multiSelection();
	}
	
	List<ColumnDescriptor> defColumns = getColumns();
	if(CollectionUtils.isNotEmpty(defColumns)){
	    table.columns(defColumns);
	    // The query attributes follow the columns, so filterApplied and initDataModel fetch what
	    // the table shows.
	    initAttributeList(defColumns);
	} else{
	    LOG.error("Unable to fetch default summary, selection, full and default view from Registry.");
	}
	
	// A null entityTypes map means one fixed type and a plain title; otherwise the header carries
	// the type combo.
	if(entityTypes==null){
	    rootPanel.getChildren().add(getHeaderText());
	}
	else {
	    rootPanel.getChildren().add(getHeaderPanel());
	}
	rootPanel.getChildren().add(filterview.getComponent());
	rootPanel.getChildren().add(table.build());
	// The order of children is the page order: header, filter, table, limit and search bar,
	// related-entity panel, then the buttons beside the status line.
	rootPanel.getChildren().add(getRowFetchView());
	rootPanel.getChildren().add(getContextPanel());
	rootPanel.getChildren().add(
		Component.grid().cols(2).add(getButtons())
			.add(getStatusLabel()).build());
	return this.bRoot.build();
    }
    
    /**
     * The context panel is created once and reused across rebuilds, and its rendering is bound to
     * subContextRendered. On later calls addContextCollapse does nothing while the panel already
     * has children.
     */
    private HtmlPanelGroup getContextPanel(){
	if(contextPanel == null){
	    this.contextPanel= (HtmlPanelGroup) Component.panel().ve("rendered",
			EL.get(getELName(), "subContextRendered"), Boolean.class).build();
	    
	    if(subContextType!=null){    
		addContextCollapse();
		rebuildContextTable();
	    }
	}
	else{
	    addContextCollapse();
	}
	
	return this.contextPanel;
    }

    /**
     * Skips a panel that already has content, so repeated calls add at most one collapsible. The
     * collapsible's expanded state is bound to subContextExpanded, and its title uses the related
     * type's display name.
     */
    private void addContextCollapse() {
	if(contextPanel.getChildCount() >0){
	    return;
	}
	if(subContextType!=null)
	{
	    collapseRoot = (HtmlPanelGroup) Component.panel().build();
	    this.contextPanel.getChildren().add(
			Component.panelCollapsible().
				ve("expanded", EL.get(getELName(), "subContextExpanded"), Boolean.class)
				.title(NVManager.getInstance().getBeanInfo(subContextType).getName()+" Relationship(s)")
				.add(collapseRoot).build());
	}
    }
    
    /**
     * Loads related entities lazily, only when exactly one row is ticked, a related type is set,
     * the panel is expanded and the context attributes are known. The result is cached until
     * rowSelectionChange or a type switch sets it back to null. In every other case it returns
     * whatever is cached, which is null at first.
     */
    public List<BeanEntity> getContextModel() {
	if(subContextModel==null && CollectionUtils.isNotEmpty(selection) && selection.size()==1 && subContextType!=null && subContextExpanded && contextAttributes!=null){
	    // The ticked row is the context against which the related entities are looked up.
	    WebContext wc = new WebContext(null);
	    wc.setEntityType(selection.get(0).getEntityType());
	    wc.setId(selection.get(0).getEntityID());
	    subContextModel = getDSIService().getEntitysByContextFilter(wc,subContextFilter,contextAttributes); 
	}
	return subContextModel;
    }
    
    @SuppressWarnings("unchecked")
	private void rebuildContextTable(){
	if(subContextType!=null){
	    BeanInfo subEntity = NVManager.getInstance().getBeanInfo(subContextType);
	    
	    String tableId = subContextType.concat(POST_FIX);
	    tableId = EntityFunctions.uniqueId().apply(tableId);
	    List<ColumnDescriptor> cols = Registry.getColumns(subContextType, ViewContext.SELECTION);
	    
	    if(cols!=null){
		// The column descriptors become attribute names used by both the search filter and the
		// lookup in getContextModel.
		contextAttributes = Functions.foreach(cols, EntityFunctions.COLUMN_TO_ATTRNAME);
		
		subContextFilter = FilterUtil.createSearchFilter(subEntity, contextAttributes, "*", 1); 
	    }
	    collapseRoot.getChildren().add(
				    Component.table().entity(tableId, subEntity)
				    .paginated(4)
				    .columns(cols)
				    .dataModelEL(EL.get(getELName(), "contextModel"))
				    .build());
	}
	else{
	    collapseRoot.getChildren().clear();
	}
    }

    /**
     * Returns null when there are no alternative types; otherwise builds a title next to a combo
     * of the alternative types.
     */
    private UIComponent getHeaderPanel() {
	if(MapUtils.isEmpty(this.entityTypes)){
	    return null;
	}
	// The title's entity type ({0}) is the one chosen in the combo beside it.
	return Component
				.panel()
				.add(Component
					.grid()
					.cols(2)
					.add(Component
						.text()
						.h3()
						.value(msg.fetch(VIEW_MSG_CAT
							+ ((isMultiSelect) ? "multi" : "single")
							+ ".selection.title", "")))
				.add(Component
					.comboSelection("selectionTypeCombo" + System.currentTimeMillis())
					.style().width(191).end().autoSort()
					.partialSubmit(true)
					.ve("value", EL.get(getELName(), "selectedEntityTypeInternal"), String.class)
					.items(Lists.newArrayList(entityTypes.values()),
					new EntityTypesListFunction())))
				.build();
    }
    
    /**
     * Answers true when at least one row is ticked; any exception is printed and gives false.
     */
    public boolean getDisableApplySelection() {
	try {
	    return CollectionUtils.isNotEmpty(selection);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }
    
    /**
     * Answers true when at least one row is ticked; any exception is printed and gives false.
     */
    public boolean getDisableDone() {
	try {
	    return CollectionUtils.isNotEmpty(selection);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }
    
    /**
     * Answers true when at least one row is ticked; any exception is printed and gives false.
     */
    public boolean getDisableSelect() {
	try {
	    return CollectionUtils.isNotEmpty(selection);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }
    
    /**
     * True when the model has rows; negated, it drives the Add all button's disabled state.
     */
    public boolean getDisableSelectAll() {
	try {
	    return CollectionUtils.isNotEmpty(model);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }
    
    /**
     * Cached after the first lookup unless supportDomainImpersonate is set, in which case the
     * factory is asked on every call.
     */
    private IDSIService getDSIService() {
	if (dsiService == null || this.supportDomainImpersonate)
	    dsiService = ServiceFactory.get(IDSIService.class);
	return dsiService;
    }
    
    /**
     * Follows the same caching rule as getDSIService.
     */
    private IFilterService getFilterService(){
	if(filterService == null || this.supportDomainImpersonate){
	  filterService = ServiceFactory.get(IFilterService.class);
	}
	return filterService;
    }
    
    public String getELName() {
	return this.controllerName;
    }
    
    /**
     * Example: 2 ticked rows, 10 rows in the model and 3 pruned gives 2 of 10 items selected. 3
     * items hidden because of previous selection. The plural follows the model size, not the
     * selection, so a model of one row reads item. Any exception yields an empty string.
     */
    private String getFilterAppliedStatusText() {
	try {
	    return ((selection == null) ? "0" : Integer
		.valueOf(selection.size()))
		+ " of "
		+ ((model == null || model.isEmpty()) ? "0" : Integer
			.valueOf(model.size()))
		+ " item"
		+ ((model != null && model.size() == 1) ? "" : "s")
		+ " selected. "
		+ ((pruneCount == 0) ? "" : pruneCount + " item"
			+ ((pruneCount == 1) ? "" : "s")
			+ " hidden because of previous selection.");
	} catch (Exception e) {
	    e.printStackTrace();
	    return "";
	}
    }
    
    /**
     * Returns null when alternative types exist. Otherwise a caller-set title wins, and failing
     * that the single or multi title message is filled with the entity's display name.
     */
    private UIComponent getHeaderText() {
	if(MapUtils.isNotEmpty(entityTypes)){
	    return null;
	}
	if(StringUtils.isNotEmpty(title)){
	    return Component.panel()
				.add(Component.text().h3()
					.value(title))
				.build();
	}
        if(!isMultiSelect){
            return Component
        			.panel()
        			.add(Component
        				.text()
        				.h3()
        				.value(msg.fetch(VIEW_MSG_CAT + "single.selection.title",
        					new String[] { entityInfo.getName() }))).build();
        }
        else {
           return Component
        			.panel()
        			.add(Component
        				.text()
        				.h3()
        				.value(msg.fetch(VIEW_MSG_CAT + "multi.selection.title",
        					new String[] { entityInfo.getName() }))).build();    
        }	
    }

    /**
     * Example: 1 gives 1 item added. and 0 gives 0 items added.
     */
    private String getSelectionAppliedStatusText(int size) {
	return size + " item" + ((size == 1) ? "" : "s") + " added.";
    }
    
    private UIComponent getStatusLabel() {
	return Component.label().ve("value", EL.get(getELName(), "statusText"),String.class).build();
    }
    
    public String getStatusText() {
	return this.statusText;
    }
    
    /**
     * Replaces the attribute list with the columns' attribute names, in column order.
     */
    private void initAttributeList(List<ColumnDescriptor> columns) {
	attributes = new ArrayList<String>();
	for(ColumnDescriptor col : columns){
	    attributes.add(col.getAttrName());
	}
    }
    
    /**
     * Removes in place, through the iterator, every result whose ID is in currentSelection, and
     * returns the same list. Callers derive pruneCount from the sizes before and after. Example:
     * 50 results with 3 already-picked IDs leave 47.
     */
    private List<BeanEntity> pruneSelection(List<BeanEntity> results) {
	if (currentSelection != null && !CollectionUtils.isEmpty(results)) {
	    Iterator<BeanEntity> iter = results.iterator();
	    while (iter.hasNext()) {
		BeanEntity bean = iter.next();
		if (currentSelection.contains(bean.getEntityID())) {
		    iter.remove();
		}
	    }
	    return results;
	}
	return results;
    }
    
    /**
     * Only tracked selection events update the selection. Clearing the cached related entities
     * makes getContextModel load them for the newly ticked row.
     */
    public void rowSelectionChange(SelectionEvent event) {
	if(event.isSelectionTracked()){
	    selection = event.getCurrentSelection();
	    if(subContextModel!=null)
		subContextModel = null;
	    setStatusText(getFilterAppliedStatusText());
	}
    }
    
    /**
     * Works like addMultiAction but sends SELECT_SINGLE and does not record IDs in
     * currentSelection, so these rows can reappear after the next query.
     */
    public void selectAction(ActionEvent event) {
	if (listener != null) {
	    EntitySelectionEvent selectionEvent = new EntitySelectionEvent(
		entityInfo.getEntityType(), selection,
		EntitySelectionEvent.Type.SELECT_SINGLE);
	    listener.selectionApplied(selectionEvent);
	    setStatusText(getSelectionAppliedStatusText(selection.size()));
	    if (model != null) {
		model.removeAll(selection);
	    }
	    if (selection != null) {
		selection.clear();
	    }
	    table.dataModel(model);
	}
    }
    
    /**
     * Setter for the header combo's value binding; choosing the current type again does nothing.
     * After a switch, the old ticks and the cached related entities are dropped and the status
     * line is recomputed.
     */
    public void setSelectedEntityTypeInternal(String type) {
	if(!entityInfo.getEntityType().equals(type)){ 
	    setSelectedEntityType(type);
	    if(selection!=null)
	        selection.clear();
	    if(subContextModel!=null)
		subContextModel = null;
	    setStatusText(getFilterAppliedStatusText());
	}
    }
    
    public String getSelectedEntityTypeInternal(){
	return entityInfo.getEntityType();
    }
    
    /**
     * Stores the equipment-manager IDs first because getCurrentFilter reads them while the view is
     * rebuilt.
     */
    public void setSelectedEntityType(String type, List<String> equipmentMgrOids) {
	this.equipmentMgrOids = equipmentMgrOids;
	setSelectedEntityType(type);
    }
    
    /**
     * Takes one of two paths. For the current type it only resets the filter view, using
     * singleFilter, then the per-type map, then either the equipment-narrowed current filter or
     * the service default. For another type it switches entityInfo and, once the UI exists,
     * rebuilds every child of rootPanel in the same order as getComponent. Exceptions are printed,
     * not thrown.
     */
    public void setSelectedEntityType(String type) {
	if(StringUtils.isEmpty(type))
	    return;
	try {
	    Filter userFilter = singleFilter;
	    if(entityInfo.getEntityType().equals(type)){
		//userFilter has higher precedence over default filter
		if(userFilter!=null){
		    filterview.setValue(userFilter);
		}
		else if(filtersByEntityType!=null && filtersByEntityType.containsKey(type)){
		    filterview.setValue(filtersByEntityType.get(type));
		}
		else{
		    if(filterview!=null){
			if (isFilterAgainstEquipment()) {
			    filterview.setValue(getCurrentFilter());
			} else {
			    filterview.setValue(getFilterService()
					    .getDefaultFilter(entityInfo.getEntityType()));
			}
		    }
		}
		return;
	    }
	    // Clears user filters in the cases: 1) Different entityType were choosen from dropdown hint: when choosing different other than user filter object
	    else if(filtersByEntityType==null && userFilter!=null && !type.equals(userFilter.getEntityType())){
		//remove userFilter not valid anymore
		this.singleFilter = null;
	    }
 		
	    // Prefers the BeanInfo already fetched for the combo and falls back to NVManager for any
	    // other type.
	    if(entityTypes!=null && entityTypes.containsKey(type))
		this.entityInfo = entityTypes.get(type);
	    else
		this.entityInfo = NVManager.getInstance().getBeanInfo(type);
	    // Before getComponent has run there is nothing to rebuild; the new type is picked up when
	    // the component is built.
	    if(rootPanel==null)
		return;
	    // Everything is re-added below; the toolbar and the context panel are reused from their
	    // fields rather than created again.
	    rootPanel.getChildren().clear();
	    filterview = AdvancedFilterView.getInstance(entityInfo);
	    filterview.addListener(this);
	    filterview.setValue(getCurrentFilter());
	    String tableId = entityInfo.getEntityType().concat(POST_FIX);
	    tableId = EntityFunctions.uniqueId().apply(tableId);
	    table = Component.table().entity(tableId, entityInfo)
		    .paginated(8)
		    .toolTipsDisabled(Boolean.TRUE)
		    .rowSelectListener(this);
	    if(isMultiSelect){
		table.multiSelection();
	    }
	    
	    List<ColumnDescriptor> defColumns = getColumns();
	    if(CollectionUtils.isNotEmpty(defColumns)){
		table.columns(defColumns);
		initAttributeList(defColumns);
	    }else{
		LOG.error("Unable to fetch default summary, selection, full and default view from Registry: "+entityInfo.getEntityType()+", cols = "+defColumns);
	    }
	    
	    
	    if(entityTypes==null){
		rootPanel.getChildren().add(getHeaderText());
	    }
	    else {
		rootPanel.getChildren().add(getHeaderPanel());
	    }
	    rootPanel.getChildren().add(filterview.getComponent());
	    rootPanel.getChildren().add(table.build());
	    rootPanel.getChildren().add(getRowFetchView());
	    rootPanel.getChildren().add(getContextPanel());
	    rootPanel.getChildren()
			.add(Component.grid()
				.cols(2).add(getButtons()).add(getStatusLabel()).build());
	    
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Starts from getSpecifiedFilter. A top-level group whose criteria are all hidden, or which
     * has none, is replaced by the filter service default. For equipment-related types with
     * manager IDs set, the result is wrapped in a new AND group. That group holds the hidden
     * manager criterion first, then the original criteria, with a group's children added directly,
     * and the new filter keeps the ordering settings.
     */
    @SuppressWarnings("unchecked")
    private Filter getCurrentFilter() {
	Filter specifiedFilter = getSpecifiedFilter();
        if(specifiedFilter.getFilterCriteria() instanceof FilterCriteriaGroup){
            FilterCriteriaGroup newGroup = (FilterCriteriaGroup)specifiedFilter.getFilterCriteria();
            boolean hidden = true;
            for (FilterCriteriaBase criteria : newGroup.getCriteriaList()) {
                if(!criteria.isHidden()){
                    hidden = false;
                    break;
                }
            }
            if(hidden){
                specifiedFilter = getFilterService().getDefaultFilter(
        			entityInfo.getEntityType());
            }
        }
	if (CollectionUtils.isNotEmpty(equipmentMgrOids)
		&& isFilterAgainstEquipment()) {
	    Filter filter = new Filter();
	    filter.setEntityType(entityInfo.getEntityType());
	    filter.setOrderBy(specifiedFilter.getOrderBy());
	    filter.setOrderDescending(specifiedFilter.isOrderDescending());
	    FilterCriteriaGroup group = new FilterCriteriaGroup(
		    FilterConcatOperator.AND);
	    group.addFilter(createFilterForEquipment());

	    if (specifiedFilter.getFilterCriteria() instanceof FilterCriteriaGroup) {
		FilterCriteriaGroup subGroup = (FilterCriteriaGroup) specifiedFilter
			.getFilterCriteria();
		group.getCriteriaList().addAll(subGroup.getCriteriaList());
	    } else {
		group.addFilter(specifiedFilter.getFilterCriteria());
	    }
	    filter.setFilterCriteria(group);
	    return filter;
	}
	return specifiedFilter;
    }
    
    /**
     * True for Interface, Port, Card and Equipment, and also when no entity type is known.
     */
    private boolean isFilterAgainstEquipment(){
	if(entityInfo != null && entityInfo.getEntityType() != null){
	    return entityInfo.getEntityType().equals("Interface") || entityInfo.getEntityType().equals("Port")
		|| entityInfo.getEntityType().equals("Card") || entityInfo.getEntityType().equals("Equipment");
	}
	return true;
    }
    
    /**
     * Precedence is singleFilter, then the per-type map entry, then the entity's first filter
     * flagged as default, then the filter service default. A default taken from the entity is
     * cached into singleFilter only when no per-type map is set, so later calls return it
     * directly.
     */
    private Filter getSpecifiedFilter(){
      //userFilter has higher precedence over default filter
  	if(singleFilter!=null){
  	    return singleFilter;
  	}
  	else if(filtersByEntityType!=null && filtersByEntityType.containsKey(entityInfo.getEntityType())){
  	    return filtersByEntityType.get(entityInfo.getEntityType());
  	}
  	else if (entityInfo.getFilters() != null) {
  	    for (Filter f : entityInfo.getFilters().values()) {
  		if (f.isDefaultFilter()) {
  		    if (filtersByEntityType == null) {
  			this.singleFilter = f;
  		    }
  		    return f;
  		}
  	    }
  	}
  	return getFilterService().getDefaultFilter(entityInfo.getEntityType());
    }
    
    /**
     * Matches the type's equipment-manager name attribute against the given IDs, which are copied
     * into a set so duplicates collapse. The criterion is marked HIDDEN, and getCurrentFilter
     * treats hidden criteria as no user criteria.
     */
    private FilterReferenceCriteria<String> createFilterForEquipment() {
	FilterReferenceCriteria<String> criteria = new FilterReferenceCriteria<String>(
		entityInfo.getEntityType(), new AttributeInfo(getFilterAttrName()),
		FilterOperator.EQUAL, new HashSet<String>(equipmentMgrOids));
	criteria.setProperty(FilterCriteriaProperty.HIDDEN);
	return criteria;
    }
    
    /**
     * Any type other than Interface, Port or Card uses the Equipment attribute.
     */
    private String getFilterAttrName(){
	if (entityInfo.getEntityType().equals("Interface")) {
	    return "RedCell.Config.Interface_EntityName";
	} else if (entityInfo.getEntityType().equals("Port")) {
	    return "RedCell.Config.Port_EntityName";
	} else if (entityInfo.getEntityType().equals("Card")) {
	    return "RedCell.Config.Card_EntityName";
	}
	return "RedCell.Config.Equipment_EntityName";
    }
    
    /**
     * If reading the type throws, for instance because entityInfo is null, answers
     * EquipmentManager.
     */
    public String getSelectedEntityType() {
	try {
	    return entityInfo.getEntityType();
	} catch (Exception e) {
	    e.printStackTrace();
	    return "EquipmentManager";
	}
    }
    
    /**
     * Sets the entity without rebuilding anything.
     */
    public void setBeanInfo(BeanInfo entityInfo) {
	this.entityInfo = entityInfo;
    }
   
    /**
     * Never leaves the field null; a null argument becomes an empty list.
     */
    public void setCurrentSelection(List<String> currentSelection) {
	this.currentSelection = currentSelection;
	if(this.currentSelection==null){
	    this.currentSelection = Lists.newArrayList();
	}
    }
    
    public void setFilter(Filter filter){
	this.singleFilter = filter;
    }
    
    /**
     * Copies the map, so later changes to the caller's map are not seen here.
     */
    public void setFiltersByEntityType(Map<String, Filter> filterMap){
	this.filtersByEntityType = Maps.newHashMap(filterMap);
    }
    
    public void setMultiSelect(boolean isMultiSelect) {
	this.isMultiSelect = isMultiSelect;
    }

    public boolean isMultiSelect() {
	return this.isMultiSelect;
    }
    
    private void setPruneCount(int pruneCount) {
	this.pruneCount = pruneCount;
    }
    
    public void setStatusText(String text) {
	this.statusText = text;
    }
    
    public void setTitle(String title){
	this.title = title;
    }

    /**
     * Filters the already loaded model in memory by the search text; no new query is made.
     */
    public void searchAction(String search) {
	table.dataModel(EntityFunctions.filterText(model, search));
    }
    
    /**
     * Shows the full model again.
     */
    public void searchClearAction() {
	table.dataModel(model);
    }
    
    /**
     * The toolbar is created once and reused, so its search keeps calling back into this object.
     * The page-limit combo binds to maxEntries with partial submit, so choosing a limit reaches
     * setMaxEntries and reloads. The error label shows while maxReached is true.
     */
    private UIComponent getRowFetchView() {
	if (this.ttb == null) {
	    this.ttb = TableToolbar.create(EntityFunctions.uniqueId().prefix("selection").apply(entityInfo));
	    this.ttb.addSearch(this);
	    this.ttb.setParentRoot(rootPanel);
	}
	String MSG_CAT = "menu.manager.summary";
	UIComponent pb = Component
			.panel()
			.add(Component
				.grid()
				.cols(4)
				.add(Component
					.panel()
					.add(Component.label()
					.value(MessageFactory.get(MSG_CAT, "results.0")))
				.add(Component
                                        .comboSelection(null)
                                        .addItems(5, 25, 50, 75, 100, 200, 500, 1000, 1500)
                                        .partialSubmit(true)
                                        .ve("value",EL.get(getELName(), "maxEntries"), Integer.class)))
				.add(Component.label().error()
					.value(MessageFactory.get("query", 1))
					.title(MessageFactory.get("query", 2))
					.ve("rendered", EL.get(getELName(), "maxReached"), Boolean.class))
				.add(Component.image().imagePath("/images/application/icon_separator.gif")
					.style().margin(new int[] { 0, 4 }).padding(Corner.TOP, 3).end())
				.add(this.ttb.getComponent())).styleCSS("margin-bottom:5px;").build();
	return pb;
    }
    
    /**
     * Example: with a limit of 50, a result of 50 rows after pruning reports true, and 49 rows
     * reports false.
     */
    public boolean isMaxReached() {
        return resultSize >= maxEntries;
    }
    
    /**
     * An unset limit of 0 becomes 50, and queries use this same value.
     */
    public Integer getMaxEntries() {
	if(maxEntries==0)
	    maxEntries = 50;
        return maxEntries;
    }
    
    /**
     * Reloads only when the limit actually changes; setting the same value does nothing more.
     */
    public void setMaxEntries(Integer maxEntries) {
	if(this.maxEntries!= maxEntries){
	    this.maxEntries = maxEntries;
	    initDataModel();
	}
	else
	    this.maxEntries = maxEntries;
    }
    
    /**
     * Resets the filter view to the current filter and runs a query; it needs the filter view and
     * table that getComponent creates.
     */
    public void loadModel(){
	filterview.setValue(getCurrentFilter());
	initDataModel();
    }
    

    /**
     * Shared query path for loadModel and setMaxEntries. In single-select mode the previous
     * selection is dropped on every reload. A failed or null result leaves the model null and
     * resultSize 0.
     */
    private void initDataModel() {
	Filter f = constrainFilter(filterview.getValue());
	f.setEntityType(entityInfo.getEntityType());
	setPruneCount(0);
	// Asks for getMaxEntries() rows, e.g. 50 for the default of 50. isMaxReached compares the
	// pruned model size against maxEntries.
	ReturnParams result = getDSIService().get(getMaxEntries(), attributes, f);
	if (result != null && result.isSuccess()) {
	    int startCount = result.getResults().size();
	    model = pruneSelection(result.getResults());
	    if(!isMultiSelect)
		this.selection = null;
	    resultSize = model.size();
	    setPruneCount(startCount - model.size());
	    table.dataModel(model);
	} else {
	    model = null;
	    if(!isMultiSelect)
		this.selection = null;
	    resultSize = 0;
	    table.clear();
	}
	setStatusText(getFilterAppliedStatusText());
    }
    
    /**
     * Returns the filter unchanged unless constrainGlobalDomain is set and the entity is a domain
     * entity. Otherwise it builds a new Filter whose AND group holds the original criteria plus
     * the domain attribute equal to 0. A group's children are copied into a new list, so the
     * original group is left as it was. The new filter carries no entity type or ordering, so
     * callers set the type afterwards.
     */
    private Filter constrainFilter(Filter f){
	if(constrainGlobalDomain && entityInfo.isDomainEntity()){
	    Filter constrained = new Filter();
	    FilterCriteriaGroup newCriteria = new FilterCriteriaGroup(FilterConcatOperator.AND);
	    FilterValueCriteria<Long> domain = new FilterValueCriteria<Long>(entityInfo.getDomainAttribute(), FilterOperator.EQUAL, 0L);
	    
	    if (f.getFilterCriteria() instanceof FilterCriteriaGroup) {
		FilterCriteriaGroup criteria = (FilterCriteriaGroup) f
			.getFilterCriteria();
		List<FilterCriteriaBase> bc = Lists.newArrayList(criteria.getCriteriaList());
		bc.add(domain);
		newCriteria.setCriteriaList(bc);
	    } else {
		newCriteria.addFilter(f.getFilterCriteria());
		newCriteria.addFilter(domain);
	    }
	    constrained.setFilterCriteria(newCriteria);
	    return constrained;
	}else{
	    return f;
	}
    }
    
    
    /**
     * Turns each BeanInfo into a combo item whose value is the entity type and whose label is its
     * display name.
     */
    class EntityTypesListFunction implements ISelectItemFunction<BeanInfo> {

	public SelectItem apply(BeanInfo from) {
	    return new SelectItem(from.getEntityType(), from.getName());
	}
    }
    
    @Override
    public void filterSaved(FilterChangeEvent event) {
    }
    
    /**
     * Fluent setup for an EntitySelectionView: each method sets a field or calls a setter on the
     * wrapped instance, and build() produces its component.
     */
    public static class EntitySelectionViewBuilder implements IBaseBuilder{
	EntitySelectionView reference;
	
	public EntitySelectionViewBuilder(BeanInfo entityInfo){
	    this.reference = new EntitySelectionView(entityInfo);
	}
	
	public EntitySelectionViewBuilder(String entityType){
	    this.reference = new EntitySelectionView(NVManager.getInstance().getBeanInfo(entityType));
	}
	
	public EntitySelectionViewBuilder(List<String> entityTypes){
	    this.reference = new EntitySelectionView(entityTypes);
	}
	
	/**
	 * With no arguments the picker offers EquipmentManager, Card, Port and Interface, starting at
	 * EquipmentManager.
	 */
	public EntitySelectionViewBuilder (){
	    
	    this.reference = new EntitySelectionView(Lists.newArrayList("EquipmentManager","Card","Port","Interface"));
	}
	
	public EntitySelectionViewBuilder multiSelect(boolean isEnabled){
	    reference.setMultiSelect(isEnabled);
	    return this;
	}
	
	public EntitySelectionViewBuilder listener(IEntitySelectorListener listener) {
	    reference.addListener(listener);
	    return this;
	}
	
	//One level deep context rendering
	public EntitySelectionViewBuilder subContextType(String subContextType) {
	    reference.setSubContextType(subContextType);
	    return this;
	}

	/**
	 * Popup mode makes getComponent choose the popup-styled wrapper.
	 */
	public EntitySelectionViewBuilder usedInPopup(boolean usedInPopup) {
	    reference.usedInPopup = usedInPopup;
	    return this;
	}

	public EntitySelectionViewBuilder associatePopup(PanelPopup popup) {
	    reference.popup = popup;
	    return this;
	}
	
	public EntitySelectionViewBuilder currentSelection(List<String> currentSelection) {
	    reference.setCurrentSelection(currentSelection);
	    return this;
	}
	
	/**
	 * Called before build, this only switches the entity type; the filter and table are made for
	 * that type when build runs.
	 */
	public EntitySelectionViewBuilder entityType(String entityType, List<String> equipmentMgrOids){
	    reference.setSelectedEntityType(entityType, equipmentMgrOids);
	    return this;
	}
	
	public EntitySelectionViewBuilder entityType(String entityType){
	    reference.setSelectedEntityType(entityType);
	    return this;
	}
	
	/**
	 * Replaces the alternative types without changing entityInfo; null switches the header to the
	 * fixed title.
	 */
	public EntitySelectionViewBuilder entityTypes(List<String> entityTypes){
	    if(entityTypes!=null){
		reference.entityTypes = reference.getBeanInfos(entityTypes);
	    }else{
		reference.entityTypes = null;
	    }
	    return this;
	}
	
	/**
	 * Runs a query through the view, which needs build to have run first.
	 */
	public EntitySelectionViewBuilder loadModel(){
	    if(reference!=null)
		reference.loadModel();
	    return this;
	}
	
	public EntitySelectionViewBuilder hideOverlayFloatPanel(boolean isHidden) {
	    reference.setHideFloatPanel(isHidden);
	    return this;
	}

	public EntitySelectionViewBuilder supportDomainImpersonate(
			boolean supportDomainImpersonate) {
	    reference.supportDomainImpersonate = supportDomainImpersonate;
            return this;
	}
	
	public EntitySelectionViewBuilder title(String title) {
	    reference.setTitle(title);
	    return this;
	}
	
	 public EntitySelectionViewBuilder constrainGlobalDomain(boolean condition) {
	   reference.constrainGlobalDomain = condition;
	   return this;
	 }
	 
	 public EntitySelectionViewBuilder filter(Filter filter){
	     reference.setFilter(filter);
	     return this;
	 }
	 
	 public EntitySelectionViewBuilder filtersByEntityType(Map<String, Filter> filtersMap){
	     reference.setFiltersByEntityType(filtersMap);
	     return this;
	 }
	
	/**
	 * Returns getComponent's result cast to the type the caller expects.
	 */
	@Override
	public <T extends UIComponent> T build() {
	    return (T) reference.getComponent();
	}
	
    }
}
