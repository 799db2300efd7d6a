/*
 * Builds a paginated JSF data table for one bean type. getInstance registers a view under a name
 * derived from the entity, and the constructor preconfigures a TableBuilder. Callers then chain
 * settings such as columns, rows, menu id and tooltip controller before calling getComponent. When
 * the columns have been replaced, getComponent first rebuilds the UIColumns through
 * refreshColumns, then builds the table, attaches a paginator bound under the controller's EL
 * name, and wraps the table in a panel carrying the context menu. The built table, column cache,
 * initial sort column and row selector stay in fields for later lookups.
 */
package com.obviro.netview.app.core.support;

import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.pagination.DefaultPaginator;
import com.obviro.netview.ui.composite.table.skins.ITableSkin;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ToolTipContext;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlOutputText;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.ui.CommandSortHeader;
import com.obviro.web.component.ifw.ui.RowSelector;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * Class describes what tabular display of data entities should look like.
 */
public class EntityTableView implements ICustomComponent<UIComponent>, IController, IVECustomComponent<EntityTableView> {
	public static final String VE_SORT_COLUMN = "sortColumn";
	public static final String VE_SORT_ASCENDING = "sortAscending";
	public static final String VE_VALUE = "value";
	/**
	 * Row variable name given to the table builder, so each row is exposed to EL under this name.
	 */
	public static final String VAR = "dataItem";

	/**
	 * Prefix for the unique controller name built in getInstance; the table id is that name plus
	 * "Tbl".
	 */
	private static final String CONTROLLER_PREFIX = "etv_";

	private BeanInfo entity;
	private ColumnFunctions cFunctions;

	private DefaultPaginator paginator;
	private List<ColumnDescriptor> columns;
	/**
	 * Descriptors keyed by attribute name, rebuilt by refreshColumns only for columns whose
	 * attribute exists on the entity; null until the first refresh.
	 */
	private Map<String, ColumnDescriptor> columnCache;

	private String contextMenuId;
	private String controllerName;
	private String id;
	/**
	 * First sortable attribute name found by refreshColumns; once set, it is kept across later
	 * refreshes.
	 */
	private String initialColumn;
	private String selectionListener;
	private String ttControllerId; //tooltip controller id

	private TableBuilder tableBuilder;
	private RowSelector rs;
	/**
	 * Set by columns() so that getComponent rebuilds the columns once before its next build.
	 */
	private boolean refresh;
	private Integer paginatorRowCount;
	private HtmlDataTable table;

	/**
	 * Private so that instances come from getInstance, which registers them; the table builder
	 * must exist before any fluent setter uses it.
	 */
	private EntityTableView(BeanInfo entity, String controllerName) {
		this.entity = entity;
		this.id = controllerName + "Tbl";
		this.controllerName = controllerName;

		this.cFunctions = new ColumnFunctions(entity);

		initTable();
	}


	/**
	 * Derives a unique name from the entity with the etv_ prefix, registers a new view under it,
	 * and returns what the registry hands back, cast to this type.
	 */
	public static EntityTableView getInstance(BeanInfo entity) {
		String name = EntityFunctions.<BeanInfo> uniqueId().prefix(CONTROLLER_PREFIX)
				.apply(entity);
		return (EntityTableView) ComponentRegistry.register(name,
				new EntityTableView(entity, name));
	}


	/**
	 * Defaults are a borderless skin, 8 rows per page, shrink-to-size and the row variable; rows()
	 * can override the row count afterwards.
	 */
	private void initTable() {
		tableBuilder = Component.adhocTable(id);

		ITableSkin skin = SkinType.DEFAULT_NOBORDER.getSkinImpl();
		tableBuilder.styleCSS(skin.getTableStyle());
		tableBuilder.styleClass(skin.getTableClass());
		tableBuilder.rows(8);
		tableBuilder.shrinkToSize(Boolean.TRUE);
		tableBuilder.var(VAR);
		tableBuilder.retain();
	}


	public EntityTableView menuId(String contextMenuId) {
		this.contextMenuId = contextMenuId;
		return this;
	}


	public EntityTableView tooltipController(String ttControllerId) {
		this.ttControllerId = ttControllerId;
		return this;
	}
	
	
	public EntityTableView rows(int rows) {
		tableBuilder.rows(rows);
		return this;
	}
	

	/**
	 * Only stores the list; the columns are rebuilt lazily on the next getComponent call.
	 */
	public EntityTableView columns(List<ColumnDescriptor> columns) {
		this.columns = columns;
		refresh = true;
		return this;
	}


	public EntityTableView selectionListener(String selectionListener) {
		this.selectionListener = selectionListener;
		return this;
	}


