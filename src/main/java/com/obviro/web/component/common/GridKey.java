package com.obviro.web.component.common;

import java.io.Serializable;

/**
 * Addresses the options of a grid: one cell (row and column), a whole row (column ANY) or a whole
 * column (row ANY).
 */
public final class GridKey implements Serializable {

	private static final long serialVersionUID = -6184326815707394410L;

	/**
	 * Stands for every row or every column.
	 */
	public static final int ANY = -1;

	private final int row;
	private final int col;

	private GridKey(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * A new key each time; equal keys compare by value, not by identity.
	 */
	public static GridKey get(int row, int col) {
		return new GridKey(row, col);
	}

	public static GridKey forRow(int row) {
		return new GridKey(row, ANY);
	}

	public static GridKey forCol(int col) {
		return new GridKey(ANY, col);
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof GridKey))
			return false;
		GridKey other = (GridKey) obj;
		return row == other.row && col == other.col;
	}

	@Override
	public int hashCode() {
		// Row 2, column 3 gives 65; forRow(2) gives 61. Keys with equal hashes are told apart by
		// equals.
		return 31 * row + col;
	}

	@Override
	public String toString() {
		return "GridKey [row=" + row + ", col=" + col + "]";
	}
}
