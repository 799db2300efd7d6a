/*
 * Shows a table whose rows are TableRecordGroup entries, with an extra first column holding an
 * expand/collapse link for each group. It offers no row selection, context menu, popup controller,
 * parent type or filter; those methods return null. The table's value is bound through EL to
 * getModel. Sorting is turned on by supplying a sort provider, after which preBuildInit creates
 * the sorter once and later setModel calls sort again. Tooltips are created in preBuildInit when a
 * source was given and appear only on columns whose attribute names are keys of the tooltip map.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ToolTip;
import com.obviro.netview.ui.composite.table.domain.BeanTableSorter;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.skins.ITableSkin;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class GroupedSimpleTable extends SimpleTable<List<TableRecordGroup<?>>> implements IDataSourceHandler<List<TableRecordGroup<?>>> {

	ITTDataSource<? extends IToolTipInfo> ttSource;
	
	List<TableRecordGroup<?>> model;
	
	/**
	 * Only the keys matter: getIdForTooltip uses containsKey, so a false value still enables the
	 * tooltip.
	 */
	Map<String, Boolean> tooltipMap;
	
	IGroupRecordFunction<?,?> func;
	
	ITableSortProvider<?> sortProvider;
	
	BeanTableSorter<Object> sortHandler;
	
	String modelEL;
	
	String defaultSortColumn;
	
	boolean descending;
		
	ToolTip tooltip;
	
	Boolean isGrouped;

	
	public GroupedSimpleTable(String id) {
		super(id);
	}
	

	public GroupedSimpleTable setDefaultSortColumn(String defaultSortColumn) {
		this.defaultSortColumn = defaultSortColumn;
		return this;
	}

	public GroupedSimpleTable setDescending(boolean descending) {
		this.descending = descending;
		return this;
	}

	public void addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, Map<String, Boolean> tooltipMap){
		this.ttSource = ttSource;
		this.tooltipMap = tooltipMap;
	}
	
	public void setModel(List<TableRecordGroup<?>> model){
		this.model = model;
		// The sorter runs only after preBuildInit has created it; before that the list is stored
		// as given.
		if(sortHandler != null && model != null){
			sortHandler.sort();
		}
	}
	
	public void setSortProvider(ITableSortProvider<?> sortProvider, Integer sortProviderId){
		this.sortProvider = sortProvider;
		// A non-null provider turns sorting on; passing null does not turn it off.
		if(sortProvider != null) isSortable = true;
	}
	
	public UIComponent createRowSelector(UIColumn column) {
		// Grouped rows have no selection column.
		return null;
	}

	public String getIdForTooltip(ColumnDescriptor col){
		if(tooltipMap != null && tooltip != null && tooltipMap.containsKey(col.getAttrName())){
			return tooltip.getUniqueId();
		}
		return null;
	}

	
	public void preBuildInit(){
		if(isSortable && sortHandler == null && sortProvider != null) {
			// The default column and direction must be set before this runs to take effect; the
			// sorter is also handed this table and then applies its sort expressions.
			sortHandler = new BeanTableSorter<Object>(EL.chain(getELName(), "sortHandler"),   defaultSortColumn, descending, columns, -1, (ITableSortProvider) sortProvider, null, true, controllerId);
			sortHandler.setTable(this);
			sortHandler.applySortExpressions(this);			
		}
		if(ttSource != null && tooltip == null){
			// Created once, with the controller id plus "ET", e.g. "grp" gives "grpET".
			tooltip = ToolTip.create(controllerId + "ET", (ITTDataSource) ttSource);
			addComponent(tooltip.getComponent());
		}
		
	}
	
	public MenuPopup getContextMenu(){
		return null;
	}
	
	public PopupController getPopupController(){
		return null;
	}

	
	public List<TableRecordGroup<?>> getCurrentSelection(){
		return null;
	}
	
	public String getParentTypeKey(){
		return null;
	}
	
	
	public void refresh(){
		// Only reloads when a refresh listener is registered; there is no selection to clear.
		if(hasRefreshListener()) getRefreshListener().refreshDataModel();
	}
	
	public boolean rendersForm(){
		return true;
	}
	
	public BeanTableSorter<?> getSortHandler(){
		return sortHandler;
	}
	

	protected void applyTableVE(TableBuilder table){
		// Binds the table's value to this object's model property, which is read through getModel.
		table.ve("value", this, "model", List.class);
	}
	
	public List<TableRecordGroup<?>> getModel(){
		// Gives a new empty list instead of null, without storing it in model.
		if(model == null) return Lists.newArrayList();
		return model;
	}
	
	
	@Override
	protected boolean buildFirstColumn(TableBuilder table, ITableSkin skin){
		// Header text is empty; each cell's link toggles the row's subgroup, shows only when
		// dataItem.children is true, and takes its image from dataItem.expandContractImage.
		UIColumn nColumn = new UIColumn();
		nColumn.setStyleClass("expandCell");
		nColumn.setId("colEXP");
		 
		PanelBuilder bColCell = Component.panel().style().width(20).end().id("pnlCellExpPnl");
		 
		TextBuilder bHeaderText = Component.text().id("headerExpTxt").styleClass("tblHdrSpan");
		bHeaderText.value("");
		nColumn.getFacets().put("header", bHeaderText.build());
		bColCell.add(Component.link().action("#{dataItem.toggleSubGroupAction}").id("pnlCelllnk")
				.ve("rendered", "#{dataItem.children}", Boolean.class)
				.add(Component.image().ve("value", 
						"#{dataItem.expandContractImage}", String.class).id("pnlCelleimg")
					.styleClass("expandImg")));
		
		nColumn.getChildren().add(bColCell.build());
		 
		 table.add(nColumn);
		 // Reports that a first column was added to the table.
		 return true;
	}
	
	
	@Override
	public void updateView() {
		refresh();
	}
	
	public Filter getFilter(){ return null; }

	@Override
	public TableSelectionManager getSelectionManager() {
		return null;
	}	

}
