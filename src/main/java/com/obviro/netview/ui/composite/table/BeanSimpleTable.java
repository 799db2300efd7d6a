/*
 * Shows a plain list of beans as a table. Row selection is held in a RowSelectionTracker that the
 * row selector, sorter, selection manager and context-menu adapter all share. preBuildInit creates
 * the sorter and tooltip once, before rendering. The sorter is only created when a sort provider
 * was set. When setSupportEntityContextMenu has been called, getContextMenu builds a MenuManager.
 * On a right-click, displayMenu selects the clicked row and has BeanToBeanEntityDS turn the first
 * selected bean into a BeanEntity. That entity and its menu children back the context menu and
 * popup controller.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ToolTip;
import com.obviro.netview.ui.composite.table.domain.BeanTableSorter;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.domain.RowSelectionTracker;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.ui.RowSelector;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.component.ext.ClickActionEvent;
import com.icesoft.faces.component.ext.RowSelectorEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class BeanSimpleTable extends SimpleTable<List<?>> implements IDataSourceHandler<List<?>> {
	/**
	 * When contextMenuInject.e0 equals this value, e1 is used directly as the entity type id
	 * instead of being looked up through the registry.
	 */
	public static final String ENTITY_TYPE_PARAM = "EntityType";
	ITTDataSource<? extends IToolTipInfo> ttSource;
	List<?> model;
	Map<String, Boolean> tooltipMap;
	BeanTableSorter<?> sortHandler;
	/**
	 * Holds which rows are selected; getCurrentSelection and getSelectionManager both return it.
	 */
	RowSelectionTracker<Object> tracker = new RowSelectionTracker<Object>();
	ITableSortProvider<?> sortProvider;
	Integer sortProviderId;
	String defaultSortColumn;
	String modelEL;
	ToolTip tooltip;
	boolean descending;
	boolean multiSelection;
	MenuManager<List<BeanEntity>> menuManager;
	String contextOidMapping;
	String entityType;
	BeanToBeanEntityDS beanDS;
	Tuples.T2<String, String> contextMenuInject;
	boolean rightClickOccurred;
	RowSelector rs;
	PopupController popupController;

	public BeanSimpleTable(String id) {
		super(id);
	}

	public void addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, Map<String, Boolean> tooltipMap) {
		this.ttSource = ttSource;
		this.tooltipMap = tooltipMap;
	}

	public void setModel(List<?> model) {
		this.model = model;
	}
	
	public void setModelEL(String modelEL) {
		this.modelEL = modelEL;
	}
	public UIComponent createRowSelector(UIColumn column) {
		// The select listener is an EL method expression. For example, if getELName() gives "tbl",
		// it is "#{tbl.rowSelection}", which calls rowSelection below. The value is bound to the
		// tracker's expression.
		RowSelector rs = Component.table().rowSelector(controllerId + "BeanRS").enhanceMulti(multiSelection)
				.selectListener(String.format("#{%s.rowSelection}", getELName()))
				.ve("value", tracker.getExpressionString(getELName(), "tracker"), Boolean.class).build();
		rs.setImmediate(false);
		// Each selector option is applied only when it is set, so unset options keep the
		// RowSelector defaults.
		if( selectorOptions != null ) {
			if( selectorOptions.toggleOnClick != null ) {
				rs.setToggleOnClick(selectorOptions.toggleOnClick);
			}
			if( selectorOptions.clickListener != null ) { 
				rs.setClickListener(ContextUtil.createMethodBinding(selectorOptions.clickListener, ClickActionEvent.class));
			}
		}
		column.getChildren().add(rs);
		return rs;
	}

	public BeanSimpleTable setDefaultSortColumn(String defaultSortColumn) {
		this.defaultSortColumn = defaultSortColumn;
		return this;
	}

	public BeanSimpleTable setDescending(boolean descending) {
		this.descending = descending;
		return this;
	}

	public BeanSimpleTable setMultiSelection(boolean multiSelection) {
		this.multiSelection = multiSelection;
		return this;
	}

	public String getIdForTooltip(ColumnDescriptor col) {
		// Returns an id only after preBuildInit has created the tooltip and the column's attribute
		// name is a key of tooltipMap; the map's Boolean value is not consulted.
		if (tooltipMap != null) {
			if (tooltip != null) {
				if (tooltipMap.containsKey(col.getAttrName())) {
					return tooltip.getUniqueId();
				}
			}
		}
		return null;
	}

	public int getCount() {
		if (sortProvider != null) {
			return sortProvider.currentModelFor(sortProviderId).size();
		}

		// -1 means no sort provider, not an empty table.
		return -1;
	}

	public void setSortProvider(ITableSortProvider<?> sortProvider, Integer sortProviderId) {
		this.sortProvider = sortProvider;
		this.sortProviderId = sortProviderId;
		// Giving a provider forces sorting on, but passing null leaves isSortable as it was.
		if (sortProvider != null) {
			isSortable = true;
		}
	}
	
	/**
	 * Inside of tables, there can be contextMenu references back to specific entities. To wire up context menus, an oid field must be passed
	 * which maps back to a BeanEntity oid attribute. Tables can provide a field to use contained in the bean for placement of a specific 
	 * attribute onto the BeanEntity using a second field or an entity type can be declared
	 *  
	 * @param columnKeyToOid this is the field from the bean which is to be mapped to the OID
	 * @param _contextMenuInject can be a field name or the ENTITY_TYPE_PARAM const.
	 */
	public void setSupportEntityContextMenu(String columnKeyToOid, Tuples.T2<String, String> _contextMenuInject) {
		contextOidMapping = columnKeyToOid;
		contextMenuInject = _contextMenuInject;
		// getContextMenu and getPopupController hand this adapter on, so call this first. A popup
		// controller created earlier keeps a null data source.
		beanDS = new BeanToBeanEntityDS(this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void preBuildInit() {
		// this will activate the table sort
		if (isSortable && sortHandler == null) {
			// can initialize the column sort and add an action to the table to
			// sort the values.
			if (sortProvider != null) {
				sortHandler = new BeanTableSorter<>(EL.chain(getELName(), "sortHandler"), defaultSortColumn,
						descending, columns, sortProviderId, sortProvider, tracker, false, controllerId);
				sortHandler.applySortExpressions(this);
			}
		}

		if (ttSource != null) {
			if (tooltip == null) {
				// The raw cast fits the wildcard source to ToolTip.create, and the tooltip
				// component is added only on the first call.
				tooltip = ToolTip.create(controllerId + "ET", (ITTDataSource) ttSource);
				addComponent(tooltip.getComponent());
			}
		}
		
	}

	public MenuPopup getContextMenu() {
		// The MenuManager is built only once, and only when an oid mapping was set; otherwise the
		// inherited contextMenu is returned unchanged.
		if (contextOidMapping != null && menuManager == null) {
			menuManager = new MenuManager<List<BeanEntity>>(EL.chain(getELName(), "menuManager"), beanDS, getPopupController());
			contextMenu = menuManager.buildDynamicPopup(controllerId, "displayMenu");
			// For a fixed entity type, menu children are added up front; otherwise updateSelection
			// adds them on each right-click.
			if (contextMenuInject != null && contextMenuInject.e0.equals(ENTITY_TYPE_PARAM)) {
				menuManager.addDynamicChildren(contextMenu, contextMenuInject.e1);
				
			}
		}
		return contextMenu;
	}

	public MenuManager<List<BeanEntity>> getMenuManager() {
		return menuManager;
	}

	public void displayMenu(DisplayEvent event) {
		CellContext ct = CellContext.parseContext(String.valueOf(event.getContextValue()));
		// A null context means the event did not come from a parseable table cell, so selection is
		// left alone.
		if (ct != null) {
			rightClickOccurred = true;
			// Clearing first leaves exactly the clicked row selected, which is the one the adapter
			// reads as element 0.
			tracker.clear(); // put a single selection in the tracker
			if (rs != null) {
				rs.setClickedRow(ct.getRow());
			}
			tracker.setRowSelected(ct.getRow());
			if (beanDS != null) {
				beanDS.updateSelection((MenuPopup) event.getComponent());
			}
		}
	}

	@Override
	public List<?> getCurrentSelection() {
		return tracker.getCurrentSelection();
	}

	@Override
	public void refresh() {
		if (hasRefreshListener()) {
			getRefreshListener().refreshDataModel();
		}
	}

	@Override
	protected void applyTableVE(TableBuilder table) {
		if (modelEL != null) {
			table.ve("value", modelEL, List.class);
		} else {
			// With no EL given, the table value is bound to getModel on this object.
			table.ve("value", this, "model", List.class);
		}
	}

	public List<?> getModel() {
		if (model == null) {
			// A fresh empty list is returned on each call, so additions to it are not kept.
			return Lists.newArrayList();
		}
		if (sortHandler != null) {
			// The sorter runs on every read, so each render sees the current sort order.
			sortHandler.sort();
		}
		return model;
	}

	public RowSelectionTracker<?> getTracker() {
		return tracker;
	}

	public void rowSelection(RowSelectorEvent event) {
		if (rowSelectionListener != null) {
			// The SelectionEvent carries the tracker so the listener can read the full selection;
			// with no listener the event is ignored.
			rowSelectionListener.rowSelectionChange(new SelectionEvent(event, tracker));
		}
	}

	public BeanTableSorter<?> getSortHandler() {
		return sortHandler;
	}

	public PopupController getPopupController() {
		if( popupController == null ) {
			createPopupController();
		}
		return popupController;
	}
	
	private void createPopupController() {
		popupController = PopupController.create(controllerId.concat("BT"), beanDS);
	}

	public boolean rendersForm() {
		return true;
	}

	public String getParentTypeKey() {
		if (contextOidMapping != null) {
			// entityType is filled in by the adapter's updateSelection, so it is null until a
			// right-click selection has been resolved.
			return entityType;
		}
		return null;
	}

	public void updateView() {
		refresh();
	}

	public Filter getFilter() {
		return null;
	}
	
	/**
	 * Adapts this table's bean selection into the BeanEntity list that MenuManager and
	 * PopupController expect. Its selection is rebuilt on each updateSelection call.
	 */
	public static class BeanToBeanEntityDS implements IDataSourceHandler<List<BeanEntity>> {

		BeanSimpleTable delegate;
		List<BeanEntity> selection = Lists.newArrayList();
		IDSIService service; // this is just for building up context menu access
		
		BeanToBeanEntityDS(BeanSimpleTable bds) {
			delegate = bds;
		}

		public Filter getFilter() {
			return null;
		}

		public void updateView() {
		}

		public void refresh() {
			if (delegate.hasRefreshListener()) {
				delegate.getRefreshListener().refreshDataModel();
			}
		}

		/**
		 *  Using the selection made in delegate, update the internal selection
		 */
		@SuppressWarnings("unchecked")
		public void updateSelection(MenuPopup menu) {
			// Rebuilt from scratch each time. When nothing resolves, the selection stays empty and
			// the fallback below adds menu children for a null type.
			selection.clear();
			List<Object> listSelection = (List<Object>) delegate.getTracker().getCurrentSelection();
			if (listSelection != null && listSelection.size() > 0) {
				Object bean = listSelection.get(0);
				try {
					// getDeclaredField looks only at the bean's own class, not its superclasses. A
					// missing field throws, is caught below and leaves the selection empty.
					Field f = bean.getClass().getDeclaredField(delegate.contextOidMapping);
					f.setAccessible(true);
					
					// For example, given inject ("EntityType", "router") and an oid field holding
					// 42, the entity has id "42" and type "router".
					if( delegate.contextMenuInject != null && delegate.contextMenuInject.e0.equals(ENTITY_TYPE_PARAM) ) {
						delegate.entityType = delegate.contextMenuInject.e1;
						BeanEntity entity = new BeanEntity();
						entity.setEntityID(f.get(bean)+ "");
						// this menu injection parameter points directly to the entity type id
						entity.setEntityType(delegate.contextMenuInject.e1);
						selection.add(entity);
						delegate.menuManager.addDynamicChildren(menu, delegate.contextMenuInject.e1);
					} else {
						// otherwise the bean is known as a TYPE, and the oid field is the GUI oid identifier for
						// the registry
						BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, f.get(bean) + "");
						if (summary != null) {
							delegate.entityType = summary.getEntityType();
							// now, need to get the entity from the service, we must convert to an entity type. 
							BeanEntity entity = getService().getEntityByID(summary.getEntityType(), null, summary.getOid());
							if (delegate.contextMenuInject != null) {
								Field v = bean.getClass().getDeclaredField(delegate.contextMenuInject.e1);
								v.setAccessible(true);
								entity.addAttribute(delegate.contextMenuInject.e0, DataType.STRING, v.get(bean)+ "");
							}
							selection.add(entity);
							delegate.menuManager.addDynamicChildren(menu, summary.getEntityType());
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			if (selection.isEmpty()) {
				// Relies on getContextMenu having created menuManager before any right-click
				// reaches this method.
				delegate.menuManager.addDynamicChildren(menu, null);
			}
		}
		
		public List<BeanEntity> getCurrentSelection() {
			return selection;
		}

		public IDSIService getService() {
			// The service is looked up once and reused.
			if (service == null) {
				service = ServiceFactory.get(IDSIService.class);
			}
			return service;
		}

		public boolean rendersForm() {
			return true;
		}

		public List<ColumnDescriptor> getColumnDefinitions() {
			return null;
		}

		public String getParentTypeKey() {
			if (delegate != null) {
				return delegate.entityType;
			}
			return null;
		}
	}
	
	@Override
	public TableSelectionManager getSelectionManager() {
		// The tracker also serves as the selection manager, so selection changes made through
		// either are seen by both.
		return tracker;
	}
}
