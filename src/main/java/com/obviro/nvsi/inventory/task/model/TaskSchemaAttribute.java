package com.obviro.nvsi.inventory.task.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obviro.transport.attributes.DataType;

/**
 * One input attribute of an action: its type, how it is shown and edited, and its value.
 * Properties carry extra settings, such as the entity type a reference points at.
 */
public class TaskSchemaAttribute implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String name;
  private String label;
  private String description;
  /**
   * Defaults to STRING, but the two-argument constructor and setType accept null, and
   * getTypedValue then returns the value unconverted.
   */
  private DataType type = DataType.STRING;
  private boolean mandatory;
  private boolean updateable = true;
  private boolean hidden;
  private boolean collection;
  private Serializable value;
  private ArrayList<Comparable<?>> validValues;
  private HashMap<String, Serializable> properties = new HashMap<String, Serializable>();

  public TaskSchemaAttribute()
  {
  }

  public TaskSchemaAttribute(String name, DataType type)
  {
    this.name = name;
    this.type = type;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getLabel()
  {
    // Falls back to the name while no label is set, so this is null only when both are null.
    return label != null ? label : name;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public DataType getType()
  {
    return type;
  }

  public void setType(DataType type)
  {
    this.type = type;
  }

  public boolean isMandatory()
  {
    return mandatory;
  }

  public void setMandatory(boolean mandatory)
  {
    this.mandatory = mandatory;
  }

  public boolean isUpdateable()
  {
    return updateable;
  }

  public void setUpdateable(boolean updateable)
  {
    this.updateable = updateable;
  }

  public boolean isHidden()
  {
    return hidden;
  }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  public boolean isCollection()
  {
    return collection;
  }

  public void setCollection(boolean collection)
  {
    this.collection = collection;
  }

  /**
   * @return the value as text, or null
   */
  public String getValue()
  {
    return value == null ? null : String.valueOf(value);
  }

  @SuppressWarnings("rawtypes")
  public void setValue(Comparable value)
  {
    // The cast throws ClassCastException for a Comparable that is not Serializable.
    this.value = (Serializable) value;
  }

  /**
   * @return the value as an object of the attribute's type; a value given as text is converted
   */
  public Object getTypedValue()
  {
    // Only values stored as text are converted; any other value is returned as it is.
    if (!(value instanceof String) || type == null)
      return value;
    String text = ((String) value).trim();
    // For a non-text type, blank text gives null, so "  " on an INT attribute yields null, not
    // NumberFormatException. For a String type the untrimmed text comes back.
    if (text.length() == 0)
      return type.getValueClass() == String.class ? value : null;
    // Unparsable text throws, for example NumberFormatException for "12a" on INT. BOOL never
    // throws: "TRUE" gives true, and any other text gives false.
    switch (type)
    {
      case BOOL:
        return Boolean.valueOf(text);
      case INT:
        return Integer.valueOf(text);
      case LONG:
      // DOMAIN values are read as longs.
      case DOMAIN:
        return Long.valueOf(text);
      case DOUBLE:
        return Double.valueOf(text);
      case FLOAT:
        return Float.valueOf(text);
      case DECIMAL:
        return new BigDecimal(text);
      default:
        return value;
    }
  }

  public List<Comparable<?>> getValidValues()
  {
    return validValues;
  }

  public void setValidValues(List<Comparable<?>> validValues)
  {
    // Copied, so later changes to the caller's list do not show here; null stays null.
    this.validValues = validValues == null ? null : new ArrayList<Comparable<?>>(validValues);
  }

  public Object getProperty(String key)
  {
    return properties.get(key);
  }

  public boolean isPropertySet(String key)
  {
    return properties.containsKey(key);
  }

  public void setProperty(String key, Serializable value)
  {
    // Replaces any value under the key; a null value still makes isPropertySet return true.
    properties.put(key, value);
  }

  public Map<String, Serializable> getProperties()
  {
    return properties;
  }
}
