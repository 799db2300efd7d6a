/*
 * Selection operations shared by row trackers: clearing, selecting given rows, and initial
 * selection.
 */
package com.obviro.netview.ui.composite.table.domain;

public interface TableSelectionManager {
  void clear();
  void selectRows(int... rowIndex);
  void selectFirstRow();
  void selectInitialRow(int rowIdx);
}
