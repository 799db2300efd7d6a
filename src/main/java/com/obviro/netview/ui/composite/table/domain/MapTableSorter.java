/*
 * Sorts table rows held as maps from column name to value, ordering them by the text of the value
 * under the sort column through the nested MapModelComparator. The starting column comes from
 * preferences, then the given default, then the first column. sort() updates the tracker first and
 * reuses the old model when nothing changed.
 */
package com.obviro.netview.ui.composite.table.domain;

import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.model.ListDataModel;

public class MapTableSorter extends AbstractSorter<Map<String, Comparable<?>>, MapTableSorter, ListDataModel> {

  RowSelectionTracker<Map<String, Comparable<?>>> tracker;
  String defaultSortCol;
  
  public MapTableSorter(String accessor, List<ColumnDescriptor> columns, String tableId) {
    // No default column, ascending, and no tracker, so the initial column comes from preferences
    // or from the first column, which must then exist.
    this(accessor, null, false, columns, null, tableId);
  }
  
  public MapTableSorter(String accessor, String defaultSortCol, boolean descending, List<ColumnDescriptor> columns, RowSelectionTracker<Map<String, Comparable<?>>> tracker, String tableId) {
    super(accessor);
    this.defaultSortCol = defaultSortCol;
    this.tracker = tracker;
    this.descending = descending;

    setSortKey(tableId);
    initSorting(columns);
  }

  public void initSorting(List<ColumnDescriptor> columns) {
    if (!hasPreferences()) {
      if (defaultSortCol != null) {
        this.sortColumnName = defaultSortCol;
      } else {
        this.sortColumnName = columns.get(0).getAttrName();
      }
    }
  
    oldSort = this.sortColumnName;
    oldDescending = !descending;    
  }
  
  @Override
  public ListDataModel sort(ListDataModel oldListModel, List<Map<String, Comparable<?>>> results) {
    // The tracker gets the list before sorting; since the list is sorted in place, the tracker
    // sees the sorted rows at its stored indexes.
    if (tracker != null) {
      tracker.updateModel(results);
    }
    
    if (oldSort.equals(sortColumnName) && oldDescending == descending) {
      if (oldListModel == null) {
        return new ListDataModel(results);
      } else {
        return oldListModel;
      }
    }
    
    Collections.sort(results, new MapModelComparator(sortColumnName, descending));
    
    return new ListDataModel(results);
  }
  
  static final class MapModelComparator extends AlphaComparator<Map<String, Comparable<?>>> implements Comparator<Map<String, Comparable<?>>> {
    private String orderBy;
    private boolean descending;
    
    public MapModelComparator(String orderBy, boolean descending) {
      this.orderBy = orderBy;
      this.descending = descending;
    }

    @Override
    protected String getValue(Map<String, Comparable<?>> obj) {
      // A missing or null value yields null; otherwise the String.valueOf text of the value is
      // compared.
      return obj.get(orderBy) == null ? null : String.valueOf(obj.get(orderBy));
    }
    
    @Override 
    public int compare(Map<String, Comparable<?>> o1, Map<String, Comparable<?>> o2) {
      // Descending order swaps the arguments instead of negating the result.
      if (!descending) {
        return super.compare(o1, o2);
      } else {
        return super.compare(o2, o1);
      }
    }
  }
}
