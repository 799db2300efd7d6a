/*
 * Supplies the row list for a sort provider id, and each row's sortable value for a column.
 */
package com.obviro.netview.ui.composite.table.domain;

import java.util.List;

public interface ITableSortProvider<T> {
  
  public List<T> currentModelFor(int sortProviderId);
  
  public Comparable<?> valueFor(T o, String orderBy);
}
