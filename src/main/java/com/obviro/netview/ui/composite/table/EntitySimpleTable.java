/*
 * Shows a table of BeanEntity rows that tracks which rows are selected, builds its context menu
 * and popup lazily, and supplies tooltip data for its cells. The rows come from setModel, or, once
 * setModelEL has been called, from an EL expression that is read again on setModel, refresh and
 * every getDataModel call. Selection goes through the RowSelectionTracker: the row selector is
 * bound to it, and right-clicks and mobile clicks set a single row in it and notify the row
 * selection listener. preBuildInit must run before the table is built so that the sorter and
 * tooltip components exist; until then getIdForTooltip returns null.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.app.core.menu.MenuModelHolder;
import com.obviro.netview.app.core.menu.MenuSelectionComponent;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTip;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ToolTip;
import com.obviro.netview.ui.composite.table.domain.EntityRowSelectionTracker;
import com.obviro.netview.ui.composite.table.domain.EntityTableSorter;
import com.obviro.netview.ui.composite.table.domain.RowSelectionTracker;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.nva.AdapterFactory;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IFilterProvider;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.ui.RowSelector;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.component.ext.ClickActionEvent;
import com.icesoft.faces.component.ext.RowSelectorEvent;

import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.ListDataModel;

public class EntitySimpleTable extends SimpleTable<List<BeanEntity>> implements IDataSourceHandler<List<BeanEntity>>, ITTDataSource<EntityToolTipInfo> {
	
	EntityTableSorter  sortHandler;
	
	List<BeanEntity> model;

	MenuManager<List<BeanEntity>> menuManager;
	
	PopupController popupController;
	
	RowSelectionTracker<BeanEntity> tracker;
	
	EntityToolTip entityToolTip;
	
	ToolTip tooltip;
	
	ITTDataSource<? extends IToolTipInfo> ttSource;
	
	RowSelector rs;
	
	/**
	 * Set by a context-menu click or a repeat mobile click so that the next setModel keeps the
	 * selection; setModel then resets it to false.
	 */
	boolean rightClickOccurred;
	
	boolean multiSelection;
	
	IFilterProvider filterProvider;
	
	boolean isToolTipDisabled;
	
	/**
	 * When set, this expression wins over the list passed to setModel and is read against the
	 * current FacesContext.
	 */
	ValueExpression modelEL;
	
	boolean isMobile;
	
	public EntitySimpleTable(String id, String actionsId, BeanInfo entityType){
		super(id, actionsId);
		setEntityType(entityType);
		// EM_Alarm entities get the EntityRowSelectionTracker subclass; every other type,
		// including a null entityType, gets the plain tracker.
		if(entityType != null && entityType.getEntityType().equals("EM_Alarm")) tracker = new EntityRowSelectionTracker<BeanEntity>(false);
		else tracker = new RowSelectionTracker<BeanEntity>(false);
		// Mobile mode is only checked when an actions id is given; without one isMobile stays
		// false.
		if(actionsId != null) isMobile = AdapterFactory.isMobile(NVManager.getSessionId());
	}
	
	
	public void setModelEL(String modelEL){
		this.modelEL = ContextUtil.createValueExpression(modelEL, List.class);
	}
	
	public void addFilterProvider(IFilterProvider filterProvider){
		this.filterProvider = filterProvider;
	}
	
	public void addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource){
		this.ttSource = ttSource;
	}
	
	public void isToolTipDisabled(boolean isDisabled){
		this.isToolTipDisabled = isDisabled;
	}
	
	public void setModel(List<BeanEntity> model){
		// Once modelEL is set, the argument is ignored and the model is read from the expression.
		if(modelEL == null) this.model = model;
		else initModelEL();
		// A normal model change clears the selection; right after a menu click the selection is
		// kept once and the flag is reset, so the following call clears again.
		if(tracker != null && !rightClickOccurred)tracker.clear();
		else rightClickOccurred = false;
	}
	
	@Override
	public MenuPopup getContextMenu(){
		// Built once per table and only when an actions id exists; on mobile no context menu is
		// built, so contextMenu keeps its current value and actions come from onMobileClick.
		if(actionsId != null && menuManager == null){
			if(isMobile){
				menuManager = new MenuManager<List<BeanEntity>>(getELName() + ".menuManager", this, getPopupController());
			} else {
				menuManager = new MenuManager<List<BeanEntity>>(getELName() + ".menuManager", entityType.getEntityType(), this, getPopupController());
				contextMenu = menuManager.buildContextMenu(controllerId, "displayMenu");
			}
		}
		return contextMenu;
	}
	
	public void onMobileClick(ClickActionEvent event){
		//Was this already selected?
		if(tracker.containsKey(event.getRow()) && tracker.get(event.getRow())){
			rightClickOccurred = true;
			// The clicked row index is used directly as the model index, and menuManager must
			// already exist from getContextMenu.
			BeanEntity selection = model.get(event.getRow());
			MenuModelHolder mh = menuManager.buildTreeTableModel(selection);
			if (mh == null) {
				// An entity with no menu model gets an error notice and no popup.
				Notify.getInstance().error("No actions associated with this selection");
				return;			
			}
			GenericPopup p = new GenericPopup("Menu Selection", null, new MenuSelectionComponent(mh));
			p.setStyle(PopupStyle.DEFAULT_NO_PAD_BLACK);
			getPopupController().display(p);
		} else {
			tracker.clear();
			if(rs != null){
				rs.setClickedRow(event.getRow());
			}
			tracker.setRowSelected(event.getRow());
			if(rowSelectionListener != null) rowSelectionListener.rowSelectionChange(new SelectionEvent(event.getRow(), tracker));
		}
	}
	
	public void displayMenu(DisplayEvent event){
		//Only when multiselect is off or less than 2 items are selected.
		if(!multiSelection || (multiSelection && getCurrentSelection().size() < 2)){
			// When parsing yields null, the event changes nothing.
			CellContext ct = CellContext.parseContext(String.valueOf(event.getContextValue()));
			if(ct != null){
				rightClickOccurred = true;
				tracker.clear();
				if(rs != null){
					rs.setClickedRow(ct.getRow());
				}
				tracker.setRowSelected(ct.getRow());
				if(rowSelectionListener != null) rowSelectionListener.rowSelectionChange(new SelectionEvent(ct.getRow(), tracker));
			}
		}
	}
	
	public List<BeanEntity> getCurrentSelection(){
		return tracker.getCurrentSelection();
	}
	
	/**
	 * Does nothing without a refresh listener; otherwise it clears the selection before the
	 * listener reloads, then reads the EL model again.
	 */
	public void refresh(){
		if(hasRefreshListener()) {
			tracker.clear();
			getRefreshListener().refreshDataModel();
			initModelEL();
		}
	}
	
	public MenuManager<List<BeanEntity>> getMenuManager(){
		return menuManager;
	}
	
	private void createPopupController(){
		// The popup controller id is the controller id plus "PT", e.g. "tbl1" gives "tbl1PT";
		// getPopupController creates it on first use.
		popupController = PopupController.create(controllerId.concat("PT"), this);
	}
	
	public PopupController getPopupController(){
		if(popupController == null) createPopupController();
		return popupController;
	}
		
	public UIComponent getPopupPanels(){
		return getPopupController().getComponent();
	}
		
	/**
	 * Builds the row selector for the given column and wires its listeners.
	 */
	public UIComponent createRowSelector(UIColumn column) {
		// The selector's value is bound through EL to the tracker, and selection events call
		// rowSelection on this table.
		rs = (RowSelector) Component.table().rowSelector(controllerId + "RS")
			.enhanceMulti(multiSelection)
			.selectListener(String.format("#{%s.rowSelection}", getELName()))
			.ve("value", tracker.getExpressionString(getELName(), "tracker"), Boolean.class).build();
		// Mobile tables with actions and no explicit selector options stop toggling on click and
		// send clicks to onMobileClick.
		if(isMobile && selectorOptions == null && actionsId != null){
			rs.setToggleOnClick(false);
			rs.setClickListener(ContextUtil.createMethodBinding(EL.get(controllerId, "onMobileClick"), ClickActionEvent.class));
		}
		// Explicit selector options set the toggle behaviour and click listener, each only when
		// given.
		if(selectorOptions != null){
			if(selectorOptions.toggleOnClick != null) rs.setToggleOnClick(selectorOptions.toggleOnClick);
	    	if(selectorOptions.clickListener != null) rs.setClickListener(ContextUtil.createMethodBinding(selectorOptions.clickListener, ClickActionEvent.class));
		}
		column.getChildren().add(rs); 
		return rs;
	}


	public void rowSelection(RowSelectorEvent event){
		// Passes the selector event on with the tracker, so the listener can read the whole
		// selection.
		if(rowSelectionListener != null) rowSelectionListener.rowSelectionChange(new SelectionEvent(event, tracker));
	}
	
	public RowSelectionTracker<BeanEntity> getTracker(){
		return tracker;
	}
	
	public void setMultipleSelection(boolean multiSelection){
		this.multiSelection = multiSelection;
	}
	
	
	public void preBuildInit(){
		// The sorter is created only once and is given the tracker and columns before it applies
		// its sort expressions to this table.
		if(isSortable && sortHandler == null) {
			sortHandler = new EntityTableSorter(EL.chain(getELName(), "sortHandler"),  entityType, tracker, columns);
			sortHandler.applySortExpressions(this);			
		}
		// An explicit tooltip source wins; the built-in entity tooltip is added only when tooltips
		// are enabled and the table is not mobile. Both use the "ET" suffix, and at most one of
		// them is created.
		if(ttSource != null){
			if(tooltip == null){
				tooltip = ToolTip.create(controllerId + "ET", (ITTDataSource) ttSource);
				addComponent(tooltip.getComponent());
			}
		}else if(!isToolTipDisabled && !isMobile && entityToolTip == null){
			entityToolTip = EntityToolTip.create(controllerId + "ET", this);
			addComponent(entityToolTip.getComponent());		
		}
	}
	
	
	public String getIdForTooltip(ColumnDescriptor col){
		if(isMobile)return null;
		// A column gets a tooltip id only when the registry has a tooltip context for this entity
		// type and attribute and a tooltip component already exists.
		if(Registry.getToolTipContext(entityType.getEntityType(), col.getAttrName()) != null){
			if(tooltip != null){
				return tooltip.getUniqueId();
			}
			else if(entityToolTip != null){
				return entityToolTip.getUniqueId();
			}
		}
		return null;	
	}
	
	
	@Override
	public EntityToolTipInfo getToolTipValue(String componentId, Object contextValue) {		
		CellContext cc = CellContext.parseContext(String.valueOf(contextValue));
		if(cc != null){
			// The parsed row indexes straight into the model list.
			BeanEntity entity = model.get(cc.getRow());
			ToolTipContext context = Registry.getToolTipContext(entity.getEntityType(), cc.getAttrName());
			
			// User-datasource and entity-based contexts show the whole entity with no header;
			// otherwise a tooltip appears only when the entity has the attribute, holding just its
			// value, and any other case returns null.
			if(context == ToolTipContext.USER_DATASOURCE || context == ToolTipContext.ENTITY_BASED){
				return new EntityToolTipInfo(entityType, entity, null, EntityToolTipInfo.HeaderStyle.NONE);
			}
			else if(entity.hasAttribute(cc.getAttrName())){
				return new EntityToolTipInfo(entity.getEntityType(), cc.getAttrName(), 
						entity.getAttributes().get(cc.getAttrName()).getValue());
			}
		}
		return null;
	}
	
	@Override
	public ListDataModel getDataModel(){
		// Rebuilds the data model on every read, so the table always reflects the latest model.
		refreshDataModel();
		return dataModel;
	}		
	
	
	
	public void refreshDataModel(){
		initModelEL();
		if(model != null){
			// With a sorter, the previous data model and the new list both go to it; a null model
			// gives an empty ListDataModel.
			dataModel = sortHandler == null ? new ListDataModel(model) : sortHandler.sort(dataModel, model);	
		}else{
			dataModel = new ListDataModel();
		}
		
	}
	
	public EntityTableSorter getSortHandler(){
		return sortHandler;
	}
	
	public boolean rendersForm(){
		return true;
	}
	
	public String getParentTypeKey(){
		return entityType.getEntityType();
	}
	
	public void updateView(){
		refresh();
	}
	
	public Filter getFilter(){
		// Returns null when no filter provider was added.
		return filterProvider != null? filterProvider.getFilter() : null;
	}
	
	public TableSelectionManager getSelectionManager() {
		return this.tracker;
	}
	
	private void initModelEL(){
		// Skipped outside a faces request, where the previous model is kept.
		if(modelEL != null && FacesContext.getCurrentInstance() != null){
			model = (List<BeanEntity>)modelEL.getValue(FacesContext.getCurrentInstance().getELContext());
		}
	}
	
}
