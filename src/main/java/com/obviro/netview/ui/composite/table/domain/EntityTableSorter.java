/*
 * Sorts lists of BeanEntity rows of one entity type into a ListDataModel with a
 * BeanEntityComparator. It chooses the starting column and direction from stored preferences,
 * registry settings or the entity's attribute metadata. sort() reuses the previous model when the
 * column and direction match the recorded old values; otherwise it sorts the list in place and
 * wraps it anew. In both cases the optional tracker is pointed at the list. Preferences are keyed
 * by the entity type.
 */
package com.obviro.netview.ui.composite.table.domain;

import com.obviro.netview.app.core.sort.BeanEntityComparator;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;

import java.util.Collections;
import java.util.List;

import javax.faces.model.ListDataModel;

import org.apache.commons.lang.StringUtils;

public class EntityTableSorter extends AbstractSorter<BeanEntity, EntityTableSorter, ListDataModel> {
  BeanInfo entityType;
  RowSelectionTracker<BeanEntity> tracker;
  
  public EntityTableSorter(String accessor, BeanInfo entityType, List<ColumnDescriptor> columns) {
    this(accessor, entityType, null, columns);
  }
  
  public EntityTableSorter(String accessor, BeanInfo entityType, RowSelectionTracker<BeanEntity> tracker, List<ColumnDescriptor> columns) {
    super(accessor);
    this.tracker = tracker;
    this.entityType = entityType;
    
    setSortKey(entityType.getEntityType());
    initSorting(columns);
  }

  public void initSorting(List<ColumnDescriptor> columns) {
    if (!hasPreferences()) {
      // Without preferences, the column comes, in this order, from the registry, the BeanInfo
      // default, the first sortable column, and finally the empty string.
      this.sortColumnName = (String)Registry.getValue(RegistryType.COLUMN_INITIAL_SORT, entityType.getEntityType());
    
      //Look to BeanInfo
      if (this.sortColumnName == null) {
        if (entityType.getDefaultSortCol() != null) {
          this.sortColumnName = entityType.getDefaultSortCol();
        } else {
          this.sortColumnName = findFirstSortableColumn(columns);
          
        }
      }
      
      if (this.sortColumnName == null) {
        this.sortColumnName = "";
      }
      
      Boolean desc = (Boolean)Registry.getValue(RegistryType.COLUMN_INITIAL_SORT_OVERRIDE_DECENDING, entityType.getEntityType());
      if (desc != null) {
        this.descending = desc;
      } else {
        // The default direction is descending, switched to ascending only when the column's
        // attribute is of type STRING or OWOID; a registry override wins over both.
        this.descending = true;
        //Guess based on type
        if (StringUtils.isNotEmpty(this.sortColumnName)) {
          BeanInfo info = NVManager.getInstance().getBeanInfo(entityType.getEntityType(), this.sortColumnName);
          if (info != null) {
            AttributeInfo aInfo = info.getAttribute(this.sortColumnName);
            if (aInfo != null) {
              DataType dt = info.getAttribute(this.sortColumnName).getDataType();
              if (dt != null && (dt == DataType.STRING || dt == DataType.OWOID)) {
                this.descending = false; 
              }
            }
          }
        }      
      }
    }

    oldSort = this.sortColumnName;
    // An opposite oldDescending makes the first sort() call sort, even though the column is
    // unchanged.
    oldDescending = !descending;
  }
  
  /**
   * Returns the first column whose attribute exists on the entity type and is not GRAPHIC, BOOL,
   * CODED_VALUE or SET, or null when none qualifies or columns is null.
   */
  private String findFirstSortableColumn(List<ColumnDescriptor> columns) {
    //Pick first sortable column
    if (columns == null) {
      return null;
    }
    
    for (ColumnDescriptor cd : columns) {
      if (entityType.getAttributes().containsKey(cd.getAttrName())) {
        DataType type = entityType.getAttributes().get(cd.getAttrName()).getDataType();
        switch (type) {
        case GRAPHIC:
        case BOOL:
        case CODED_VALUE:
        case SET:
          continue;
        default:
          return cd.getAttrName();
        }
      }
    }
    return null;
  }

  @Override
  public ListDataModel sort(ListDataModel oldListModel, List<BeanEntity> results) {
    // Example: right after initSorting, oldSort equals sortColumnName but oldDescending differs,
    // so the list is sorted rather than returned as is.
    if (oldSort.equals(sortColumnName) && oldDescending == descending) {
      if (tracker != null) {
        tracker.updateModel(results);
      }
      
      if (oldListModel == null) {
        return new ListDataModel(results);
      } else {
        return oldListModel;
      }
    }
    
    Collections.sort(results, new BeanEntityComparator(sortColumnName, descending, entityType));
    
    if (tracker != null) {
      // With an EntityRowSelectionTracker this moves the selection to the moved entities by ID;
      // the base tracker keeps the same row indexes.
      tracker.updateModel(results);
    }
    
    return new ListDataModel(results);
  }
}
