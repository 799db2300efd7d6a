package com.obviro.netview.ui.composite.table.skins;

import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.app.core.domain.IEntityTableDefs;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.ui.CommandSortHeader;
import com.obviro.web.component.ifw.ui.UIColumn;
import com.icesoft.faces.component.ext.ColumnGroup;
import com.icesoft.faces.component.ext.HeaderRow;

import java.util.List;

/**
 * 
 * DefaultTS: The basic implementation of ITableSkin, provide the default table behaviors.
 * 
 * <p>
 * <ol>
 * <li>This implementation uses fixed table layout by default.</li>
 * <li>Construct an instance with true to change to non fixed table layout.</li>
 * </ol>
 * </p>
 * 
 * <p>
 * <ol>
 * <li>
 * In general, fixedMode = disabling the autosizing of columns and setting the width and height of cells, rows or the entire table in advance.</li>
 * <li>
 * In nonfixedmode = no disabling. Cells or columns are resized automatically to accommodate their contents, rather than a specified height or width. </li>
 * </ol>
 * </p>
 * 
 */
public class DefaultTS implements ITableSkin, IEntityTableDefs {
	
	/** The bid. */
	String bid = "";
	
	@Override
	public void setBaseId(String baseId) {
		this.bid = baseId;
	}

	/** The entity type. */
	BeanInfo entityType;
	
	/** The table class. */
	String tableClass;
	
	/** The has context. */
	boolean hasContext;
	
	/** The is sortable. */
	boolean isSortable;
	
	/** The wrap columns. */
	boolean wrapColumns;
	
	/** The non fixed. */
	boolean nonFixed;
	
	/**
	 * Instantiates a new default table skin.
	 */
	public DefaultTS() {
		super();
	}

	/**
	 * Instantiates a new default table skin.
	 *
	 * @param nonFixed true for non-fixed table
	 */
	public DefaultTS(boolean nonFixed) {
		this.nonFixed = nonFixed;
	}

	/**
	 * Instantiates a new default table skin.
	 *
	 * @param tblClassName style class from table CSS to use
	 */
	public DefaultTS(String tblClassName) {
		this.tableClass = tblClassName;		
	}

	/**
	 * Instantiates a new default table skin.
	 *
	 * @param tblClassName style class from table CSS to use
	 * @param nonFixed true for non-fixed table
	 */
	public DefaultTS(String tblClassName, boolean nonFixed) {
		this.tableClass = tblClassName;
		this.nonFixed = nonFixed;
	}

	
	@Override
	public ColumnGroup createColumnGroup(List<ColumnDescriptor> cols) {
		ColumnGroup group = new ColumnGroup();
		// idx counts descriptors, so sub-header columns use idx + 100 and their ids stay apart
		// from top-level ids as long as there are fewer than 100 columns.
		int idx = 0;
		HeaderRow h1 = new HeaderRow();
		HeaderRow h2 = new HeaderRow();
		
		// indenter column
		UIColumn expander = new UIColumn();
		expander.setRowspan("2");
		h1.getChildren().add(expander);
		
		for (ColumnDescriptor cd : cols) {		
			UIColumn col = createCol(idx, cd, cd.getTitleOverride());
			// A column gets a second header row when it has no title override or has a child
			// title; a null child title then falls back to the entity attribute name.
			if (cd.getTitleOverride() == null || cd.getTitleChildOverride() != null) {
				// two-level title column
				UIColumn col2 = createCol(idx + 100, cd, cd.getTitleChildOverride());
				h1.getChildren().add(col);
				h2.getChildren().add(col2);
			} else {
				// single level title column 
				col.setRowspan("2");
				h1.getChildren().add(col);
			}
			idx++;
		}
		
		group.getChildren().add(h1);
		// h2 is added even when empty, keeping two header rows for the rowspan "2" cells.
		group.getChildren().add(h2);
		return group;
	}


