/*
 * Row data for the KPI table: a display name plus either a formatted value string or, for "%"
 * units, a parsed double for charting. The constructor picks the branch based on the unit and the
 * composite flag.
 */
package com.obviro.netview.ui.component.rc.apm;

import java.text.DecimalFormat;
import java.text.ParseException;

public class KPIRecord
{
  String displayName;
  String value;
  Double dvalue;
  boolean percent;
  boolean composite;

  KPIRecord(String displayName, String unit, String value)
  {
    this(displayName, unit, false, value);
  }

  final static DecimalFormat decimalFormat = new DecimalFormat("0.00");

  KPIRecord(String displayName, String unit, boolean isComposite, String value)
  {
    this.displayName = displayName;
    this.composite = isComposite;

    // With no unit, or a composite row, the value is kept verbatim, and a null value becomes the
    // text "null".
    if ((unit == null) || composite)
    {
      this.value = String.valueOf(value);
    }
    else
    {
      this.percent = unit.equals("%");
      if (!this.percent)
      {
        // round to 2 decimals
        if (value.contains("."))
        {
          try
          {
            Number val = decimalFormat.parse(value);
            this.value = String.format("%s %s", decimalFormat.format(val),
                unit);
          }
          catch (ParseException e)
          {
            this.value = String.format("%s %s", value, unit);
          }
        }
        else
          this.value = String.format("%s %s", value, unit);
      }
      else
      {
        try
        {
          // Percent rows keep no value string, only dvalue; for example, "87.5" becomes 87.5.
          Number val = decimalFormat.parse(value);
          dvalue = val.doubleValue();
        }
        catch (ParseException e)
        {
          // An unparsable percent is kept as plain text and not treated as a percent.
          this.percent = false;
          this.value = String.valueOf(value);
        }

      }
    }
  }

  public boolean isPercent()
  {
    return percent;
  }

  public void setComposite(String value)
  {
    this.composite = true;
    this.value = value;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * Call this only when isPercent() is true; otherwise dvalue is null and unboxing it throws.
   */
  public double getValuePercent()
  {
    return dvalue;
  }
}
