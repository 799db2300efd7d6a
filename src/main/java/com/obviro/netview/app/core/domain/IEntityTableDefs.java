/*
 * Holds shared string constants for entity tables, including an inline CSS declaration that sets a
 * help cursor.
 */
package com.obviro.netview.app.core.domain;

public interface IEntityTableDefs {
	
	public static final String TABLE_COL ="col";
	public static final String TABLE_CELL_DATA ="pnlCell";
	public static final String TABLE_HEADER_TEXT ="outCell";	
	public static final String TABLE_SORT_HEADER = "sortHdr";	
	public static final String CURSOR_HELP_STYLE = "cursor: help;";
}
