/*
 * Builds the chart component for a set of performance metric series and keeps it up to date.
 * Callers first configure the view through its setters: the series, the entities or metrics, the
 * option flags and the sizes. Then getComponent calls rebuildChart, which makes a new line, column
 * or bar chart builder and calls updateChart to add one series for each entity, metric or special
 * target. updateChart also adds threshold guides and an optional percentile line, and fills the
 * summary table rows. The outer panel is created on the first build and only its children are
 * replaced afterwards. Later data changes go through series(..., true) or refreshModel, which both
 * need a chart that has already been built.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.performance.function.MetricSeriesFunction;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.APMChartType;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.apm.APMFunctions;
import com.obviro.netview.ui.component.rc.apm.IAPMDefs;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.BasicMetricType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.chart3d.BaseLineColumn;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.chart3d.LineArea3DBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.ChartSeries;
import com.obviro.web.component.chart3d.config.ChartGuide;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.math.stat.descriptive.rank.Percentile;

/**
 * Performance chart view for APM metrics.
 */
public class APMChartView implements ICustomComponent<UIComponent>, IAPMDefs {
  
  /** logger */
  private static Log LOG = Logger.getLogger(APMChartView.class);

  /**
   * Read once when the view is created; a value of 1 labels equipment by name, and any other value
   * labels it by IP address.
   */
  private int equipDisplay = PerformanceViewSettings.getEqpDisplay();

  /**
   * A value of 1 labels ports and interfaces by device description, and any other value labels
   * them by name. updateChart sets it to 0 for a moment when the description is empty.
   */
  private int portDisplay = PerformanceViewSettings.getPortDisplay();

  /**
   * Read once when the view is created; when true, the line chart is drawn in canvas mode with a
   * reduced height and its own legend height.
   */
  private boolean useCanvas = PerformanceViewSettings.isUseCanvas();

  /**
   * Portlet mode uses 10 legend columns, no height adjustment and only the fixed bottom margin for
   * the legend.
   */
  private boolean portletMode = true;

  // -- static config
  private static final boolean isNewChart = true;
  
  /**
   * Zero or less turns off the percentile line; for example, 95 draws the 95th percentile of the
   * charted values.
   */
  private int percentileValue = 0;

  // bottom margin used when no legend is shown
  private static final int BOTTOM_MARGIN_NO_LEGEND = 30;
   
  /** show chart title */
  private static final int     OPT_SHOW_TITLE               = 0x001;

  /** display background as transparent */
  private static final int     OPT_TRANSPARENT              = 0x002;

  /** hide the chart legend */
  private static final int     OPT_HIDE_LEGEND              = 0x004;

  /** disable zooming */
  private static final int     OPT_ZOOM_DISABLED            = 0x008;

  /** disable the graph toggle */
  private static final int     OPT_GRAPH_TOGGLE_DISABLED    = 0x010;

  /** chart several metrics of a single entity */
  private static final int     OPT_COMPOSITE                = 0x020;
  
  /**
   * Set by specialTargetOids, so that series are built for each target OID rather than for each
   * entity.
   */
  private static final int     OPT_SPECIAL_TARGETS          = 0x040;
  
  /**
   * Forces one series per entity even when the entity list holds a single entry.
   */
  private static final int     OPT_TOP_TALKERS              = 0x080;

  /**
   * Draws a title inside the chart, taken from the "title" key of metricTitles or else from its
   * first value.
   */
  private static final int     OPT_CHART_TITLE              = 0x100;
 
  /**
   * Label of the placeholder series added when the model is empty; series(..., true) looks for it
   * to decide whether to rebuild.
   */
  private static final String NODATA_LABEL = "No Available Data";

  /**
   * Chart height in pixels. Above 500, the canvas height adjustment starts at 60 rather than 20.
   */
  int maxHeight = 250;

  /**
   * The single metric charted across several entities; each entity gets the model key for this
   * metric.
   */
  String metricId;

  /**
   * Metric ids charted for one entity or for special targets. When this is null, the four basic
   * metric series are charted instead.
   */
  String[] metrics;

  /**
   * Supplies localized labels for metric ids that have no title override.
   */
  IMessages msg;

  /**
   * Replaced by a new builder on every rebuildChart call and null until the first build, which is
   * why refreshModel returns early.
   */
  IBaseLineColumn<?, ?> chart;

  MetricSeries series;

  List<BeanEntity> entities;

  /**
   * Id of the single charted entity, set directly or from an entities list with exactly one entry.
   */
  String entity;

  int prevEntitySize;

  /**
   * Bit mask of the OPT_ flags, read and written only through set and isSet; starts with the title
   * shown.
   */
  int options = OPT_SHOW_TITLE;

  /**
   * Component id, also used as the prefix of the legend grid id and of EL expressions.
   */
  String lineid;

  /**
   * When true, the chart value is bound through an EL expression rather than set directly from the
   * series model.
   */
  boolean useEL;

  /**
   * Maps metric ids (or target ids) to display labels. The "title" key is reserved for the chart
   * title and skipped when composite series are built.
   */
  Map<String, String> metricTitles;

  /**
   * Zero or less hides the y grid lines; a positive value is the approximate number of tick
   * labels.
   */
  int yApproxCount;

  /**
   * Source of the threshold guide lines; when null or holding more than one entry, multi-entity
   * line charts get both % and ms axes.
   */
  List<APMMetricInfo> metricInfoItems;

  List<String> specialTargetOids;

  /**
   * Used by column and bar charts; the SVG line chart takes xFormatString instead.
   */
  private XFormat xFormat = XFormat.DATE_MINUTES;

  private APMChartType                       chartType;
  /**
   * Created once on the first build, so later rebuilds return the same panel object with new
   * children.
   */
  HtmlPanelGroup root;

  
  private int leftMargin = 50;

  /**
   * Axis units applied to single-entity line charts when the title option is on and units are
   * shown.
   */
  private String unitY = "%", unitY2 = "ms";

  private Date startDate, endDate;

  /**
   * Used only when miny is below maxy, so the default -1/-1 keeps the series bounds. For example,
   * 0 and 100 fix the axis at 0..100.
   */
  private double chartMiny = -1, chartMaxy = -1;

  /**
   * Attribute name that labels the percentile line, set each time the percentile is computed.
   */
  private String attributeName = "";

  private boolean showSummaryTable;

