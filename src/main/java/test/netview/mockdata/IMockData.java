/*
 * Supplies mock model data, either as a list or as one instance.
 */
package test.netview.mockdata;

import java.util.List;

public interface IMockData<T> {
  
  List<T> getCollection();
  T getSingle();
}
