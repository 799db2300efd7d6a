/*
 * Names the grid attributes that can be set for a cell, row or column. Each constant holds the
 * attribute name in tag and a rowType flag.
 */
package com.obviro.web.component.ifw.ext;

public enum GridOption {
	COLSPAN("colspan"), ROWSPAN("rowspan"),

	COL_CLASS("class"), COL_STYLE("style"), COL_VALIGN("valign"), COL_ALIGN("align"),

	/**
	 * The row options reuse the column options' tag names, so only rowType tells ROW_ALIGN from
	 * COL_ALIGN.
	 */
	ROW_VALIGN("valign", true), ROW_ALIGN("align", true), ROW_STYLE("style", true),;

	public final boolean rowType;
	public final String tag;

	/** set type to col style */
	private GridOption(String tag) {
		this.rowType = false;
		this.tag = tag;
	}

	private GridOption(String tag, boolean rowType) {
		this.tag = tag;
		this.rowType = rowType;
	}
}