  private boolean use24HrClock = false;

  private SkinType  skinType      = SkinType.DEFAULT_LIGHT_BLUE;
  /**
   * Built lazily once and reused; the table stays bound to tableModel, which is cleared and
   * refilled in place.
   */
  PanelBuilder tablePanel;

  /**
   * Table rows keyed by name, current, maxval, avgval and ColorHex, matching the table columns.
   */
  List<Map<String, Comparable<?>>> tableModel = Lists.newArrayList();
  /**
   * Model key to series label; refreshTableModel replays these entries against a new series.
   */
  Map<String, String> tableEntries = Maps.newHashMap();
  /**
   * Model key to series color, used together with tableEntries for the swatch column.
   */
  Map<String, WebColor> tableColors = Maps.newHashMap();

  /**
   * Suffix of the table map name "APMChartTable" + index, so that several tables on a page get
   * distinct names.
   */
  private int                  tableIndex;

  /**
   * True places chart and table side by side at 55/45 percent; false stacks the table under the
   * chart.
   */
  private boolean summaryOnRight = true;

  private boolean showUnits = true;

  /**
   * A value of 1 widens the legend to 10 columns; a value above 1, with canvas and outside portlet
   * mode, adds legend height from the label lengths.
   */
  private int columnCount = 0;
  
  /**
   * Updated only when canvas is on and the legend is not hidden; it turns true if any entity is an
   * Interface or Port and otherwise keeps its previous value.
   */
  private boolean isAddIfLegend = false;

  /**
   * Initialized from the default xFormat, so a later setXFormat does not change it.
   */
  private String xFormatString = xFormat.javaScriptFormat();

  private int granularity = 0;

  /**
   * Recomputed on every line chart build: 10 in portlet or single-column layout, otherwise 6.
   */
  private int legendCols = 6;

  /**
   * Passed to the chart guide function together with the series maximum when guides are built.
   */
  private String tosValue = null;
 
  /**
   * Defaults to a line chart and loads the performance message bundle for labels.
   */
  public APMChartView() {
    this.chartType = APMChartType.LINE;
    this.msg = MessageFactory.load("localization.pm_messages");
  }
  
  /**
   * A null type keeps the LINE default.
   */
  public APMChartView(APMChartType chartType) {
    this();
    // check to see if we have a valid type
    if (chartType != null) {
      this.chartType = chartType;
    }
  }
  
  public void setUseEL(boolean useEL) {
    this.useEL = useEL;
  }

  public void setLeftMargin(int value) {
    this.leftMargin = value;
  }
 

  /**
   * Setting the same type does nothing; a new type rebuilds at once only when a chart already
   * exists, otherwise it takes effect on the first build.
   */
  public void setChartType(APMChartType chartType) {
    if (this.chartType == chartType) {
      return;
    }
    this.chartType = chartType;

    // the chart has already been built
    if (this.chart != null) {
      rebuildChart();
    }
  }
  
