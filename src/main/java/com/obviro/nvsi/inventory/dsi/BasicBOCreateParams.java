package com.obviro.nvsi.inventory.dsi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Builder-style options: addValue, readonly and ignoreContainment return this, so calls can be
 * chained.
 */
public class BasicBOCreateParams implements IBOCreateParams
{
  private static final long serialVersionUID = 1L;

  private HashMap<String, Serializable> values = new HashMap<String, Serializable>();
  private HashMap<String, Serializable> initValues = new HashMap<String, Serializable>();
  private boolean readonly;
  private boolean ignoreContainment;

  public static BasicBOCreateParams create()
  {
    return new BasicBOCreateParams();
  }

  public IBOCreateParams addValue(String name, Serializable value)
  {
    // A later value for the same name replaces the earlier one, and null values are kept.
    values.put(name, value);
    return this;
  }

  public Serializable getValue(String name)
  {
    return values.get(name);
  }

  public Map<String, Serializable> getValues()
  {
    // Returns the live map, unlike setInitValues, which copies.
    return values;
  }

  public void setInitValues(Map<String, Serializable> initValues)
  {
    // Copies the map so that later changes by the caller do not reach it. Null gives an empty map.
    this.initValues = (initValues == null) ? new HashMap<String, Serializable>()
        : new HashMap<String, Serializable>(initValues);
  }

  public Map<String, Serializable> getInitValues()
  {
    return initValues;
  }

  /**
   * The flag is one-way: once set, there is no call here that clears it.
   */
  public BasicBOCreateParams readonly()
  {
    this.readonly = true;
    return this;
  }

  public boolean isReadonly()
  {
    return readonly;
  }

  public BasicBOCreateParams ignoreContainment()
  {
    this.ignoreContainment = true;
    return this;
  }

  public boolean isIgnoreContainment()
  {
    return ignoreContainment;
  }
}