	public EntityTableView ve(String attribute, String expression, Class<?> valueType) {
		tableBuilder.ve(attribute, expression, valueType);
		return this;
	}


	public EntityTableView ve(String attribute, Object controller, String method,
			Class<?> valueType) {
		tableBuilder.ve(attribute, controller, method, valueType);
		return this;
	}


	public String getGeneratedId() {
		return id;
	}


	/**
	 * Rebuilds columns only when columns() was called since the last build, but builds the table
	 * on every call. The paginator is created once, with an EL path of the controller name plus
	 * "paginator", and reused, so one given to setPaginator is kept; a non-null paginatorRowCount
	 * is reapplied each time.
	 */
	public UIComponent getComponent() {
		if (refresh) {
			refreshColumns();
			refresh = false;
		}

		table = (HtmlDataTable) tableBuilder.build();
		if (paginator == null) {
			paginator = new DefaultPaginator(table, EL.chain(getELName(), "paginator"));
		}
		if (paginatorRowCount != null) {
			paginator.setTableRows(paginatorRowCount);
		}

		table.setFooter(paginator.addPaginator());
		
		// The table sits inside a panel with the entityMgrFrm class, which also carries the
		// context menu popup.
		return Component.panel().styleClass("entityMgrFrm")
				.add(table)
				.menuPopup(this.contextMenuId)
				.build();
	}


	public HtmlDataTable getTableRef() {
		return table;
	}


	/**
	 * Clears the builder and rebuilds one UIColumn per descriptor whose attribute exists on the
	 * entity; columns must be non-null. The index counts every descriptor, skipped ones included,
	 * so ids follow list position: descriptors a, missing, c give columns col1 and col3.
	 */
	public void refreshColumns() {
		tableBuilder.clear();
		columnCache = new HashMap<String, ColumnDescriptor>();
		int index = 0;

		StringBuilder colWidths = new StringBuilder();
		UIColumn nColumn = null;
		for (ColumnDescriptor col : columns) {
			index++;
			if (!entity.getAttributes().containsKey(col.getAttrName())) {
				continue;
			}

			// Only kept columns reach this point; if the first one's type is not sortable,
			// getColumnSortName returns null and the next kept column gets a chance.
			if (this.initialColumn == null) {
				this.initialColumn = getColumnSortName(col);
			}

			columnCache.put(col.getAttrName(), col);
			// A width below zero means auto; widths 120 and -1 give "120px,auto," before the
			// trailing comma is cut.
			int width = cFunctions.getWidth(col);
			if (width > -1) {
				colWidths.append(width + "px,");
			} else {
				colWidths.append("auto,");
			}

			nColumn = new UIColumn();
			nColumn.setId("col" + index);
			createColumnRendering(nColumn, col);
			// The row selector goes only into the first descriptor's column; if that descriptor's
			// attribute is missing, index 1 is skipped and no selector is added.
			if (index == 1 && this.selectionListener != null) {
				addRowSelector(nColumn);
			}

			//create cell
			HtmlPanelGroup colCell = createColumnCell(index, col, nColumn);
			colCell.getChildren().add(cFunctions.getColumnView(col, index));
			if (this.contextMenuId != null) {
				colCell.setMenuPopup(":::" + this.contextMenuId);
			}

			ToolTipContext ttc = Registry.getToolTipContext(entity.getEntityType(), col.getAttrName());
			// Tooltip wiring needs a registered context for the attribute and a tooltip controller
			// id, and is skipped for the user-datasource context; the help cursor marks those
			// cells.
			if (ttc != null && ttControllerId != null && ttc != ToolTipContext.USER_DATASOURCE) {
				colCell.setPanelTooltip(":::" + this.ttControllerId);
				colCell.setStyle("cursor: help;");
			}

			nColumn.getChildren().add(colCell);
			tableBuilder.add(nColumn);
		}

		// Removes the final comma; when no column was kept the string is empty and stays empty.
		String widths = colWidths.toString();
		if (widths.trim().endsWith(",")) {
			widths = widths.substring(0, widths.lastIndexOf(","));
		}

		tableBuilder.columnWidths(widths);
		tableBuilder.build();
	}


	/**
	 * Returns null for graphic, boolean, coded-value and set attributes and for names the entity
	 * lacks; other types sort by the attribute name.
	 */
	private String getColumnSortName(ColumnDescriptor cd) {
		if (entity.getAttributes().containsKey(cd.getAttrName())) {
			DataType type = entity.getAttributes().get(cd.getAttrName()).getDataType();
			switch (type) {
			// these data types are not sortable
			case GRAPHIC:
			case BOOL:
			case CODED_VALUE:
			case SET:
				return null;
			}
			return cd.getAttrName();
		}
		return null;
	}


