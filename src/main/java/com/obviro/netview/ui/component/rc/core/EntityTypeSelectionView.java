/*
 * Builds a JSF panel where the user picks an inventory entity type in two steps: a category
 * drop-down, then a type drop-down that holds only the chosen category's types. Each constructor
 * registers the view in ComponentRegistry under a generated controller name, and every EL
 * expression in the built components targets that name, so the view also acts as the backing bean.
 * At construction the DSI service supplies the category-to-type data. Changing the category
 * refills entityChoices, and changing the type resolves a BeanInfo through NVManager. Select runs
 * a filter query for the chosen type and passes the results to the single listener, while Cancel
 * sends a CANCEL event; the nested builder configures a view and renders it with getComponent.
 */
package com.obviro.netview.ui.component.rc.core;

import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorControl;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleMapModelParams;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

public class EntityTypeSelectionView implements IEntitySelectorControl,ICustomComponent<UIComponent>,IController {

	private static Log LOG = LogFactory
			.getLog(EntityTypeSelectionView.class);
    /**
     * Prefix for message keys; joined with "section.inventory.entity" it gives the key for the
     * selector's section heading.
     */
    private static final String VIEW_MSG_CAT = "entity.type.selection.";
	static final String CID = "entityTypeSelector";
    /**
     * Outer panel builder, created on the first getComponent call only, so its styling is fixed by
     * the hideFloatPanel value at that moment.
     */
    private PanelBuilder bRoot;
    private HtmlPanelGroup rootPanel;
    private String controllerName;
	
    /**
     * Set only through setCurrentSelection, which turns null into an empty list.
     */
    private List<String> currentSelection;
    private IDSIService dsiService;
    private BeanInfo entityInfo;
    private Map<String,BeanInfo> entityTypes;
    private IEntitySelectorListener listener; 
    private IMessages msg = MessageFactory.loadAppBundle();
    private List<BeanEntity> selection;
    private BeanEntity selectedBean;
    int resultSize;
    private boolean hideFloatPanel;
        
    /**
     * Category name to the select items of its types, filled once by initTypes; a category whose
     * type map is null still gets an empty list.
     */
    private  Map<String, List<SelectItem>> entityTypesByCategory;
    private  List<SelectItem> entityCategories;
    /**
     * Items shown by the type drop-down; isTypesPopulated renders that drop-down only while this
     * list is non-empty.
     */
    private  List<SelectItem> entityChoices;
    private  String selectedCategory;
    private  SelectItem selectedChoice;
        
	private String selectedEntityType;
	private List<String> entityTypesIncludes;
	
    /**
     * Leaves every field null and registers nothing; the other constructors call it first and then
     * set the controller name.
     */
    EntityTypeSelectionView(){
    }


	/**
	 * Registers under an id derived from entityInfo; entityTypesIncludes stays null here, so
	 * initTypes passes null as the include list.
	 */
	EntityTypeSelectionView(BeanInfo entityInfo) {
		this();
		this.entityInfo = entityInfo;
		controllerName = EntityFunctions.uniqueId().prefix("entitySelector").apply(entityInfo);
		ComponentRegistry.register(controllerName,this);
		initTypes();
	}
    
	/**
	 * The first listed type becomes the initial entityInfo, so a non-null empty list would make
	 * get(0) throw; the builder's list constructor turns empty lists into null first.
	 */
	public EntityTypeSelectionView(List<String> entityTypes) {		
		this();	
		this.entityTypesIncludes = entityTypes;
		if (entityTypes != null) {
			Map<String, BeanInfo> map = getBeanInfos(entityTypes);
			this.entityTypes = map;
			this.entityInfo = NVManager.getInstance().getBeanInfo(entityTypes.get(0));
		}
	
		// The id is generated from a null entity, so it does not depend on the listed types.
		controllerName = EntityFunctions.uniqueId().prefix("entitySelector").apply((String)null);
		ComponentRegistry.register(controllerName,this);
		
		initTypes();
		
	}
	
