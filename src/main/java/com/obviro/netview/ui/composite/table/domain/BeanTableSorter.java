/*
 * Sorts a bean table's live row list in place whenever the sort column or direction changes, using
 * a BeanComparator fed by an ITableSortProvider, and keeps a RowSelectionTracker pointed at the
 * sorted list. The constructor picks the column from stored preferences or the defaults.
 * setSortColumnName and setDescending record the previous state and call sort(), which returns
 * early when nothing changed. Grouped tables take their rows from the GroupedSimpleTable passed to
 * setTable, so it must be set before a grouped sort.
 */
package com.obviro.netview.ui.composite.table.domain;

import com.obviro.netview.ui.composite.table.GroupedSimpleTable;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BeanTableSorter<T> extends AbstractSorter<T, BeanTableSorter<T>, List<?>> {
  String defaultSortCol;
  ITableSortProvider<T> provider;
  BeanComparator<T> comparator;
  Integer sortProviderId;
  boolean isGrouped;
  GroupedSimpleTable table;
  RowSelectionTracker<Object> tracker;
  
  @SuppressWarnings("unchecked")
  public BeanTableSorter(String accessor, String defaultSortCol, boolean descending, List<ColumnDescriptor> columns, Integer sortProviderId, ITableSortProvider<T> provider, RowSelectionTracker<Object> tracker, boolean isGrouped, String tableId) {
    super(accessor);
    this.defaultSortCol = defaultSortCol;
    this.sortProviderId = sortProviderId == null ? -1 : sortProviderId;
    this.descending = descending;
    this.provider = provider;
    this.isGrouped = isGrouped;
    this.tracker = tracker;

    if (provider != null) {
      comparator = new BeanComparator<T>(defaultSortCol, descending, provider, isGrouped);
    
      // Grouped tables don't give the tracker the provider model here, since grouped sorting reads
      // its rows from the table instead.
      if (tracker != null && !isGrouped) {
        tracker.updateModel((List<Object>)provider.currentModelFor(this.sortProviderId));
      }
    }
    
    // setSortKey must come before initSorting, because hasPreferences only reads stored values
    // once sortKey is set.
    setSortKey(tableId);
    initSorting(columns);
  }

  public void setTable(GroupedSimpleTable table) {
    this.table = table;
  }
  
  public void initSorting(List<ColumnDescriptor> columns) {
    if (!hasPreferences()) {
      if (defaultSortCol != null) {
        this.sortColumnName = defaultSortCol;
      } else {
        // With no preferences and no default column, the first column is used, so columns must
        // then be non-empty.
        this.sortColumnName = columns.get(0).getAttrName();
      }
    }

    oldSort = this.sortColumnName;
    // Setting oldDescending opposite to descending makes the first sort() call run instead of
    // returning early.
    oldDescending = !descending;
  }

  @Override
  public void setSortColumnName(String sortColumnName) {
    this.oldSort = this.sortColumnName;
    this.sortColumnName = sortColumnName;
    
    sort();
  }
  
  @Override
  public void setDescending(boolean descending) {
    this.oldDescending = this.descending;
    this.descending = descending;
    sort();
  }
  
  public void sort() {
    if (oldSort.equals(sortColumnName) && oldDescending == descending) {
      return;
    }
    
    comparator.descending = descending;
    comparator.orderBy = sortColumnName;
    
    List<T> model = isGrouped ? (List<T>)table.getModel() : provider.currentModelFor(sortProviderId);
    
    if (model == null || model.isEmpty()) {
      if (tracker != null) {
        tracker.updateModel((List<Object>)model, true);
      }
      
      return;
    }
    
    // shown keeps the rows in the order displayed before child rows are dropped and sorting
    // starts, so the tracker call below can compare against it.
    List<T> shown = new ArrayList<T>(model);
    // Drop collapsed child rows and collapse the group rows before sorting
    Iterator<T> iter = model.iterator();
    while (iter.hasNext()) {
      Object o = iter.next();
      if (o instanceof TableRecordGroup && !((TableRecordGroup)o).isParent()) {
        iter.remove();
      } else if (o instanceof TableRecordGroupBean) {
        try {
          ((TableRecordGroupBean)o).setExpanded(false);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    
    //this actually does the sort
    if (model != null && !model.isEmpty()) {
      Collections.sort(model, comparator);
    }
    
    if (tracker != null) {
      // Row indexes point at other rows once the rows move or the model is another list, so the
      // selection is cleared then.
      tracker.updateModel((List<Object>)model, model != tracker.currentDataModel || !model.equals(shown));
    }
    
  }
  
  @Override
  public List<T> sort(List<?> oldListModel, List<T> results) {
    if (tracker != null) {
      tracker.updateModel((List<Object>)results);
    }
    
    return results;
  }
}
