package com.obviro.nvsi.inventory.dsi;

import java.io.Serializable;
import java.util.Map;

/**
 * Options for opening an entity for edit: named option values, initial attribute values, and
 * whether the object is read-only and whether its containment is left out.
 */
public interface IBOCreateParams extends Serializable
{
  /**
   * BasicBOCreateParams returns itself here, so calls can be chained.
   */
  IBOCreateParams addValue(String name, Serializable value);

  Serializable getValue(String name);

  Map<String, Serializable> getValues();

  void setInitValues(Map<String, Serializable> initValues);

  Map<String, Serializable> getInitValues();

  boolean isReadonly();

  boolean isIgnoreContainment();
}
