package com.obviro.netview.ui.composite.table.domain;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.ui.component.IVECustomComponent;
import com.obviro.web.component.util.EL;

import java.util.List;

/**
 * Base for table sorters: keeps the sort column and descending flag, the previous pair for change
 * detection, and the per-user preference key. B is the concrete sorter type returned by
 * applySortExpressions.
 */
public abstract class AbstractSorter<T, B, M> {
  public static final String VE_SORT_COLUMN = "sortColumn";
  public static final String VE_SORT_ASCENDING = "sortAscending";
  
  protected String accessor;
  protected String oldSort;
  protected String sortColumnName;
  protected boolean descending;
  protected boolean oldDescending;
  protected Preferences prefs;
  
  String sortKey;
  
  protected AbstractSorter(String accessor) {
    this.accessor = accessor;
  }
  
  /**
   * The key combines the current user id with the table id, so each user keeps a separate sort per
   * table, e.g. user 7 and table "alarms" give "sort_7_alarms".
   */
  protected void setSortKey(String uniqueId) {
    this.sortKey = String.format("sort_%s_%s", NVContext.getCurrent().getUserId(), uniqueId);
  }
  
  /**
   * Builds the same key as setSortKey without an instance, so other code can read or write the
   * stored preference for a table.
   */
  public static String getSortKey(String uniqueId){
	    return String.format("sort_%s_%s", NVContext.getCurrent().getUserId(), uniqueId);
  }
  /**
   * Preference name for the stored column: the sort key with "sortColumn" appended.
   */
  public static String getSortKeyColumn(String uniqueId){
	    return (String.format("sort_%s_%s", NVContext.getCurrent().getUserId(), uniqueId) + AbstractSorter.VE_SORT_COLUMN);
  }
  /**
   * Preference name for the stored flag. Despite the "sortAscending" suffix, the value stored
   * under it is the descending flag.
   */
  public static String getSortKeyDesending(String uniqueId){
	    return (String.format("sort_%s_%s", NVContext.getCurrent().getUserId(), uniqueId) + AbstractSorter.VE_SORT_ASCENDING);
  }
	  
  /**
   * Sorts the result set using the current sort expressions
   * @param oldListModel the old list model
   * @param fullList the list of results to be sorted
   * @return the sorted list
   */
  public abstract M sort(M oldListModel, List<T> fullList);
  
  /**
   * Loads the stored column and flag into this sorter and returns true only when a column was
   * stored. A stored flag without a column is ignored.
   */
  protected boolean hasPreferences() {
    String userSort = getDefaultColumn();
    if (userSort != null) {
      this.sortColumnName = userSort;
      String userDescending = getDefaultDescending();
      if (userDescending != null) {
        // Any text other than "true" (ignoring case) reads as false.
        this.descending = Boolean.valueOf(userDescending);
      }
      
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns the sort column
   * @return the sort column
   */
  public String getSortColumnName() {
    return sortColumnName;
  }
  
  /**
   * Sets the sort column name. Does not actually sort.
   * @param sortColumnName the sort column name.
   */
  public void setSortColumnName(String sortColumnName) {
    // Remembers the previous column so a sort can tell whether anything changed.
    this.oldSort = this.sortColumnName;
    this.sortColumnName = sortColumnName;
  }
  
  /**
   * Sets the sort column name to a new value, as well as clears the old value. 
   * @param sortColumnName
   */
  public void resetSortColumnName(String sortColumnName) {
    // An empty previous column never equals a real column name, so the next sort check sees a
    // change.
    this.oldSort = "";
    this.sortColumnName = sortColumnName;
  }
  
  /**
   * Returns null when no sort key has been set, so callers fall back to their defaults.
   */
  protected String getDefaultColumn() {
    if (sortKey != null) {
      if (prefs == null) {
        prefs = Preferences.getInstance();
      }
      
      // The preferences instance is fetched lazily and cached.
      return prefs.getValue(sortKey + AbstractSorter.VE_SORT_COLUMN, null);
    }
    
    return null;
  }
  
  protected String getDefaultDescending() {
    if (sortKey != null) {
      if (prefs == null) {
        prefs = Preferences.getInstance();
      }
      
      return prefs.getValue(sortKey + AbstractSorter.VE_SORT_ASCENDING, null);
    }
    
    return null;
  }
  
  /**
   * Saves the column and flag under the user's key. Storage errors are swallowed so that sorting
   * still works.
   */
  private void updatePreferences() {
    if (sortKey != null) {
      if (prefs == null) {
        prefs = Preferences.getInstance();
      }
      
      try {
        prefs.setValue(sortKey + AbstractSorter.VE_SORT_COLUMN, sortColumnName);
        prefs.setValue(sortKey + AbstractSorter.VE_SORT_ASCENDING, String.valueOf(descending));
        // Both values are set before one store call, so they are written together.
        prefs.store();
      } catch (Throwable t) {
      }
    }
  }
  
  
  /**
   * Returns true if we are sorting with the descending flag
   * @return true if we are sorting with the descending flag
   */
  public boolean isDescending() {
    return descending;
  }

  /**
   * Sets the descending sort flag and stores it in the preferences. Does not actually sort
   * @param descending 
   */
  public void setDescending(boolean descending) {
    // Only the flag change is persisted here, not a column change on its own.
    this.oldDescending = this.descending;
    this.descending = descending;
    
    updatePreferences();
  }
  
  /**
   * Adds custom value expressions to the tag to manage the sort column and descending flag. 
   * @param tableImpl
   * @return this sorter
   */
  public B applySortExpressions(IVECustomComponent<?> tableImpl) {
            
    // Binds the component's sort attributes to this sorter's properties through EL, so the table
    // reads and writes them directly.
    tableImpl.ve(AbstractSorter.VE_SORT_COLUMN, EL.get(accessor, "sortColumnName"), String.class);
    tableImpl.ve(AbstractSorter.VE_SORT_ASCENDING, EL.get(accessor, "descending"), Boolean.class);
    
    return (B)this;
  }
}
