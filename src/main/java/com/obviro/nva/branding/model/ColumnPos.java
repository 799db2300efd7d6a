package com.obviro.nva.branding.model;

/**
 * A column of a page layout, counted from the top left.
 */
public enum ColumnPos {
	ONE(1),
	TWO(2),
	THREE(3),
	FOUR(4);

	private final int index;

	private ColumnPos(int index) {
		// The index is what LayoutType.hasColumn compares with the column count.
		this.index = index;
	}

	/** 1-based position of the column. */
	public int getIndex() {
		return index;
	}

	/** Id of the column on the page, e.g. "column-1". */
	public String getColumnId() {
		return "column-" + index;
	}
}
