/*
 * Builds a JSF editor for a filter: a tree of nested criteria groups (FilterTreeView) beside a
 * conditions panel (AdvancedFilterView) for the selected group, with this class as the EL
 * controller behind the buttons and radio selector. The constructor attaches the filter's root
 * group to the tree and registers this instance under controllerName. getComponent links the two
 * views as mutual listeners and lays out the page. Tree selections arrive in filterNodeSelected,
 * which sets the button states, the operator radio and whether the conditions panel is filled.
 * Saving or reading the value applies the conditions view first, then copies the tree's root group
 * back onto the filter.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterTreeListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.el.IController;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.toolkit.ConfirmationPanel;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class GroupedAdvancedFilterView implements IController,
		ICustomComponent<UIComponent>, IFilterTreeListener {
	static Log LOG= LogFactory.getLog(GroupedAdvancedFilterView.class);
	/**
	 * Prefix for generated controller names; the suffix comes from the entity type or the
	 * accessor.
	 */
	static String CONTROLLER_PREFIX = "advgroupedFilterView";
	static String MESSAGE_CAT = "filter.view.advgroup.";
	/**
	 * Ids of the confirmation panels; the clear-conditions and delete-group buttons refer to them
	 * by these ids.
	 */
	static String FILTER_CONDITION_CLEAR_PANEL = "GAFilterDelConf";
	static String FILTER_GROUP_DELETE_PANEL = "GAFilterGroupDelConf";

	/**
	 * Null when built from a BeanInfo; addGroup and addConditions then use an empty AND group
	 * instead of asking the filter service.
	 */
	String entityType;
	Filter filter;
	BeanInfo beanInfo;
	FilterTreeView treeView;
	AdvancedFilterView advancedPanelView;
	PanelBuilder bRoot;
	String controllerName;
	boolean addDisabled;
	/**
	 * Starts true because no node is selected yet; filterNodeSelected recomputes both flags.
	 */
	boolean deleteDisabled=true;
	boolean designMode;
	PanelBuilder conditionsPanel;
	/**
	 * True while the conditions panel is empty, so the add button shows; false once it holds the
	 * conditions view, so the clear button shows.
	 */
	boolean addConditions=true;
	RadioSelectBuilder operatorSelector;
	SelectItem andItem;
	SelectItem orItem;
	/**
	 * Operator shown in the radio selector; AND until getComponent reads the root group's
	 * operator.
	 */
	FilterConcatOperator selectedGroupOperator=FilterConcatOperator.AND;
	
	GroupedAdvancedFilterView(String controllerName, Filter filter, boolean designMode){
		this(controllerName, NVManager.getInstance().getBeanInfo(filter.getEntityType()), filter, designMode, true,false);
		// Must be set after the delegated constructor, which resets entityType to null.
		entityType=filter.getEntityType();
	}
	
	GroupedAdvancedFilterView(String controllerName,Filter filter, boolean designMode,boolean allowOverwrite, boolean copiedFilter){
		this(controllerName, NVManager.getInstance().getBeanInfo(filter.getEntityType()), filter, designMode, allowOverwrite, copiedFilter);
		entityType=filter.getEntityType();
	}
	
	GroupedAdvancedFilterView(String controllerName, BeanInfo entityInfo, Filter filter, boolean designMode, boolean allowOverwrite, boolean copiedFilter){
		this.controllerName=controllerName;
		this.filter=filter;
		this.entityType=null;
		this.beanInfo=entityInfo;
		this.designMode=designMode;
		
		andItem = new SelectItem(FilterConcatOperator.AND,MessageFactory.get(MESSAGE_CAT+"matchall"));
		orItem = new SelectItem(FilterConcatOperator.OR,MessageFactory.get(MESSAGE_CAT+"matchany"));
		
		// Only a new filter (no OID) that is not a copy has its criteria replaced by an empty AND
		// group, and only when overwriting is allowed.
		if(allowOverwrite && filter.getFilterOID()==null && !copiedFilter){
			//create a default filter criteria for the filter.
			filter.setFilterCriteria(new FilterCriteriaGroup(FilterConcatOperator.AND));
		}
		
		// The filter's criteria must be a FilterCriteriaGroup, or null, or this cast fails.
		treeView = FilterTreeView.createEditable("GroupedFilterTreeView",(FilterCriteriaGroup)filter.getFilterCriteria(), entityInfo);
		advancedPanelView = AdvancedFilterView.getInstance(beanInfo,  this.designMode);
		// The group operator radio is drawn by this class, so the conditions view hides its own.
		advancedPanelView.setGroupOperRendered(false);
		
		// Registration lets the EL expressions built from controllerName resolve to this instance.
		ComponentRegistry.register(controllerName, this);
	}

	public static GroupedAdvancedFilterView getInstance(Filter filter, boolean designMode){
		String name = EntityFunctions.uniqueId().prefix(CONTROLLER_PREFIX).apply(filter.getEntityType());
		return new GroupedAdvancedFilterView(name,filter, designMode);
	}
	
	public static GroupedAdvancedFilterView getInstance(Filter filter, boolean designMode, boolean copiedFilter){
		String name = EntityFunctions.uniqueId().prefix(CONTROLLER_PREFIX).apply(filter.getEntityType());
		return new GroupedAdvancedFilterView(name,filter, designMode, true, copiedFilter);
	}
	
	public static GroupedAdvancedFilterView getInstance(BeanInfo entityInfo, Filter filter, String accessor){
		String name = EntityFunctions.uniqueId().prefix(CONTROLLER_PREFIX).apply(accessor);
		// Uses design mode off and no overwrite, so an existing criteria tree is kept as given.
		return new GroupedAdvancedFilterView(name,entityInfo, filter, false, false, false);
	}
	
	@Override
	public UIComponent getComponent() {
		// The root panel is created once and reused, while conditionsPanel is rebuilt on every
		// call.
		if(bRoot==null){
			bRoot=Component.panel().retain();
		}
		conditionsPanel = Component.panel().styleCSS("overflow-y:auto; height:150px;").retain();
		if(filter!=null){
			advancedPanelView.setValue(filter, (FilterCriteriaGroup) filter.getFilterCriteria()); //initialize search conditions panel
			advancedPanelView.setFilterName(filter.getName());
			// Tree and conditions view listen to each other so criteria edits and tree selections
			// stay in step; this view also listens for selections.
			advancedPanelView.addListener(treeView); //add treeview as listener to filter criteria changes
			treeView.addListener(advancedPanelView);
			treeView.addListener(this); 
			
			FilterCriteriaGroup groupCriteria=(FilterCriteriaGroup)filter.getFilterCriteria();
			// A saved filter whose root group holds a plain condition opens with the conditions
			// view showing. Root [group A, condition x] shows it; root [group A] leaves the panel
			// empty.
			if(filter.getFilterOID()!=null && hasDirectCriteria(groupCriteria)){
				conditionsPanel.add(advancedPanelView.getComponent());
				addConditions=false;
			}
			if(groupCriteria!=null && groupCriteria.getOperator()!=null){
				selectedGroupOperator=groupCriteria.getOperator();
			}	
		}
		// The confirmation panels are placed ahead of the sections whose buttons open them by id.
		return Component.panel().style().margin(4,0).end()
				.add(Component.confirmPanel(FILTER_CONDITION_CLEAR_PANEL)
						.headerStyle(ConfirmationPanel.HeaderStyle.WARNING)
						.message(MessageFactory.get(MESSAGE_CAT+"removecondition.message"))
						.autoCenterToParent(true))
				.add(Component.confirmPanel(FILTER_GROUP_DELETE_PANEL)
						.headerStyle(ConfirmationPanel.HeaderStyle.WARNING)
						.message(MessageFactory.get(MESSAGE_CAT+"deletegroup.message"))
						.autoCenterToParent(true))
				.add(Component.panelSection().heading(MessageFactory.get(MESSAGE_CAT+"filtertree"))
						.items().add(getGroupCriteriaButtons()).end()
						.add(Component.panel().styleCSS("overflow-y:auto; height:150px;")
								.add(treeView.getComponent())))
				.add(Component.panelSection().heading(MessageFactory.get(MESSAGE_CAT+"filtercriteria"))
						.items()
						.add(getConditionsPanelButtons()).end()
						.add(conditionsPanel))
				.build();
	}

	
	private ButtonGroupBuilder getGroupCriteriaButtons() {
		// Each button's disabled state is bound to isAddDisabled or isDeleteDisabled, and delete
		// asks for confirmation first.
		return Component.buttonGroup()
				.addTitleButton(MessageFactory.get(MESSAGE_CAT+"addgroup"), false, getAttributeEL("addGroup"),null)
				.ve("disabled",getAttributeEL("addDisabled"),Boolean.class)
				.end()
				.addTitleButton(MessageFactory.get(MESSAGE_CAT+"deletegroup"), false, getAttributeEL("deleteGroup"),null)
				.ve("disabled",getAttributeEL("deleteDisabled"),Boolean.class)
				.confirmPanel(FILTER_GROUP_DELETE_PANEL)
				.end();

	}
	
	private ButtonGroupBuilder getFilterConditionButtons(){
		// The two rendered bindings are opposites on isAddConditionsEnabled, so only one button
		// shows at a time.
		return Component.buttonGroup()
				.addTitleButton(MessageFactory.get(MESSAGE_CAT+"addconditions"), false, getAttributeEL("addConditions"),null)
				.ve("rendered",getAttributeEL("addConditionsEnabled"),Boolean.class)
				.end()
				.addTitleButton(MessageFactory.get(MESSAGE_CAT+"clearconditions"), false, getAttributeEL("clearConditions"),null)
				.ve("rendered",EL.not(getELName(), "addConditionsEnabled"),Boolean.class)
				.confirmPanel(FILTER_CONDITION_CLEAR_PANEL)
				.end();

	}
	


	private UIComponent getConditionsPanelButtons() {
		// Kept as a field so filterNodeSelected can later show the selected group's operator;
		// partial submit sends each change to groupOperatorChanged at once.
		operatorSelector = Component.radioSelect("operatorBtn")
				.partialSubmit(true)
				.onChange(getAttributeEL("groupOperatorChanged"), false)
				.addItem(andItem)
				.addItem(orItem)
				.retain();
		operatorSelector.value(selectedGroupOperator);
		
		return Component.grid()
				.cols(2)
				.add(Component.panel()
						.style().width(200).end()
						.add(operatorSelector))
				.add(Component.panel()
						.style().width(120).margin(0, 0, 0, 0).end()
						.add(getFilterConditionButtons()))
				.build();
	}
	
	public FilterConcatOperator getSelectedGroupOperator(){
		return selectedGroupOperator;
	}

	public void groupOperatorChanged(ValueChangeEvent e){
		// The new value's string form must match an enum constant name, such as "OR", or valueOf
		// throws.
		treeView.updateGroupOperator(FilterConcatOperator.valueOf(String.valueOf(e.getNewValue())));
	}
	
	public void addListener(IAdvanceFilterListener listener) {
		advancedPanelView.addListener(listener);
	}

	/**
	 * The tree always gets a new empty AND group; the default filter only serves to reset the
	 * conditions view and, when it is null, to raise an error notice.
	 */
	public void addGroup(ActionEvent event){
		Filter defaultFilter=null;
		//handle a null entity type
		if(entityType==null){
			defaultFilter=new Filter();
			defaultFilter.setFilterCriteria(new FilterCriteriaGroup(FilterConcatOperator.AND));
		}else{
			defaultFilter=getDefaultFilter(entityType);
		}
		// Set before the null check, so it is true even when no default filter is found.
		addConditions=true;
		if(defaultFilter!=null){
			FilterCriteriaGroup newGroup = new FilterCriteriaGroup(FilterConcatOperator.AND);
			treeView.addFilterGroup(newGroup);
			advancedPanelView.setValue(filter, (FilterCriteriaGroup) defaultFilter.getFilterCriteria());
		}else{
			Notify.getInstance().show(AlertType.ERROR, "Add Group","Could not get default criteria group for entity type: "+entityType);
		}
	}

	public void deleteGroup(ActionEvent event){
		treeView.deleteFilterGroup();
	}
	
	/**
	 * Routes one action to add or clear, depending on whether the panel is empty.
	 */
	public void conditionsAction(ActionEvent event){
		if(addConditions)
			addConditions(event);
		else
			clearConditions(event);
	}
	/**
	 * Puts the conditions view into the panel with the default criteria, then tells the tree a NEW
	 * group was applied to the selected node.
	 */
	public void addConditions(ActionEvent event){
		Filter defaultFilter = null;
		//handle a null entity type
		if (entityType == null) {
			defaultFilter = new Filter();
			defaultFilter.setFilterCriteria(new FilterCriteriaGroup(
					FilterConcatOperator.AND));
		} else {
			defaultFilter = getDefaultFilter(entityType);
		}
		if(defaultFilter!=null){
			advancedPanelView.setValue(filter, (FilterCriteriaGroup) defaultFilter.getFilterCriteria());
			conditionsPanel.add(advancedPanelView.getComponent());
			conditionsPanel.build();
			addConditions=false;
			// The flag is cleared only on success, so a failed lookup leaves the add button
			// showing.
			treeView.filterGroupApplied((FilterCriteriaGroup)defaultFilter.getFilterCriteria(),AdvanceFilterEvent.Type.NEW);
		}else{
			Notify.getInstance().show(AlertType.ERROR, "Add Conditions","Could not get default criteria group for entity type: "+entityType);
		}
	}
	
	/**
	 * Empties the panel and the selected group's criteria in the tree, and brings the add button
	 * back.
	 */
	public void clearConditions(ActionEvent event){
		conditionsPanel.clear();
		treeView.clearGroupCriteria();
		addConditions=true;
	}
	
	public boolean isAddConditionsEnabled(){
		return addConditions;
	}

	@Override
	public String getELName() {
		return controllerName;
	}

	public boolean isAddDisabled(){
		return addDisabled;
	}

	public boolean isDeleteDisabled(){
		return deleteDisabled;
	}

	public String getAttributeEL(String attribute) {
		return EL.get(getELName(), attribute);
	}


	/**
	 * Returns null when the service throws; the error is logged without the exception and callers
	 * treat null as failure.
	 */
	private Filter getDefaultFilter(String entityType) {
		Filter newFilter=null;
		try {
			newFilter = ServiceFactory.get(IFilterService.class).getDefaultFilter(entityType);
		} catch (Exception e) {
			LOG.error("Error retrieving default filter for entity : " + entityType);
		}
		return newFilter;
	}

	@Override
	public void filterNodeSelected(FilterTreeNode filterNode) {
		if(filterNode!=null){
			//determine deleteDisabled
			if(filterNode.isRoot() || filterNode.getType()!=FilterCriteriaType.GROUP_CRITERIA){
				deleteDisabled=true;
			}
			else{
				deleteDisabled=false;
			}
			//determine addDisabled
			if(filterNode.getType()!=FilterCriteriaType.GROUP_CRITERIA){
				addDisabled=true;
			}
			else{
				addDisabled=false;
				//determine group operator
				FilterCriteriaGroup criteria = (FilterCriteriaGroup)filterNode.getCriteria();
				// operatorSelector is made in getConditionsPanelButtons, so getComponent must have
				// run before any selection arrives.
				operatorSelector.value(criteria.getOperator());
				operatorSelector.build();
				
				//determine advancedFilterView 
				if(!CollectionUtils.isEmpty(criteria.getCriteriaList()) && hasDirectCriteria(criteria)){
					if(!conditionsPanel.hasChildren()){
						conditionsPanel.add(advancedPanelView.getComponent());
						conditionsPanel.build();
						addConditions=false;
					}
				}else{
					conditionsPanel.clear();
					conditionsPanel.build();
					addConditions=true;
				}
			}
		}
	}
	
	
	public void filterSave(ActionEvent event) {
		doFilterSave(false);
	}

	public void filterSaveAs(ActionEvent event) {
		doFilterSave(true);
	}
	
	/**
	 * The conditions view is applied before the tree's root group is read; that group is set on
	 * the filter and passed on, with saveAs unchanged.
	 */
	private void doFilterSave(boolean saveAs) {
		advancedPanelView.filterApply();
		FilterCriteriaGroup criteriaGroup = treeView.getFilterGroup();
		filter.setFilterCriteria(criteriaGroup);
		advancedPanelView.filterSave(criteriaGroup, saveAs);
	}

	/**
	 * Same steps as a save without persisting: the filter's criteria are replaced by the tree's
	 * root group before it is returned.
	 */
	public Filter getValue(){
		advancedPanelView.filterApply();
		FilterCriteriaGroup criteriaGroup = treeView.getFilterGroup();
		filter.setFilterCriteria(criteriaGroup);
		return filter;
	}
	
	public FilterCriteriaGroup getGroupCriteria(){
		return treeView.getFilterGroup();
	}
	
	
	public boolean validateFilter(){
		boolean status= treeView.validateFilter();
		return status;
	}
	
	/**
	 * True when the group has at least one direct child that is not itself a group; null or empty
	 * gives false. [group A, condition x] gives true; [group A] gives false.
	 */
	private boolean hasDirectCriteria(FilterCriteriaGroup filterGroup){
		if(filterGroup == null || CollectionUtils.isEmpty(filterGroup.getCriteriaList())){
			return false;
		}
		for(FilterCriteriaBase criteriaBase:filterGroup.getCriteriaList()){
			if(!(criteriaBase instanceof FilterCriteriaGroup)){
				return true;
			}
		}
		return false;
	}
}