	/**
	 * Fills the category and type lists from the DSI call's model, one category item per key in
	 * that model's key order; each inner TreeMap entry gives an item whose value is the entry's
	 * value and whose label is its key, so an entry ("A", "x") shows "A" and submits "x", with
	 * labels in sorted order.
	 */
	private void initTypes(){
		
		SimpleMapModelParams<String, TreeMap<String,String>> entityTypeMap = getDSIService().getEntityTypesByCategory(this.entityTypesIncludes);
		entityTypesByCategory = Maps.newHashMap();
		entityCategories = Lists.newArrayList();
        entityChoices = Lists.newArrayList();
		EntityTypeSelectionView.CategorySelectItemFunction cf = new EntityTypeSelectionView.CategorySelectItemFunction();
		
		if (entityTypeMap.getModel() != null) {
			for (String cat : entityTypeMap.getModel().keySet()) {
				entityCategories.add(cf.apply(cat));
				
				List<SelectItem> catItems = Lists.newArrayList();
				entityTypesByCategory.put(cat, catItems);
				TreeMap<String,String> subItems = entityTypeMap.getModel().get(cat);
				if (subItems != null) {
					for (Map.Entry<String, String> entry: subItems.entrySet()) {
						SelectItem newItem = new SelectItem(entry.getValue(),entry.getKey());
						catItems.add(newItem);
						// Preselects only if selectedEntityType is already set when this runs;
						// matches compare the type value, not the label.
						if ((selectedEntityType != null) && selectedEntityType.equals(entry.getValue())) {
							selectedCategory = cat;
							selectedChoice = newItem;
							
						}
					}
				}
				
			}
		}

	}
	 
	/**
	 * One NVManager lookup per type name; a repeated name yields one key, and null or empty input
	 * gives an empty map.
	 */
	Map<String,BeanInfo> getBeanInfos(List<String> entityTypes) {
		Map<String,BeanInfo> map = new HashMap<String,BeanInfo>();
		if (CollectionUtils.isNotEmpty(entityTypes)) {
			for (String entityType: entityTypes) {
				map.put(entityType, NVManager.getInstance().getBeanInfo(entityType));
			}
		}
		return map;
	}
	

	/**
	 * Holds one listener; a later call replaces the earlier one.
	 */
	public void addListener(IEntitySelectorListener listener) {
		this.listener = listener;
	}
	
	public void setHideFloatPanel(boolean hideFloatPanel) {
			this.hideFloatPanel = hideFloatPanel;
	}
	
	/**
	 * The event carries the current entityInfo's type, or null when none is set, and no selection.
	 */
	public void cancelAction(ActionEvent event) {
		if (listener != null) {
			EntitySelectionEvent selectionEvent = new EntitySelectionEvent(entityInfo == null ? null : entityInfo.getEntityType(),EntitySelectionEvent.Type.CANCEL);
			listener.selectionApplied(selectionEvent);
		}
	}
	
	/**
	 * EL expression for a property of this controller; getAttributeELNot gives the negated form.
	 */
	public String getAttributeEL(String attribute){
		return EL.get(getELName(), attribute);
	}
	
	public String getAttributeELNot(String attribute){
		return EL.not(getELName(), attribute);
	}
	
	/**
	 * Select uses a partial submit so the bound values are applied before selectAction runs;
	 * Cancel is also immediate, so under JSF rules its listener fires before validation and model
	 * update.
	 */
	protected UIComponent getButtons() {
		return Component.panel().id("singleSelectButtonPanel").add(
				Component.buttonGroup()
				.addButton(
						Component.button(ButtonType.SELECT).partialSubmit(true)
								.id("etzSel")
								.actionListener(
										EL.get(getELName(), "selectAction")))
				.addButton(
						Component.button(ButtonType.CANCEL).immediate(true)
								.partialSubmit(true).id("etzCncl")
								.actionListener(
										EL.get(getELName(), "cancelAction")))).build();
	}
	


	@Override
	public UIComponent getComponent() {
        // A new rootPanel is made on each call, while bRoot is made only when null and wraps the
        // rootPanel from that first call.
        rootPanel = (HtmlPanelGroup) Component.panel().build();
        if (bRoot == null){
        	// Hiding the float panel drops the fixed 640x170 size and keeps only the padding.
        	if (hideFloatPanel){
        		bRoot = Component.panel()
                        .style()
                        .padding(5)
                        .end()
                        .add(rootPanel);
        	}
        	else{
	            bRoot = Component.panel()
	                    .styleCSS("width:640px;height:170px")
	                    .style()
	                    .padding(5)
	                    .end()
	                    .add(rootPanel);
        	}
        }
        
        rootPanel.getChildren().add(getEntitySelector());

        rootPanel.getChildren().add(Component.grid().cols(2).add(getButtons()).build());
        return bRoot.build();
	}
 
