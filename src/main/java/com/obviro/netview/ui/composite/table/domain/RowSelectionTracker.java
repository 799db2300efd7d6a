package com.obviro.netview.ui.composite.table.domain;

import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;

import javax.el.ValueExpression;

/**
 * Maps row index to selected. Only selected rows are kept as keys, and iteration follows insertion
 * order.
 */
public class RowSelectionTracker<T> extends LinkedHashMap<Integer, Boolean> implements TableSelectionManager {
  private static final long serialVersionUID = 929694221827353135L;
        
  List<T> currentDataModel;
  int lastPos;
  boolean lastValueForced;
  
  boolean log;
  boolean isInitialSelect;
  
  public RowSelectionTracker() {
    super();
  }

  public RowSelectionTracker(boolean log) {
    this();
    this.log = log;
  }
  
  public void updateModel(List<T> currentDataModel) {
    updateModel(currentDataModel, false);
  }
  
  /**
   * Clear the selection when row positions change, or old indexes point at other rows.
   */
  public void updateModel(List<T> currentDataModel, boolean clearCurrent) {
    this.currentDataModel = currentDataModel;
    if (clearCurrent) {
      clear();
    }
  }

  /**
   * When calling get(), if the map doesn't contain the key, just return false.
   */
  public Boolean get(Object key) {
    Integer idx = (Integer)key;
    if (containsKey(idx)) {
      return super.get(key);
    } else {
      return false;
    }
  }

  /**
   * Stores selected rows and removes unselected ones. The first put after an
   * initial selection clears that selection.
   */
  public Boolean put(Integer key, Boolean value) {
    if (isInitialSelect) {
      clear();
      isInitialSelect = false;
    }
    
    if (log) {
      System.out.println("PUT: " + key + " , " + value + "," + this);
    }
        
    if (value) {
      super.put(key, value);
    } else {
      super.remove(key);
    }
    
    return true;
  }

  /**
   * Marks the given row index as selected.
   * @param index
   */
  public void setRowSelected(int index) {
    put(index, true);
  }
  
        
  public List<T> getCurrentSelection() {
    List<T> selection = Lists.newArrayList();
    
    if (currentDataModel == null) {
      return selection;
    }
    
    for (Integer i : this.keySet()) {
      // Indexes past the end of a shrunken model are skipped.
      if (currentDataModel.size() > i) {
        selection.add(currentDataModel.get(i));
      }
    }

    return selection;
  }
  
  /**
   * Creates a ValueExpression for the row.
   * @param controller
   * @param accessor
   * @return
   */
  public ValueExpression getVE(String controller, String accessor) {
    return ContextUtil.createValueExpression(getExpressionString(controller, accessor), Boolean.class);
  }
  
  public String getExpressionString(String controller, String accessor) {
    // For example, ("ctl", "sel") gives "#{ctl.sel[idx.index]}". This relies on a loop variable
    // named idx.
    return String.format("#{%s.%s[idx.index]}", controller, accessor);
  }

  public void selectFirstRow() {
    selectRows(0);
    isInitialSelect = true;
  }
  
  /**
   * Clears the map and selects the given row as the initial selection.
   * @param rowIdx
   */
  public void selectInitialRow(int rowIdx) {
    selectRows(rowIdx);
    isInitialSelect = true;
  }
  
  @Override
  public void selectRows(int... rowIndex) {
    clear();
    for (int index : rowIndex) {
      put(index, true);
    }
  }
}
