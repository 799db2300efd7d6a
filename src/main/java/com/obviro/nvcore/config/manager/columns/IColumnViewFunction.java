package com.obviro.nvcore.config.manager.columns;

import javax.faces.component.UIComponent;

/**
 * Builds the cell component of a column; the component reads the current row through EL
 * (<code>dataItem</code>).
 */
public interface IColumnViewFunction {

	UIComponent apply(ColumnDescriptor col);
}