    /**
     * Both drop-downs bind through EL to this controller. The category value writes
     * selectedCategory, and its change calls entityCatChanged. The type drop-down is immediate, so
     * its change event fires early. Its value is read through getSelectedEntityType, which reports
     * entityInfo's type, and written through setSelectedEntityType, which sets only the field.
     */
    private UIComponent getEntitySelector() {
        SelectSingleBuilder sbCategory =
                Component.selectOne("ezETCatSel")
                        .onChange(getModelEL("entityCatChanged"))
                        .partialSubmit(true).ve("value", getModelEL("selectedCategory"), String.class)
                        .elList(getModelEL("entityCategories"));
        
        
        SelectSingleBuilder sbEntity = Component.selectOne("ezETSel")
                .onChange(getModelEL("entityTypeChanged"))
                .ve("value", getModelEL("selectedEntityType"),String.class)
                .ve("rendered", getModelEL("typesPopulated"),Boolean.class)
                .partialSubmit(true)
                .immediate(true)
                .elList(getModelEL("entityChoices"));
        
        
        // With a preselected category the drop-down starts with a copy of that category's items;
        // the category must be a key of entityTypesByCategory, otherwise the copy gets null and
        // throws NullPointerException.
        if (this.selectedCategory != null && this.selectedCategory != null){
        	this.entityChoices = Lists.newArrayList(entityTypesByCategory.get(this.selectedCategory));
        }
        return Component.panelSection()
                .heading(msg.get(VIEW_MSG_CAT+"section.inventory.entity"))
                .add(
                        Component.panel()
                        		.style()
                        			.height(90)
                        		.end()
                        		.add(
                        				Component.panel()
                        						.add(
                        								Component.panel()
                        			    						.style()
                        			    							.floating(FloatType.LEFT)
                        			    						.end()
                        			    						.add(sbCategory)))
                                .add( 
                                		Component.panel()
                                		.add(sbEntity )
                                		)
                        ).build();
    }
    
    /**
     * False for a null or empty list, which hides the type drop-down.
     */
    public boolean isTypesPopulated(){
    	boolean hasTypes = false;
        if (entityChoices != null && entityChoices.size() > 0) {
        	hasTypes = true;
        }
    	return hasTypes;
    }
    
    /**
     * Works on entityChoices' own list, so clearing it leaves the lists in entityTypesByCategory
     * intact. A null new value leaves it empty. An unknown category makes addAll(null) throw; the
     * catch prints the trace and leaves the list empty, so the type drop-down hides.
     */
    public void entityCatChanged(ValueChangeEvent e){
		try {
			this.entityChoices.clear();
			if (e.getNewValue() != null)
				this.entityChoices.addAll(this.entityTypesByCategory.get(e.getNewValue()));
		} catch (Throwable t){
			t.printStackTrace();
		}
		
	}

	/**
	 * Sets only entityInfo; the selectedEntityType field is written by the value binding's setter.
	 * On failure the previous entityInfo stays and the user gets an error notice.
	 */
	public void entityTypeChanged(ValueChangeEvent e){
		try {
			this.entityInfo = NVManager.getInstance().getBeanInfo((String)e.getNewValue());
		} catch (Exception ex){
			ex.printStackTrace();
			Notify.getInstance().error("An error was encountered when using the selected entity type.");
		}
		
	}
	
    /**
     * Looks up the service on first use and caches it for later calls.
     */
    private IDSIService getDSIService() {
        if (dsiService == null) {
        	dsiService = ServiceFactory.get(IDSIService.class);
        }
        return dsiService;
    }

	
	@Override
	public String getELName() {
		return controllerName;
	}
	