	private UIColumn createCol(int colIndex, ColumnDescriptor col, String title) {
		UIColumn column = new UIColumn();
		// bid prefixes component ids so several tables on one page do not clash; the header text
		// id here has no prefix.
		column.setId(bid + "col" + colIndex);
		
		// create text for header
		TextBuilder bHeaderText = Component.text().id("header" + colIndex).styleClass("tblHdrSpan");
		if (col.isShowTitle()) {
			if (title != null) {
				bHeaderText.value(title);				
			} else if (entityType != null){
				// Unknown attribute names give an empty title rather than failing.
				bHeaderText.value(entityType.getAttributes().containsKey(col.getAttrName()) ? entityType.getAttributes().get(col.getAttrName()).getName() : "");
			} else {
				bHeaderText.value("");
			}
		} else {
			bHeaderText.value("");
		}
		
		if (isSortable && col.isShowTitle()) {				
			CommandSortHeader sort = new CommandSortHeader();
			sort.setId(bid + "sortHdr" + colIndex);
			sort.setColumnName(col.getAttrName());
			sort.setImmediate(true);
			sort.getChildren().add(bHeaderText.build());
			column.getChildren().add(sort);
		} else {
			 column.getChildren().add(bHeaderText.build());
		}
		return column;
	}


	@Override
	public HtmlPanelGroup createColumnCell(
			int colIndex, ColumnDescriptor col, UIColumn column, boolean isGrouped) {
		// The cell carries its column index and attribute name as a context value for later cell
		// lookups.
		PanelBuilder bColCell = Component.panel().id(bid + "pnlCell" + colIndex).styleClass("nvTableCell").ve("contextValue", CellContext.createContextValueString(colIndex,  col.getAttrName()), String.class);
		
		// grouped cells get no header setup
		if (!isGrouped) {
			// attr stays null when the entity type is unset or lacks the attribute, and then the
			// descriptor's own searchable flag decides.
			AttributeInfo attr = entityType != null && entityType.getAttributes().containsKey(col.getAttrName()) ?  entityType.getAttributes().get(col.getAttrName()) : null;						
			TextBuilder bHeaderText = Component.text().id(bid + "header" + colIndex).styleClass(wrapColumns ? "tblHdrSpan tblHdrWrap" : "tblHdrSpan");
			
			// mark searchable columns with the "axis" attribute
			if (attr != null) {			
				// Only filterable string or IP attributes are marked searchable.
				if (!(attr.isPropertySet(AttributeProperty.NOT_FILTERABLE)) &&
						(attr.getDataType() == DataType.STRING || attr.getDataType() == DataType.IP)) {
					column.getAttributes().put("axis", true);
				}
			} else {
				if (col.isSearchable()) {
					column.getAttributes().put("axis", true);
				}			
			}
			
			// create text for header
			if (col.isShowTitle()) {						
				if (col.getTitleOverride() != null) {
					bHeaderText.value(col.getTitleOverride()).tooltip(col.getTitleToolTip());					
				} else 	if (entityType != null){					
					bHeaderText.value(attr != null ? attr.getName() : "");
				} else {
					bHeaderText.value("");
				}
				bHeaderText.defaultTitleTip(Boolean.TRUE);
			} else {
				bHeaderText.value("");
			}
			
			// Sorting applies only to columns with a visible title, so hidden-title columns cannot
			// be sorted; neither can a column whose title is empty (the sort header needs its text).
			boolean titled = col.getTitleOverride() != null ? col.getTitleOverride().length() > 0
					: attr != null && attr.getName() != null && attr.getName().length() > 0;
			if (isSortable && col.isShowTitle() && titled) {				
				CommandSortHeader sort = new CommandSortHeader();
				sort.setId(bid + "sortHdr" + colIndex);
				sort.setColumnName(col.getAttrName());
				sort.setImmediate(true);
				sort.getChildren().add(bHeaderText.build());
				column.getFacets().put("header", sort);
			} else {
				column.getFacets().put("header", bHeaderText.build());
			}
		}
		
		return (HtmlPanelGroup) bColCell.build();
	}

	@Override
	public String getRowSelectedStyleClass() {
		return DEFAULT_ROWSEL_STYLECLASS;
	}

	@Override
	public String getTableStyle() {
		return nonFixed ? DEFAULT_STYLE_NON_FIXED : DEFAULT_STYLE;
	}

	@Override
	public String getTableClass() {
		return tableClass;
	}

	@Override
	public void initialize(BeanInfo entityType, boolean isSortable, boolean hasContext, boolean wrapColumns) {
		// Must run before createColumnGroup or createColumnCell; until then, headers are empty
		// unless overridden and nothing sorts.
		this.entityType = entityType;
		this.isSortable = isSortable;
		this.hasContext = hasContext;
		this.wrapColumns = wrapColumns;
	}

	@Override
	public void appendTableClass(String appendTableClass) {
		// Appending to a null class yields just the appended name, with no leading space.
		if (this.tableClass != null) {
			this.tableClass = this.tableClass + " " + appendTableClass;
		} else {
			this.tableClass = appendTableClass;
		}
	}

}