  /**
   * Stores the series without touching the chart; the next build or refresh picks it up.
   */
  public void series(MetricSeries series) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("setSeries series = "+series);
    }
    this.series = series;
  }

  /**
   * Rebuilds when updateModel is set and the chart shows only the no-data placeholder, or when the
   * old and new series differ in exact min or max. For example, an old max of 80 and a new max of
   * 95 rebuilds, while equal bounds only store the series.
   */
  public void series(MetricSeries series, boolean updateModel) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("setSeries series = "+series+" updateModel = "+updateModel);
    }
    boolean update = false;
    // The chart must already be built here, since numSeries and getSeriesLabel are called on it.
    if (updateModel && (chart.numSeries() == 1) && (chart.getSeriesLabel(0).equals(NODATA_LABEL))) {
      update = true;
    }
    if (!update && this.series != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("old minValue = "+this.series.getMinValue()+" maxValue = "+this.series.getMaxValue()+
            " new minValue = "+series.getMinValue()+" maxValue = "+series.getMaxValue());
      }
      if ((this.series.getMaxValue() != series.getMaxValue()) || (this.series.getMinValue() != series.getMinValue())) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("updating chart");
        }
        update = true;
      }
    }
    this.series = series;
    if (update) {
      rebuildChart();
    }
  }

  public void graphToggleDisabled(boolean disableGraphToggle) {
    set(disableGraphToggle, OPT_GRAPH_TOGGLE_DISABLED);
  }

  public void zoomingDisabled(boolean disableZooming) {
    set(disableZooming, OPT_ZOOM_DISABLED);
  }

  /**
   * In composite mode, series are built from the keys of metricTitles for the single entity.
   */
  public void composite(boolean isComposite) {
    set(isComposite, OPT_COMPOSITE);
  }

  public boolean isComposite() {
    return isSet(OPT_COMPOSITE);
  }

  /**
   * Stores a copy of the list, so later changes to the caller's list do not affect the chart.
   */
  public void specialTargetOids(List<String> specialTargetOids) {
    set(true, OPT_SPECIAL_TARGETS);
    this.specialTargetOids = new ArrayList<String>(specialTargetOids);
  }
  
  public void resetSpecialTargetOids() {
    set(false, OPT_SPECIAL_TARGETS);
    this.specialTargetOids = new ArrayList<String>();
  }

  public boolean isSpecialTargets() {
    return isSet(OPT_SPECIAL_TARGETS);
  }
  
  public List<String> getSpecialTargetOids() {
    return specialTargetOids;
  }

  public boolean isTopTalkers() {
    return isSet(OPT_TOP_TALKERS);
  }
  
  public void setTopTalkers(boolean isTopTalkers) {
    set(isTopTalkers, OPT_TOP_TALKERS);
  }

  public void setTitleOnChart(boolean isTitleOnChart) {
    set(isTitleOnChart, OPT_CHART_TITLE);
  }

  /**
   * Approximate count of y-axis tick labels to display.
   */
  public void yApproxCount(int value) {
    this.yApproxCount = value;
  }

  /**
   * Keeps the caller's list as given, whereas addDefinition appends to it and creates it when
   * absent.
   */
  public void addDefinitions(List<APMMetricInfo> defs) {
    this.metricInfoItems = defs;
  }
  
  public void addDefinition(APMMetricInfo def) {
    if (this.metricInfoItems == null) {
      this.metricInfoItems = Lists.newArrayList();
    }
    this.metricInfoItems.add(def);
  }

  /**
   * Recomputes the percentile, pushes the current series data into the existing chart and, when
   * shown, rebuilds the table rows. With refreshSeries it also refreshes the series definitions;
   * without it, a null series skips the value update.
   */
  public void refreshModel(boolean refreshSeries) {
    if (chart == null) { return; }
    double percentile = 0;
    // Cleared first because refreshTableModel only appends rows.
    tableModel.clear();
   
    if (percentileValue > 0) {
      // Composite takes precedence over entities, and entities over special targets. A key with no
      // values in the model adds nothing to the sample.
      if (isSet(OPT_COMPOSITE) && (this.entity != null) && (metricTitles != null) && (metricTitles.size() > 0)) {
        // The first key in the map's iteration order labels the line.
        String attrID = metricTitles.keySet().iterator().next();
        percentile = getPercentile(this.entity, Lists.newArrayList(metricTitles.keySet()), percentileValue);
        this.attributeName = attrID;
      } else if (CollectionUtils.isNotEmpty(entities)) {
        String attrID = metricId;
        List<String> oids = EntityFunctions.toOid().each(entities);
        percentile = getPercentile(oids, attrID, percentileValue);
        if ((metricTitles != null) && (metricTitles.size() > 0)) {
          attrID = metricTitles.keySet().iterator().next();
        }
        this.attributeName = attrID;
      } else if (CollectionUtils.isNotEmpty(specialTargetOids)) {
        percentile = getPercentile(specialTargetOids, this.metrics[0], percentileValue);
        this.attributeName = this.metrics[0];
      }
    }
    
    // The line is drawn only on the SVG line chart, and a computed percentile of 0 means no line.
    if ((this.chart instanceof SVGLineChartBuilder) && (percentile > 0)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("refreshModel setting percentile to "+percentile);
      }
      ((SVGLineChartBuilder) this.chart).percentile(this.attributeName, percentile, String.valueOf(percentileValue), WebColor.BLUE);
    }
    
    if (refreshSeries) {
      if (useEL) {
        chart.ve("value", getAttributeEL("series.model"), Object.class);
      } else {
        chart.value(series.getModel());
      }
      this.chart.refreshModel();
      this.chart.refreshSeries();
    } else {
      if (series != null) {
        if (useEL) {
          chart.ve("value", getAttributeEL("series.model"), Object.class);
        } else {
          chart.value(series.getModel());
        }
      }

      this.chart.refreshModel();
    }
    
    if (showSummaryTable) {
      refreshTableModel();
    }
  }

  /**
   * Replaces the whole title map; addTitleOverride instead merges into it, with new keys
   * overwriting old ones.
   */
  public void setTitleOverride(Map<String, String> metricTitles) {
    this.metricTitles = metricTitles;
  }

  public void addTitleOverride(Map<String, String> metricTitles) {
    if (this.metricTitles == null) {
      this.metricTitles = Maps.newHashMap();
    }
    this.metricTitles.putAll(metricTitles);
  }
  
  @Override
  public UIComponent getComponent() {
    // Each call makes a new chart builder; after the first call the returned panel is the same
    // object.
    return rebuildChart();
  }

  UIComponent rebuildChart() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Entering rebuildChart");
    }
    boolean isCanvas = false;
    // Column and bar charts get no bounds here; updateChart sets minY and maxY on every chart
    // type.
    switch (chartType) {
      case COLUMN:
        chart = Component.chart().column3D(lineid).twentyFourHour(use24HrClock).height(maxHeight)
            .formatString("#xvalue - #label(#yvalue)");
        break;

      case BAR:
        chart = Component.chart().bar3D(lineid).twentyFourHour(use24HrClock).height(maxHeight)
            .formatString("#xvalue - #label(#yvalue)");
        break;

      default:
        // The series must be set before a line chart is built, since its bounds are read here.
        double maxY = series.getMaxValue();
        double minY = series.getMinValue();
        if (chartMiny < chartMaxy) {
          minY = chartMiny;
          maxY = chartMaxy;
        }
        
        int entityCols = 0;
        // Legend handling for entity labels applies only to canvas charts whose legend is not
        // hidden.
        if (useCanvas && !isSet(OPT_HIDE_LEGEND)) {
          boolean addLegend = false;
          if (entities != null) {
            entityCols = entities.size();
            // show the legend with entity name instead of label if we are dealing with ports or interfaces
            for (BeanEntity entity : entities) {
              if  (entity.getEntityType().equals("Interface") || entity.getEntityType().equals("Port")) {
                addLegend = true;
                break;
              }
            }
          }
          isAddIfLegend = addLegend;
        }
       
        legendCols = 6;
        if (portletMode || (columnCount > 0 && columnCount < 2)) {
          legendCols = 10;
        }
        
        // Height taken off the canvas chart. For example, maxHeight 600, three columns and 240
        // label characters give 60 + min(240/6, 60) = 100, with a legend height of 30 + 40 = 70.
        int adjustment = (maxHeight > 500) ? 60 : 20;
        int legendAdjust = 0;
        if (!portletMode && (columnCount > 1) && useCanvas) {
          legendAdjust = getLegendAdjust(columnCount);
        }
        adjustment += legendAdjust;
        int legendHeight = BOTTOM_MARGIN_NO_LEGEND + legendAdjust;
        // Portlet mode drops every adjustment except the interface legend delta added below.
        if (portletMode) {
          adjustment = 0;
          legendHeight = BOTTOM_MARGIN_NO_LEGEND;
        }
       
        // With 6 legend columns, more than 3 entities give a 40 pixel delta instead of 20; for
        // example, 4 entities take 40 more pixels off the height.
        if (isAddIfLegend) {
          int delta = 20;
          // reserve more vertical space when the legend needs more than one row
          if (entityCols > (legendCols/2)) {
            delta = 40;
          }
          adjustment += delta;
        }
       
        if (LOG.isDebugEnabled()) {
          LOG.debug("rebuildChart creating new line chart");
        }
       
        // Only canvas charts shrink; for example, 600 minus an adjustment of 140 gives 460.
        int mh = useCanvas ? (maxHeight - adjustment) : maxHeight;
        chart = Component.chart().lineArea3D(lineid)
            .height(mh)
            .formatString("#label - #yvalue")
            .formatXString(xFormatString)
            .granularity(granularity)
            .twentyFourHour(use24HrClock)
            .minY(minY)
            .maxY(maxY);
        
        if (useCanvas) {
          isCanvas = true;
          ((SVGLineChartBuilder) chart).legendHeight(legendHeight);
          ((SVGLineChartBuilder) chart).canvas();
        }
        
        // Applied only when both dates are present.
        if ((this.startDate != null) && (this.endDate != null)) {
          setDateRange(this.startDate, this.endDate);
        }
        break;

    }
    
    if (chart instanceof SVGLineChartBuilder) {
      ((SVGLineChartBuilder) chart).formatXString(xFormatString);
    } else {
      chart.formatX(xFormat);
    }
    
    // The x values come from the series' polled key field, so the series must be set here as well.
    chart.gridLinesY(yApproxCount > 0, yApproxCount).xField(series.getModelPolledKey());

    if (isSet(OPT_CHART_TITLE)) {
      if ((this.metricTitles != null) && (!this.metricTitles.isEmpty())) {
        String myTitle = this.metricTitles.get("title");
        // With no "title" entry, the first value in the map's iteration order becomes the title.
        if (myTitle == null) {
          myTitle = this.metricTitles.values().iterator().next();
        }

        if (chart instanceof SVGLineChartBuilder) {
          ((SVGLineChartBuilder) chart).title(myTitle, "center", 14, WebColor.BLUE);
        } else {
          ((BaseLineColumn) chart).label().textBold(myTitle).Y("-5").alignCenter().end();
        }
      }
    }
    
    if (isSet(OPT_HIDE_LEGEND)) {
      chart.hideLegend();
    }
    
    if (chart instanceof SVGLineChartBuilder) {
      ((SVGLineChartBuilder) this.chart).formatXString(xFormatString);
    }
    
    if (isSet(OPT_TRANSPARENT)) {
      chart.bgTransparent();
    }

    // Adds the series, guides, bounds, margins and table rows to the new builder.
    updateChart();
    
    // Built after updateChart because the legend cells come from the series just added and their
    // tooltips.
    GridBuilder legendPanel = getLegendPanel();

    // The panel layout is fixed on the first build. Later rebuilds replace only the children,
    // keeping the summary table when it is shown and the legend-then-chart order otherwise.
    if (root == null) {
      if (this.showSummaryTable) {
        if (this.summaryOnRight) {
          root = (HtmlPanelGroup) Component.panel().style().sizePercent(100, 100).end()
              .add(getSummaryRightGrid())
              .build();
        } else {
          root = (HtmlPanelGroup) Component.panel().style().sizePercent(100, 100).end()
              .add(chart)
              .add(getTablePanel())
              .build();
        }
      } else {
        // Canvas charts outside portlet mode get 10 pixels of top padding.
        if (isCanvas && !portletMode) {
          root = (HtmlPanelGroup) Component.panel().style().sizePercent(100, 100).padding(Corner.TOP, 10).end()
              .add(isAddIfLegend && (legendPanel != null), legendPanel)
              .add(chart)
              .build();
        } else {
          root = (HtmlPanelGroup) Component.panel().style().sizePercent(100, 100).end()
              .add(isAddIfLegend && (legendPanel != null), legendPanel)
              .add(chart)
              .build();
        }
      }

    } else {
      // Only the children are replaced, so the panel stays the same object across rebuilds.
      root.getChildren().clear();
      if (this.showSummaryTable && this.summaryOnRight) {
        root.getChildren().add(getSummaryRightGrid().build());
      } else {
        // The custom legend appears only without a summary table, and only when there is at least
        // one legend cell.
        if (!this.showSummaryTable && isAddIfLegend && (legendPanel != null)) {
          root.getChildren().add(legendPanel.build());
        }
        root.getChildren().add(chart.build());
        if (this.showSummaryTable) {
          root.getChildren().add(getTablePanel().build());
        }
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Leaving rebuildChart");
    }
    return root;
  }
  
  /** The chart with the summary table on its right. */
  private GridBuilder getSummaryRightGrid() {
    // A new grid on each call, but it always holds the one shared table panel.
    return Component.grid().styleClass("qosDashGrd")
        .cols(2)
        .colStyle()
        .widthPercent(55)
        .on(0)
        .colStyle()
        .widthPercent(45)
        .on(1)
        .add(chart)
        .add(getTablePanel());
  }

  /**
   * One cell per series that has a tooltip, each holding a 10 by 10 colored dot and its label.
   * Series without a tooltip are skipped, and null is returned when no cell was added.
   */
  private GridBuilder getLegendPanel() {
    GridBuilder legend = Component.grid().id(lineid+"lgnd").cols(legendCols);
    List<ChartSeries> s = ((SVGLineChartBuilder) this.chart).getSeries();
    int columns = 0;
    if (s != null) {
      for (ChartSeries cs : s) {
        if (cs.getTooltip() == null) {
          continue;
        }
        
        legend.add(Component
            .grid()
            .cols(2)
            .add(Component.panel()
                .style()
                .size(10, 10)
                .padding(0)
                .margin(0, 0, 0, 10)
                .border(Border.SOLID.rounded(5))
                .bgColor(cs.color)
                .end()))
            .add(getLegendLabel(cs));
        columns++;
      }
    }
    
    if (columns == 0) {
      return null;
    }
    
    return legend;
  }
  
  private LabelBuilder getLegendLabel(ChartSeries cs) {
    // The tooltip shows on hover, next to the short label.
    return Component.label().value(cs.getLabel()).title(cs.getTooltip()).style().margin(0, 0, 0, 5).end();
  }
  
  /**
   * The column keys match the row maps built in updateTableModelEntry; four rows per page, sorted
   * by name ascending at first.
   */
  private PanelBuilder getTablePanel() {
    if (tablePanel == null) {
      tablePanel =
          Component.panel().sizePercent(90, 99).style().padding(10, 20).end().styleCSS("vertical-align:top;")
              .add(Component.table().map("APMChartTable" + tableIndex).style(skinType).paginated(4) // rows per page
                  .column("ColorHex", null, new ColorTypeFunction(), 30)
                  .column("name", "Name")
                  .column("current", "Current", UserColumnFunctions.plainDecimalColumn(), 65)
                  .column("maxval", "Max", UserColumnFunctions.plainDecimalColumn(), 65)
                  .column("avgval", "Avg", UserColumnFunctions.plainDecimalColumn(), 65)
                  .initialSort("name", true)
                  .dataModel(tableModel));
    }
    return tablePanel;
  }
  
  private String getTooltip(BeanEntity entity) {
    // Only interfaces and ports get a tooltip, which is the name from the registered summary bean;
    // all other types return null and so stay out of the legend.
    if (entity.getEntityType().equals("Interface") || entity.getEntityType().equals("Port")) {
      BeanSummary sum = (BeanSummary) Registry.getValue(RegistryType.SUMMARY_BEAN, entity.getEntityID());
      return sum.getName();
    }
    return null;
  }

  public void setDateRange(Date start, Date end) {
  }
  
  /**
   * Rebuilds everything inside the current builder: series, guides, bounds, margins, the
   * percentile line and the table rows. Any Throwable is logged and swallowed, so a failure leaves
   * the chart partly configured while rebuildChart goes on.
   */
  void updateChart() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("entering updateChart");
    }
    double percentile = 0;
    try {
      // clear
      tableEntries.clear();
      tableColors.clear();
      tableModel.clear();
      
      if (percentileValue > 0) {
        if (isSet(OPT_COMPOSITE) && (this.entity != null) && (metricTitles != null) && (metricTitles.size() > 0)) {
          String attrID = metricTitles.keySet().iterator().next();
          percentile = getPercentile(this.entity, Lists.newArrayList(metricTitles.keySet()), percentileValue);
          this.attributeName = attrID;
        } else  if (CollectionUtils.isNotEmpty(entities)) {
          String attrID = metricId;
          List<String> oids = EntityFunctions.toOid().each(entities);
          percentile = getPercentile(oids, attrID, percentileValue);
          if ((metricTitles != null) && (metricTitles.size() > 0)) {
            attrID = metricTitles.keySet().iterator().next();
          }
          this.attributeName = attrID;
        } else if (CollectionUtils.isNotEmpty(specialTargetOids)) {
          percentile = getPercentile(specialTargetOids, this.metrics[0], percentileValue);
          this.attributeName = this.metrics[0];
        }
      }
      
      // Cleared so that repeated calls do not pile up series or guides.
      chart.clearSeries();
      chart.clearGuides();
      if (chart instanceof SVGLineChartBuilder) {
        ((SVGLineChartBuilder) this.chart).formatXString(xFormatString);
        ((SVGLineChartBuilder) this.chart).granularity(granularity);
      } else {
        chart.formatX(xFormat);
      }
      WebColor color = null;
      if (LOG.isDebugEnabled()) {
        LOG.debug("series model = "+series.getModel());
      }
      // An empty or null model gets a single placeholder series with no value.
      if ((series.getModel() == null) || series.getModel().isEmpty()) {
        chart.addSeries(NODATA_LABEL, "").value(null);
      } else {
        int colorIndex = 0;
        if (LOG.isDebugEnabled()) {
          LOG.debug("special targets = "+isSet(OPT_SPECIAL_TARGETS)+" top talkers = "+isSet(OPT_TOP_TALKERS));
          if (entities == null) {
            LOG.debug("entities is NULL");
          } else {
            LOG.debug("entities size = "+entities.size());
          }
        }
        // One series per entity, used when there are no special targets and either several
        // entities or the top-talker option.
        if (!isSet(OPT_SPECIAL_TARGETS) && (entities!= null) && ((entities.size() > 1) || isSet(OPT_TOP_TALKERS))) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("adding series for top talkers");
          }
          for (BeanEntity entity : entities) {
            String label = fixLabel(EntityFunctions.valueFrom(getMultiEntityDisplay(entity)).apply(entity));
            // An empty description label with portDisplay 1 is retried with the name column, and
            // portDisplay is then restored to 1; the retried label is not passed through fixLabel.
            if (StringUtils.isEmpty(label) && portDisplay == 1) {
              portDisplay = 0;
              label = EntityFunctions.valueFrom(getMultiEntityDisplay(entity)).apply(entity);
              portDisplay = 1;
            }
            String modelKey = series.getModelKey(entity.getEntityID(), this.metricId);
            // Colors are cycled by index; with 3 colors, the fourth series reuses the first.
            color = colors.get(colorIndex++ % colors.size());
            if (LOG.isDebugEnabled()) {
              LOG.debug("top talkers calling addSeriesWithOptions label = "+label+" model key = "+modelKey+" entity = "+entity.getEntityID());
            }
            chart.addSeriesWithOptions(label, modelKey, getTooltip(entity)).color(color).lineWidth(2);
            if (showSummaryTable) {
              updateTableModel(label, modelKey, color);
            }
          }
        } else if (this.metrics == null) {
          // With no explicit metrics, the four basic metric series of the single entity are
          // charted.
          createBasicMetricSeries(this.entity);
        } else if (isSet(OPT_SPECIAL_TARGETS)) {
          // A single target gets one series per metric; several targets get one series each for
          // the first metric only.
          if (specialTargetOids.size() == 1) {
            for (String mid : this.metrics) {
              String label = fixLabel(getLabel(mid));
              String modelKey = series.getModelKey(specialTargetOids.get(0), mid);
              color = colors.get(colorIndex++ % colors.size());
              chart.addSeriesWithOptions(label, modelKey).color(color).lineWidth(2).end();
              if (showSummaryTable) {
                updateTableModel(label, modelKey, color);
              }
            }
          } else {
            for (String target : specialTargetOids) {
              // The target id itself is looked up in metricTitles and then in the message bundle.
              String label = fixLabel(getLabel(target));
              String modelKey = series.getModelKey(target, this.metrics[0]);
              color = colors.get(colorIndex++ % colors.size());
              chart.addSeriesWithOptions(label, modelKey).color(color).lineWidth(2);
              if (showSummaryTable) {
                updateTableModel(label, modelKey, color);
              }
            }
          }
        } else if (isSet(OPT_COMPOSITE)) {
          // metricTitles must be set whenever the composite option is on.
          for (String mid : metricTitles.keySet()) {
            if (mid.equals("title")) {
              continue;
            }
            String label = getLabel(mid).replace('"', ' ');
            label = fixLabel(label);
            String modelKey = series.getModelKey(this.entity, mid);
            color = colors.get(colorIndex++ % colors.size());
            chart.addSeriesWithOptions(label, modelKey).color(color).lineWidth(2);
            if (showSummaryTable) {
              updateTableModel(label, modelKey, color);
            }
          }
        } else {
          // Default case: one series per metric of the single entity.
          for (String mid : this.metrics) {
            String label = fixLabel(getLabel(mid));
            String modelKey = series.getModelKey(this.entity, mid);
           
            color = colors.get(colorIndex++ % colors.size());
            chart.addSeriesWithOptions(label, modelKey).color(color).lineWidth(2).end();
            if (showSummaryTable) {
              updateTableModel(label, modelKey, color);
            }
          }
        }
        
        if (useEL) {
          chart.ve("value", getAttributeEL("series.model"), Object.class);
        } else {
          chart.value(series.getModel());
        }
      }
      
      // Guides are built from the metric definitions and capped relative to the series maximum.
      if ((metricInfoItems != null) && (metricInfoItems.size() > 0)) {
        List<ChartGuide> guides =
            APMFunctions.chartGuideListFunction()
              .setMax(series.getMaxValue())
              .setTOS(this.tosValue)
              .apply(metricInfoItems);
        if ((guides != null) && (guides.size() > 0)) {
          chart.addGuides(guides);
        }
      }
      double maxY = series.getMaxValue();
      double minY = series.getMinValue();
      if (chartMiny < chartMaxy) {
        minY = chartMiny;
        maxY = chartMaxy;
      }
      // Adds headroom above the top of canvas line charts: ceil(ceil(maxY - minY) * 0.005). For
      // example, 0..100 gives 1 (max 101) and 0..1000 gives 5 (max 1005).
      if ((chart instanceof SVGLineChartBuilder) && useCanvas) {
        double delta = maxY - minY;
        double offset = Math.ceil(Math.ceil(delta) * 0.005);
        maxY += offset;
      }
            
      chart.minY(minY).maxY(maxY);
      // Margins and units depend on the number of series just added, so this runs after them.
      updateChartTitles();
      
      // Uses the value computed at the start of this method.
      if (percentile > 0) {
       
        if (LOG.isDebugEnabled()) {
          LOG.debug("updateChart setting percentile to "+percentile);
        }
        ((SVGLineChartBuilder) this.chart).percentile(this.attributeName, percentile, String.valueOf(percentileValue), WebColor.BLUE);
      }
    } catch(Throwable t) {
      LOG.error("Error updating chart", t);
    }
  }
  
  /**
   * Replaces double quotes, backslashes and single quotes with spaces and trims, so that labels
   * contain none of these characters. For example, `Port "A"` becomes `Port  A`; null passes
   * through unchanged.
   */
  private String fixLabel(String label) {
    if (label != null) {
      label = label.replace('"', ' ');
      label = label.replace('\\', ' ');
      label = label.replace('\'', ' ');
      label = label.trim();
    }
    return label;
  }
  
  
  /**
   * A title override wins over the localized message for the same id.
   */
  private String getLabel(String mid) {
    if ((metricTitles != null) && metricTitles.containsKey(mid)) {
      return metricTitles.get(mid);
    }
    return msg.get(mid);
  }

  /**
   * setMetricId
   * 
   * @param metricId the string representation of the metric type whose data this chart will
   *          display.
   */
  public void multiMetric(String metricId) {
    this.metricId = metricId;
  }

  public void metrics(String... ids) {
    this.metrics = ids;
  }

  public void setTransparent(boolean transparent) {
    set(transparent, OPT_TRANSPARENT);
  }

  /**
   * Sets the id.
   * 
   * @param id the id to set
   */
  public void setId(String id) {
    this.lineid = id;
  }

  public void entity(String entityID) {
    this.entity = entityID;
  }

  public List<BeanEntity> getEntities() {
    return entities;
  }

  /**
   * A one-element list also sets the single entity; a longer list leaves the current entity
   * unchanged.
   */
  public void entities(List<BeanEntity> entities) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("setEntities entities = "+entities);
    }
    this.entities = entities;
    if (this.entities != null) {
      if (this.entities.size() == 1) {
        this.entity = entities.get(0).getEntityID();
      }
    }
  }

  public void showTitle(boolean showTitle) {
    set(showTitle, OPT_SHOW_TITLE);
  }
  
  /**
   * The bottom margin is 50 when more than 3 series are charted and 5 otherwise; a hidden legend
   * replaces it with a smaller fixed value. Units are set only on line charts and only when
   * showUnits is on.
   */
  private void updateChartTitles() {
   
    int bottom = chart.currentSeriesCount() > 3 ? 50 : 5;
    if (isSet(OPT_SHOW_TITLE)) {
      if ((this.entities != null) && (this.entities.size() > 1)) {
        // Ping rate across several entities is measured in ms and uses a narrower second margin.
        if ((metricId != null) && metricId.equals(BasicMetricType.PING_RATE.id())) {
          chart.margins(12, 10, isSet(OPT_HIDE_LEGEND) ? 10 : bottom, leftMargin);
          if (isLineChart()) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("case 1 setting unitY = ms");
            }
            if (showUnits) {
              getSVGLine().unitY("ms");
            }
          }
        } else {
          chart.margins(12, 50, isSet(OPT_HIDE_LEGEND) ? BOTTOM_MARGIN_NO_LEGEND : bottom, leftMargin);
          if (LOG.isDebugEnabled()) {
            LOG.debug("metricInfoitems = "+metricInfoItems);
          }
          // Other metrics across several entities get % on the first axis and ms on the second.
          if (((metricInfoItems == null) || (metricInfoItems.size() > 1)) && isLineChart()) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("case 2 setting unitY = % unitY2 = ms");
            }
            if (showUnits) {
              getSVGLine().unitY("%").unitY2("ms");
            }
          }
        }
      } else {
        // A single entity uses the units configured through setUnitY and setUnitY2.
        chart.margins(12, 50, isSet(OPT_HIDE_LEGEND) ? BOTTOM_MARGIN_NO_LEGEND :  bottom, leftMargin);
        if (isLineChart()) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("case 3 setting unitY = "+unitY+" unitY2 = "+unitY2);
          }
          if (showUnits) {
            getSVGLine().unitY(unitY).unitY2(unitY2);
          }
        }
      }
    } else {
      // Without the title option, the second margin drops to 20.
      chart.margins(12, 20, isSet(OPT_HIDE_LEGEND) ? 10 :  bottom, leftMargin);
    }
  }

  public MetricSeries getSeries() {
    return series;
  }


  public LineArea3DBuilder getLine() {
    return (LineArea3DBuilder) chart;
  }

  public SVGLineChartBuilder getSVGLine() {
    return (SVGLineChartBuilder) chart;
  }
  
  boolean isLineChart() {
    // Only LINE counts; column and bar charts never receive axis units.
    return this.chartType == APMChartType.LINE;
  }
  
  public void setSeries(MetricSeries series) {
    this.series = series;
  }

  public void setXFormat(XFormat format) {
    this.xFormat = format;
  }

  public XFormat getXFormat() {
    return this.xFormat;
  }
  
  public void setXFormatString(String xFormatString) {
    this.xFormatString = xFormatString;
  }
  
  public void updateXFormat(XFormat format) {
    this.xFormat = format;
    // the new line chart doesn't understand formatX()
    // just ignore it. we'll use the formatString instead (see updateXFormatString)
    if (!(this.chart instanceof SVGLineChartBuilder)) {
      chart.formatX(format);
    }
  }
  
  public void updateXFormatString(String xFormatString) {
    this.xFormatString = xFormatString;
    if (this.chart instanceof SVGLineChartBuilder) {
      ((SVGLineChartBuilder) this.chart).formatXString(xFormatString);
    }
  }
 
  public void updateGranularity(int granularity) {
    this.granularity = granularity;
    if (this.chart instanceof SVGLineChartBuilder) {
      ((SVGLineChartBuilder) this.chart).granularity(granularity);
    }
  }
  
  public void hideLegend(boolean flag) {
    set(flag, OPT_HIDE_LEGEND);
  }
  
  /**
   * createBasicMetricSeries
   * 
   * @param equipmentId the id of the equipment whose basic metrics are charted
   */
  private void createBasicMetricSeries(String equipmentId) {

    // CPU, disk and memory share the primary axis. These series never go into the summary table.
    chart.addSeriesWithOptions(msg.get(BasicMetricType.CPU.id()), series.getModelKey(equipmentId, BasicMetricType.CPU.id()))
        .color(WebColor.RED).lineWidth(2).end();

    chart.addSeriesWithOptions(msg.get(BasicMetricType.DISK.id()), series.getModelKey(equipmentId, BasicMetricType.DISK.id()))
        .color(WebColor.ROYAL_BLUE).lineWidth(2).end();

    chart.addSeriesWithOptions(msg.get(BasicMetricType.MEM.id()), series.getModelKey(equipmentId, BasicMetricType.MEM.id()))
        .color(WebColor.GREEN).lineWidth(2).end();

    // Ping rate is drawn on the secondary axis.
    chart.addSeriesWithOptions(msg.get(BasicMetricType.PING_RATE.id()),
        series.getModelKey(equipmentId, BasicMetricType.PING_RATE.id())).color(WebColor.ORANGE).lineWidth(2).secondary(true).end();

  }

  private String getAttributeEL(String x) {
    // EL expression rooted at this chart's id.
    return EL.get(lineid, x);
  }

  public String[] getMetrics() {
    return metrics;
  }

  public void setMetrics(String[] metrics) {
    this.metrics = metrics;
  }
  
  /**
   * Sets or clears the given bit of the options mask, depending on expr.
   */
  private void set(boolean expr, int opt) {
    options = BuilderUtil.set(expr, options, opt);
  }

  private boolean isSet(int opt) {
    return BuilderUtil.isSet(options, opt);
  }
  
  /**
   * Returns the column key from which EntityFunctions reads an entity's label. OWServerStatus
   * entities are always shown by IP address.
   */
  private String getMultiEntityDisplay(BeanEntity entity) {
    String entityType = entity.getEntityType();
    if (entityType.equals("Interface")) {
      if (portDisplay == 1) {
        return "RedCell.Config.Interface_DeviceDescription";
      } else {
        return "RedCell.Config.Interface_Name";
      }
    } else if (entityType.equals("Port")) {
      if (portDisplay == 1) {
        return "RedCell.Config.Port_DeviceDescription";
      } else {
        return "RedCell.Config.Port_Name";
      }
    } else if (entityType.equals("OWServerStatus")) {
      return "com.obviro.broadscope.monitor.serverstatus.model.ServerStatus_ipAddress";
    } else {
      if (equipDisplay == 1) {
        return "RedCell.Config.EquipmentManager_Name";
      } else {
        return "RedCell.Config.EquipmentManager_IPAddress";
      }
    }
  }
  
  public void setUnitY(String value) {
    this.unitY = value;
  }
  
  public void setUnitY2(String value) {
    this.unitY2 = value;
  }

  public void setMaxHeight(int value) {
    // Zero or negative heights are ignored, so the previous height stays.
    if (value > 0) {
      this.maxHeight = value;
    }
  }
  
  public double getChartMiny() {
    return chartMiny;
  }

  public void setChartMiny(double miny) {
    this.chartMiny = miny;
  }

  public double getChartMaxy() {
    return chartMaxy;
  }

  public void setChartMaxy(double maxy) {
    this.chartMaxy = maxy;
  }
  
  /**
   * Percentile over the given attributes of one entity. The values of every attribute are
   * appended in turn, and only points present in the model are part of the sample. Example: 10
   * rows, two attributes each with 10 values, yields all 20 values.
   */
  private double getPercentile(String equipment, List<String> attributes, double percentileValue) {
    double percentile = 0.0;

    List<Map<String, Comparable<?>>> model = series.getModel();
    if (model != null) {
      // Sized to rows times attributes, and filled only where a row holds a number for the key.
      double[] rangeValues = new double[model.size() * attributes.size()];
      int index = 0;
      for (String attr : attributes) {
        // Each attribute's values are appended after the previous attribute's values.
        String modelKey = series.getModelKey(equipment, attr);
        for (Map<String, Comparable<?>> map : model) {
          Number o = (Number) map.get(modelKey);
          if (o != null) {
            rangeValues[index++] = o.doubleValue();
          }
        }
      }
      // No values means no sample, and the percentile stays 0, which callers treat as "no
      // percentile line".
      if (index > 0) {
        Percentile _percentEval = new Percentile();
        // Only the first index slots are evaluated, so the unfilled tail of the array does not
        // count. Commons Math rejects percentile values outside (0, 100].
        percentile = _percentEval.evaluate(rangeValues, 0, index, percentileValue);
      }
    }

    return percentile;
  }
  
  /**
   * Percentile of one attribute across several entities. The values of every entity are appended
   * in turn, and only points present in the model are part of the sample.
   */
  private double getPercentile(List<String> equipment, String attribute, double percentileValue) {
    double percentile = 0;
    
    List<Map<String, Comparable<?>>> model = series.getModel();
    if (model != null) {
      // Sized to rows times entities; for example, 10 rows and 3 entities give room for 30 values.
      double[] rangeValues = new double[model.size() * equipment.size()];
      int index = 0;
      for (String eq : equipment) {
        String modelKey = series.getModelKey(eq, attribute);
        for (Map<String, Comparable<?>> map : model) {
          // Each value in the model under this key must be a Number, or the cast fails.
          Number o = (Number) map.get(modelKey);
          if (o != null) {
            rangeValues[index++] = o.doubleValue();
          }
        }
      }
      if (index > 0) {
        Percentile _percentEval = new Percentile();
        percentile = _percentEval.evaluate(rangeValues, 0, index, percentileValue);
      }
    }

    return percentile;
  }
  
  private void refreshTableModel() {
    // Replays the stored entries against the current series. It only appends rows, so the caller
    // must clear tableModel first, as refreshModel does.
    for (Map.Entry<String, String> entry : tableEntries.entrySet()) {
      updateTableModelEntry(entry.getValue(), entry.getKey(), tableColors.get(entry.getKey()));
    }
  }
  
 
  private void updateTableModel(String label, String modelKey, WebColor color) {
    // The label and color are recorded so that a later refresh can rebuild this row.
    tableEntries.put(modelKey, label);
    tableColors.put(modelKey, color);
    updateTableModelEntry(label, modelKey, color);
  }
  
  /**
   * Computes the last, maximum and average values of one model key. For example, the values 3,
   * null, 7 and 5 give current 5, max 7 and avg 15/3 = 5; a key with no values adds no row.
   */
  private void updateTableModelEntry(String label, String modelKey, WebColor color) {
    tableEntries.put(modelKey, label);
    List<Map<String, Comparable<?>>> model = series.getModel();

    // The max starts at 0, so an all-negative series reports a max of 0.
    double max = 0;
    double total = 0;
    double avg = 0;
    double current = 0;
    int numPoints = 0;

    if (model != null) {
      for (Map<String, Comparable<?>> map : model) {
        Number o = (Number) map.get(modelKey);
        if (o != null) {
          // Rows are visited in model order, so current ends as the last non-null value.
          current = o.doubleValue();
          if (current > max) {
            max = current;
          }
          total += current;
          numPoints++;
        }
      }
    }

    if (numPoints > 0) {
      avg = total / numPoints;
     
      Map<String, Comparable<?>> m = Maps.newHashMap();
      m.put("name", label);
      m.put("current", current);
      m.put("maxval", max);
      // The average is passed through formatDouble2Dec before it is stored; current and max are
      // stored unchanged.
      m.put("avgval", MetricSeriesFunction.formatDouble2Dec(avg));
      m.put("ColorHex", getColorHex(color));
      tableModel.add(m);
    }
  }
  
  public void setPercentileValue(int value) {
    this.percentileValue = value;
  }

  public boolean isShowSummaryTable() {
    return showSummaryTable;
  }

  public void setShowSummaryTable(boolean showTable) {
    this.showSummaryTable = showTable;
  }

  public void setTableIndex(int tblIndex) {
    this.tableIndex = tblIndex;
  }
  
  /**
   * Table column that draws a 20 by 14 swatch, whose background color is bound by EL to the row's
   * ColorHex value.
   */
  static class ColorTypeFunction extends ColumnFunctions.ColumnView
  {
    protected ColorTypeFunction() {
      super(1);
    }
    
    @Override
    public UIComponent apply(ColumnDescriptor col) {
      return 
        Component.panel()
        .ve(
            "style",
            String.format(
                "background-color:%s; border:1px solid #000; width:20px; height:14px;",
                getELValue(col)), String.class).build();
    }
  }
  
  private String getColorHex(WebColor color) {
    // Masks the color to 24 bits and adds 0x1000000 so the hex string always has 7 digits, then
    // drops the leading 1 to zero-pad it. For example, 0x00FF00 becomes 100ff00, then "#00ff00".
    return "#" + Integer.toString((color.asNumeric() & 0xffffff) + 0x1000000, 16).substring(1);
  }
  public void setUse24HrClock(boolean value) {
    this.use24HrClock = value;
  }
  
  public void setShowUnits(boolean showUnits) {
    this.showUnits  = showUnits;
    
  }

  public void setPortletMode(boolean flag) {
    this.portletMode = flag;
  }
 
  public boolean isPortletMode() {
    return this.portletMode;
  }
  
  public void setColumnCount(int colCount) {
    this.columnCount = colCount;
  }
  
  /**
   * Estimates the extra vertical space needed by the legend from the total length of the
   * series labels, capped at 60.
   */
  private int getLegendAdjust(int columnCount) {
    // Uses the same entity-series condition as updateChart, and adds one pixel per 6 label
    // characters, capped at 60. For example, 150 characters give 25 and 400 characters give 60.
    int legendAdjust = 0;
    int charCount = 0;
    if (!isSet(OPT_SPECIAL_TARGETS) && (entities!= null) && ((entities.size() > 1) || isSet(OPT_TOP_TALKERS))) {
      for (BeanEntity entity : entities) {
        String label = fixLabel(EntityFunctions.valueFrom(getMultiEntityDisplay(entity)).apply(entity));
        if (StringUtils.isEmpty(label) && portDisplay == 1) {
          // The empty-label retry here reads the same column again, since portDisplay is not
          // changed.
          label = EntityFunctions.valueFrom(getMultiEntityDisplay(entity)).apply(entity);
        }
        if (label != null) {
          charCount += label.length();
        }
      }
      
      legendAdjust = Math.min(charCount/6, 60);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("getLegendAdjust charCount = "+charCount+" legendAdjust = "+legendAdjust);
    }
    return legendAdjust;
  }

  public String getTosValue() {
    return this.tosValue;
  }

  public void setTosValue(String tosValue) {
    this.tosValue = tosValue;
  }

  
}