	/**
	 * Resolves entityInfo from selectedEntityType, then queries InvEntityType records with an AND
	 * group of a name CONTAINS "" test and a hidden equality test on the selected type. On success
	 * it stores the results and takes the first as selectedBean. If a success has no results,
	 * selection is already set when get(0) throws; the catch shows the error and the listener is
	 * still notified.
	 */
	public void selectAction(ActionEvent event) {
		try {
		this.entityInfo = NVManager.getInstance().getBeanInfo(this.selectedEntityType);

		if (selectedBean == null
				|| (this.selectedEntityType != null 
				&& !selectedBean.equals(this.selectedEntityType))) {
			BeanInfo bInfo = NVManager.getInstance().getBeanInfo("InvEntityType");
			Filter filter = new Filter("InvEntityType");
			FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
			group.addFilter(new FilterValueCriteria<String>(bInfo.getAttributes().get("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_Name"), FilterOperator.CONTAINS, ""));
			FilterValueCriteria<String> hidden = new FilterValueCriteria<String>(bInfo.getAttributes().get("com.obviro.redcell.rci.inventory.base.InvEntityTypeNPC_InvEntityType"), FilterOperator.EQUAL, this.selectedEntityType);
			hidden.setProperty(FilterCriteriaProperty.HIDDEN);
			group.addFilter(hidden);
			filter.setFilterCriteria(group);

			ReturnParams selectionResult = getDSIService().getEntitiesFromFilter(5, filter);
			
			if (selectionResult != null && selectionResult.isSuccess()){
				selection = selectionResult.getResults();
				selectedBean = selection.get(0);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			Notify.getInstance().error("An error was encountered when using the selected entity type.");
		}

		// The listener is notified even after a failed query, with whatever selection holds then,
		// possibly null.
		if (listener != null) {
			// As in cancelAction, the type passed in the event is null when no entityInfo is set.
			EntitySelectionEvent selectionEvent = new EntitySelectionEvent(entityInfo == null ? null : entityInfo.getEntityType(),selection, EntitySelectionEvent.Type.SELECT_SINGLE);
			listener.selectionApplied(selectionEvent);
		}

	}
	
	/**
	 * Writes the field only when the type differs from entityInfo's; entityInfo must be non-null,
	 * or this throws NullPointerException.
	 */
	public void setSelectedEntityTypeInternal(String type){
		if(!this.entityInfo.getEntityType().equals(type)){
			setSelectedEntityType(type);
		}
	}
	
	/**
	 * Needs a non-null entityInfo, unlike getSelectedEntityType, which falls back instead.
	 */
	public String getSelectedEntityTypeInternal(){
		return this.entityInfo.getEntityType();
	}	
	
	public void setSelectedEntityType(String type, List<String> equipmentMgrOids){
		setSelectedEntityType(type);
	}

	public BeanInfo getEntityInfo() {
		return entityInfo;
	}

	public void setEntityInfo(BeanInfo entityInfo) {
		this.entityInfo = entityInfo;
	}

	public Map<String, BeanInfo> getEntityTypes() {
		return entityTypes;
	}

	public void setEntityTypes(Map<String, BeanInfo> entityTypes) {
		this.entityTypes = entityTypes;
	}

	public Map<String, List<SelectItem>> getEntityTypesByCategory() {
		return entityTypesByCategory;
	}

	public void setEntityTypesByCategory(
			Map<String, List<SelectItem>> entityTypesByCategory) {
		this.entityTypesByCategory = entityTypesByCategory;
	}

	public List<SelectItem> getEntityCategories() {
		return entityCategories;
	}

	public void setEntityCategories(List<SelectItem> entityCategories) {
		this.entityCategories = entityCategories;
	}

	public List<SelectItem> getEntityChoices() {
		return entityChoices;
	}

	public void setEntityChoices(List<SelectItem> entityChoices) {
		this.entityChoices = entityChoices;
	}


	/**
	 * Stores the field only; entityInfo stays as it is until entityTypeChanged or selectAction
	 * resolves it.
	 */
	public void setSelectedEntityType(String type) {
		this.selectedEntityType =type;
	}


	public String getSelectedCategory() {
		return selectedCategory;
	}


	public void setSelectedCategory(String selectedCategory) {
		this.selectedCategory = selectedCategory;
	}


	public SelectItem getSelectedChoice() {
		return selectedChoice;
	}


	public void setSelectedChoice(SelectItem selectedChoice) {
		this.selectedChoice = selectedChoice;
	}
	
	


	/**
	 * Reports the resolved entityInfo's type rather than the field; with entityInfo null the call
	 * throws, is caught and logged, and "EquipmentManager" is returned.
	 */
	public String getSelectedEntityType() {
		String ret = "";
		try {
			ret = this.entityInfo.getEntityType();
		}catch (Exception e) {
			LOG.debug("getSelectedEntityType() : entityInfo not initialized");
			ret = "EquipmentManager";
		}
		return ret;
	}

	public void setBeanInfo(BeanInfo entityInfo) {
		this.entityInfo = entityInfo;
	}


	/**
	 * Null is stored as a new empty list, so the field is non-null after this call.
	 */
	public void setCurrentSelection(List<String> currentSelection) {
		this.currentSelection = currentSelection;
		if (this.currentSelection == null){
			this.currentSelection = Lists.newArrayList();
		}
	}
	
    public void loadModel(){
    	initDataModel();
    }

	private void initDataModel() {
	}
	
	/**
	 * Same expression form as getAttributeEL, built from controllerName.
	 */
	public String getModelEL(String property) {
		return EL.get(controllerName, property);
	}
	

	/* Function to convert BeanInfo to SelectItem */
	class  EntityTypesListFunction implements ISelectItemFunction<BeanInfo> {

		/**
		 * Submits the bean's entity type and shows its name.
		 */
		@Override
		public SelectItem apply(BeanInfo from) {
				return new SelectItem(from.getEntityType(), from.getName());
		}
	}

	/**
	 * Wraps one view, created in the constructor; each setter changes it and returns the builder.
	 * build() renders it through getComponent and casts to the caller's T unchecked, so a wrong T
	 * shows up only where the result is used.
	 */
	public static class EntityTypeSelectionViewBuilder implements IBaseBuilder{
		
		EntityTypeSelectionView reference;
		
		public EntityTypeSelectionViewBuilder(List<String> entityTypes) {
			// Null or empty input becomes null, so the view sets no initial entityInfo and sends
			// no include list.
			reference = new EntityTypeSelectionView((entityTypes == null || entityTypes.size() == 0) ? null : entityTypes);
		}
		
		public EntityTypeSelectionViewBuilder(boolean equipmentOnly) {
			// equipmentOnly restricts the includes to four types, and "EquipmentManager", listed
			// first, becomes the initial entityInfo.
			reference = new EntityTypeSelectionView(equipmentOnly ? Lists.newArrayList("EquipmentManager","Card","Port","Interface") : null);
		}
		
		public EntityTypeSelectionViewBuilder listener(IEntitySelectorListener listener) {
			reference.addListener(listener);
			return this;
		}
     	public EntityTypeSelectionViewBuilder currentSelection(List<String> currentSelection){
			reference.setCurrentSelection(currentSelection);
			return this;
		}

		
		public EntityTypeSelectionViewBuilder entityType(String entityType, List<String> equipmentMgrOids) {
			reference.setSelectedEntityType(entityType, equipmentMgrOids);
			return this;
		}
		
		public EntityTypeSelectionViewBuilder entityType(String entityType) {
			reference.setSelectedEntityType(entityType);
			return this;
		}
		
		/**
		 * Replaces only the entityTypes map; the drop-down lists built at construction stay as
		 * they are.
		 */
		public EntityTypeSelectionViewBuilder entityTypes(List<String> entityTypes) {
			if (entityTypes != null) {
				reference.setEntityTypes(reference.getBeanInfos(entityTypes));
			} else {
				reference.setEntityTypes(null);
			}
			return this;
		}
		
		public EntityTypeSelectionViewBuilder loadModel(){
			if (reference!=null){
				reference.loadModel();
			}
			return this;
		}
		
		
		public EntityTypeSelectionViewBuilder hideOverlayFloatPanel(boolean isHidden) {
			reference.setHideFloatPanel(isHidden);
			return this;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T extends UIComponent> T build() {
			return (T) reference.getComponent();
		}
	}
    
    /**
     * Uses the category name as both the submitted value and the label.
     */
    class  CategorySelectItemFunction implements ISelectItemFunction<String>{

		@Override
		public SelectItem apply(String from) {
			return new SelectItem(from, from);
		}
    }
}
