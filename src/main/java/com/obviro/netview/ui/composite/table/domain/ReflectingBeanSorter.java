package com.obviro.netview.ui.composite.table.domain;

import com.obviro.common.utility.Reflect;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Simple ITableSortProvider<T> implementation that uses Reflect to get the values of a bean
 * through its accessor methods.
 */
public class ReflectingBeanSorter<T> implements ITableSortProvider<T> {
  private ITableModelProvider<T> provider;
  private Map<String, Method> mappings;
  
  private ReflectingBeanSorter(ITableModelProvider<T> provider) {
    this.provider = provider;
  }

  public static <T> ReflectingBeanSorter<T> create(ITableModelProvider<T> provider) {
    return new ReflectingBeanSorter<T>(provider);
  }
  
  @Override
  public List<T> currentModelFor(int sortProviderId) {
    return provider.getDataModel();
  }
  
  @Override
  public Comparable<?> valueFor(T bean, String columnName) {
    //The bean mappings are lazily built from the class of the first bean seen.
    if (mappings == null) {
      // Every bean is assumed to share the class of the first one seen.
      initMappings(bean.getClass());
    }
    
    if (mappings.containsKey(columnName)) {
      try {
        return (Comparable<?>) mappings.get(columnName).invoke(bean);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    // An unknown column or a failed accessor gives 0, so such rows still compare.
    return 0;
  }
  
  private void initMappings(Class<?> clazz) {
    try {
      mappings = Reflect.on(clazz).methods().accessors();
    } catch (Throwable t) {
      t.printStackTrace();
      // On a failure the mappings stay empty, so later calls return 0 instead of retrying.
      mappings = Maps.newHashMap();
    }
  }
}