	/**
	 * Added only when the portlet is maximized; otherwise rs keeps its previous value. Each row's
	 * selected state is bound through an EL index into a tracker list.
	 */
	private void addRowSelector(UIColumn column) {
		if (ContextUtil.isPortletMaximized()) {
			rs = (RowSelector) Component.table()
					.rowSelector("rowSelectETV")
					.enhanceMulti(true)
					.selectListener(this.selectionListener)
					.ve(VE_VALUE, "#{entityManager.tracker[idx.index]}", Boolean.class)
					.build();
			column.getChildren().add(rs);
		}
	}


	public RowSelector getRowSelector() {
		return this.rs;
	}


	/**
	 * In a maximized portlet, the column's rendered flag is bound to the visible property of its
	 * descriptor, looked up by attribute name through this controller's column map, which
	 * getColumn returns.
	 */
	private void createColumnRendering(UIColumn column, ColumnDescriptor colDescriptor) {
		if (ContextUtil.isPortletMaximized()) {
			column.setValueExpression(
					"rendered",
					ContextUtil.createValueExpression(String.format("#{%s.column['%s'].visible}",
							controllerName, colDescriptor.getAttrName()), Boolean.class));		
		}
	}


	/**
	 * Builds the sort header facet and returns the empty cell panel that refreshColumns fills. The
	 * header shows the title override, else the attribute's name; with titles hidden it shows a
	 * blank but keeps the attribute name as its hover title.
	 */
	private HtmlPanelGroup createColumnCell(int count, ColumnDescriptor col, UIColumn column) {
		// Create header using the adhoc html nameHeader
		HtmlOutputText nameHeader = new HtmlOutputText();
		nameHeader.setId("header" + count);

		if (col.isShowTitle()) {
			if (col.getTitleOverride() != null) {
				nameHeader.setValue(col.getTitleOverride());
				nameHeader.setTitle(col.getTitleOverride());
			} else {
				nameHeader.setValue(entity.getAttributes().get(col.getAttrName()).getName());
				nameHeader.setTitle(entity.getAttributes().get(col.getAttrName()).getName());
			}
		} else {
			nameHeader.setValue(" ");
			nameHeader.setTitle(entity.getAttributes().get(col.getAttrName()).getName());
		}
		nameHeader.setNospan(true);

		// String and IP attributes not marked NOT_FILTERABLE get an axis attribute on their
		// column.
		AttributeInfo attr = entity.getAttributes().get(col.getAttrName());
		if (attr != null) {
			if (!attr.isPropertySet(AttributeProperty.NOT_FILTERABLE)) {
				if (attr.getDataType() == DataType.STRING
						|| attr.getDataType() == DataType.IP) {
					column.getAttributes().put("axis", true);
				}
			}
		}

		// The sort header sorts by attribute name, wraps the text header and reuses its hover
		// title.
		CommandSortHeader sort = new CommandSortHeader();
		sort.setId("sortHdr" + count);
		sort.setColumnName(col.getAttrName());
		sort.setTitle(nameHeader.getTitle());
		sort.getChildren().add(nameHeader);
		column.getFacets().put("header", sort);

		// Cell content is wrapped in a panel group carrying the cell context
		HtmlPanelGroup colCell = new HtmlPanelGroup();
		colCell.setId("pnlCell" + count);
		// The cell carries a context value built from the column index and the attribute name.
		colCell.setValueExpression(
				"contextValue",
				CellContext.createContextValue(count, col.getAttrName()));
		if (col.getStyleClassEL() != null) {
			colCell.setValueExpression("styleClass",
					ContextUtil.createValueExpression(col.getStyleClassEL(), String.class));
		}

		return colCell;
	}

	
	/**
	 * Keyed by attribute name; serves the column['name'] lookups bound in createColumnRendering.
	 */
	public Map<String, ColumnDescriptor> getColumn() {
		return columnCache;
	}


	public String getELName() {
		return controllerName;
	}


	public String getInitialColumn() {
		return this.initialColumn;
	}


	public DefaultPaginator getPaginator() {
		return paginator;
	}


	public void setPaginator(DefaultPaginator paginator) {
		this.paginator = paginator;
	}


	public Integer getPaginatorRowCount() {
		return paginatorRowCount;
	}


	public void setPaginatorRowCount(Integer paginatorRowCount) {
		this.paginatorRowCount = paginatorRowCount;
	}


	/**
	 * Null until getComponent has built the table at least once.
	 */
	public String[] getColumnWidthsReSized() {
		String[] retval = null;
		if (this.table != null) {
			retval = this.table.getColumnWidthsReSized();
		}
		return retval;
	}
}
