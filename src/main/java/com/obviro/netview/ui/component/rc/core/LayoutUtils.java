package com.obviro.netview.ui.component.rc.core;

import com.obviro.common.collections.Tuples;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.web.component.builders.core.GridBuilder;

/**
 * The Class LayoutUtils.
 */
public class LayoutUtils
{
	
	/** The LOG. */
	static Log LOG = Logger.getLogger(LayoutUtils.class);
	
	/** Row counts for the C133 layout, indexed by number of components. */
	private static int[] r133 = {0,1,2,2,2,3,3,3,4,5,5,5,6,6,6,7,8,8,8,9,9,9,10,11,11,11,12,12,12,13,14,14,14,15,15,15};
	
	/**
	 * Sets the grid for layout.
	 *
	 * @param grid the grid
	 * @param style the style
	 * @param rowCount the row count
	 */
	public static void setGridForLayout(final GridBuilder grid, final LayoutStyle style, final int rowCount) 
	{
		for(int row=0; row < rowCount; row++)
		{
			// Widths are set on every row because each cell carries its own column style;
			// three-column styles use 33 percent each, leaving 1 percent unassigned.
			switch (style) {
			case C25050:
				grid.colStyle().widthPercent(50).on(row,0);
				grid.colStyle().widthPercent(50).on(row,1);
				break;
			case C23070:
				grid.colStyle().widthPercent(30).on(row,0);
				grid.colStyle().widthPercent(70).on(row,1);
				break;
			case C27030:
				grid.colStyle().widthPercent(70).on(row,0);
				grid.colStyle().widthPercent(30).on(row,1);
				break;
			case C3:
				grid.colStyle().widthPercent(33).on(row,0);
				grid.colStyle().widthPercent(33).on(row,1);
				grid.colStyle().widthPercent(33).on(row,2);
				break;
			case C121:
				grid.colStyle().widthPercent(50).on(row,0);
				grid.colStyle().widthPercent(50).on(row,1);
				if(row % 2 == 0) {
					// even rows span both columns
					grid.colSpan(2).on(row,0);
				}
				break;
			case C123070:
				grid.colStyle().widthPercent(30).on(row,0);
				grid.colStyle().widthPercent(70).on(row,1);
				if(row % 2 == 0) {
					// even rows span both columns
					grid.colSpan(2).on(row,0);
				}
				break;
			case C127030:
				grid.colStyle().widthPercent(70).on(row,0);
				grid.colStyle().widthPercent(30).on(row,1);
				if(row % 2 == 0) {
					// even rows span both columns
					grid.colSpan(2).on(row,0);
				}
				break;
			case C133:
				grid.colStyle().widthPercent(33).on(row,0);
				grid.colStyle().widthPercent(33).on(row,1);
				grid.colStyle().widthPercent(33).on(row,2);
				// Rows 0, 3, 6 and so on hold one cell spanning all three columns, matching
				// getNextRowAndColumn.
				if(row % 3 == 0) {
					grid.colSpan(3).on(row,0);
				}
				break;
			case CR13:
				// The first column of the first row spans every row, so later rows only style
				// columns 1 and 2.
				if(row == 0) {
					
					grid.cols(3);
					grid.colStyle().widthPercent(30).on(row,0);					
					grid.rowSpan(rowCount).on(row,0);
				}
				grid.colStyle().widthPercent(35).on(row,1);
				grid.colStyle().widthPercent(35).on(row,2);
				break;
			case CR12:
				if(row == 0) {
					
					grid.cols(2);
					grid.colStyle().widthPercent(40).on(row,0);					
					grid.rowSpan(rowCount).on(row,0);
				}
				grid.colStyle().widthPercent(60).on(row,1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gets the rows and cols for style and number of components.
	 *
	 * @param style the style
	 * @param numComps the num comps
	 * @return the layout dimensions
	 */
	public static Tuples.T2<Integer, Integer> getLayoutDimensions(final LayoutStyle style, final int numComps) 
	{
		int numRows = 0;
		int numCols = 0;
		
		switch (style) {
		case C1:
			numRows = numComps;
			numCols = 1;
			break;
		case C25050: // fall through 
		case C23070: // fall through
		case C27030:
			// Two per row rounded up, e.g. 5 components need 3 rows.
			numRows = (int) Math.ceil(numComps/2.0);
			numCols = 2;
			break;
		case C3:
			numRows = (int) Math.ceil(numComps / 3.0);
			numCols = 3;
			break;
		case C121: // fall thru
		case C123070:
		case C127030:
			// Alternating one-cell and two-cell rows hold 3 components per 2 rows, e.g. 5
			// components give 5 - 1 = 4 rows.
			numRows = numComps - (numComps / (3));
			numCols = 2;
			break;
		case C133:
			// Counts beyond the table give 0 rows, so the table sets the largest supported count.
			numRows = numComps >= r133.length ? 0 : r133[numComps];
			numCols = 3;
			break;
		case CR13:
			numCols = 3;
			// The spanning first column is not counted, so components fill two cells per row, e.g.
			// 5 give 3 rows.
			numRows = (int) Math.ceil(numComps / 2.0);
			break;
		case CR12:
			numCols = 2;
			numRows = (int) Math.ceil(numComps / 2.0);
			break;
		default:
			break;
		}	
		
		return Tuples.t(numRows, numCols);
		
	}
	
	/**
     * Gets the next row and column.
     * 
     * @param style the style
     * @param colCount the col count
     * @param row the current row
     * @param col the current col
     * @return the next row and column
     */
	public static Tuples.T2<Integer, Integer> getNextRowAndColumn(final LayoutStyle style, final int colCount, final int row, final int col) 
	{		
		final int [] ret = new int[2];
		int nextRow = row;
		int nextCol = col;

		nextCol++; // move to the right, if need to

		int cols = colCount;
		if(style != null)
		{
			switch (style) {
			case C121:
			case C123070:
			case C127030:
				// The spanning rows hold one cell, so the column wraps after index 0 there.
				if(row % 2 == 0) { // even rows hold a single spanning cell
					cols = 1;
				}
				break;
			case C133:
				if(row % 3 == 0) { // every third row holds a single spanning cell
					cols = 1;
				}
				break;
			default:
				break;
			}
		}
		
		// Advancing past the last cell of the row moves to column 0 of the next row (column 1 for
		// CR13 and CR12, whose column 0 is spanned), e.g. C3 at (0,2) goes to (1,0).
		if(nextCol == cols) // reset, up to next row
		{
			nextRow++;
			nextCol = (style == LayoutStyle.CR13 || style == LayoutStyle.CR12) ? 1 : 0;
		}
		// The array is filled but not returned; the tuple carries the result.
		ret[0] = nextRow; ret[1] = nextCol;
				
		return Tuples.t(nextRow, nextCol);
	}
}
