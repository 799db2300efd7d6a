/*
 * Orders table rows by one column's value taken from an ITableSortProvider, unwrapping
 * TableRecordGroup rows to their data first when grouped. Dates compare by their natural order,
 * and other values go through the nested BeanAlpha, which compares their toString text.
 */
package com.obviro.netview.ui.composite.table.domain;

import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.nvcore.util.Validate;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;

import java.util.Comparator;
import java.util.Date;

public class BeanComparator<T> implements Comparator<T> {
  public String orderBy;
  public boolean descending;
  ITableSortProvider<T> provider;
  boolean isGrouped;

  public BeanComparator(String orderBy, boolean descending, ITableSortProvider<T> provider, boolean isGrouped) {
    this.orderBy = orderBy;
    this.descending = descending;
    this.provider = provider;
    this.isGrouped = isGrouped;
  }
  BeanAlpha alpha = new BeanAlpha();
    
  @Override
  public int compare(T o1, T o2) {
  
    if (isGrouped) {
      o1 = (T)((TableRecordGroup)o1).getData();
      o2 = (T)((TableRecordGroup)o2).getData();
    }

    Comparable v1;
    Comparable v2;
    // Descending order is made by swapping the operands, so for values 1 and 2 an ascending result
    // that is negative becomes positive.
    if(!descending) {
      v1 = provider.valueFor(o1, orderBy);
      v2 = provider.valueFor(o2, orderBy);
    } else {
      v1 = provider.valueFor(o2, orderBy);
      v2 = provider.valueFor(o1, orderBy);
    }

    // Any result below 2 from Validate.compareNull is returned directly; otherwise both values go
    // on to the checks below.
    int condition = Validate.compareNull(v1,v2);
    if (condition < 2) {
      return condition;
    }
    
    //Objects are equal
    if (v1 == null) {
      return 0;
    }
    
    if (Date.class.isInstance(v1)) {
      return v1.compareTo(v2);
    }
    
    return alpha.compare(v1, v2);
    
  }
  
  static class BeanAlpha extends AlphaComparator<Comparable<?>> {

    @Override
    protected String getValue(Comparable<?> obj) {
      return obj.toString();
    }
    
  }
}
