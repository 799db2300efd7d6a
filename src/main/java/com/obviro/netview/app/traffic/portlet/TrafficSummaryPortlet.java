package com.obviro.netview.app.traffic.portlet;

import com.obviro.common.binder.Factory;
import com.obviro.netflow.api.model.TAContextDataDTO;
import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAPointDTO;
import com.obviro.netflow.api.model.TAResultDTO;
import com.obviro.netflow.api.model.TATotalDTO;
import com.obviro.netflow.business.TACalculationType;
import com.obviro.netflow.business.TAContextValue;
import com.obviro.netflow.business.TADirection;
import com.obviro.netflow.business.TARollupType;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netflow.business.TimeRange;
import com.obviro.netflow.business.TimeUnit;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portlet.ISystemPortlet;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.traffic.ITrafficDefs;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.DropDownButtonBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.obviro.web.component.util.PARAM;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Summary view for traffic data (NetView)
 * 
 * 
 */
public class TrafficSummaryPortlet implements IPortletView {
  static Log LOG = Logger.getLogger(TrafficSummaryPortlet.class);

  protected static final String MSGCAT_ATTRNAME = "traffic.summary.attrName.";
  protected static final String MSGCAT_CONTEXT = "traffic.summary.context.";
  protected static final String MSGCAT_RPTTYPE = "traffic.rpttype";
  protected static final String MSGCAT_CALCTYPE = "traffic.calculationsview";
  protected static final String MSGCAT_DIRECTION = "traffic.directionview";
  protected static final String MSGCAT_DATAPOINTTYPE = "traffic.datapointtypeview";

  protected static final String MSGCAT_TITLE = "traffic.summary.title";
  protected static final String CONTEXT_TITLE_DELIMETER = " - ";

  protected static final String HELP_BUTTON_CSS_OVERRIDE = "padding: 0px 4px 0px 4px;vertical-align: top;";

  private static final String MSGCAT_TIME_SINGLE = "traffic.summary.time.single";
  private static final String MSGCAT_TIME_MULTIPLE = "traffic.summary.time.multiple";
  private static final String MSGCAT_TIME_ABSOLUTE = "traffic.summary.time.absolute";
  private static final String MSGCAT_TIMEFRAME = "traffic.timeframe";
  private static final String MSGCAT_ICON = "traffic.icon";
  private static final String MSGCAT_PORTLET_MSG = "traffic.portlet.message";

  private static final String TRAFFIC_IMAGES_DIR = "/images/traffic/";

  private static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("MM/dd/yyyy hh:mm a");

  // color schemes, indexed by the ordinal of the summary type
  protected static final WebColor[][] colors = {

      // summaryType = 0
      {
        WebColor.BLUE, WebColor.RED, WebColor.CYAN, WebColor.GREEN,
        WebColor.ORANGE, WebColor.DIGG_BLUE, WebColor.GMAIL_BLUE,
        WebColor.LIGHT_BLUE, WebColor.LIGHTMED_GRAY, WebColor.LIME_GREEN,
        WebColor.MAGENTA, WebColor.MINT_GREEN, WebColor.MOZILLA_RED,
        WebColor.PINK, WebColor.ROYAL_BLUE, WebColor.CONSOLE_RED,
        WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN,
        WebColor.SKY_BLUE, WebColor.DARK_GRAY, WebColor.FADED_BLACK },

      // summaryType = 1
      {
        WebColor.MINT_GREEN, WebColor.MOZILLA_RED, WebColor.PINK,
        WebColor.ROYAL_BLUE, WebColor.RED, WebColor.RSS_ORANGE,
        WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN, WebColor.SKY_BLUE,
        WebColor.BLUE, WebColor.CONSOLE_RED, WebColor.CYAN, WebColor.GREEN,
        WebColor.ORANGE, WebColor.DIGG_BLUE, WebColor.GMAIL_BLUE,
        WebColor.LIGHT_BLUE, WebColor.FADED_BLACK, WebColor.LIGHTMED_GRAY,
        WebColor.LIME_GREEN, WebColor.MAGENTA, WebColor.DARK_GRAY },

      // summaryType = 2
      {
        WebColor.ORANGE, WebColor.DIGG_BLUE, WebColor.GMAIL_BLUE,
        WebColor.CYAN, WebColor.MINT_GREEN, WebColor.LIGHTMED_GRAY,
        WebColor.LIME_GREEN, WebColor.MAGENTA, WebColor.FADED_BLACK,
        WebColor.MOZILLA_RED, WebColor.PINK, WebColor.ROYAL_BLUE,
        WebColor.RED, WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY,
        WebColor.SOFT_GREEN, WebColor.SKY_BLUE, WebColor.LIGHT_BLUE,
        WebColor.BLUE, WebColor.CONSOLE_RED, WebColor.GREEN,
        WebColor.DARK_GRAY },

      // summaryType = 3
      {
        WebColor.LIGHTMED_GRAY, WebColor.LIME_GREEN, WebColor.MAGENTA,
        WebColor.MINT_GREEN, WebColor.MOZILLA_RED, WebColor.PINK,
        WebColor.ROYAL_BLUE, WebColor.RED, WebColor.RSS_ORANGE,
        WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN, WebColor.SKY_BLUE,
        WebColor.BLUE, WebColor.CONSOLE_RED, WebColor.CYAN, WebColor.GREEN,
        WebColor.ORANGE, WebColor.DIGG_BLUE, WebColor.GMAIL_BLUE,
        WebColor.LIGHT_BLUE, WebColor.FADED_BLACK, WebColor.DARK_GRAY },

      // summaryType = 4
      {
        WebColor.LIGHT_BLUE, WebColor.CONSOLE_RED, WebColor.LIME_GREEN,
        WebColor.MAGENTA, WebColor.MINT_GREEN, WebColor.MOZILLA_RED,
        WebColor.PINK, WebColor.ROYAL_BLUE, WebColor.RED,
        WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN,
        WebColor.SKY_BLUE, WebColor.BLUE, WebColor.FADED_BLACK,
        WebColor.CYAN, WebColor.GREEN, WebColor.ORANGE, WebColor.DIGG_BLUE,
        WebColor.GMAIL_BLUE, WebColor.DARK_GRAY },

      // summaryType = 5
      {
        WebColor.LIGHT_BLUE, WebColor.CONSOLE_RED, WebColor.LIME_GREEN,
        WebColor.MAGENTA, WebColor.MINT_GREEN, WebColor.MOZILLA_RED,
        WebColor.PINK, WebColor.ROYAL_BLUE, WebColor.RED,
        WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN,
        WebColor.SKY_BLUE, WebColor.BLUE, WebColor.FADED_BLACK,
        WebColor.CYAN, WebColor.GREEN, WebColor.ORANGE, WebColor.DIGG_BLUE,
        WebColor.GMAIL_BLUE, WebColor.DARK_GRAY },

      // summaryType = 6
      {
        WebColor.SOFT_GREEN, WebColor.SKY_BLUE, WebColor.BLUE,
        WebColor.CONSOLE_RED, WebColor.CYAN, WebColor.GREEN,
        WebColor.ORANGE, WebColor.DIGG_BLUE, WebColor.GMAIL_BLUE,
        WebColor.LIGHT_BLUE, WebColor.LIGHTMED_GRAY, WebColor.LIME_GREEN,
        WebColor.FADED_BLACK, WebColor.MAGENTA, WebColor.MINT_GREEN,
        WebColor.MOZILLA_RED, WebColor.PINK, WebColor.ROYAL_BLUE,
        WebColor.RED, WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY,
        WebColor.DARK_GRAY },

      // summaryType = 7
      {
        WebColor.CYAN, WebColor.GREEN, WebColor.ORANGE, WebColor.DIGG_BLUE,
        WebColor.GMAIL_BLUE, WebColor.LIGHT_BLUE, WebColor.LIGHTMED_GRAY,
        WebColor.LIME_GREEN, WebColor.MAGENTA, WebColor.MINT_GREEN,
        WebColor.MOZILLA_RED, WebColor.PINK, WebColor.FADED_BLACK,
        WebColor.ROYAL_BLUE, WebColor.RED, WebColor.RSS_ORANGE,
        WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN, WebColor.SKY_BLUE,
        WebColor.BLUE, WebColor.CONSOLE_RED, WebColor.DARK_GRAY },

      // summaryType = 8
      {
        WebColor.PINK, WebColor.ROYAL_BLUE, WebColor.RED,
        WebColor.RSS_ORANGE, WebColor.SHADOW_GRAY, WebColor.SOFT_GREEN,
        WebColor.SKY_BLUE, WebColor.BLUE, WebColor.CONSOLE_RED,
        WebColor.CYAN, WebColor.GREEN, WebColor.ORANGE, WebColor.DIGG_BLUE,
        WebColor.GMAIL_BLUE, WebColor.LIGHT_BLUE, WebColor.FADED_BLACK,
        WebColor.LIGHTMED_GRAY, WebColor.LIME_GREEN, WebColor.MAGENTA,
        WebColor.MINT_GREEN, WebColor.MOZILLA_RED, WebColor.DARK_GRAY }

  };

