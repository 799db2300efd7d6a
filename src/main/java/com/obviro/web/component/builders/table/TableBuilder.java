/*
 * Configures an ICEfaces data table through chained setters that each store a value and return the
 * builder. build() then creates the table, copies the stored settings onto it, applies data and
 * value expressions, and rebuilds its children.
 */
package com.obviro.web.component.builders.table;

import com.obviro.web.component.builders.base.AbstractDataBuilder;
import com.obviro.web.component.ifw.ext.HtmlDataTable;
import com.obviro.web.component.ifw.menupopup.MenuPopup;
import com.icesoft.faces.component.ext.ColumnGroup;

import javax.faces.component.UIComponent;

/**
 * Builder class for Data Table
 */
public class TableBuilder extends AbstractDataBuilder<TableBuilder> {
	/**
	 * Name of the per-row status variable set on every built table.
	 */
	public static final String VAR_STATUS_NAME = "idx";

	String columnWidths;
	String scrollHeight; // scrollable height for scrollable tables

	boolean scrollable, shrinkToSize;
	MenuPopup contextMenu;
	ColumnGroup group;

	public TableBuilder(String id) {
		this.id = id;
	}

	public TableBuilder columnWidths(String columnWidths){
		this.columnWidths = columnWidths;
		return this;
	}
	/**
	 * build() copies the scroll height only when scrolling is on, so the height takes effect only
	 * after this call.
	 */
	public TableBuilder scrollable(String scrollHeight){
		this.scrollable = true;
		this.scrollHeight = scrollHeight;
		return this;
	}

	public TableBuilder shrinkToSize(boolean shrinkToSize){
		this.shrinkToSize = shrinkToSize;
		return this;
	}

	public TableBuilder columnGroup(ColumnGroup group){
		this.group = group;
		return this;
	}

	public TableBuilder contextMenu(MenuPopup contextMenu){
		this.contextMenu = contextMenu;
		return this;
	}
	
	@Override
	public @SuppressWarnings(value = "unchecked") <T extends UIComponent> T build() {
		HtmlDataTable table = create(new HtmlDataTable());
		table.setId(id);
		table.setVarStatus(VAR_STATUS_NAME);
		table.setStyle(getStyle());
		table.setShrinkToSize(shrinkToSize);
		if (styleClass != null) {
			table.setStyleClass(styleClass);
		}
		if (group != null) {
			table.getFacets().put("header", group);
		}
		if (scrollable) {
			table.setScrollable(scrollable);
			table.setScrollHeight(scrollHeight);
		}
		if (columnWidths != null) {
			table.setColumnWidths(columnWidths);
		}
		applyData(table);
		setValueExpressions(table);
		// Clearing first makes buildChildren start from an empty child list, so any children
		// already on the table are dropped rather than duplicated.
		table.getChildren().clear();
		buildChildren(table);
		return (T) table;
	}
	
}
