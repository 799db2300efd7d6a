/*
 * Orders series points, each a map, chronologically by the Date stored under
 * MetricSeries.KEY_TIME_POLLED, so that MetricSeries.getModel can sort its points by polled time.
 */
package com.obviro.netview.app.performance.model;

import com.obviro.nvcore.util.Validate;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * A comparator used for the comparison of two Map entries
 *
 */
public class SeriesComparator implements Comparator<Map<String, Comparable<?>>> {

  @Override
  public int compare(
    Map<String, Comparable<?>> o1, Map<String, Comparable<?>> o2) {
   
    // A value under the polled key that is not a Date makes this cast throw ClassCastException.
    Date v1 = (Date)o1.get(MetricSeries.KEY_TIME_POLLED); 
    Date v2 = (Date)o2.get(MetricSeries.KEY_TIME_POLLED);
    
    int condition = Validate.compareNull(v1, v2);
    // Any result below 2 from compareNull is returned as is; only for 2 or more are both dates
    // dereferenced and compared.
    if (condition < 2) {
      return condition;
    }

    return v1.compareTo(v2);
  }

}
