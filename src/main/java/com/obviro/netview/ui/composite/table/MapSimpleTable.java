/*
 * Shows a list of string-keyed maps as a table, one row per map, with row selection, optional
 * sorting, column tooltips and a right-click entity menu. The base getComponent calls
 * preBuildInit, which creates the sorter and tooltip once before the component tree is built;
 * getDataModel then wraps the model, sorted when a sorter exists. One RowSelectionTracker holds
 * the selected maps and is shared by the row selector binding, the sorter and the nested
 * MapToBeanEntityDS. On right-click, displayMenu selects only the clicked row, and
 * MapToBeanEntityDS turns that row's map into a BeanEntity through the registry and an IDSIService
 * so the menu manager can add items for its type. setSupportEntityContextMenu must be called
 * before the first getContextMenu, or no entity menu is created.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.core.menu.MenuManager;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ToolTip;
import com.obviro.netview.ui.composite.table.domain.MapTableSorter;
import com.obviro.netview.ui.composite.table.domain.RowSelectionTracker;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.ui.RowSelector;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.DisplayEvent;
import com.icesoft.faces.component.ext.ClickActionEvent;
import com.icesoft.faces.component.ext.RowSelectorEvent;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.ListDataModel;

import org.apache.commons.collections.CollectionUtils;

public class MapSimpleTable extends SimpleTable<List<Map<String, Comparable<?>>>> implements
		IDataSourceHandler<List<Map<String, Comparable<?>>>> {
	/**
	 * Rows as supplied by the caller; when null, getDataModel hands out an empty model.
	 */
	List<Map<String, Comparable<?>>> model;
	/**
	 * Selection state read by the row selector's value binding, the sorter, MapToBeanEntityDS,
	 * getCurrentSelection and getSelectionManager, so all of them see the same selected maps.
	 */
	RowSelectionTracker<Map<String, Comparable<?>>> tracker = new RowSelectionTracker<Map<String, Comparable<?>>>();
	MapTableSorter sortHandler;
	String defaultSortColumn;
	boolean descending;
	/**
	 * Only the keys are read here: a column gets the tooltip when its attribute name is a key.
	 */
	Map<String, Boolean> tooltipMap;
	ITTDataSource<? extends IToolTipInfo> ttSource;
	MenuManager<List<BeanEntity>> menuManager;
	PopupController popupController;
	ToolTip tooltip;
	boolean rightClickOccurred;
	/**
	 * Row-map key whose value, as a string, is the registry key of the row's BeanSummary; being
	 * non-null is also what lets getContextMenu build the entity menu.
	 */
	String contextOidMapping;
	MapToBeanEntityDS beanDS;
	Tuples.T2<String, String> contextMenuInject;
	/**
	 * Kept so displayMenu can push the right-clicked row into it; null until createRowSelector
	 * runs.
	 */
	RowSelector rs;

	public MapSimpleTable(String id) {
		super(id);
	}

	// contextMenuInject: e0 is the attribute name added to the entity, e1 the row key supplying its value
	public void setSupportEntityContextMenu(String columnKeyToOid, Tuples.T2<String, String> contextMenuInject)
	{
		this.contextOidMapping = columnKeyToOid;
		this.contextMenuInject = contextMenuInject;
		// The data source keeps a back reference to this table and reads its tracker,
		// contextOidMapping, contextMenuInject and menuManager.
		beanDS = new MapToBeanEntityDS(this);
	}

	public void addTooltip(ITTDataSource<? extends IToolTipInfo> ttSource, Map<String, Boolean> toolTipMap) {
		// Only stores the source; the tooltip component itself is created later, in preBuildInit.
		this.ttSource = ttSource;
		this.tooltipMap = toolTipMap;
	}

	public void setModel(List<Map<String, Comparable<?>>> model) {
		this.model = model;
	}

	/**
	 * Binds the selector's listener to rowSelection and its value to the tracker through EL on
	 * this controller's id; selectorOptions, when set, may add toggle-on-click and a click
	 * listener given as an EL method expression. The selector is added to the given column and
	 * kept in rs.
	 */
	@Override
	public UIComponent createRowSelector(UIColumn column) {
		rs = new RowSelector();
		rs.setId(controllerId + "MapRS");
		rs.setSelectedMouseOverClass(getSkinImpl().getRowSelectedStyleClass());
		rs.setSelectionListener(
				ContextUtil.createMethodBinding(String.format("#{%s.rowSelection}", getELName()), RowSelectorEvent.class));
		rs.setValueExpression("value", tracker.getVE(getELName(), "tracker"));
		if (selectorOptions != null) {
			if (selectorOptions.toggleOnClick != null) {
				rs.setToggleOnClick(selectorOptions.toggleOnClick.booleanValue());
			}
			if (selectorOptions.clickListener != null) {
				rs.setClickListener(
						ContextUtil.createMethodBinding(selectorOptions.clickListener, ClickActionEvent.class));
			}
		}
		column.getChildren().add(rs);
		return rs;
	}

	/**
	 * Must be set before preBuildInit, because the sorter is built once with the sort column and
	 * direction it finds then.
	 */
	public MapSimpleTable setDefaultSortColumn(String sort) {
		this.defaultSortColumn = sort;
		return this;
	}

	public MapSimpleTable setDescending(boolean descending) {
		this.descending = descending;
		return this;
	}

	/**
	 * Returns the tooltip id only after preBuildInit has created the tooltip and when the column's
	 * attribute name is a key in the tooltip map; null tells buildColumns to add no tooltip.
	 */
	public String getIdForTooltip(ColumnDescriptor col) {
		if ((tooltipMap != null) && (this.tooltip != null) && (tooltipMap.containsKey(col.getAttrName()))) {
			return this.tooltip.getUniqueId();
		}
		return null;
	}

	/**
	 * Runs at the start of every getComponent; the null checks make the sorter and tooltip be
	 * created once. The sorter takes the columns and tracker present at that moment. The tooltip
	 * component is queued with addComponent, so the base class adds it to the root panel when that
	 * panel is first built.
	 */
	@Override
	public void preBuildInit() {
		if ((this.isSortable) && (this.sortHandler == null)) {
			this.sortHandler = new MapTableSorter(EL.chain(getELName(), "sortHandler"), this.defaultSortColumn,
					this.descending, this.columns, this.tracker, this.controllerId);
			this.sortHandler.applySortExpressions(this);
		}
		if ((this.ttSource != null) && (this.tooltip == null)) {
			this.tooltip = ToolTip.create(this.controllerId + "ET", (ITTDataSource) this.ttSource);

			addComponent(this.tooltip.getComponent());
		}
	}

	/**
	 * Creates the menu manager and a dynamic popup only when entity menus were enabled; the popup
	 * is built with the name of displayMenu, this class's handler for menu display. Otherwise
	 * whatever contextMenu already holds is returned.
	 */
	@Override
	public MenuPopup getContextMenu() {
		if ((this.contextOidMapping != null) && (this.menuManager == null)) {
			this.menuManager = new MenuManager<List<BeanEntity>>(EL.chain(getELName(), "menuManager"),
					this.beanDS, getPopupController());
			this.contextMenu = this.menuManager.buildDynamicPopup(this.controllerId, "displayMenu");
		}
		return this.contextMenu;
	}

	public MenuManager<List<BeanEntity>> getMenuManager() {
		return this.menuManager;
	}

	/**
	 * When the context value parses into a CellContext, the selection is replaced by that single
	 * row, so updateSelection reads exactly that row's map; an unparsable value leaves selection
	 * and menu unchanged.
	 */
	public void displayMenu(DisplayEvent event) {
		CellContext ct = CellContext.parseContext(String.valueOf(event.getContextValue()));
		if (ct != null) {
			this.rightClickOccurred = true;
			this.tracker.clear();
			if (this.rs != null) {
				this.rs.setClickedRow(Integer.valueOf(ct.getRow()));
			}
			this.tracker.setRowSelected(ct.getRow());
			if (this.beanDS != null) {
				this.beanDS.updateSelection((MenuPopup) event.getComponent());
			}
		}
	}

	private void createPopupController() {
		// The controller reads its selection from beanDS, which is null unless entity menus were
		// enabled.
		this.popupController = PopupController.create(this.controllerId.concat("PT"), this.beanDS);
	}

	/**
	 * Created on first access; the base getComponent calls this, so every built table gets a popup
	 * controller.
	 */
	public PopupController getPopupController() {
		if (this.popupController == null) {
			createPopupController();
		}
		return this.popupController;
	}

	public UIComponent getPopupPanels() {
		return getPopupController().getComponent();
	}

	@Override
	public List<Map<String, Comparable<?>>> getCurrentSelection() {
		return this.tracker.getCurrentSelection();
	}

	@Override
	public void refresh() {
		// Without a refresh listener this does nothing; updateView goes through here as well.
		if (hasRefreshListener()) {
			getRefreshListener().refreshDataModel();
		}
	}

	/**
	 * Re-sorts on each call when sortHandler exists, which only happens when the table is sortable
	 * and preBuildInit has run; otherwise the model is wrapped unsorted.
	 */
	@Override
	public ListDataModel getDataModel() {
		// With a sorter, the previous data model and the raw list go to sort; without one a new
		// ListDataModel is made around the list on every call, keeping the caller's order.
		if (this.model != null)
			this.dataModel = (this.sortHandler != null) ? this.sortHandler.sort(this.dataModel, this.model)
					: new ListDataModel(this.model);
		else {
			this.dataModel = new ListDataModel();
		}
		return this.dataModel;
	}

	public RowSelectionTracker<Map<String, Comparable<?>>> getTracker() {
		return this.tracker;
	}

	/**
	 * Target of the row selector's EL listener; forwards the event with the tracker, and drops it
	 * when no row selection listener is set.
	 */
	public void rowSelection(RowSelectorEvent event) {
		if (this.rowSelectionListener != null)
			this.rowSelectionListener.rowSelectionChange(new SelectionEvent(event, this.tracker));
	}

	public MapTableSorter getSortHandler() {
		return this.sortHandler;
	}

	@Override
	public boolean rendersForm() {
		return true;
	}

	@Override
	public String getParentTypeKey() {
		return null;
	}

	@Override
	public void updateView() {
		refresh();
	}

	@Override
	public Filter getFilter() {
		return null;
	}

	/**
	 * Adapts the table's map-row selection to the BeanEntity list read by the menu manager and
	 * popup controller. The selection is filled only by updateSelection, holds at most one entity,
	 * and is the same list instance that getCurrentSelection returns, cleared and refilled in
	 * place. Filter, view update and refresh do nothing here.
	 */
	public static class MapToBeanEntityDS implements IDataSourceHandler<List<BeanEntity>> {
		MapSimpleTable delegate;
		List<BeanEntity> selection = Lists.newArrayList();
		IDSIService service;

		MapToBeanEntityDS(MapSimpleTable delegate) {
			this.delegate = delegate;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		@Override
		public void updateView() {
		}

		@Override
		public void refresh() {
		}

		/**
		 * Only the first selected map is used. Its value under contextOidMapping is joined with an
		 * empty string, so a missing key gives the text null, and that text is the registry key of
		 * the summary bean.
		 */
		public void updateSelection(MenuPopup menu) {
			this.selection.clear();
			List<Map<String, Comparable<?>>> mapsel = this.delegate.getTracker().getCurrentSelection();
			if ((mapsel != null) && (mapsel.size() > 0)) {
				Map<String, Comparable<?>> m = (Map) mapsel.get(0);
				try {
					String entityType = "";
					BeanSummary summary = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN,
							m.get(this.delegate.contextOidMapping) + "");
					if (summary != null) {
						// Stays null, and is passed as null to getEntityByID, unless a non-empty
						// dependency list is registered and summary columns exist; then it is the
						// summary column attribute names followed by the dependencies.
						List<String> attrs = null;
						// Summaries typed FCSwitch are fetched and given menu items as
						// EquipmentManager; any other type is used as is.
						if (summary.getEntityType().equals("FCSwitch"))
							entityType = "EquipmentManager";
						else {
							entityType = summary.getEntityType();
						}
						if (Registry.isRegistered(RegistryType.COLUMN_DEPENDENCY, summary.getEntityType())) {
							List<String> dependencies = (List) Registry.getValue(RegistryType.COLUMN_DEPENDENCY, entityType);
							if (CollectionUtils.isNotEmpty(dependencies)) {
								List<ColumnDescriptor> cols = Registry.getColumns(entityType, ViewContext.SUMMARY);
								if (cols != null) {
									attrs = Functions.foreach(cols, EntityFunctions.COLUMN_TO_ATTRNAME);
									attrs.addAll(dependencies);
								}
							}
						}

						BeanEntity entity = getService().getEntityByID(entityType,attrs, summary.getOid());
						// When a pair is configured, the row's value under key e1, as a string, is
						// added to the entity as a STRING attribute named e0.
						if (this.delegate.contextMenuInject != null) {
							entity.addAttribute(this.delegate.contextMenuInject.e0,
									DataType.STRING, m.get(this.delegate.contextMenuInject.e1) + "");
						}
						this.selection.add(entity);
						this.delegate.menuManager.addDynamicChildren(menu, entityType);
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// Reached with an empty selection when no row is selected, no summary was found or the
			// lookup failed; menu items are then requested with a null entity type.
			if (this.selection.isEmpty()) {
				this.delegate.menuManager.addDynamicChildren(menu, null);
			}
		}

		@Override
		public List<BeanEntity> getCurrentSelection() {
			return this.selection;
		}

		public IDSIService getService() {
			// Looked up from ServiceFactory on first use and reused afterwards.
			if (this.service == null) {
				this.service = ServiceFactory.get(IDSIService.class);
			}
			return this.service;
		}

		@Override
		public boolean rendersForm() {
			return true;
		}

		@Override
		public List<ColumnDescriptor> getColumnDefinitions() {
			return null;
		}

		@Override
		public String getParentTypeKey() {
			return null;
		}
	}

	/**
	 * The tracker doubles as the selection manager, so callers of either accessor share one
	 * selection state.
	 */
	public TableSelectionManager getSelectionManager() {
		return this.tracker;
	}
}