  /**
   * Keys are TASummaryType names. Because "Exporter" is mapped to ExporterEqMgr in initialize,
   * only the two exporter variants appear here.
   */
  public static final Map<String, Portlets> PORTLETS = new HashMap<String, Portlets>();
  static {
    PORTLETS.put("Application",
        Portlets.TRAFFIC_FLOW_APPLICATIONS);
    PORTLETS.put("Conversation",
        Portlets.TRAFFIC_FLOW_CONVERSATIONS);
    PORTLETS.put("Endpoint",
        Portlets.TRAFFIC_FLOW_ENDPOINTS);
    PORTLETS.put("ExporterEqMgr",
        Portlets.TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT);
    PORTLETS.put("ExporterSubComp",
        Portlets.TRAFFIC_FLOW_EXPORTERS_BY_SUBCOMPONENT);
    PORTLETS.put("AutonomousSystem",
        Portlets.TRAFFIC_FLOW_AUTONOMOUS_SYSTEMS);
    PORTLETS.put("Protocol",
        Portlets.TRAFFIC_FLOW_PROTOCOLS);
    PORTLETS.put("Receiver",
        Portlets.TRAFFIC_FLOW_RECEIVERS);
    PORTLETS.put("Sender",
        Portlets.TRAFFIC_FLOW_SENDERS);
  }

  public HtmlPanelGroup chartPanel;
  public HtmlPanelGroup summaryPanel;
  String accessor;
  BeanInfo entityInfo;
  Map<String, Long> pieChartModel;
  ITrafficService service;
  List<TrafficCounts> trafficCount;
  protected Pie3DBuilder pieChart;
  protected IMessages msg;
  protected Map<String, TAObjectDTO> objectMap = Maps.newHashMap();
  protected Stack<TAContextDataDTO> contextData = null;
  protected String entityType;
  protected TASummaryType summaryType;
  protected String queryAttrName;
  protected ITrafficDefs.TARptType rptType = ITrafficDefs.TARptType.TOP5;
  protected ITrafficDefs.TARptType defaultReportType = null;
  protected TADirection direction = null;
  protected TACalculationType calculationType = null;

  protected TARollupType dataPointType = null;

  protected boolean linksEnabled = true;

  protected List<String> columnNames;
  protected List<Map<String, Comparable<?>>> tableModel; // datamodel
  // for
  // table
  protected TimeRange timeRange = new TimeRange();

  protected boolean noData = true;

  protected boolean exportAvailable = false; // whether export is
  // available

  protected TAResultDTO dataModel = null;

  /**
   * Builds the traffic table that is used to display the traffic counts.
   * 
   * @return UIComponent containing the traffic table
   */
  public UIComponent buildTrafficTable() {
    MapTableBuilder table =
        Component.table().map("trafficTable" + entityType).paginated(5)
            .dataModel(tableModel);
    boolean isDetail = isDetail();
    for (String key : columnNames) {
      addColumn(table, key, isDetail);
    }
    // The sort attribute is normally set already, by initialize or runQuery. This covers the case
    // where neither ran with a known summary type.
    if (queryAttrName == null) {
      queryAttrName = this.getQueryAttrNameForSummaryType(summaryType);
    }
    table.initialSort(queryAttrName, true);
    return table.build();
  }

  protected String getQueryAttrNameForSummaryType(TASummaryType summaryType) {
    // Endpoint and AutonomousSystem sort by a rate in summary view but by a byte total in detail
    // view. Receiver and Sender sort by their one-way byte counts.
    switch (summaryType) {
      case Endpoint:
      case AutonomousSystem:
        if (this.isDetail()) {
          return "TotalBytes";
        } else
          return "TotalBitsPerSec";
      case Receiver:
        return "BytesIn";
      case Sender:
        return "BytesOut";
      default:
        return "Bytes";
    }
  }

