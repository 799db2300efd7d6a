package com.obviro.netview.ui.composite.table.skins;

import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.icesoft.faces.component.ext.ColumnGroup;

import java.util.List;

/**
 * 
 * Table skin interface: Any tables with custom behaviors can implement this interface, to separate the table renderer with data.
 * 
 * 
 */
public interface ITableSkin {

	/** The default style. */
	static final String 		DEFAULT_STYLE = "width:100% !important; table-layout: fixed; cursor: pointer; color: black;";

	/** The default style no fixed. */
	static final String 		DEFAULT_STYLE_NON_FIXED = "width:100% !important; cursor: pointer; color: black;";

	/** The default rowsel styleclass. */
	static final String 		DEFAULT_ROWSEL_STYLECLASS = "iceRowSel";

	/** The default colcell style. */
	static final String 		DEFAULT_COLCELL_STYLE = "height: 25px; line-height: 25px;";

	/**
	 * Sets the base id.
	 *
	 * @param baseId the new base id
	 */
	void setBaseId(String baseId);

	/**
	 * Append table class.
	 *
	 * @param extensionTableClass the class name
	 */
	void appendTableClass(String extensionTableClass);

	/**
	 * Gets the table class.
	 * 
	 * @return the table class
	 */
	String getTableClass();

	/**
	 * Gets the table style.
	 * 
	 * @return the table style
	 */
	String getTableStyle();

	/**
	 * Gets the row selected style class.
	 * 
	 * @return the row selected style class
	 */
	String getRowSelectedStyleClass();

	/**
	 * Initialize skin with table building context.
	 *
	 * @param entityType the entity type
	 * @param isSortable the is sortable
	 * @param hasContext the has context
	 * @param wrapColumns the wrap columns
	 */
	void initialize(BeanInfo entityType, boolean isSortable, boolean hasContext, boolean wrapColumns);

	/**
	 * Creates the column cell.
	 * 
	 * @param colIndex the col index
	 * @param col the col
	 * @param column the column
	 * @param isGrouped the is grouped
	 * @return the html panel group
	 */
	HtmlPanelGroup createColumnCell(int colIndex, ColumnDescriptor col, UIColumn column, boolean isGrouped);

	/**
	 * Creates the column group.
	 * 
	 * @param cols the cols
	 * @return the column group
	 */	
	ColumnGroup createColumnGroup(List<ColumnDescriptor> cols);

}
