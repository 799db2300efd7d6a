/*
 * Keeps a row selection on the same BeanEntity rows when the model is replaced or reordered, by
 * remembering the entity IDs of the selected rows rather than their indexes. Every row in the old
 * and new lists must be a BeanEntity, as each one is cast to it.
 */
package com.obviro.netview.ui.composite.table.domain;

import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.transport.beans.BeanEntity;
import com.google.common.collect.Lists;

import java.util.List;

public class EntityRowSelectionTracker<T> extends RowSelectionTracker<T> implements TableSelectionManager {
  private static final long serialVersionUID = 5951433612028367988L;
  
  private static Log LOG = Logger.getLogger(EntityRowSelectionTracker.class);

  public EntityRowSelectionTracker() {
    super();
  }

  public EntityRowSelectionTracker(boolean log) {
    super(log);
  }

  /**
   * Example: if row 2 holds entity ID x and is selected, and the new list puts x first, the
   * selection becomes row 0; IDs that are no longer in the list drop out.
   */
  @SuppressWarnings("unchecked")
  public void updateModel(List<T> currentDataModel) {
    // Need to hang onto the currently selected row(s) and reapply the selection
    // to maintain state.  
    
    List<String> selectionList = Lists.newArrayList();
    
    List<T> sel = this.getCurrentSelection();
    
    if (LOG.isDebugEnabled())
      LOG.debug("before updateModel selection size = "+sel.size());
    
    for (T obj: sel) {
      BeanEntity entity = (BeanEntity)obj;
      selectionList.add(entity.getEntityID());
          
      if (LOG.isDebugEnabled())
        LOG.debug("before updateModel selection entity id = "+entity.getEntityID());
    }
    
    // The model is swapped without clearing, so when nothing was selected the existing map stays
    // as it was.
    updateModel(currentDataModel, false);

    if (selectionList.size() > 0) { // Don't need to unselect if no selected rows.
      List<Integer> selRows = Lists.newArrayList();
      List<T> m = this.currentDataModel;
      
      int row = 0;
      for (int i = 0; i < m.size(); i++) {
        BeanEntity entity = (BeanEntity)m.get(i);

        if (selectionList.contains(entity.getEntityID())) {
          if (LOG.isDebugEnabled())
            LOG.debug("after updateModel selecting entity id = "+entity.getEntityID() + " name = "+entity.getAttribute("com.obviro.assure.alarm.Alarm_Name").getValue() + " row = " + row);
          selRows.add(row);
        } else {
          if (LOG.isDebugEnabled())
            LOG.debug("after updateModel skipping entity id = "+entity.getEntityID() + " name = "+entity.getAttribute("com.obviro.assure.alarm.Alarm_Name").getValue() + " row = " + row);
        }
        
        row++;
      }
     
      // Old indexes are dropped and the new ones are stored through put, which also resets the
      // initial-selection flag when any row is put.
      clear();
      
      if (selRows.size() > 0) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("selRows = " + selRows);
        }
      
        for (Integer index: selRows) {
          put(index, true);
        }
      }
    }
  }
}
