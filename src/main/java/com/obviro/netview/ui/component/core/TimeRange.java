/*
 * Provides a duration input built from a numeric text box and a unit dropdown. When an EL value
 * expression is set, both children bind to inputValue and unitValue, which read the bound
 * TimeDuration and write it back once the unit is set. Otherwise a value from setValue is shown
 * directly. getValue always rebuilds the duration from the retained child inputs. setValueVE,
 * setValue and setRange take effect only when called before getComponent builds the panel.
 */
package com.obviro.netview.ui.component.core;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomValueComponent;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.composite.UIInputComposite;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.ContextUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Component for entering a relative time and selecting the appropriate unit (seconds, days, months,
 * etc.).
 */

public class TimeRange extends UIInputComposite<TimeRange, TimeDuration> implements
      ICustomValueComponent<TimeDuration, UIComponent>
{
   // Components
   ComboSelectBuilder unitCombo;
   /**
    * Numeric text box for the amount. Its retained input supplies getValue and the validity
    * checks.
    */
   InputTextBuilder input;

   /**
    * Duration shown when no value expression is bound.
    */
   TimeDuration durationValue; // For "non-EL-bound" values

   /**
    * Last amount set, used as a fallback by getInputValue and combined with the unit by
    * setUnitValue.
    */
   Long time;
   Long minValue;
   Long maxValue;
   TimeUnit unit;
   ValueExpression ve;

   /**
    * Units offered in the dropdown, in the order given.
    */
   private List<TimeUnit> units;
   private String id;

   /**
    * Offers every unit from SECONDS to YEARS.
    */
   public TimeRange(String id)
   {
      this(id, null);
   }
   
   /**
    * A null set means all units from SECONDS through YEARS, inclusive, in enum order.
    */
   public TimeRange(String id, EnumSet<TimeUnit> unitOptions)
   {
      super(id);
      this.id = id;
      if (unitOptions != null) {
         units = Lists.newArrayList(unitOptions);
      }
      else {
         units = Lists.newArrayList(EnumSet.range(TimeUnit.SECONDS, TimeUnit.YEARS));
      }
      initComponents();
   }

   /**
    * Child ids are the component id plus "_comboSelect" or "_durInput". The validation message
    * targets the "_durInput" id.
    */
   private void initComponents()
   {
      unitCombo = Component.comboSelection(id + "_comboSelect").retain().styleCSS("min-width:40px;")
            .items(new ArrayList(units), new UnitFunction());

      input = Component.inputText(id + "_durInput").filterNumericOnly().size(6).style().width(40)
            .end().retain();
   } 

   /**
    * Uses the unit itself as the item value and its description as the label.
    */
   private static class UnitFunction implements ISelectItemFunction<TimeUnit> {
      @Override
      public SelectItem apply(TimeUnit tunit) {
         return new SelectItem(tunit, tunit.getDescription());
      }
   }

   public void setValueVE(String valueVE)
   {
      ve = ContextUtil.createValueExpression(valueVE, TimeDuration.class);
   }

   public void setValue(long time)
   {
      this.time = time;
   }

   public void setValue(TimeDuration durationValue)
   {
      this.durationValue = durationValue;
      this.unit = durationValue.getUnit();
      this.time = durationValue.getDuration();
   }

   /**
    * Returns null until both children hold a value. For example, an input of "5" with the combo on
    * DAYS gives a five-day duration. The combo value's string form must name a TimeUnit constant.
    */
   @Override
   public TimeDuration getValue()
   {
      if (unitCombo.getRetainedInput().getValue() == null
            || input.getRetainedInput().getValue() == null) {
         return null;
      }

      TimeDuration d = new TimeDuration(Long.parseLong(String.valueOf(input.getRetainedInput()
            .getValue())), TimeUnit.valueOf(String.valueOf(unitCombo.getRetainedInput().getValue())));
      return d;
   }

   /**
    * Prefers the bound duration, then the stored amount, and finally 1.
    */
   public long getInputValue()
   {
      if (ve != null) {
         TimeDuration td = (TimeDuration) ve.getValue(FacesContext.getCurrentInstance()
               .getELContext());
         if (td != null) {
            return td.getDuration();
         }
      }
      if (time != null) {
         return time;
      }

      return 1;
   }

   /**
    * Prefers the bound duration's unit, then the stored unit; it returns null when neither exists.
    */
   public String getUnitValue()
   {
      if (ve != null) {
         TimeDuration td = (TimeDuration) ve.getValue(FacesContext.getCurrentInstance()
               .getELContext());
         if (td != null) {
            return String.valueOf(td.getUnit());
         }
      }
      if (unit != null) {
         return String.valueOf(unit);
      }

      return null;
   }

   /**
    * Only stores the amount; the bound value is written when setUnitValue runs.
    */
   public void setInputValue(long value)
   {
      this.time = value;
   }

   /**
    * Writes the stored amount and the new unit to the bound expression as one TimeDuration, so the
    * amount must already be stored by then.
    */
   public void setUnitValue(String value)
   {
      this.unit = TimeUnit.valueOf(value);
      if (ve != null) {
         ve.setValue(FacesContext.getCurrentInstance().getELContext(), TimeDuration.create(time,
               unit));
      }
   }

   /**
    * Stores the bounds and applies them as a range check on the amount input.
    */
   public void setRange(Long minValue, Long maxValue)
   {
      this.minValue = minValue;
      this.maxValue = maxValue;
      if (input != null)
         input.validate().range(minValue, maxValue);
   }

   @Override
   public boolean isValid(boolean displayError)
   {
      return input.getRetainedInput().isValid();
   }

   /**
    * Binds the children to the EL getters when an expression is set, otherwise shows the stored
    * duration, otherwise shows an amount of 1. The panel floats the input and the combo side by
    * side above the input's message.
    */
   @Override
   public UIComponent getComponent()
   {
      if (ve != null) {
         input.ve("value", getEL("inputValue"), Long.class);
         unitCombo.ve("value", getEL("unitValue"), String.class);
      }
      else if (durationValue != null) {
         input.value(durationValue.getDuration());
         unitCombo.value(durationValue.getUnit());
      }
      else
         input.value(1L);

      return Component
            .panel()
            .add(
                  Component.panel().style().floating(FloatType.LEFT).end()
                        .add(input))
            .add(
                  Component.panel().style().floating(FloatType.LEFT).margin(Corner.LEFT, 3).end()
                        .add(unitCombo))
            .add(
                  Component.message(this.id + "_inputValidateMessage")
                        .forComponent(this.id + "_durInput").styleClass("inputMessage")).build();
   }

   @Override
   protected UIComponent createComponent()
   {
      return getComponent();
   }

   @Override
   protected TimeDuration getCompositeValue()
   {
      return getValue();
   }

   /**
    * Resets only the stored amount to 1; the unit and any bound value stay as they were.
    */
   @Override
   public void reset()
   {
      this.time = 1L;
   }

   @Override
   public boolean isValuesValid()
   {
      return input.getRetainedInput().isValid();
   }
}
