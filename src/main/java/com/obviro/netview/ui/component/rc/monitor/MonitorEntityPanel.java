/*
 * Lets a user edit the member entities of a monitor inside a larger editor: it lists them in a
 * paginated table, adds them through an entity selection popup, edits port or interface filters in
 * the same popup, and deletes them one by one or all at once. Two collections hold the state:
 * entityMembersModel keeps every member, and tableModel holds the rows on show, which a search can
 * narrow to a subset. loadEntities fills both from the monitor's equipment, groups, filters and
 * targets, and each change to the members ends in updateMonitorData, which clears the monitor's
 * lists and refills them from entityMembersModel. getComponent must run before any action that
 * rebuilds the table. While the popup is open, the editor's properties panel is hidden and the
 * editor is disabled; closing or applying the popup turns both back on. Buttons and fields reach
 * this object through EL expressions rooted at the accessor name, so instances come from create,
 * which registers them under CONTROLLER.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.AbstractTableBuilder;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorEntity;
import com.obviro.nvsi.monitor.model.MonitorTarget;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Panel to handle entity relationships for IMonitor objects.
 * 
 */
public class MonitorEntityPanel implements 
                                   ICustomComponent<UIComponent>, 
                                   IController,
                                   IEntitySelectorListener,
                                   IActionController<MonitorEntity>,
                                   ITableModelProvider<MonitorEntity>
{
	/**
	 * Shared logger; tableAction and editAction log here and do not rethrow.
	 */
	static Log LOG = Logger.getLogger(MonitorEntityPanel.class);
	/**
	 * Key used to register the panel and the root of every EL expression it builds, such as the
	 * ones for addEntityAction and tableModel.
	 */
	static final String CONTROLLER            = "monitorEditEntityView"; 
	/**
	 * Message category for the panel title, the column headings and the remove-all button.
	 */
	static final String VIEW_MSG_CAT          = "view.monitor.entity.edit";

    /**
     * Reference value that the service filter requires the technology-type attribute to equal; it
     * is used only when the selectable types include SC_Service.
     */
    public static final String OPENSTACK_SERVER_DEF = "com.obviro.redcell.service.adaptive.ServiceDefinition::jdUwSl0kkJk3G03";

	
	// Every member by itself, so several targets on the same equipment manager are all kept.
	protected Map<MonitorEntity,MonitorEntity> entityMembersModel;
	/**
	 * Rows the table displays, in their current order; the row indexes posted by the table buttons
	 * point into this list, not into entityMembersModel.
	 */
	protected List<MonitorEntity> tableModel;
	
	/**
     * Accessor name for the controller
     */
    protected String accessor;

	/**
	 * Index of the member being edited.
	 */
	protected int editIndex;

	/**
	 * Monitor edit controller for this panel
	 */
	protected IMonitorEditController editorController;
	
	/**
	 * Popup panel to hold the selection table, filter panel
	 */
	protected SimplePopupBuilder popupPanel;
	
	/**
	 * Dictates whether the popup panel is open (not to be confused with whether the selection table is open).
	 */
	protected boolean popupPanelVisible;
	
	/**
	 * Built once by getComponent; while non-null, later getComponent calls only call build on it
	 * again.
	 */
	private PanelBuilder rootPanel;
    private PanelBuilder entityPanel;
	/**
	 * Retained container that rebuildTable empties and refills with the search panel and a new
	 * table.
	 */
	private PanelBuilder entityTablePanel;
	
	/**
	 * Message factory
	 */
	protected IMessages msg;
	
	/**
	 * Monitor model
	 */
	private Monitor monitorData;
	
	/**
	 * Table for the entities
	 */
	private AbstractTableBuilder<?> entityTable;
	
	/**
	 * Selection view (both editor and table popup)
	 */
	private EntitySelectionView.EntitySelectionViewBuilder selectionView;
	
	/**
	 * Cache from entity type to its display name, filled by addType so that each type's BeanInfo
	 * is fetched only once.
	 */
	private Map<String,String> typeMap = Maps.newHashMap();
	/**
	 * Decides whether the table has filter columns and port/interface buttons, and how
	 * updateMonitorData fills the filters list.
	 */
	private boolean allowFilters = false;
	
	/**
	 * Filter panel for monitors with filters
	 */
	private MonitorFilterPanel filterPanel;
	
	/**
	 * Read once in initialize and exposed only through isMspEnabled.
	 */
	private boolean mspEnabled;
	   
    /**
     * Bound to the search field through EL; searchAction reads it.
     */
    private String searchText;
    
    /**
     * Bound to the field's visible attribute; searchToggleAction flips it.
     */
    private boolean isSearchVisible;
    
    /**
     * Each getSearchPanel call replaces this with a new field, so searchToggleAction focuses the
     * field from the latest build.
     */
    HtmlInputText searchFld;
    
    /**
     * Per-type filters for the selection view; it stays null when create gets no map, and
     * addEntityAction ignores it when SC_Service is selectable.
     */
    Map<String,Filter> filtersByEntityType;
	
	/**
	 * Factory method for the view.
	 * 
	 * @param editorController Monitor controller
	 * @param allowFilters Should filters be allowed
	 *
	 * @return Monitor entity panel
	 */
	  public static MonitorEntityPanel create(IMonitorEditController editorController, boolean allowFilters) {
		    // Registers the new panel under CONTROLLER before initializing it, then initializes
		    // and returns the instance the registry gives back.
		    MonitorEntityPanel view = (MonitorEntityPanel)ComponentRegistry.register(CONTROLLER, new MonitorEntityPanel());
		    view.initialize(CONTROLLER, editorController, allowFilters, null);
		    return view;
		  }

	/**
	 * Same as the two-argument factory, but also passes per-type selection filters; initialize
	 * copies them.
	 */
	public static MonitorEntityPanel create(IMonitorEditController editorController, boolean allowFilters, Map<String,Filter> filtersByEntity) {
	    MonitorEntityPanel view = (MonitorEntityPanel)ComponentRegistry.register(CONTROLLER, new MonitorEntityPanel());
	    view.initialize(CONTROLLER, editorController, allowFilters, filtersByEntity);
	    return view;
	}

	/**
	 * Overload with no per-type filters.
	 */
	protected void initialize(String accessor, IMonitorEditController editorController, boolean allowFilters) {
		initialize(accessor, editorController, allowFilters, null);
	}


	/**
	 * Order matters here: editorController must be set before getModel is called, and allowFilters
	 * must be set before loadEntities, which reads it. A monitor with no oid is treated as new and
	 * nothing is loaded, so both member collections stay null until the first selection creates
	 * them. Any exception is printed and swallowed, which can leave later fields unset.
	 */
	protected void initialize(String accessor, IMonitorEditController editorController, boolean allowFilters, Map<String,Filter> filters) {
		 try {
		      msg = MessageFactory.loadByType("PMMonitor");
		      this.accessor = accessor;
		      this.mspEnabled = NVManager.isMSPEnabled();
		      this.editorController = editorController;
		      this.monitorData = this.editorController.getModel();
		      this.allowFilters = allowFilters;
		      if(filters != null){
		    	  // Guava's newHashMap copies the entries, so later changes to the caller's map do
		    	  // not reach the selection view.
		    	  this.filtersByEntityType = Maps.newHashMap(filters);
		      }
		      
		      if (monitorData.getOid()!=null) {
		    	  loadEntities();
		      }
		 } 
		 catch (Exception e) {
			 e.printStackTrace();
		 }
    }

	
	public Monitor getmonitorData(){
		return this.monitorData;
	}
	
	/**
	 * Get the component.
	 */
	@Override
	public UIComponent getComponent() {
	    // The tree is assembled only on the first call; on later calls the same root builder is
	    // built again.
	    if (rootPanel == null){
			try {
				// An existing table container is reused; otherwise a retained one is created so
				// that rebuildTable can clear and refill it.
				if (entityTablePanel==null) {
				    entityTablePanel = Component.panel().retain();
				}

				// Build the entity table
				this.entityTable = buildTable();

				// The search panel sits above the table, in the same order that rebuildTable uses.
				entityTablePanel.add(getSearchPanel());

				entityTablePanel.add(entityTable);


				// The header holds the add button, bound to addEntityAction, and the remove-all
				// button, bound to removeAllEntitiesAction; the table container goes below them.
				entityPanel = Component.panel()
				  .add(Component.panel()
					.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title"))
					  .items()
						.add(Component.button(ButtonType.ADD)
						  .actionListener(EL.get(this.accessor, "addEntityAction")))
						.add(Component.button()
						  .titleButton(msg.get(VIEW_MSG_CAT, "removeAllBtn"), true,
						  EL.get(this.accessor, "removeAllEntitiesAction"), null))
						.end())
					.add(entityTablePanel));
				  
				// The table is given the current list only after buildTable has created it; for a
				// new monitor this list is still null.
				setTableModel();
		
				// The popup renders only while popupPanelVisible is true; addEntityAction and
				// editAction swap its body between the selection view and the filter panel.
				popupPanel = Component.simplePopup("MtrEntityPopPanId")
				  .ve("rendered", this, "popupPanelVisible", Boolean.class);
				
				rootPanel = Component.panel()
				  .add(entityPanel.retain())
				  .add(popupPanel);
			} 
			catch (Throwable e) {
			    e.printStackTrace();
				// On failure the root becomes a panel with an error label; because rootPanel is
				// then non-null, later calls show that label and do not retry the build.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
	    }
	    return rootPanel.build();
	}
	
	/**
	 * Get the popup value for whether it should be open.
	 * 
	 * @return Popup visibility
	 */
	public boolean isPopupPanelVisible()
	{
		return popupPanelVisible;
	}
	
	/**
	 * Add the filter columns (when filters are allowed) and the action column to the member table builder.
	 * 
	 * @param table Table builder to add columns to
	 */
	protected void addColumns(BeanTableBuilder table) {
		// With filters allowed, the table gets two filter-indicator columns and an action column
		// with delete, port and interface buttons; otherwise the action column holds only delete.
		if(allowFilters){
			table
			.column("portFilterSet", msg.get(VIEW_MSG_CAT, "portFilterCol"), new FilterFunction("Port Filter"), 50)
			.column("interfaceFilterSet", msg.get(VIEW_MSG_CAT, "interfaceFilterCol"), new FilterFunction("Interface Filter"), 50)
			.column("oid", MessageFactory.get("tablecolumn.action"), cellButtons(getAttributeEL("tableAction"), msg,
            		TableCellButton.CellButton.DELETE, TableCellButton.CellButton.PORT, TableCellButton.CellButton.INTERFACE), 100);
		}
		else{
			table
			.column("oid", MessageFactory.get("tablecolumn.action"), cellButtons(getAttributeEL("tableAction"), msg,
            		TableCellButton.CellButton.DELETE), 100);
		}
	}
	
	@Override
	public String getELName() {
		return accessor;
	}
	
	/**
	 * Return the EL expression for an attribute of this controller.
	 * 
	 * @param attribute Attribute name
	 * @return EL expression
	 */
	public String getAttributeEL(String attribute) {
		// Delegates to EL.get with the accessor name, so every binding this panel builds resolves
		// against the registered controller.
		return EL.get(getELName(), attribute);
	}
	
	public List<MonitorEntity> getTableModel() {
        return tableModel;
    }
	
	/**
	 * Action to occur from the buttons in each table row.
	 * 
	 * @param e Action event
	 */
	public void tableAction(ActionEvent e) {
		try {
            // The button name and row index come from request parameters that TableCellButton puts
            // on each link. An unknown name makes valueOf throw, and a bad index makes parseInt
            // throw; both are logged and swallowed.
            TableCellButton.CellButton buttonClicked = (TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter(TableCellButton.ACTION_PARAM)));
            int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter(TableCellButton.ROW_INDEX_PARAM));
            switch (buttonClicked) {
                case DELETE:
                    performDelete(rowIndex);
                    break;
                case INTERFACE:
                	// The type string is handed to MonitorFilterPanel.create to pick which filter
                	// is edited.
                	editAction(rowIndex, "Interface");
                	break;
                case PORT:
                	editAction(rowIndex, "Port");
                	break;
                default:
                    break;
            }
        }
        catch (Exception ex) {
        	LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
        }
    }
	
	/**
	 * Delete an entity from the table.
	 * 
	 * @param rowIndex Row to be deleted
	 */
	protected void performDelete(int rowIndex) {
		try {
            // A null or empty table does nothing. An index outside the list throws, and the
            // message is shown through Notify.
            if (CollectionUtils.isNotEmpty(tableModel)) {
                // The entity is read before the row is removed because entityMembersModel is keyed
                // by the entity itself.
                MonitorEntity entity = tableModel.get(rowIndex);
                this.entityMembersModel.remove(entity);
                tableModel.remove(rowIndex);
                
                // Writes the reduced member set back into the monitor; the table itself is not
                // rebuilt here.
                updateMonitorData();
            }
        } 
		catch (Exception ex) {
            Notify.getInstance().error(ex.getMessage());
        }
	}
	
	/**
	 * Launch selection view to add an entity or entities.
	 * 
	 * @param e Action event
	 */
	public void addEntityAction(ActionEvent e) {
		try {
			List<String> types = editorController.getSelectionEntityTypes();
			// Multi-select is on, and this panel is the listener, so selectionApplied receives the
			// apply and close events.
			selectionView = Component.entitySelectionPanel(types)
					.multiSelect(true)
					.listener(this);
			// The preselection holds only the monitor's equipment oids; group and target members
			// are not preselected.
			selectionView.currentSelection(Lists.newArrayList(this.monitorData.getEquipment()));
			
			// When services are selectable, the fixed service filter takes precedence and the
			// per-type filters are not passed.
			if(types.contains("SC_Service")){
				selectionView.filter(getServiceFilter());
			}
			else if(filtersByEntityType != null){
				selectionView.filtersByEntityType(filtersByEntityType);
			}
			
			selectionView.usedInPopup(true);
			
			// turn off the properties panel and put the table in a popup
			editorController.setPropsPanelVisible(false);
			// The popup header is removed, and the body is set to the newly built selection view,
			// replacing any filter panel left from editAction.
			popupPanel.headerRemove();
			popupPanel.body(selectionView.<UIComponent>build());
			
			// The model is loaded only in the service case, after the view has been built with its
			// filter.
			if(types.contains("SC_Service")){
				selectionView.loadModel();
			}
	        // The popup stays open and the editor stays disabled until selectionApplied sees a
	        // closing event.
	        this.popupPanelVisible = true;
	        editorController.setState(IEditorStateController.STATE.DISABLED);
		}
		catch (Throwable t) {
			// Errors are printed and swallowed, so the properties panel can be left hidden without
			// the popup opening.
			t.printStackTrace();
		}
	}
	
	/**
	 * Return a filter to pick only OpenStack servers out of service
	 * 
	 * @return OpenStack filter
	 */
	private Filter getServiceFilter(){
      // Builds an SC_Service filter with one AND group holding a single reference criterion: the
      // technology-type attribute must equal the reference value, and the criterion is marked
      // read-only.
      BeanInfo bInfo = NVManager.getInstance().getBeanInfo("SC_Service");
      Filter filter = new Filter("SC_Service");
      List<String> oids = Lists.newArrayList(OPENSTACK_SERVER_DEF);
      FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
      FilterReferenceCriteria<String> ref = new FilterReferenceCriteria("SC_Service", 
                                       bInfo.getAttributes().get("com.obviro.redcell.service.Service_TechnologyType"), 
                                       FilterOperator.EQUAL, 
                                       new HashSet(oids)); 
      ref.setProperty(FilterCriteriaProperty.READONLY);
      group.addFilter(ref);
      filter.setFilterCriteria(group);
      
      return filter;
	}
	
	/**
	 * Action to remove all entities from view.
	 * 
	 * @param e Action event
	 */
	public void removeAllEntitiesAction(ActionEvent e) {
	    // Only rows now in tableModel are removed from the member map, so after a search narrows
	    // the table, members hidden by the search remain.
	    if (CollectionUtils.isNotEmpty(tableModel)) {
	        for (MonitorEntity entity : tableModel) {
	        	this.entityMembersModel.remove(entity);
	        }
	    	this.tableModel.clear();
			// The table is rebuilt before the write-back, so the empty list is shown and the
			// monitor's lists are cleared.
			updateEntityViewModels();
	        updateMonitorData();
	    }
	}

	
	/**
	 * Create a monitor entity from an entity picked in the selection view.
	 * 
	 * @param entity Selected entity
	 * @return Monitor entity
	 */
	protected MonitorEntity createEntity(BeanEntity entity){
        // Uses NVManager's global summary map, keyed by the selected entity's id, while
        // loadEntities asks the DSI service instead.
        BeanSummary summary = NVManager.getInstance().getSummary().get(entity.getEntityID());
        // Called before the typeMap lookup just below so the display name is already cached.
        addType(summary);
        MonitorEntity monitorEntity = new MonitorEntity();
        monitorEntity.setEntityType(summary.getEntityType());
        monitorEntity.setEntityTypeName(typeMap.get(summary.getEntityType()));
        monitorEntity.setOid(summary.getOid());
        monitorEntity.setName(summary.getName());
        return monitorEntity;
	}

	/**
	 * Selections add to, not replace, the current members; an oid chosen again adds a second
	 * member and table row.
	 */
	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		try {
			// Events are ignored unless the popup is open, meaning addEntityAction has started a
			// selection.
			if (this.popupPanelVisible) {
				// The collections are created here for new monitors, since initialize skipped
				// loadEntities for them.
				if(this.entityMembersModel == null){
					this.entityMembersModel = Maps.newHashMap();
				}
				if(this.tableModel == null){
					this.tableModel = Lists.newArrayList();
				}
		        // Only select events add members; the table rebuild and write-back run even when
		        // the selection is empty.
		        if (event.getType() == EntitySelectionEvent.Type.SELECT_MULTI || event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
		        	List<BeanEntity> beans = event.getSelection();
		        	if(CollectionUtils.isNotEmpty(beans)){
		        		for(BeanEntity entity : beans){
		        			MonitorEntity monitorEntity = this.createEntity(entity);
							this.entityMembersModel.put(monitorEntity, monitorEntity);
							this.tableModel.add(monitorEntity);
		        		}
		        	}
	                updateEntityViewModels();
	                updateMonitorData();
		        }
				// Checked separately from the select branch, so a single event can both add
				// members and close the popup.
				if (event.getType().isClosingAction()){
					this.popupPanelVisible = false;
			        editorController.setPropsPanelVisible(true);
			        editorController.setState(IEditorStateController.STATE.ENABLED);
				}
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * Apply the edited model unless the action was cancelled, then close the popup.
     *
     * @param action Action to apply
     * @param model Model to update
     */
	@Override
	public void invokeAction(ACTION action, MonitorEntity model) {
		// Any action other than cancel replaces the row at editIndex, which editAction set, and
		// puts the edited model into the member map before writing back.
		if (action != ACTION.CANCEL) {
			tableModel.set(this.editIndex, model);
			this.entityMembersModel.put(model, model);
			updateMonitorData();
		}
		
		// The index is reset to -1 and the popup and editor are restored whether or not the edit
		// was applied.
		this.editIndex = -1;
		this.popupPanelVisible = false;

		editorController.setPropsPanelVisible(true);
		editorController.setState(IEditorStateController.STATE.ENABLED);
	}
	
	
	/**
	 * Validate the action; no validation is done here.
	 * 
	 * @param action Action to apply
	 * @param model Model to update
	 * 
	 * @return Always null
	 */
	@Override
	public String validateAction(ACTION action, MonitorEntity model) {
		// No validation is done, so every action is accepted.
		return null;
	}

    /**
     * Shared factory for the action-column renderer, used by addColumns.
     */
    public static TableCellButton cellButtons(String actionListener,
                                              IMessages msg,
                                              TableCellButton.CellButton... buttons) {
        return new TableCellButton(actionListener, msg, buttons);
    }
    
    /**
     * Fetches the BeanInfo only for types not seen before and caches the type's name as its
     * display name.
     */
    private void addType(BeanSummary summary){
    	if(!this.typeMap.containsKey(summary.getEntityType())){
    		BeanInfo info = NVManager.getInstance().getBeanInfo(summary.getEntityType());
            this.typeMap.put(summary.getEntityType(), info.getName());
    	}
    }

    /**
     * Builds a bean table sorted by MonitorEntityBeanSorter with name as the default sort. The
     * entity column renders the oid through the summary function, the rows come from the
     * tableModel EL, and pages hold 4 rows; addColumns then appends the filter and action columns.
     */
    private AbstractTableBuilder<?> buildTable() {
        BeanTableBuilder tbl = null;
        tbl = Component.table()
                .bean("entityTable")
                    .sortProvider(new MonitorEntityBeanSorter(), 0)
                    .defaultSortColumn("name")
                    .column("oid", msg.get(VIEW_MSG_CAT, "entityNameCol"), UserColumnFunctions.summary())
                    .column("entityTypeName", msg.get(VIEW_MSG_CAT, "entityTypeCol"), 150)
                    .modelEL(getAttributeEL("tableModel"))
                    .paginated(4)
                    .style(SkinType.DEFAULT);
        this.addColumns(tbl);
        return tbl;
    }
    
    /**
     * Rows that are not filterable are skipped silently. Otherwise a filter panel is created with
     * this panel as its controller, and the row index is stored so that invokeAction can write the
     * edited entity back to the same row.
     */
    private void editAction(int rowIndex, String filterType) {
        try {
        	MonitorEntity entity = this.tableModel.get(rowIndex);
        	
        	// Disabling editing for entities that cannot have port or interface filters
        	if(!entity.isFilterable()){
        		return;
        	}
        	
        	this.filterPanel = MonitorFilterPanel.create(this, filterType);
        	this.filterPanel.setModel(entity);

        	this.editIndex = rowIndex;
        	
            // turn off the properties panel and put the table in a popup
        	this.editorController.setPropsPanelVisible(false);
        	this.popupPanel.headerRemove();
        	this.popupPanel.body(this.filterPanel.getComponent());
            
        	this.popupPanelVisible = true;
        	this.editorController.setState(IEditorStateController.STATE.DISABLED);
        }
        catch (Throwable t) {
            LOG.error("Error editing entity", t);
        }
    }
    
    /**
     * Populate the q&d bean maps and the table model data model lists
     */
    protected void loadEntities(){
    	// Equipment oids and group oids are merged into one lookup list.
    	List<String> entityOids = Lists.newArrayList();
    	entityOids.addAll(monitorData.getEquipment());
    	entityOids.addAll(monitorData.getGroups());

    	// Existing collections are cleared and reused rather than replaced, so the table, which
    	// was given tableModel directly, keeps pointing at the live list.
    	if(this.entityMembersModel != null){
    		this.entityMembersModel.clear();
    	}
    	else{
    		this.entityMembersModel = Maps.newHashMap();
    	}
    	
    	if(this.tableModel != null){
    		this.tableModel.clear();
    	}
    	else{
    		this.tableModel = Lists.newArrayList();
    	}
    	
    	// Add any filters
    	Map<String,MonitorEntity> filterMap = Maps.newHashMap();
    	if(monitorData.getFilters() != null){
    		for(MonitorEntity entity : monitorData.getFilters()){
    			// Even if the data manager hasn't specified whether this is filterable
    			// here we can determine it by whether it is a monitor that allows filters.
    			if(this.allowFilters){
    				filterMap.put(entity.getOid(), entity);
    			}
    			if(!entityOids.contains(entity.getOid())){
    				entityOids.add(entity.getOid());
    			}
    		}
    	}
    	
    	MonitorEntity filterEntity = null;
    	if(CollectionUtils.isNotEmpty(entityOids)){
    		// One bulk summary lookup builds a row per returned summary, so an oid with no summary
    		// gets no row, and row order follows the map's values.
    		Map<String,BeanSummary> results = editorController.getDSIService().getSummaries(entityOids);
    		for(BeanSummary summary : results.values()){
	    		addType(summary);        
		        MonitorEntity monitorEntity = new MonitorEntity();
		        monitorEntity.setEntityType(summary.getEntityType());
		        monitorEntity.setEntityTypeName(this.typeMap.get(summary.getEntityType()));
		        monitorEntity.setOid(summary.getOid());
	            monitorEntity.setName(summary.getName());        

	            // A row whose oid has a filter entry takes that entry's port and interface
	            // filters.
	            if(filterMap.containsKey(summary.getOid())){
	            	filterEntity = filterMap.get(summary.getOid());
	            	monitorEntity.setPortFilter(filterEntity.getPortFilter());
	            	monitorEntity.setInterfaceFilter(filterEntity.getInterfaceFilter());
	            }
	            
		        this.entityMembersModel.put(monitorEntity, monitorEntity);
		        this.tableModel.add(monitorEntity);
    		}
    	}
    	
    	// Retrieve all summaries
    	entityOids.clear();
    	// The list is reused for the targets' equipment manager oids. Each target becomes its own
    	// row carrying its subject key fields; for example, two targets on one manager give two
    	// rows with the same oid and name but different keys.
    	List<MonitorTarget> targets = monitorData.getTargets();
    	if(targets != null){	
    		for(MonitorTarget target : targets){
    			entityOids.add(target.getEquipmentMgrOID());
    		}

    		Map<String,BeanSummary> results = editorController.getDSIService().getSummaries(entityOids);
    		BeanSummary summary = null;
    		for(MonitorTarget target : targets){
    			summary = results.get(target.getEquipmentMgrOID());
            addType(summary);        
            MonitorEntity monitorEntity = new MonitorEntity();
            monitorEntity.setEntityType(summary.getEntityType());
            monitorEntity.setEntityTypeName(typeMap.get(summary.getEntityType()));
            monitorEntity.setOid(summary.getOid());
            monitorEntity.setName(summary.getName());
            
            monitorEntity.setSubjectKeyType(target.getSubjectKeyType());
            monitorEntity.setSubjectKeyValue(target.getSubjectKeyValue());
            monitorEntity.setKeyValues(target.getKeyValues());
    			entityMembersModel.put(monitorEntity, monitorEntity);
    			tableModel.add(monitorEntity);
    		}
    	}
    }
    
    /**
	 * Rebuild the table
	 */
	private void rebuildTable(){
		// Needs the container from getComponent. The container is emptied and refilled in the same
		// order as the first build, then built again.
		entityTablePanel.clear();
		
        this.entityTable = buildTable();
        
		entityTablePanel.add(getSearchPanel());
		entityTablePanel.add(entityTable);
		entityTablePanel.build();
	}
	
	/**
	 * Set the model for the table
	 */
	private void setTableModel(){
		// The model is set only on a BeanTableBuilder, which is what buildTable returns.
		if(entityTable instanceof BeanTableBuilder){
			((BeanTableBuilder)entityTable).model(this.tableModel);
		}
	}
	
	/**
	 * Call to refresh the table data model and rebuild the table
	 */
	private void updateEntityViewModels(){
		// The table is rebuilt first, then handed the current tableModel.
		rebuildTable();
        setTableModel();
	}
	
	/**
	 * Update the model of the monitor with the views data model.
	 */
	protected void updateMonitorData(){
		// The monitor's own lists are cleared in place and refilled from every member, not just
		// the visible rows; only targets is created when missing.
		List<String> entityMembers = monitorData.getEquipment();
		List<String> groupMembers = monitorData.getGroups();
		List<MonitorEntity> filters = monitorData.getFilters();
		List<MonitorTarget> targets = monitorData.getTargets();
	    if(targets == null){
	    	targets = Lists.newArrayList();
	    	monitorData.setTargets(targets);
	    }
		
        entityMembers.clear();
        groupMembers.clear();
        filters.clear();
        targets.clear();
        boolean addToFilter = false;
		// The branches are tried in order. Equipment groups go to groups and count as filterable.
		// Next, when filters are allowed and the type ID contains QOS or the entity type is
		// neither Interface nor Port, the entity goes only to filters. Listed subject key types
		// become targets, type IDs with either storage marker make a target, and everything else
		// goes to equipment. For example, with filters allowed, a Port under a non-QOS monitor
		// skips the second branch.
		for(MonitorEntity monitorEntity : this.entityMembersModel.values()) {
			addToFilter = false;
			
	        if (monitorEntity.getEntityType().equals("RC_EquipmentGroup")) {
	        	groupMembers.add(monitorEntity.getOid());
	        	addToFilter = true;
	        }
	        else if(this.allowFilters && 
	        		(monitorData.getTypeID().contains("QOS") || (!monitorEntity.getEntityType().equals("Interface") && !monitorEntity.getEntityType().equals("Port")))){
	        	addToFilter = true;
	        }
	        else if (monitorEntity.getSubjectKeyType() != null && ((monitorEntity.getSubjectKeyType().equals("IPSLA")) || (monitorEntity.getSubjectKeyType().equals("IPSLAEthernet")) || 
	        			(monitorEntity.getSubjectKeyType().startsWith("CiscoY1731")) || (monitorEntity.getSubjectKeyType().equals("VRF")) || (monitorEntity.getSubjectKeyType().equals("RPM")))) {
	            	// A target with a list of key values carries that list; otherwise it carries
	            	// the single subject key value.
	            	if (monitorEntity.getKeyValues().size()>0){
	            		MonitorTarget target = new MonitorTarget();
	                    target.setEquipmentMgrOID(monitorEntity.getOid());
	                    target.setSubjectKeyType(monitorEntity.getSubjectKeyType());
	                    target.setSubjectOID(null);
	                    target.setKeyValues(monitorEntity.getKeyValues());
	                    targets.add(target);
	            	}
	            	else{
	            		MonitorTarget target = new MonitorTarget();
	                    target.setEquipmentMgrOID(monitorEntity.getOid());
	                    target.setSubjectKeyType(monitorEntity.getSubjectKeyType());
	                    target.setSubjectKeyValue(monitorEntity.getSubjectKeyValue());
	                    target.setSubjectOID(null);
	                    targets.add(target);
	            	}
	        }
	        else if (monitorData.getTypeID().contains("EMCLun") || monitorData.getTypeID().contains("EMCPort")) {
	        	MonitorTarget target = new MonitorTarget();
	            target.setEquipmentMgrOID(monitorEntity.getOid());
	            target.setSubjectKeyType(monitorEntity.getSubjectKeyType());
	            target.setSubjectKeyValue(monitorEntity.getSubjectKeyValue());
	            target.setSubjectOID(null);
	            targets.add(target);
	        }
	        else {
	            entityMembers.add(monitorEntity.getOid());
	        }
	        
	        // This line ensures that only filterable entities are added to the Filters collection.
	        if(this.allowFilters && (addToFilter || monitorEntity.getPortFilter() != null || monitorEntity.getInterfaceFilter() != null)){
	        	filters.add(monitorEntity);
	        }
		}

		// Marks the monitor as changed so the editor sees that there are edits.
		monitorData.setModified(true);
	}

	/**
	 * Cell button struct.
	 * 
	 * 
	 */
	 public static class TableCellButton extends ColumnFunctions.ColumnView {
		 
	        /**
	         * Each constant's name is sent as the action parameter and is also the prefix of its
	         * message keys.
	         */
	        public static enum CellButton {DELETE, PORT, INTERFACE}

	        CellButton[] buttons;
	        String actionListener;
	        IMessages msg;
	        String MSG_CAT;

	        public static final String ACTION_PARAM = "actionId";
	        public static final String ROW_INDEX_PARAM = "rowIndex";
	        public static final String COL_ID_PARAM = "colId";
	        /**
	         * Link ids are this prefix plus the button's position, so the first button's link is
	         * cbl_0.
	         */
	        private static final String LNK_ID = "cbl_" ;

	        public static CellButton getAction() {
	            return CellButton.valueOf(FacesUtils.getRequestParameter(ACTION_PARAM));
	        }

	        public static int getIndex() {
	            return Integer.parseInt(FacesUtils.getRequestParameter(ROW_INDEX_PARAM));
	        }

	        /**
	         * Each instance keeps the EL action listener, the message source and the ordered
	         * buttons; messages are read from the actions.table.button category.
	         */
	        protected TableCellButton(String actionListener, IMessages msg, CellButton... buttons) {
	            super(0);
	            this.buttons = buttons;
	            this.actionListener = actionListener;
	            this.MSG_CAT = "actions.table.button";
	            this.msg = msg;
	        }

	        @Override
	        public UIComponent apply(ColumnDescriptor col) {
	            // The group is 19 pixels wide per button. Each link posts the button name, the row
	            // index from the idx variable and the column value to the shared action listener,
	            // and shows a 16 pixel icon whose alt text is the tooltip.
	            int index = 0;
	            PanelBuilder pb = Component.panel().id("btnGrp");
	            pb.style().width(buttons.length * 19).end();

	            for (CellButton button : buttons) {
	                LinkBuilder lb = Component.link()
	                        .action(actionListener)
	                        .id(LNK_ID + index++)
	                        .param(ACTION_PARAM, button.name())
	                        .param(ROW_INDEX_PARAM, "#{idx.index}")
	                        .param(COL_ID_PARAM, getELValue(col))
	                        .add(Component.image().imagePath(getImage(button))
	                                .alt(getToolTip(button)).style().width(16).height(16).end().vertAlignMiddle());
	                pb.add(lb);
	            }
	            return pb.build();
	        }

	        private String getToolTip(CellButton button) {
	            // The key is the lower-cased button name plus a suffix; for DELETE, tooltip text
	            // is read from delete.tooltip.
	            return msg.get(MSG_CAT, String.format("%s.%s", button.name().toLowerCase(), "tooltip"));
	        }

	        private String getImage(CellButton button) {
	            // Same scheme as the tooltip; for PORT, the icon path is read from port.icon.
	            return msg.get(MSG_CAT, String.format("%s.%s", button.name().toLowerCase(), "icon"));
	        }
	    }

	    /**
	     * Renders two panels that show the true or false icon only when the cell's value equals
	     * 'true' or 'false'; any other value renders neither.
	     */
	    static class FilterFunction extends ColumnFunctions.ColumnView {
	    	
	       /**
	        * The constructor always replaces this default; the title is prefixed to the Configured
	        * and Not Configured tooltips.
	        */
	       private String title = "Interface Filter";

	       protected FilterFunction(String title) {
	            super(1);
	            this.title = title;
	        }

	        @Override
	        public UIComponent apply(ColumnDescriptor col) {
	        	String trueIcon = MessageFactory.get("view.attribute.icon" + ".true");
	        	String falseIcon = MessageFactory.get("view.attribute.icon" + ".false");
	
	            return Component.panel()
	                    .add(Component.panel()
	                                  .ve("rendered", String.format("#{%s == 'true'}", getELValue(col, true)), Boolean.class)
	                                  .add(Component.image().imagePath(trueIcon)
	                                          .ve("title",  title + " Configured", String.class)
	                                          .style().floating(FloatType.LEFT).margin(Corner.RIGHT, 4).end()))
	                    .add(Component.panel()
	                                  .ve("rendered", String.format("#{%s == 'false'}", getELValue(col, true)), Boolean.class)
	                                  .add(Component.image().imagePath(falseIcon)
	                                          .ve("title", title + " Not Configured", String.class)
	                                          .style().floating(FloatType.LEFT).margin(Corner.RIGHT, 4).end()))
	                    .build();
	        }
	    }
	    
	    /**
	     * Get the entity members, group members and any filters of this monitor.
	     */
		@Override
	    public List<MonitorEntity> getDataModel() {
	    	//-- entity members
	          List<MonitorEntity> entityList = Lists.newArrayList(entityMembersModel.values());
	    	
	          // Built from the member map rather than tableModel, so a narrowing search does not
	          // shrink the data model.
	          return entityList;
	    }

		/**
		 * @return the mspEnabled
		 */
		public boolean isMspEnabled() {
			return mspEnabled;
		}
	      

      /**
	 *  Build the search panel with a toggle link and the search field.
	*/
   private UIComponent getSearchPanel()
    {
		// A new field is created on every call. Its value and visibility are bound to searchText
		// and searchVisible, and it fires searchAction.
		searchFld = (HtmlInputText) Component.inputText("srvrLogsrchTxt")
				.size(24).styleCSS("outline:none;")
				.title(MessageFactory.get("paginator",5)) 
				.ve("value", EL.get(getELName(), "searchText"), String.class)
				.ve("visible", EL.get(getELName(), "searchVisible"), Boolean.class)
				.actionListener(EL.get(getELName(), "searchAction"))
				.build();

        // A two-column grid pairs the toggle link, which submits partially to searchToggleAction,
        // with the search field.
        return Component.panel()
        		.style()
        			.padding(10,0,10,0)
    			.end()
                .add(Component.grid()
                        .cols(2)
                                .add(Component.link()
                                                .action(EL.get(getELName(), "searchToggleAction"))
                                                .partialSubmit(true)
                                                .add(Component.text()
                                                                .styleClass("tbarTxt")
                                                                .styleCSS("margin-right:2px;")
                                                                .value(msg.get("view.monitor.entity.edit", "button.search"))))
                               .add(searchFld))
                .build();
    }
    
    /**
	 * Sort provider for the entity table; the entity column sorts by name.
	 */
	public class MonitorEntityBeanSorter implements ITableSortProvider<MonitorEntity> {

		@Override
		public List<MonitorEntity> currentModelFor(int sortProviderId) { 
			// Sorting works on the live tableModel list, so it orders only the rows currently
			// shown.
			return tableModel;
		}
		
		@Override
		public Comparable<?> valueFor(MonitorEntity bean, String columnName) {
			try {
				if (bean != null){
					// The entity column, whose field is oid, sorts by name; every other column
					// gets 0, which leaves those rows unordered.
					if ("oid".equals(columnName)) {
						return bean.getName();
					}
				}
			} catch (Exception e) {
				
			}
			return 0;
		}
	}   
	
	/**
	 * @return the searchtext
	 */
	public String getSearchText() 
	{
		return searchText;
	}
	
	/**
	 * Filter the table model to the entities whose name or key display string contains the search text.
	 * @param e Action event
	 */
	public void searchAction(ActionEvent e){
		
		// Both collections are null for a new monitor before any selection, and then there is
		// nothing to filter.
		if(this.tableModel == null || this.entityMembersModel == null){
			return;
		}
		this.tableModel.clear();

		// A null search text counts as empty; since every string contains the empty string, all
		// members come back.
		String searchLC = searchText == null ? "" : searchText.toLowerCase();
		for (MonitorEntity entity : this.entityMembersModel.values()){
			// Matching ignores case on the name or the key display string; for example, the text
			// Core matches the name core-router-1.
			if (entity.getName().toLowerCase().contains(searchLC)
					|| (entity.getKeyDisplayString()!=null && entity.getKeyDisplayString().toLowerCase().contains(searchLC))) {
				this.tableModel.add(entity);
			}
		}
	}
	
	public void setSearchText(String searchText){
		this.searchText = searchText;
	}
	
	public void setSearchVisible(boolean isSearchVisible){
		this.isSearchVisible = isSearchVisible;
	}
	
	public void searchToggleAction(ActionEvent e){
		
		// Showing the field only moves focus to it; hiding the field also undoes any search.
		setSearchVisible(!isSearchVisible);
		
		if(isSearchVisible()){
			searchFld.requestFocus();
		}else if(this.tableModel != null && this.entityMembersModel != null)
		{
			// The table list is refilled in place with every member, so rows a search hid
			// reappear.
			this.tableModel.clear();
			this.tableModel.addAll(this.entityMembersModel.values());
		}		
	}
	
	public boolean isSearchVisible(){
		return isSearchVisible;
	}
}