  @Override
  public UIComponent getView() {
    ButtonBuilder buttonBuilder = NVHelpUtil.helpButton(Boolean.TRUE);
    if (buttonBuilder != null)
      buttonBuilder.styleCSS(HELP_BUTTON_CSS_OVERRIDE);
    UIComponent helpComp = buttonBuilder != null ? buttonBuilder.build() : null;

    PanelBuilder rootPanel =
        Component.panel().id("sumViewPnl" + entityType).sizePercent(100, 100);

    rootPanel.add(Component.form()
        .id("trfForm" + entityType)
        .add(Component.panelSection()
            .headingVE(getEL("title"))
            .items()
            .add(getTimeframeButton(accessor, false))
            .add(getCalculationsDropdown())
            .add(getFlowDirectionDropdown())
            .add(Component.panel().styleClass("ui-button-div").add(helpComp).build())
            .end())
        .add(buildSummaryPanel()));

    return rootPanel.build();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obviro.nvcore.app.IPortletView#initialize
   * (java.lang.String)
   */
  @Override
  public void initialize(String accessor) throws Exception {
    this.summaryPanel = (HtmlPanelGroup) Component.panel().build();
    this.chartPanel = (HtmlPanelGroup) Component.panel().build();
    noData = true;
    this.accessor = accessor;
    service = ServiceFactory.get(ITrafficService.class);

    entityType = Preferences.getInstance().getValue("type", null);
    // The default range is the last hour, matching the "1_Hours" fallback used for drill-down.
    timeRange.setRange(1, TimeUnit.Hours);
    if (entityType != null) {
      // special case to handle Exporter type conversion
      if (entityType.equals("Exporter"))
        this.entityType = TASummaryType.ExporterEqMgr.name();
      this.summaryType = TASummaryType.valueOf(entityType);
      if (this.queryAttrName == null) {
        queryAttrName = this.getQueryAttrNameForSummaryType(summaryType);

      }
    }

    msg = MessageFactory.loadByType("TAEntityType");
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obviro.nvcore.app.IPortletView#initDataModel()
   */
  @Override
  public void initDataModel() {
    try {
      // A LinkedHashMap keeps slices in result order, so the pie's order and the color assignment
      // follow the order of the rows.
      pieChartModel = new LinkedHashMap<String, Long>();
      tableModel = Lists.newArrayList();
      columnNames = Lists.newArrayList();

      // Any failure, including a null summaryType from a missing "type" preference, is logged and
      // leaves empty models, and the view then shows the no-data message.
      updateModel();

    } catch (Throwable t) {
      LOG.error("Error initializing traffic portlet data model", t);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obviro.nvcore.app.IPortletView#getPreferences
   * ()
   */
  @Override
  public PreferenceHook getPreferences() {
    return null;
  }

  public List<Map<String, Comparable<?>>> getTableModel() {
    return this.tableModel;
  }

  public String getTimeDisplay() {
    String retval = "";
    String timeString = "";
    String dataPointTypeString = "";
    String calculationTypeString = "";
    String directionString = "";

    try {
      if (timeRange != null) {
        if (timeRange.isRelative()) {
          TimeUnit units = timeRange.getRelativeTimeUnit();
          // A value of exactly 1 uses the singular message. The unit ordinal picks the unit's
          // wording inside the message category.
          if (timeRange.getRelativeTimeValue() == 1) {
            timeString =
                msg.get(MSGCAT_TIME_SINGLE, units.ordinal(), new String[] { timeRange.getRelativeTimeValue() + "" });
          } else
            timeString =
                msg.get(MSGCAT_TIME_MULTIPLE, units.ordinal(), new String[] { timeRange.getRelativeTimeValue()
                    + "" });
        } else if (timeRange.isAbsolute())
          timeString =
              msg.fetch(MSGCAT_TIME_ABSOLUTE, new String[] { dateFormat.format(timeRange.getStartTime()),
                  dateFormat.format(timeRange.getEndTime()) });
      }
    } catch (Exception e) {
      LOG.error("Error getting time display", e);
    }

    // Data points appear in the header only when the series points were requested.
    if (dataPointType != null && this.showPoints) {
      dataPointTypeString =
          msg.get(TrafficSummaryPortlet.MSGCAT_DATAPOINTTYPE + "." + dataPointType.value())
              + " "
              + msg.get(TrafficSummaryPortlet.MSGCAT_DATAPOINTTYPE + ".datapoints");
    }
    calculationTypeString =
        msg.get(TrafficSummaryPortlet.MSGCAT_CALCTYPE + "." + calculationType.value());
    directionString = msg.get(TrafficSummaryPortlet.MSGCAT_DIRECTION + "." + direction.value());

    // Delimiters are added only between non-empty parts, so a missing piece never leaves a doubled
    // or trailing " - ". Because calculationType and direction are always resolved, both of those
    // strings are always fetched.
    if (StringUtils.isNotEmpty(timeString)
        && (StringUtils.isNotEmpty(dataPointTypeString) || StringUtils.isNotEmpty(calculationTypeString) || StringUtils
            .isNotEmpty(directionString)))
      timeString += CONTEXT_TITLE_DELIMETER;
    if (StringUtils.isNotEmpty(dataPointTypeString)
        && StringUtils.isNotEmpty(calculationTypeString))
      dataPointTypeString += CONTEXT_TITLE_DELIMETER;
    if (StringUtils.isNotEmpty(calculationTypeString)
        && StringUtils.isNotEmpty(directionString))
      calculationTypeString += CONTEXT_TITLE_DELIMETER;

    retval =
        timeString + dataPointTypeString + calculationTypeString
            + directionString;
    return retval;

  }

  public String getTitle() {
    try {
      if (entityType == null || rptType == null)
        return "";

      String title = "";

      // Exporter summaries leave out the report-type prefix such as the Top-N label; all other
      // types include it.
      if (summaryType != TASummaryType.ExporterEqMgr
          && summaryType != TASummaryType.ExporterSubComp) {
        title =
            msg.get(MSGCAT_RPTTYPE, rptType.name())
                + " "
                + msg.get(MSGCAT_TITLE, entityType);
      } else {
        title = msg.get(MSGCAT_TITLE, entityType);
      }
      if (queryAttrName != null)
        title += " (" + msg.get(MSGCAT_ATTRNAME + queryAttrName) + ")";

      return title;

    } catch (Exception e) {
      LOG.error("Error getting title", e);
    }

    return "";
  }

  /**
   * This method is called to process a webtable
   * action event
   * 
   * @param e
   *            ActionEvent from the web table row
   *            selected
   */
  public void linkAction(ActionEvent e) {
    try {
      String id = FacesUtils.getRequestParameter("colId");
      doDrillDown(id);
    } catch (Exception ex) {
      LOG.error("Exception occured processing link action", ex);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obviro.nvcore.app.IPortletView#supportsMultiDomain
   * ()
   */
  @Override
  public boolean supportsMultiDomain()
  {
    return false;
  }

  /**
   * Updates the summary panel (chart and table)
   * with data from the current model
   */
  public void updateSummaryPanel() {
    if (CollectionUtils.isEmpty(tableModel)) {
      // The "no timeframe data" message replaces the view only when data was shown before. Going
      // from empty to empty keeps whatever message is already displayed.
      if (!noData) {
        PanelBuilder viewPanel =
            Component.panel()
                .id("viewPnl" + entityType)
                .add(Component.text().h3()
                    .value(msg.get(MSGCAT_PORTLET_MSG, "noTimeframeData")));
        summaryPanel.getChildren().clear();
        summaryPanel.getChildren().add(viewPanel.build());

      }
      this.noData = true;
      return;
    }
    // The chart and table are rebuilt only when moving from the no-data state to having data. When
    // data was already shown, the existing components keep rendering and pick up the new values
    // through their EL bindings and the refreshed models.
    if (this.noData) {
      chartPanel.getChildren().clear();
      chartPanel.getChildren().add(buildChart());

      PanelBuilder viewPanel =
          Component.panel().id("viewPnl" + entityType).add(chartPanel)
              .add(buildTrafficTable());

      summaryPanel.getChildren().clear();
      summaryPanel.getChildren().add(viewPanel.build());
    }
    this.noData = false;
  }

  /**
   * Builds the chart shown above the table
   * 
   * @return UiComponent for the chart, here the pie
   *         chart
   */
  protected UIComponent buildChart() {
    return buildPieChart();
  }

  /**
   * Builds the summary pie chart
   * 
   * @return UIComponent containing the pie chart
   *         model
   */
  protected UIComponent buildPieChart() {
    try {
      if (pieChartModel == null || pieChartModel.isEmpty())
        return null;

      pieChart =
          Component.chart()
              .pie3D("trfPie" + entityType)
              .formatString("#label : #yvalue (#percentage)")
              .categoryField("countDesc")
              .dataField("count")
              .height(250)
              .radius(40)
              .alpha(80)
              .labelStyle()
              .hideDataLabels()
              .end()
              .ve("value", this.getEL("trafficCount"), List.class);

      pieChart.colors(colors[getColorSchemeIndex()]);

      return Component.panel()
          .id("trfChrt" + entityType)
          .style()
          .textAlign(TextAlign.CENTER)
          .width(600, ValueType.PIXELS)
          .end()
          .add(pieChart)
          .build();

    } catch (Throwable t) {
      LOG.error("Error building pie chart", t);
    }
    return null;
  }

  /**
   * builds the summary display (chart and table)
   * 
   * @return UIComponent containing the components
   *         that make up the summary display
   */
  protected UIComponent buildSummaryPanel() {
    PanelBuilder rootPanel =
        Component.panel()
            .id("sumPnl" + entityType)
            .style()
            .bgColor(WebColor.WHITE)
            .end()
            .add(Component.grid()
                .cols(1)
                .add(Component.text().style().floating(FloatType.LEFT).end()
                    .h4()
                    .ve("value", this.getEL("timeDisplay"), String.class)));
    try {

      PanelBuilder viewPanel;

      // if no data display message appropriate message
      if (CollectionUtils.isEmpty(tableModel)) {
        viewPanel =
            Component.panel()
                .id("viewPnl" + entityType)
                .add(Component.text()
                    .h3()
                    .value(msg.get(MSGCAT_PORTLET_MSG, "noEntityData")));
        this.noData = true;
      } else // if data, display query results (chart
             // and table)
      {
        this.noData = false;
        chartPanel.getChildren().clear();
        chartPanel.getChildren().add(buildChart());

        viewPanel =
            Component.panel().id("viewPnl" + entityType).add(chartPanel)
                .add(buildTrafficTable());

      }

      // The field is replaced by a new panel, so later updateSummaryPanel calls modify the
      // instance that is actually on the page, not the one created in initialize.
      summaryPanel =
          (HtmlPanelGroup) Component.panel().add(viewPanel).build();
      rootPanel.add(summaryPanel);

    } catch (Throwable t) {
      LOG.error("Exception", t);

      // Any failure replaces the whole summary, including the time display, with an error label
      // showing the exception message.
      rootPanel =
          Component.panel()
              .id("sumRootPnl" + entityType)
              .add(Component.label().error().value(t.getMessage()));
    }

    return rootPanel.build();
  }

  /**
   * Returns the string representation of the hex
   * value of the color
   * 
   * @param color
   * @return string hex value of color
   */
  protected String getColorHex(WebColor color) {

    // Adding 0x1000000 before the hex conversion forces a seventh leading digit, which
    // substring(1) then drops, so the result always has six zero-padded digits. For example
    // 0x0000FF becomes "10000ff" and then "#0000ff", where a plain conversion would give "#ff".
    String colorHex =
        "#"
            + Integer.toString(
                (color.asNumeric() & 0x00FFFFFF) + 0x1000000, 16).substring(
                1);
    return colorHex;
  }

  /**
   * Get Expressiom string (el) representation of a
   * name
   * 
   * @param name
   * @return el expression of a name
   */
  protected String getEL(String name) {
    return EL.get(accessor, name);
  }

  protected boolean showPoints = false;

  /**
   * Returns the index into the colors array for
   * these results
   * 
   * @return integer index into color array
   */
  protected int getColorSchemeIndex() {
    // The summary type ordinal indexes straight into colors, so that array needs one row per
    // TASummaryType constant in declaration order. Adding or reordering constants without a
    // matching row throws ArrayIndexOutOfBoundsException or shifts every scheme.
    return summaryType.ordinal();
  }

  /**
   * Used to initialize the column names based on
   * the type of summary
   */
  protected void initColumnNames() {
    columnNames.clear();

    columnNames.add("ColorHex");
    columnNames.add("Name");
    if (summaryType == TASummaryType.AutonomousSystem) {
      columnNames.add("ASN");
    }
    if (summaryType == TASummaryType.ExporterEqMgr)
      columnNames.add("IPAddress");
    if (summaryType == TASummaryType.ExporterSubComp) {
      columnNames.add("IPAddress");
    }

  }

  /**
   * Creates the Table and Pie chart models from the
   * query data
   * 
   * @param obj
   *            TAObjectDTO containing the query data
   */
  protected void updateModels(TAObjectDTO obj, String columnID,
                              WebColor color, boolean isDetail) {
    Map<String, Comparable<?>> totalsMap = new LinkedHashMap<String, Comparable<?>>();

    List<TATotalDTO> totals = obj.getTotals();

    String useName = null;

    totalsMap.put("Name", obj.getDisplayName());
    totalsMap.put("ColorHex", getColorHex(color));

    if (summaryType == TASummaryType.AutonomousSystem)
      totalsMap.put("ASN", obj.getAsn());
    else if (summaryType == TASummaryType.ExporterEqMgr)
      totalsMap.put("IPAddress", obj.getExporterIP());
    else if (summaryType == TASummaryType.ExporterSubComp) {
      totalsMap.put("IPAddress", obj.getExporterIP());
      totalsMap.put("IfIndex", obj.getExporterIfIndex());
      totalsMap.put("EqMgrName",
          obj.getExporterNameEqMgr());
    }

    // Detail rows for every type except ExporterEqMgr also name the exporter. This needs
    // obj.getExporter() to be non-null here, because unlike the key lookup in runQuery it is not
    // checked.
    if (isDetail && summaryType != TASummaryType.ExporterEqMgr)
      totalsMap.put("ExporterSubComp", obj.getExporter()
          .getName());

    for (TATotalDTO total : totals) {

      totalsMap.put(total.getAttributeName(),
          getComparableValue(total.getAttributeName(), total.getValue()));

      // update the pie chart...
      if (columnID.equals(total.getAttributeName())) {

        if (isDetail && summaryType != TASummaryType.ExporterEqMgr)
          useName = obj.getExporter().getName();
        else
          useName = obj.getDisplayName();

        // The pie model is keyed by name, so two objects with the same display name or exporter
        // name share one slice, and the later value overwrites the earlier. The table still gets
        // one row for each.
        pieChartModel.put(useName, getLongValue(total.getValue()));

      }
    }

    // update the table model...
    tableModel.add(totalsMap);

  }

  

  /**
   * Returns the correctly rounded Comparable value
   * for this attribute
   * 
   * @param attrName
   *            attribute name to lookup
   * @param value
   *            value to rounded
   * @return Comparable<?> containing the rounded to
   *         2 decimal places double value or non
   *         double long value
   */
  protected Comparable<?> getComparableValue(String attrName, Number value) {
    // we need to round BitsPerSec values to 2
    // decimal places... all other set to 0 decimal
    // places
    if (attrName.contains("BitsPerSec")) {
      // BitsPerSec totals are cast to Double and every other total to Long. A value of any other
      // Number subclass throws ClassCastException, which updateModels passes up to runQuery's
      // catch, and that object's row is lost.
      Double val = (Double) value;

      // The "#.##" pattern rounds to at most two decimals and drops trailing zeros: 12.3456
      // becomes "12.35" and 4.0 becomes "4". The text is parsed back with Double.valueOf, so the
      // format uses a period as the decimal separator whatever the default locale.
      DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
      return Double.valueOf(df.format(val));

    } else
      return Long.valueOf((Long) value);
  }

  /**
   * Returns a long value rouned to 0 decimal places
   * 
   * @param value
   *            Number to round
   * @return long value
   */
  protected long getLongValue(Number value) {
    // Chart slices need whole numbers, so Double values are rounded half up (2.5 gives 3). Any
    // other Number is cast to Long and fails if it is some other type.
    if (value instanceof Double)
      return Math.round((Double) value);
    else
      return (Long) value;
  }

  /**
   * clears the pie chart model
   */
  protected void clearChartModel() {
    this.pieChartModel.clear();
  }

  /**
   * performs the query to retrieve model data
   */
  public void updateModel() {
    try {
      // runQuery clears the table model as well; both calls leave the model empty if the query
      // fails.
      tableModel.clear(); // start a new table model
      this.runQuery();

    } catch (Throwable t) {
      LOG.error("error updating model", t);
    }
  }

  protected class TrafficCounts {
    String countDesc;
    Long count;

    public TrafficCounts(String countDesc, Long count) {
      this.countDesc = countDesc;
      this.count = count;
    }

    public String getCountDesc() {
      return countDesc;
    }

    public Long getCount() {
      return count;
    }

  }

  /**
   * Returns a list of traffic counts to be used by
   * the chart, rebuilt from the current pie chart
   * model
   * 
   */
  public List<TrafficCounts> getTrafficCount() {
    // The list is rebuilt from the pie model on every read, so the chart always reflects the last
    // query. Each read creates new TrafficCounts objects.
    this.updateTrafficCount();
    return trafficCount;
  }

  /**
   * Creates a timeframe button for specification of
   * the data collection interval in the report
   * 
   * @param accessor
   *            String accessor to use for the
   *            button handlers (timeframeAction and
   *            isTimeframeDisabled)
   * @param includeCustom
   *            boolean indicating if an custom drop
   *            down menu item should be included
   *            for user custom entries
   */
  protected UIComponent getTimeframeButton(String accessor,
                                           boolean includeCustom) {

    DropDownButtonBuilder dropDown =
        Component.buttonDropDown("btnTime", msg.get(MSGCAT_ICON, "timeframe"), false)
            .tooltip(msg.get(MSGCAT_TIMEFRAME + ".tooltip"))
            .addItem("a15" + TimeUnit.Minutes.name(),
                msg.get(MSGCAT_TIMEFRAME + ".15m"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a01" + TimeUnit.Hours.name(),
                msg.get(MSGCAT_TIMEFRAME + ".1h"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a06" + TimeUnit.Hours.name(),
                msg.get(MSGCAT_TIMEFRAME + ".6h"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a24" + TimeUnit.Hours.name(),
                msg.get(MSGCAT_TIMEFRAME + ".24h"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a05" + TimeUnit.Days.name(),
                msg.get(MSGCAT_TIMEFRAME + ".5d"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a30" + TimeUnit.Days.name(),
                msg.get(MSGCAT_TIMEFRAME + ".30d"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"))
            .addItem("a12" + TimeUnit.Months.name(),
                msg.get(MSGCAT_TIMEFRAME + ".12mo"),
                EL.get(accessor, "timeframeAction"),
                EL.get(accessor, "isTimeframeDisabled"));

    if (includeCustom) {
      dropDown.addItem("custom",
          "Custom",
          EL.get(accessor, "timeframeAction"));
    }

    return dropDown.build();
  }

  /**
   * Creates the calculations button that allows
   * user to specify if the data should be Reported
   * or Estimated
   * 
   */
  protected UIComponent getCalculationsDropdown() {
    return Component.buttonDropDown("btnCalc",
        msg.get(MSGCAT_ICON + ".calculations.icon"), false)
        .tooltip(msg.get(MSGCAT_CALCTYPE + ".tooltip"))
        .addItem(TACalculationType.REPORTED.value(),
            msg.get(MSGCAT_CALCTYPE + "." + TACalculationType.REPORTED.value()),
            this.getEL("calculationTypeAction"),
            this.getEL("isCalculationTypeDisabled"))
        .addItem(TACalculationType.ESTIMATED.value(),
            msg.get(MSGCAT_CALCTYPE + "." + TACalculationType.ESTIMATED.value()),
            this.getEL("calculationTypeAction"),
            this.getEL("isCalculationTypeDisabled"))
        .build();
  }

  /**
   * Creates the direction button that allows user
   * to specify if the flow is ingress, egress, or
   * both
   * 
   */
  protected UIComponent getFlowDirectionDropdown() {
    return Component.buttonDropDown("btnDirection",
        msg.get(MSGCAT_ICON + ".direction.icon"), false)
        .tooltip(msg.get(MSGCAT_DIRECTION + ".tooltip"))
        .addItem(TADirection.INGRESS.value(),
            msg.get(MSGCAT_DIRECTION + "." + TADirection.INGRESS.value()),
            this.getEL("directionAction"),
            this.getEL("isDirectionDisabled"))
        .addItem(TADirection.EGRESS.value(),
            msg.get(MSGCAT_DIRECTION + "." + TADirection.EGRESS.value()),
            this.getEL("directionAction"),
            this.getEL("isDirectionDisabled"))
        .addItem(TADirection.BOTH.value(),
            msg.get(MSGCAT_DIRECTION + "." + TADirection.BOTH.value()),
            this.getEL("directionAction"),
            this.getEL("isDirectionDisabled"))
        .build();

  }

  /**
   * This method is called when the user selects a
   * timeframe option -- will reset the pie chart
   * and datapoint type refreshing it based on the
   * new user selection
   * 
   * @param event
   *            ActionEvent whose component id encodes
   *            the user selection
   */
  public void timeframeAction(ActionEvent event) {
    String id;
    int value;
    TimeUnit unit;
    try {
      id = event.getComponent().getId();
      // The component id encodes the selection as one letter, two digits and a TimeUnit name, such
      // as "a06Hours", which becomes 6 and Hours. The ids built in getTimeframeButton must keep
      // exactly this layout, or this parse fails and the error is only logged.
      value = Integer.parseInt(id.substring(1, 3));
      unit = TimeUnit.valueOf(id.substring(3));

      timeRange.setRange(value, unit);
      dataPointType = null;

      // clearChartModel and updateModel must run before the view refresh: updateSummaryPanel
      // decides on data versus no-data from the table model the query just filled.
      clearChartModel();  // clear the pie chart
      updateModel(); // update the table model and get the new chart (pie)
                     // data
      updateSummaryPanel(); // update the view with our new data
    } catch (Exception e) {
      LOG.error("Error updating timeframe", e);
    }
  }

  /**
   * This method is called when the calculation
   * type changes - user will have selected a new
   * calculation type from the drop down
   * 
   * @param event
   *            ActionEvent
   */
  public void calculationTypeAction(ActionEvent event) {
    String id;
    try {
      id = event.getComponent().getId();
      setCalculationType(id);
    } catch (Exception e) {
      LOG.error("Error setting calculation type", e);
    }
  }

  /**
   * Sets the calculation type to the passed in
   * String type and updates the model
   * 
   * @param type
   *            string indicating the new calculation
   *            type
   */
  public void setCalculationType(String type) {
    // decode is given the menu item id, which getCalculationsDropdown sets to the enum's value().
    // Ids from other sources depend on how decode handles them.
    calculationType = TACalculationType.decode(type);
    updateModel();
    updateSummaryPanel();

  }

  /**
   * This method is called when the Direction changes
   * - user will have selected a new direction value
   * from the drop down
   * 
   * @param event
   *            ActionEvent
   */
  public void directionAction(ActionEvent event) {
    String id;
    try {
      id = event.getComponent().getId();
      setDirection(id);
    } catch (Exception e) {
      LOG.error("Error setting direction", e);
    }
  }

  /**
   * Called to set the direction the given new String
   * direction and updates the model
   * 
   * @param type
   *            string indicating the new direction
   */
  public void setDirection(String type) {
    // As with calculation type, the menu item ids are TADirection value() strings, so decode
    // receives exactly those.
    direction = TADirection.decode(type);
    updateModel();
    updateSummaryPanel();

  }

  /**
   * Help action handler; does nothing.
   * 
   * @param event
   */
  public void helpAction(ActionEvent event) {
  }

  /**
   * Called to determines if the timeframe value
   * needs to be disabled in the gui
   * 
   * @param id
   *            String to determine if the timeframe
   *            button should be disabled
   * @return boolean indicating if this timeframe
   *         menu item should be disabled
   */
  public boolean isTimeframeDisabled(String id) {
    int value;
    TimeUnit unit;
    // The "custom" item and every item under an absolute range stay enabled, since there is no
    // relative value to compare against.
    if (!id.equals("custom") && !timeRange.isAbsolute()) {
      try {
        // This uses the same id layout as timeframeAction: characters 1 to 3 are the count and the
        // rest is the TimeUnit name. Only the item that matches the current relative range is
        // disabled; any id that fails to parse leaves its item enabled.
        value = Integer.parseInt(id.substring(1, 3));
        unit = TimeUnit.valueOf(id.substring(3));

        if (timeRange.getRelativeTimeValue() != value
            || timeRange.getRelativeTimeUnit() != unit)
          return false;
        return true;

      } catch (Exception e) {
        LOG.error("Error checking timeframe", e);
      }
      return false; // doesn't look like one of our buttons
    }
    return false;
  }

  /**
   * Called to determines if the calculation type
   * needs to be disabled in the gui
   * 
   * @param id
   *            String to determine if the calc type
   *            button should be disabled
   * @return boolean indicating if this calc type
   *         menu item should be disabled
   */
  public boolean isCalculationTypeDisabled(String id) {

    // The currently selected calculation type is disabled in the menu so that it can't be chosen
    // again.
    return id.equals(calculationType.value());
  }

  /**
   * Called to determines if the direction type
   * needs to be disabled in the gui
   * 
   * @param id
   *            String to determine if the direction
   *            button should be disabled
   * @return boolean indicating if this direction
   *         menu item should be disabled
   */
  public boolean isDirectionDisabled(String id) {

    // The current direction is disabled in the same way.
    return id.equals(direction.value());
  }

  /**
   * This method is called when the user clicks on
   * the link to drill down of summary data -- will
   * redirect url to a portlet to display this
   * entities drilled data
   * 
   * @param id
   *            String key of the data item that is
   *            drilled down on
   */
  protected void doDrillDown(String id) {

    try {

      // The id is the colId request parameter, which comes from the clicked row's Name cell. An
      // unknown id does nothing.
      TAObjectDTO obj = this.objectMap.get(id);

      if (obj != null) {

        TAContextDataDTO data = obj.getContextData();
        TAContextValue contextValue = data.getContextValue();

        ISystemPortlet sp =
            Factory.getInstance(ISystemPortlet.class);

        // The entity type picks the target portlet. A type missing from PORTLETS gives null here,
        // and the NPE below is caught and logged with no navigation.
        Portlets portlet = PORTLETS.get(this.entityType);

        // The fallback "1_Hours" is used for absolute ranges, so a drill-down from a custom
        // absolute range opens the target with the last hour and not the chosen dates.
        String timeParam = "1_Hours";

        // set time frame
        if (this.timeRange != null
            && timeRange.getRelativeTimeUnit() != null)
          timeParam =
              timeRange.getRelativeTimeValue()
                  + "_"
                  + timeRange.getRelativeTimeUnit().toString();

        String[] params =
            new String[] {
                PARAM.create("domain", NVContext.getCurrent().getInstanceId()),
                PARAM.create("oid", contextValue.getName()),
                PARAM.create("eType", this.entityType + "Data"),
                PARAM.create("tab", timeParam) };

        String url =
            sp.getPortletURL(
                portlet.getPortletId() + "_WAR_netview",
                params);

        if (LOG.isDebugEnabled())
          LOG.debug("Navigating to traffic detail portlet with URL: "
              + url);

        ExternalContext externalContext =
            FacesContext.getCurrentInstance().getExternalContext();

        externalContext.redirect(url);
      }

    } catch (Throwable t) {
      LOG.error("Error navigating to detail", t);
    }
  }

  /**
   * indicates if this portlet should show details
   * of the traffic data or summary detail
   * information
   * 
   * @return boolean indicating if this portlet
   *         should generate detail output
   */
  protected boolean isDetail() {
    // Summary behavior is the default; detail subclasses override this to switch keys, columns,
    // pie names and sort attributes.
    return false;
  }

  /**
   * indicates if this portlet is the summary
   * portlet (default) or a detail portlet in case
   * there are multiple traffic flow summary/detail
   * portlets
   * 
   * @return boolean indicating if this portlet is
   *         the summary portlet
   */
  protected boolean isSummaryPortlet() {
    // This picks the link text and action in TableLinkFunction: "Details" for a summary portlet,
    // "Drill" otherwise.
    return true;
  }

  /**
   * Class used to creat a formatted link for table
   * cells
   */
  public class TableLinkFunction extends ColumnFunctions.ColumnView {

    public static final String ACTION_PARAM = "actionId";
    public static final String ROW_INDEX_PARAM = "rowIndex";
    public static final String COL_ID_PARAM = "colId";
    private static final String LNK_ID = "cbl_";
    String icon = null;
    String actionListener;
    boolean isSummaryPortlet;

    /**
     * @return int index used for rows in the lists
     */
    public int getIndex() {
      // The row index comes from the request, so this works only during a request that carries the
      // rowIndex parameter; if the parameter is absent or not a number, parseInt throws.
      return Integer.parseInt(FacesUtils.getRequestParameter(ROW_INDEX_PARAM));
    }

    /**
     * Constructor for the TableLinkFunction
     * 
     * @param actionListener
     *            String containing the link action
     *            handler
     * @param icon
     *            String containing the link icon
     * @param isSummaryPortlet
     *            boolean indicating if this
     *            portlet is the initial summary
     *            portal or a detail portlet
     */
    public TableLinkFunction(String actionListener, String icon,
        boolean isSummaryPortlet) {
      super(0);
      this.actionListener = actionListener;
      this.icon = icon;
      this.isSummaryPortlet = isSummaryPortlet;
    }

    /**
     * builds the panel holding the cell's link
     */
    @Override
    public UIComponent apply(ColumnDescriptor col) {

      PanelBuilder pb = Component.panel().id("btnGrp");
      LinkBuilder lb = null;
      if (this.isSummaryPortlet)
        lb = this.getLink(col, "Click to view details for ", "Details");
      else
        lb = this.getLink(col, "Click to drill into ", "Drill");
      pb.add(lb);

      return pb.build();
    }

    private LinkBuilder getLink(ColumnDescriptor col, String prompt,
        String action) {
      return Component.link()
          .action(actionListener)
          .id(LNK_ID + "1")
          .style()
          .valign(VAlignType.MIDDLE)
          .end()
          .ve("title", getLinkELValue(prompt, col), String.class)
          .param(ACTION_PARAM, action)
          .param(ROW_INDEX_PARAM, "#{idx.index}")
          .param(COL_ID_PARAM, getELValue(col))
          .add(icon != null,
              Component.image()

                  .style()
                  .valign(VAlignType.MIDDLE)
                  .margin(Corner.RIGHT, 5)
                  .end() // give a little padding
                         // to the right of the
                         // icon
                  .imagePath(icon))
          .add(Component.label()
              .ve("value", getELValue(col), String.class)
              .styleClass("txtEdit").styleCSS(
              "overflow:hidden;word-break:break-all;"));
    }
  }

  private static String getLinkELValue(String prompt, ColumnDescriptor col) {
    // The quotes in this format make col's attribute name a map key inside the row item, and the
    // result is shown after the prompt in the link's tooltip.
    String attribute = String.format("dataItem['%s']", col.getAttrName());
    return prompt + String.format("#{%s}", attribute);
  }

  /**
   * Class used to render a column as a color swatch
   */
  static class ColorTypeFunction extends ColumnFunctions.ColumnView {
    /**
     * Constructor for the ColorTypeFunction.
     */
    protected ColorTypeFunction() {
      // The value passed to super here differs from the link and icon columns. Its meaning lies in
      // ColumnView.
      super(1);
    }

    @Override
    public UIComponent apply(ColumnDescriptor col) {
      return Component.panel()
          .ve("style",
              String.format(
                  "background-color:%s; border:1px solid #000; width:20px; height:14px;",
                  getELValue(col)),
              String.class)
          .build();
    }
  }

  /**
   * Class used to render a column as an icon whose
   * image is dependant on the current row's data
   * in a specific column
   */
  static class TrafficIconColumn extends ColumnFunctions.ColumnView {
    String icon, imagePath;
    int maxHeight;

    /**
     * Constructor for the TrafficIconColumn; uses
     * a fixed icon
     * 
     * @param icon
     *            String image path of the icon
     */
    protected TrafficIconColumn(String icon) {
      super(0);
      this.icon = icon;
    }

    /**
     * Constructor for the TrafficIconColumn; uses
     * icon based on column specified
     * 
     * @param imagePath
     *            String path to where the image
     *            exists but not including the image
     *            name
     * @param icon
     *            String of column containing the
     *            name for the image
     * @param maxHeight
     *            int indicating max height for the
     *            image in pixels
     */
    protected TrafficIconColumn(String imagePath, String icon, int maxHeight) {
      super(0);
      this.icon = icon;
      this.imagePath = imagePath;
      this.maxHeight = maxHeight;
    }

    @Override
    public UIComponent apply(ColumnDescriptor col) {
      if (imagePath != null) {
        return Component.image()
            .style()
            .height(maxHeight == 0 ? 16 : maxHeight)
            .end()
            .vertAlignMiddle()
            .ve("value", String.format("%s#{%s}.png", imagePath, getELValue(col, icon, true)), String.class)
            .build();
      } else {
        return Component.image()
            .vertAlignMiddle()
            .imagePath(icon)
            .ve("title", getELValue(col), String.class)
            .build();
      }

    }
  }

  /**
   * This method is used to add a column to the web
   * table
   * 
   * @param table
   *            MapTableBuilder builder for this web
   *            table
   * @param attrName
   *            String attribute name for the column
   * @param isDetail
   *            boolean indicating if table is
   *            detail or summary
   */
  private void addColumn(MapTableBuilder table, String attrName,
      boolean isDetail) {
    // The attribute name itself is the fallback when the message category has no label for it.
    String displayName = msg.get(MSGCAT_ATTRNAME + attrName);
    if (displayName == null)
      displayName = attrName;

    // The order of these checks matters because several use contains. Any name containing "Byte"
    // is formatted as bytes before the "Bits" checks run, and "TotalBits" must be tested before
    // the broader "Bits" to get its 85-pixel width.
    if (attrName.contains("Byte"))
      table.column(attrName, displayName, UserColumnFunctions.bytesToStringColumn(), 80);
    else if (attrName.contains("TotalBits"))
      table.column(attrName, displayName, 85);
    else if (attrName.contains("Packets")
        || attrName.contains("Bits")
        || attrName.equals("ASN"))
      table.column(attrName, displayName, 80);
    else if (attrName.equals("TimeBucket"))
      table.column(attrName, displayName, 120);
    else if (attrName.equals("Direction"))
      table.column(attrName,
          displayName,
          new TrafficIconColumn(TRAFFIC_IMAGES_DIR, attrName, 16), 80);
    // display as a color (swatch) instead of the
    // value
    else if (attrName.equals("ColorHex"))
      table.column("ColorHex", null, new ColorTypeFunction(), 35);
    else if (attrName.equals("EndpointA"))
      table.column("EndpointA", displayName,
          new ColorTypeFunction(), 80);
    else if (attrName.equals("EndpointZ"))
      table.column("EndpointZ", displayName,
          new ColorTypeFunction(), 80);
    else if (attrName.contains("IfIndex"))
      table.column(attrName, displayName, 60);
    else if (attrName.contains("IPAddress")) {

      if (isDetail)
        table.column(attrName, displayName, 150);
      else
        table.column(attrName, displayName, 80);
    } else if (this.linksEnabled && !isDetail
        && attrName.equals("Name")) {
      String icon = msg.get(MSGCAT_ICON, summaryType.name());
      table.column(attrName, displayName,
          new TableLinkFunction(this.getEL("linkAction"), icon, isSummaryPortlet()));
    } else if (attrName.equals("Name")) {
      String icon = msg.get(MSGCAT_ICON, summaryType.name());

      if (StringUtils.isNotEmpty(icon)) {
        table.column(attrName, displayName, icon, false);
      } else {
        table.column(attrName, displayName);
      }
    } else
      table.column(attrName, displayName);
  }

  /**
   * Runs the query that grabs the traffic data
   */
  private void runQuery() {
    try {
      int colorIndex = -1;

      boolean isDetail = isDetail();

      tableModel.clear();
      clearChartModel();
      initColumnNames();

      TAResultDTO result = null;

      // Unset calculation type, direction and data point type are filled in lazily before the
      // first query. getTimeDisplay, isCalculationTypeDisabled and isDirectionDisabled dereference
      // calculationType and direction without a null check, so they depend on this running first.
      if (calculationType == null)
        calculationType = service.getDefualtCalculationType();

      if (direction == null)
        direction = TADirection.BOTH;

      // A new timeframe resets dataPointType to null in timeframeAction, so the service picks a
      // granularity for the new range here.
      if (dataPointType == null && timeRange != null) {
        dataPointType = service.getDataPointTypeForTimeRange(timeRange);
      }
      int colorSchemeIndex = getColorSchemeIndex();

      if (LOG.isDebugEnabled())
        LOG.debug("calling getReport summaryType = " + summaryType
            + " rptType = " + rptType + " queryAttrname = " + queryAttrName
            + " timeRange = " + getTimeDisplay() + " showPoints = "
            + showPoints);

      result =
          service.getReport(summaryType, contextData, rptType, queryAttrName,
              timeRange, calculationType, dataPointType, direction, showPoints);

      if (result != null && result.getObjectList().size() > 0) {
        if (LOG.isDebugEnabled())
          LOG.debug("# of objects found = " + result.getObjectList().size());
      } else if (LOG.isDebugEnabled())
        LOG.debug("no data found");

      if (result != null) {
        // The raw result is kept only when export is enabled for this portlet.
        if (exportAvailable)
          dataModel = result;

        // ensure we only have objects in the
        // model for the current context and report
        objectMap.clear();

        List<TAObjectDTO> objects = result.getObjectList();
        columnNames.addAll(result.getColumns());
        // When no sort attribute has been chosen, the first column the service reports becomes the
        // default. This throws if the column list is empty.
        if (queryAttrName == null)
          queryAttrName = result.getColumns().get(0); // default

        for (TAObjectDTO ot : objects) {

          if (showPoints && LOG.isDebugEnabled()) {
            if (ot.getSeries() != null) {
              LOG.debug("object name = " + ot.getDisplayName() + " # points = "
                  + ot.getSeries().size());
              List<TAPointDTO> pts = ot.getSeries();
              for (TAPointDTO pt : pts) {

                // Rounding is applied only to the debug output; the series values themselves are
                // not changed.
                BigDecimal bd = new BigDecimal(pt.getValue());
                bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP); // round to
                                                               // whole
                                                               // number
                LOG.debug("time = " + pt.getTime() + " value = "
                    + bd.toPlainString());

              }
            } else
              LOG.debug("object name = " + ot.getDisplayName()
                  + " No Points found");

            List<TATotalDTO> totals = ot.getTotals();
            for (TATotalDTO total : totals) {
              LOG.debug("total for " + total.getAttributeName() + " = "
                  + total.getValue());
            }
          }

          String key = null;
          // The key must match the value sent as colId by the Name link, because doDrillDown looks
          // up objectMap with it. Duplicate keys keep only the last object.
          if (isDetail && ot.getExporter() != null)
            key = ot.getExporter().getName();
          else
            key = ot.getDisplayName();

          objectMap.put(key, ot);

          // Colors are handed out in result order and wrap to the start of the scheme once it runs
          // out, so with a 22-color scheme the 23rd object reuses the first color. The scheme has
          // no fixed length; the row for ordinal 4 and 5 holds 21 entries, so the wrap comes one
          // object earlier there.
          if (++colorIndex >= colors[colorSchemeIndex].length)
            colorIndex = 0;
          WebColor color = colors[colorSchemeIndex][colorIndex];

          updateModels(ot, queryAttrName, color, isDetail);

        }
        // pieChart exists only after buildPieChart has run once. Before that, the chart reads
        // trafficCount through getTrafficCount, which rebuilds it anyway.
        if (pieChart != null) {
          this.updateTrafficCount();
          pieChart.forceRefresh();
        }
      }
    } catch (Throwable e) {
      LOG.error("Error running query:", e);
    }
  }

  /**
   * Updates the Traffic count list based on the
   * contents of the pieChart model
   */
  private void updateTrafficCount() {
    // The same list instance is reused and refilled, so callers holding an earlier reference see
    // the new contents.
    if (trafficCount == null) {
      trafficCount = Lists.newArrayList();
    }
    trafficCount.clear();
    Iterator<Entry<String, Long>> trafficCnt =
        pieChartModel.entrySet().iterator();
    while (trafficCnt.hasNext()) {
      Map.Entry<String, Long> entry = trafficCnt.next();
      TrafficCounts trfcCntItm =
          new TrafficCounts(entry.getKey(), entry.getValue());
      trafficCount.add(trfcCntItm);
    }
  }

  @Override
  public boolean isAsyncPreferred() {
    return true;
  }
}
