/*
 * Builds function objects for KPI display on top of the shared function framework. KPI definitions
 * and data become table record groups, and definitions become select items. A column view renders
 * each KPI cell as text or as a mini percentage chart, and threshold intervals become chart
 * guides. ChartGuideListFunction flattens the thresholds of many metrics and makes a fresh
 * ChartGuideFunction for each one, passing its optional max and TOS filter along.
 * KPIRecordComparator orders the resulting groups by display name.
 */
package com.obviro.netview.ui.component.rc.apm;

import com.obviro.broadscope.pmi.dashboard.APMThresholdInfo;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.KPIData;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.web.component.builders.charts.MiniLineBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.chart3d.config.ChartGuide;
import com.obviro.web.component.functions.IGroupRecordFunction;
import com.obviro.web.component.functions.SIFunction;
import com.obviro.web.component.ifw.ext.models.TableRecordGroup;
import com.obviro.web.component.ifw.ext.models.TableRecordGroupBean;
import com.obviro.web.component.style.WebColor;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class APMFunctions
{
  static Log LOG = Logger.getLogger(APMFunctions.class);

  /**
   * The pattern "0.00" always gives two decimals; for example, 12.3456 formats as "12.35" and 5.0
   * as "5.00".
   */
  static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

  public static KPITableFunction kpiDataToTable(
      Map<String, KPIDefinition> definitions, Map<String, KPIData> kpiData)
  {
    return new KPITableFunction(definitions, kpiData);
  }

  public static ChartGuideFunction chartGuideFunction()
  {
    return new ChartGuideFunction();
  }

  public static ChartGuideListFunction chartGuideListFunction()
  {
    return new ChartGuideListFunction();
  }

  public static KPIDefSelection kpiDefSelection()
  {
    return new KPIDefSelection();
  }

  public static KPIColumnView kpiColumnView()
  {
    return new KPIColumnView();
  }

  static class KPIColumnView extends ColumnFunctions.ColumnView
  {
    /**
     * Each row is tested against its own record's percent flag and percent value, so one column
     * can mix text cells and chart cells.
     */
    static final String PERC_EL = "#{dataItem.data.percent}";
    static final String NOT_PERC_EL = "#{!dataItem.data.percent}";
    static final String PERC_VAL_EL = "#{dataItem.data.valuePercent}";

    protected KPIColumnView()
    {
      super(1);
    }

    @Override
    public UIComponent apply(ColumnDescriptor col)
    {
      // The children take ids from the column's attribute name; only one is rendered per row since
      // the two rendered expressions are exact opposites.
      return Component.panel()
                      .add(Component.text()
                                    .ve("value", getELValue(col), String.class)
                                    .id(col.getAttrName())
                                    .ve("rendered", NOT_PERC_EL, Boolean.class))
                      .add(Component.miniChart(60, 10)
                                    .showLabel()
                                    .color(WebColor.BLUE)
                                    .id(col.getAttrName() + "Chart")
                                    .ve("value", PERC_VAL_EL, Double.class)
                                    .ve("rendered", PERC_EL, Boolean.class))
                      .build();
    }
  }

  public static class KPIDefSelection extends SIFunction<KPIDefinition>
  {
    @Override
    public SelectItem apply(KPIDefinition from)
    {
      return new SelectItem(nextIndex(), from.displayName);
    }
  }

  static class KPITableFunction
      implements
        IGroupRecordFunction<String, KPIRecord>
  {
    Map<String, KPIDefinition> definitions;
    Map<String, KPIData>       kpiData;

    public KPITableFunction(Map<String, KPIDefinition> definitions,
        Map<String, KPIData> kpiData)
    {
      this.definitions = definitions;
      this.kpiData = kpiData;
    }

    @Override
    public TableRecordGroupBean<KPIRecord> apply(String key)
    {
      // No data for the key means no row, and this check runs before the definition lookup, so
      // such keys log nothing.
      if ((kpiData == null) || (kpiData.get(key) == null)) return null;

      KPIDefinition def = definitions.get(key);
      KPIData data = kpiData.get(key);

      if (def == null)
      {
        LOG.warn("No kpi definition found for key: " + key);
        return null;
      }

      if ((data == null) || (data.getValues() == null))
      {
        LOG.warn("kpi data is empty for key: " + key);
        return null;
      }

      // A composite KPI with exactly one series is shown as a plain row using that series whatever
      // its key is. For example, {"eth0": [...]} is a single row, while {"eth0": [...], "eth1":
      // [...]} becomes a parent row with children.
      boolean singleComposite = (def.isComposite() && (data.getValues().size() == 1));

      // In the non-single case the parent's value is looked up under the KPI key itself, so it is
      // "" when no series has that key.
      List<KPIPoint> p = singleComposite
          ? data.getValues().values().iterator().next()
          : data.getValues().get(key);

      // Only the first point is shown, and an empty or missing series gives "".
      String value = p != null && p.size() > 0 ? String.valueOf(p.get(0))
          : "";
      TableRecordGroupBean<KPIRecord> tr = new TableRecordGroupBean<>(false);
      // The composite flag is true only for the multi-series case, so the record keeps the parent
      // value as text without units.
      tr.setData(new KPIRecord(def.displayName, def.getUnits(),
          (def.isComposite() && !singleComposite), value));
      // composite data points
      if (def.isComposite() && !singleComposite)
      {
        // One child row is added per series, in the map's iteration order, each labelled "-- "
        // plus the series key.
        for (Map.Entry<String, List<KPIPoint>> points : data.getValues()
                                                            .entrySet())
        {
          // Only the first point of each series is read, and each series must hold at least one
          // point.
          Number val = points.getValue().get(0).getValue();
          String sval = null;
          // Doubles are cut to two decimals here, so 3.14159 becomes "3.14"; integers such as 42
          // stay "42". The child record then adds units or percent handling, because it uses the
          // non-composite constructor.
          if (val instanceof Double)
            sval = decimalFormat.format(val);
          else
            sval = String.valueOf(val);
          tr.addChild(
              new KPIRecord("-- " + points.getKey(), def.getUnits(), sval));
        }
      }
      return tr;
    }
  }

  public static class ChartGuideListFunction
      extends
        AbstractFunction<List<APMMetricInfo>, List<ChartGuide>>
  {
    /**
     * Left null unless setMax is called; it is then not passed on to the guide function.
     */
    Double max;

    /**
     * A null or empty value turns off TOS filtering, so every threshold is kept.
     */
    String tosValue = null;

    public ChartGuideListFunction setMax(double max)
    {
      this.max = max;
      return this;
    }

    public ChartGuideListFunction setTOS(String tosValue)
    {
      this.tosValue = tosValue;
      return this;
    }

    @Override
    public List<ChartGuide> apply(List<APMMetricInfo> fromItems)
    {
      List<ChartGuide> guides = Lists.newArrayList();

      // Thresholds from all metrics are collected into one list in input order; metrics without
      // intervals add nothing.
      for (APMMetricInfo info : fromItems)
      {
        if (info.getThresholdIntervals() == null
            || info.getThresholdIntervals().size() <= 0)
          continue;

        for (APMThresholdInfo thresh : info.getThresholdIntervals())
        {
          // With a filter set, only thresholds whose TOS value equals it exactly are kept.
          if (!StringUtils.isEmpty(tosValue)
              && !tosValue.equals(thresh.getTOSValue())) continue;

          // A new guide function is made for each threshold, so it carries only the max given here
          // and keeps its fill enabled.
          ChartGuideFunction guideFunction = chartGuideFunction();
          // When set, max becomes the fallback upper bound for thresholds that have no max of
          // their own.
          if (max != null) guideFunction.setMax(max);
          guides.add(
              guideFunction.apply(thresh));
        }
      }

      return guides;
    }
  }

  public static class ChartGuideFunction
      extends
        AbstractFunction<APMThresholdInfo, ChartGuide>
  {
    Double max;
    boolean noFill;

    public ChartGuideFunction setMax(double max)
    {
      this.max = max;
      return this;
    }

    public ChartGuideFunction noFill(boolean noFill)
    {
      this.noFill = noFill;
      return this;
    }

    @Override
    public ChartGuide apply(APMThresholdInfo from)
    {
      ChartGuide guide = ChartGuide.create();
      if (!noFill) guide.fillColor = WebColor.colorOf(from.getColor());

      // The threshold's own max comes first, then the configured max.
      if (from.getMaxValue() != null)
      {
        guide.rangeMax = from.getMaxValue();
      }
      else if (from.getMaxValue() == null && max != null)
      {
        guide.rangeMax = max;
      }
      else
      { // add some max to the chart
        guide.rangeMax = guide.rangeMin + 1000;
      }

      guide.rangeMin = from.getMinValue();

      guide.textTitle = from.getIntervalName();
      // Alpha 35 gives a translucent band; with noFill, alpha 0 and no fill colour leave only the
      // 1-pixel black line.
      guide.fillAlpha = !noFill ? 35 : 0;
      guide.lineColor = WebColor.BLACK;
      guide.linewidth = 1;

      return guide;
    }
  }

  public static class KPIRecordComparator
      implements
        Comparator<TableRecordGroup<?>>
  {
    @Override
    public int compare(TableRecordGroup<?> r1, TableRecordGroup<?> r2)
    {
      // Both groups must hold KPIRecord data. Names compare case-sensitively, so "Zeta" sorts
      // before "alpha".
      KPIRecord kr1 = (KPIRecord) r1.getData();
      KPIRecord kr2 = (KPIRecord) r2.getData();
      return kr1.getDisplayName().compareTo(kr2.getDisplayName());
    }
  }
}
