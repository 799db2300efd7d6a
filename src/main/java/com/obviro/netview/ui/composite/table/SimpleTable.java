/*
 * Base for tables that build their JSF component tree with builder objects and bind data through
 * EL to a per-instance controller id. The constructor makes that id, registers the instance under
 * it and keeps a retained table builder. getComponent sets up the root panel once, with context
 * menu, popup panels and queued extra components. On each call it rebuilds columns only while the
 * inherited isRefresh flag is set, builds the table and applies sizing and paging or scrolling.
 * Subclasses supply the row selector, selection manager, tooltip ids and a preBuildInit hook that
 * runs at the start of every getComponent.
 */
package com.obviro.netview.ui.composite.table;

import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.controllers.NVConverter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.support.ELValueConverter;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.netview.ui.component.pagination.DefaultPaginator;
import com.obviro.netview.ui.component.pagination.PaginatorType;
import com.obviro.netview.ui.composite.table.domain.IDataController;
import com.obviro.netview.ui.composite.table.domain.TableSelectionManager;
import com.obviro.netview.ui.composite.table.skins.ITableSkin;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.ifw.datapaginator.DataPaginator;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.faces.component.UIComponent;
import javax.faces.model.ListDataModel;

public abstract class SimpleTable<T> extends AbstractTable<T> implements IVECustomComponent<SimpleTable<T>>,
		IDataController<ListDataModel> {
	protected static final Log log = LogFactory.getLog(SimpleTable.class);
	private static final String POST_FIX = "ST";
	/**
	 * Shared by all instances, so two tables created in the same millisecond still get different
	 * controller ids.
	 */
	private static final AtomicLong INSTANCE_SEQ = new AtomicLong();
	DefaultPaginator paginator;
	/**
	 * Set by the first getComponent; buildColumns reads it to give cells the menu and a row
	 * selector, so columns built before then get neither.
	 */
	MenuPopup contextMenu;
	/**
	 * Null until the first getComponent; once set, the one-time root setup is skipped.
	 */
	PanelBuilder bRoot;
	String controllerId;
	TableBuilder bTable;
	/**
	 * Extra components queued by subclasses; they are added to the root only when it is first
	 * built.
	 */
	List<UIComponent> components;
	boolean shrinkToSize;
	boolean shrinkToExactSize;
	int maxItems;
	String sid;

	protected SimpleTable(String id, String actionsId) {
		this.sid = id;
		this.actionsId = actionsId;
		// The millisecond timestamp and a per-instance sequence number make ids from the same id
		// differ across instances; the leading "A" keeps the id from starting with a digit. For id
		// "x", the result is "Ax" + millis + "_" + sequence + "ST".
		this.controllerId = ("A" + id.concat(System.currentTimeMillis() + "_" + INSTANCE_SEQ.incrementAndGet() + "ST"));
		// EL bindings made from getELName use this same id, for example the paginator's rendered
		// flag.
		ComponentRegistry.register(this.controllerId, this);
		// The retained builder is what getTable, isPagination and getColumnWidthsReSized later
		// query through getRetainedRef.
		this.bTable = Component.adhocTable(this.controllerId + "Tbl").retain();
	}

	public void setShrinktoSize(boolean shrinkToSize) {
		this.shrinkToSize = shrinkToSize;
	}

	public void setShrinkToExactSize(boolean shrinkToExactSize) {
		this.shrinkToExactSize = shrinkToExactSize;
	}

	protected SimpleTable(String id) {
		this(id, null);
	}

	public abstract UIComponent createRowSelector(UIColumn column);

	public abstract TableSelectionManager getSelectionManager();

	public abstract void preBuildInit();

	public abstract String getIdForTooltip(ColumnDescriptor col);

	protected void addComponent(UIComponent component) {
		if (this.components == null)
			this.components = Lists.newArrayList();
		this.components.add(component);
	}

	/**
	 * Binds the table's value to this controller's dataModel property, that is getDataModel, which
	 * subclasses override to sort or wrap their rows.
	 */
	protected void applyTableVE(TableBuilder table) {
		table.ve("value", this, "dataModel", ListDataModel.class);
	}

	protected boolean isGrouped() {
		return false;
	}

	public UIComponent getComponent() {
		// Called before the one-time block, so components a subclass queues here on the first call
		// are still added to the root.
		preBuildInit();
		if (this.bRoot == null) {
			this.bRoot = Component.panel().id(this.controllerId + "pnl").sizePercent(100, 100).retain();
			applyTableVE(this.bTable);
			// A null menu leaves the root and the cells without a menu popup.
			this.contextMenu = getContextMenu();
			if (this.contextMenu != null) {
				this.bRoot.add(this.contextMenu);
				this.bRoot.menuPopup(this.contextMenu.getId());
				this.bTable.contextMenu(this.contextMenu);
			}
			if ((getPopupController() != null) && (getPopupController().getComponent() != null)) {
				UIComponent popups = getPopupController().getComponent();
				// Popup panels go into popupForm when one is set, otherwise into a new panel under
				// the root.
				if (this.popupForm != null) {
					this.popupForm.getChildren().add(popups);
				} else {
					this.bRoot.add(Component.panel().add(popups));
				}
			}
			if (this.components != null) {
				this.bRoot.addAll(this.components);
			}
		}

		// The flag is cleared after the rebuild, so later calls reuse the built columns until
		// something sets it again.
		if (this.isRefresh) {
			if (this.columns != null) {
				if (isGrouped()) {
					ITableSkin skin = getSkinImpl();
					this.bTable.columnGroup(skin.createColumnGroup(this.columns));
				}
				buildColumns();
			}
			this.isRefresh = false;
		}
		// The sizing flags are applied to the built table, which is added to the root on every
		// call.
		HtmlDataTable table = (HtmlDataTable) this.bTable.build();
		table.setShrinkToSize(this.shrinkToSize);
		table.setShrinkToExact(this.shrinkToExactSize);
		this.bRoot.add(table);
		// e0 selects the mode and e1 is the page size for paging or the scroll height in pixels;
		// for example (SCROLL, 300) gives a scroll height of 300px.
		if (this.pagination != null) {
			if ((this.pagination.e0 == PaginatorType.PAGING) || (this.pagination.e0 == PaginatorType.PAGING_CUSTOM)) {
				table.setRows(this.pagination.e1.intValue());
				// The paginator is created once; PAGING_CUSTOM also gets an EL path on this
				// controller and the maxItems limit.
				if (this.paginator == null) {
					this.paginator = (this.pagination.e0 == PaginatorType.PAGING ? new DefaultPaginator(table)
							: new DefaultPaginator(table, EL.chain(getELName(), "paginator")));
					this.paginator.setDefaultPages(this.defaultPaginatorPages);
					this.paginator.setTableRows(this.pagination.e1.intValue());
					if (this.pagination.e0 == PaginatorType.PAGING_CUSTOM) {
						this.paginator.setMaxItems(this.maxItems);
					}
					setPaginatorEL(this.paginator.getPaginator());
				}

				if ((this.pagination.e0 == PaginatorType.PAGING) || (this.pagination.e0 == PaginatorType.PAGING_CUSTOM)) {
					// The paginator becomes the table footer on every build.
					table.setFooter(this.paginator.addPaginator());
				}
			} else if (this.pagination.e0 == PaginatorType.SCROLL) {
				table.setScrollable(true);
				table.setScrollHeight(this.pagination.e1 + "px");
			}
		}
		return this.bRoot.build();
	}

	public void updatePaginationSize(int rows) {
		// Before the first paged build no paginator exists and the new size is not kept.
		if (this.paginator != null){
			this.paginator.setTableRows(rows);
		}
	}

	/**
	 * Ties the paginator's rendered flag to isPagination through EL on the controller id, so it
	 * shows only when the rows exceed one page.
	 */
	public void setPaginatorEL(DataPaginator paginator) {
		paginator.setValueExpression("rendered",
				ContextUtil.createValueExpression(String.format("#{%s.pagination}", new Object[] { this.controllerId }),
						Boolean.class));
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	public void updateMaxItems(int maxItems) {
		this.maxItems = maxItems;
		// The value is always stored, but a live paginator gets it only in PAGING_CUSTOM mode.
		if ((this.paginator != null) && (this.pagination != null) && (this.pagination.e0 == PaginatorType.PAGING_CUSTOM)) {
			this.paginator.setMaxItems(maxItems);
		}
	}

	/**
	 * A subclass returns true when it added a leading column, which then takes a 20px slot in the
	 * width list.
	 */
	protected boolean buildFirstColumn(TableBuilder table, ITableSkin skin) {
		return false;
	}

	/**
	 * Rebuilds at once, whatever the isRefresh flag says.
	 */
	public void refreshColumns() {
		buildColumns();
		this.bTable.build();
	}

	public void updateColumns(List<ColumnDescriptor> columns) {
		this.columns = columns;
		refreshColumns();
	}

	/**
	 * Clears the table builder and adds one UIColumn per descriptor, with ids numbered from 1 as
	 * controllerId plus col plus index, while building the comma-separated width list.
	 */
	private void buildColumns() {
		ITableSkin skin = getSkinImpl();
		skin.setBaseId(this.controllerId);
		if (this.tableClass != null) {
			skin.appendTableClass(this.tableClass);
		}
		StringBuilder colWidths = new StringBuilder();
		int index = 0;
		this.bTable.clear();
		this.bTable.styleCSS(skin.getTableStyle());
		this.bTable.styleClass(skin.getTableClass());
		boolean renderedFirst = buildFirstColumn(this.bTable, skin);
		if (renderedFirst) {
			colWidths.append("20px,");
		}
		for (ColumnDescriptor col : this.columns) {
			index++;
			// Makes sure the entity metadata knows this attribute before the cell's EL is created.
			ensureMetaForAttribute(col.getAttrName());
			setColumnWidths(col, colWidths);
			UIColumn nColumn = new UIColumn();
			String tooltip = getIdForTooltip(col);
			nColumn.setId(this.controllerId + "col" + index);
			HtmlPanelGroup colCell = skin.createColumnCell(index, col, nColumn, isGrouped());
			boolean customStyle = col.getStyleClassEL() != null;
			// Cell content comes first from the table's column functions, then from the column's
			// own view function, else from a text bound to the column's EL value, with a string
			// form of the value as its title.
			if (this.cFunctions != null) {
				colCell.getChildren().add(
						Component.panel().styleClass(customStyle ? null : "nvtci")
								.add(this.cFunctions.getColumnView(col, index)).build());
			} else if (col.getViewFunction() != null) {
				colCell.getChildren().add(
						Component.panel().styleClass(customStyle ? null : "nvtci")
								.add(col.getViewFunction().apply(col)).build());
			} else {
				colCell.getChildren().add(
						Component
								.panel()
								.styleClass(customStyle ? null : "nvtci")
								.add(Component.text().id(
										this.controllerId + "mapV" + index).ve("title", NVConverter.getEL(
										ColumnFunctions.ColumnView.getELValue(col, true), ELValueConverter.Type.VALUE_TO_STRING),
										String.class).ve("value", ColumnFunctions.ColumnView.getELValue(col), String.class)).build());
			}

			if (col.getStyle() != null) {
				colCell.setStyle(col.getStyle());
			}
			// An EL-driven style class replaces the skin's class and the default nvtci wrapper
			// class.
			if (customStyle) {
				colCell.setStyleClass(null);
				colCell.setValueExpression("styleClass",
						ContextUtil.createValueExpression(col.getStyleClassEL(), String.class));
			}
			if (this.contextMenu != null) {
				colCell.setMenuPopup(":::" + this.contextMenu.getId());
			}
			// Only the first column hosts the row selector, and only when there is a context menu
			// or a row selection listener.
			if ((index == 1) && (((this.contextMenu != null) || (this.rowSelectionListener != null)))) {
				createRowSelector(nColumn);
			}
			if (tooltip != null) {
				colCell.setPanelTooltip(":::" + tooltip);
				colCell.setStyle((colCell.getStyle() != null) ? colCell.getStyle() + "cursor: help;"
						: CURSOR_HELP_STYLE);
			}

			nColumn.getChildren().add(colCell);
			this.bTable.add(nColumn);
		}
		String widths = colWidths.toString();

		// Drops the trailing comma: a 20px first column plus widths 100 and -1 turns
		// 20px,100px,auto, into 20px,100px,auto.
		if (widths.trim().endsWith(",")) {
			widths = widths.substring(0, widths.lastIndexOf(","));
		}

		this.bTable.columnWidths(widths);
	}

	private void setColumnWidths(ColumnDescriptor col, StringBuilder colWidths) {
		// Any negative width becomes auto while zero stays 0px; for example -1 gives auto and 150
		// gives 150px.
		int width = this.cFunctions != null ? this.cFunctions.getWidth(col) : col.getWidth();
		if (width > -1)
			colWidths.append(width + "px,");
		else {
			colWidths.append("auto,");
		}
	}

	private void ensureMetaForAttribute(String attrName) {
		// Without entityType nothing happens; when its attributes lack the name, NVManager's bean
		// info for that type and attribute replaces entityType.
		if ((this.entityType != null) && (!this.entityType.getAttributes().containsKey(attrName)))
			this.entityType = NVManager.getInstance().getBeanInfo(this.entityType.getEntityType(), attrName);
	}

	public ListDataModel getDataModel() {
		// Never returns null: before a model exists it hands out a new empty ListDataModel without
		// storing it.
		if (this.dataModel == null) {
			return new ListDataModel();
		}
		return this.dataModel;
	}

	public List<ColumnDescriptor> getColumnDefinitions() {
		return this.columns;
	}

	public String getELName() {
		return this.controllerId;
	}

	public DefaultPaginator getPaginator() {
		return this.paginator;
	}

	public void setPaginator(DefaultPaginator paginator) {
		this.paginator = paginator;
	}

	public boolean isPagination() {
		// True only once the table is built and its rows exceed the page size in pagination.e1;
		// for example 45 rows with page size 20 gives true.
		if ((this.bTable != null) && (this.bTable.getRetainedRef() != null)) {
			HtmlDataTable table = (HtmlDataTable) this.bTable.getRetainedRef();
			return table.getRowCount() > this.pagination.e1.intValue();
		}
		return false;
	}

	public HtmlDataTable getTable() {
		if ((this.bTable != null) && (this.bTable.getRetainedRef() != null)) {
			return (HtmlDataTable) this.bTable.getRetainedRef();
		}
		return null;
	}

	/**
	 * Forwards the expression to the table builder and returns this for chaining.
	 */
	public SimpleTable<T> ve(String attribute, String expression, Class<?> valueType) {
		this.bTable.ve(attribute, expression, valueType);
		return this;
	}

	public SimpleTable<T> ve(String attribute, Object controller, String method, Class<?> valueType) {
		this.bTable.ve(attribute, controller, method, valueType);
		return this;
	}

	public String[] getColumnWidthsReSized() {
		// Stays null until the table has been built.
		String[] retval = null;
		if ((this.bTable != null) && (this.bTable.getRetainedRef() != null)) {
			HtmlDataTable table = (HtmlDataTable) this.bTable.getRetainedRef();
			retval = table.getColumnWidthsReSized();
		}
		return retval;
	}
}
