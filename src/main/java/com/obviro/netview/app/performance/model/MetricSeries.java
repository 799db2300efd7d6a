package com.obviro.netview.app.performance.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The key {@link #KEY_TIME_POLLED} is reserved for the polled_time of an underlying series, when the datetime series is generated accordingly. 
 * @see #getModelPolledKey()
 *
 */
public class MetricSeries implements Serializable {

  private static final long serialVersionUID = -2916572333812574124L;

  public static final String KEY_TIME_POLLED = "dt";
  
  //key prefix constants
  static final String EQ_SERIES_VALUE = "esv";
  static final String METRIC_SERIES_VALUE = "msv";

  static final String PREFIX_CHAR = ":";

  /**
   * Cleared by every add and set again by getModel, so callers always get the model in polled-time
   * order.
   */
  boolean sorted;
  
  /**
   * The actual model of data, one map per polled time.
   */
  private List<Map<String, Comparable<?>>> model;
  
  /**
   * The map used to translate external data repo key names to this internal model.
   * This map is used bi-directionally, translating known keys and stored keys.
   */
  private Map<String, String> keyModel;

  /**
   * Since it is possible to support multiple equipment and metrics/attributes in a single 
   * series, store the pre-existing points by polled time in this map to lookup the element 
   * of the model.
   */
  private Map<Date, Map<String, Comparable<?>>> refModel;
  
  /**
   * Incremented before use, so equipment keys start at "esv1" and never repeat within one series.
   */
  private int equipIdx;
  
  /**
   * 1 for single equipment; more for multiple.
   */
  private int maxEquipment = 1;
  
  /**
   * Incremented before use, so metric keys start at "msv1"; the list constructor assigns them in
   * list order.
   */
  private int metricIdx;
  
  private double maxValue; 
  
  /**
   * Starts at Integer.MAX_VALUE rather than Double.MAX_VALUE, so a series whose values all exceed
   * that keeps this starting minimum; with no values added it is returned as is.
   */
  private double minValue = Integer.MAX_VALUE;
  
  private enum Keys {
    EQ,
    METRIC;
  };
  
  /**
   * Default constructor.
   */
  public MetricSeries () { }
  
  /**
   * Constructs the series with a known set of metrics that could be applied to this series.
   * @param metricNames the metric names to register keys for
   */
  public MetricSeries (List<String> metricNames) {
    
    // A null list leaves keyModel unset; verifyModel creates it on the first add.
    if (metricNames != null) {
      keyModel = Maps.newHashMap();
      for (String mid : metricNames) {
        addRawKey(Keys.METRIC, mid);
      }
    }
      
  }
  
  /**
   * Points with the same polled time share one map, so several equipment and metrics line up in
   * one row. Null equipment, attribute or time are ignored, but the model is still created and
   * marked unsorted first.
   */
  public void add(Date timePolled, String equipment, String attribute, double value) {
    
    // Must run before refModel is read below, since the maps may still be null.
    verifyModel();
    
    if (equipment == null)
      return;
    
    if (attribute == null)
      return;
        
    if (timePolled == null) 
      return;
      
    //check to see if have something in the model to stick this in
    if (refModel.containsKey(timePolled)) {
      
      // Replaces any earlier value for the same time, equipment and attribute, but min and max
      // still include the replaced value.
      refModel.get(timePolled)
        .put(getModelKey(equipment, attribute), value);
      
    } else {
      
      Map<String, Comparable<?>> point = Maps.newHashMap();
      point.put(KEY_TIME_POLLED, timePolled);
      point.put(getModelKey(equipment, attribute), value);
      
      refModel.put(timePolled, point);
      model.add(point);        
    }
    
    
    //used to later use normalized scales
    if (value != Double.MAX_VALUE) {
      if (value > maxValue)
        maxValue = value;
      
      if (value < minValue) {
        minValue = value;
      }
    }
    
  }
  
  /**
   * Returns the maximum value in the series.  NOTE: At the moment, this is calculated using values added to the model.
   * @return maximum value in the series
   */
  public double getMaxValue() {
    return maxValue;
  }
  
  /**
   * Returns the minimum value in the series.  NOTE: At the moment, this is calculated using values added to the model.
   * @return minimum value in the series
   */
  public double getMinValue() {
    return minValue;
  }
  
  /**
   * @return the key under which the polled time is stored in each model entry
   */
  public String getModelPolledKey() {
    return KEY_TIME_POLLED;
  }
  
  /**
   * With one equipment only the metric key is used, e.g. "msv1"; with more it becomes "esv2:msv1".
   * Change maxEquipment before adding points, or old and new keys will not match.
   */
  public String getModelKey(String equipment, String metric) {
    
    String mtk = getKey(Keys.METRIC, metric);
    if (maxEquipment == 1)
      return mtk;
    
    String eqk = getKey(Keys.EQ, equipment);
    return String.format("%s%s%s", eqk, PREFIX_CHAR, mtk);
  }
  
  /**
   * Sorts in place and returns the live list, not a copy; returns null if nothing has been added
   * yet.
   */
  public List<Map<String, Comparable<?>>> getModel() {
    
    if (!sorted &&
        model != null) {
  
      Collections.sort(model, new SeriesComparator());
      sorted = true;
    }
    
    return model;
  }
  
  /**
   * @param maxEquipment the number of equipment in the series
   */
  public void setMaxEquipment(int maxEquipment) {
    this.maxEquipment = maxEquipment;
  }
  
  /**
   * Returns the internal key for the value, creating a new mapping if none exists.
   * @param type the key type
   * @param value the logical value
   * @return the internal key
   */
  String getKey(Keys type, String value) {
    
    // keyModel holds both directions, so passing an internal key such as "msv1" returns the
    // logical name, not a new key.
    if (keyModel.containsKey(value)) {
      return keyModel.get(value);
    }
    
    //might need to create a new metric mapping
    return addRawKey(type, value);
  }
  
  /**
   * Creates a new key mapping for the provided type and updates the internal model lookup map.
   * @param type the key type
   * @param value unique metric of metrics series
   * @return the internal unique metric key for the value
   */
  String addRawKey(Keys type, String value) {
    
      // The key kind comes from the type alone; a name already mapped under another type is not
      // checked here.
      String key = null;
      
      if (type == Keys.EQ) {
        key = EQ_SERIES_VALUE + ++equipIdx;
      } else {
        
        key = METRIC_SERIES_VALUE + ++metricIdx; 
      }
      
      updateKeyModel (key, value);
      
      return key;
  }
  
  /**
   * Add the unique key value mapping and adds both mappings to internal bi-directional map.
   * @param key unique internal metric series key
   * @param value the logical data value
   */
  void updateKeyModel (String key, String value) {
    // Both directions share one map, so a logical name equal to an internal key like "msv1" would
    // overwrite the mapping.
    keyModel.put(value, key);
    keyModel.put(key, value); //natural key
  }
  
  
  /**
   * Ensures the internal maps exist and marks the model as unsorted.
   */
  void verifyModel() {
    
    if (model == null) {
      model = Lists.newArrayList();
    }
    
    if (keyModel == null) {
      keyModel = Maps.newHashMap();
    }

    if (refModel == null) {
      refModel = Maps.newHashMap();
    }
    
    if (sorted) {
      sorted = false; //since a record is added, sorting isn't preserved
    }
    
  }

  @Override public String toString () {
 
    return "MetricSeries [\n" + "Model=" + model + "]";
  }

  
  /**
   * @param metricId the metric to print
   * @return the model entries of the given metric
   */
  public String toString(String metricId) {
    
    // Matches keys by substring, so "msv1" also matches "msv10"; an unknown metricId gets a new
    // key as a side effect.
    StringBuilder b = new StringBuilder();
    b.append("MetricSeries [\n");    

    // Sorts the model as a side effect.
    List<Map<String, Comparable<?>>> model = getModel();
    
    if (model != null) {
      
      for (Map<String, Comparable<?>> map : model) {
        b.append("\nPOLLED: " + map.get(getModelPolledKey()) + "\n");
        for (String k : map.keySet()) {
          if (k.indexOf(getKey(Keys.METRIC, metricId)) > -1) {
            b.append(k + "=" + map.get(k) + "\n");
          }
        }
      }

    } else {
      b.append("Model is null\n"); 
    }
    b.append("]\n");
    b.append(keyModel);
    return b.toString();
  }
}
