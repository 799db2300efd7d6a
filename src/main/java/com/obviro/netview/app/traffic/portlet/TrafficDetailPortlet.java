/*
 * Drives a JSF traffic-analysis view that shows flow totals as a line, bar, column or pie chart
 * above a table, with drill-down through a stack of context entries. Setup runs initialize, then
 * initDataModel; getView then builds the component tree. Toolbar, combo, search and navigation
 * actions change shared fields (contextData, reportSettings, summaryType, entityType, rptType,
 * chartType, timeRange) and then run clearChartModel, updateModel, updateSummaryPanel and
 * chartTypeChanged in that order to rebuild the models and the chart. The drill-down, search and
 * navigation paths push and pop contextData and reportSettings in pairs, so going back restores
 * earlier settings. updateModels turns each result object into a table row and a TrafficSeries
 * line, and processNoDataPoints fills time gaps before the chart gets its values.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.common.binder.Factory;
import com.obviro.netflow.api.model.TAChartViewDTO;
import com.obviro.netflow.api.model.TAContextDTO;
import com.obviro.netflow.api.model.TAContextDataDTO;
import com.obviro.netflow.api.model.TAFlowDTO;
import com.obviro.netflow.api.model.TAGUIConfigDTO;
import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAPointDTO;
import com.obviro.netflow.api.model.TATotalDTO;
import com.obviro.netflow.api.model.TAViewConfigDTO;
import com.obviro.netflow.business.TAContextKey;
import com.obviro.netflow.business.TAContextValue;
import com.obviro.netflow.business.TARollupType;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netflow.business.TimeRange;
import com.obviro.netflow.business.TimeRange.TimeRangeType;
import com.obviro.netflow.business.TimeUnit;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.NVHelpUtil;
import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.performance.model.SeriesComparator;
import com.obviro.netview.app.traffic.model.TrafficSeries;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.messaging.DestinationTopics;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvsi.core.IServerInfo;
import com.obviro.nvsi.traffic.ITrafficDefs.TAChartType;
import com.obviro.nvsi.traffic.ITrafficDefs.TAExportType;
import com.obviro.nvsi.traffic.ITrafficDefs.TARptType;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.traffic.model.TASearchResult;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.messaging.IMessageListener;
import com.obviro.transport.messaging.Message;
import com.obviro.transport.messaging.Topic;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.NavigationBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.svgcharts.SVGColumnChartBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.ChartOptions.ChartType;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.svgcharts.events.PrintChartEvent;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Extends the summary portlet with drill-down and saved views. It is also the controller for the
 * search, select-view and settings popups, for the time-range editor
 * (IActionController<TimeRange>), and the listener for PDF-generated messages.
 */
public class TrafficDetailPortlet extends TrafficSummaryPortlet implements ITrafficSearchController, ITrafficSelectController,
    ITrafficSettingsController, IActionController<TimeRange>, IDropinPortletView, IMessageListener<Topic> {

  static Log LOG = Logger.getLogger(TrafficDetailPortlet.class);

  /**
   * Static, so every instance shares it. The first initialize call loads the two processing flags
   * from the server, and later instances reuse that map. isProcessConversations and
   * isProcessEndpoints read it, so they need an initialize to have run first.
   */
  public static Map<String, String> properties = null;

  private static final boolean isNewChart = true;

  /**
   * Both flags are read once, when the instance is created, so a later change to
   * PerformanceViewSettings does not reach an existing portlet. useCanvas switches line charts to
   * canvas mode and removes the PDF export item.
   */
  private boolean use24HrClock = PerformanceViewSettings.isUse24HrClock();
  private boolean useCanvas = PerformanceViewSettings.isUseCanvas();

  private static final String PROP_CONVERSATIONS = "ta.process.conversations";

  private static final String PROP_ENDPOINTS = "ta.process.endpoints";

  /**
   * LINESIZE is the line width of every series in updateChart; BOTTOM_MARGIN_NO_LEGEND is the
   * bottom margin applied in updateChartTitles.
   */
  private static final int LINESIZE = 2;
  private static final int BOTTOM_MARGIN_NO_LEGEND = 30;

  /**
   * Used both as the chart height and as the height of the white panel that wraps it, so the two
   * stay the same size.
   */
  private static final int CHARTHEIGHT = 300;

  /**
   * Thresholds in milliseconds that getXFormat uses to pick an axis format for absolute ranges:
   * under one hour, and up to two days.
   */
  private static final long ONE_HOUR = 60*60*1000L;
  private static final long TWO_DAYS = 2*24*60*60*1000L;

  /**
   * Step sizes in milliseconds for the gap-filling walk in processNoDataPoints, chosen by the
   * current data point type.
   */
  private static final long MINUTE = 60*1000L;
  private static final long TEN_MINUTES = 10*60*1000L;
  private static final long HOUR = 60*60*1000L;
  private static final long DAY = 24*60*60*1000L;
  private static final long WEEK = 7*24*60*60*1000L;

  /**
   * Default heading; initialize(accessor, entity) replaces it with a catalog title chosen from the
   * entity's context type.
   */
  private String portletTitle = "Show Traffic";

  /**
   * Name of the view most recently saved or loaded; getTimeDisplay puts it in front of the time
   * text when it is non-empty.
   */
  protected String loadedView = null;

  /**
   * Only getSelectionView reads this, to choose between the error and normal message text.
   */
  protected NVSError error;

  /**
   * Set to Endpoint by initialize(accessor, entity) when still null and passed to
   * getContextForEntity. initDataModel clears it after one use, so a later load does not reuse it.
   */
  protected TASummaryType initialSummaryType = null;

  /**
   * When abort is true, getView shows only abortMsg and initDataModel returns at once;
   * initialize(accessor, entity) resets it to false.
   */
  private boolean abort = false;
  private String abortMsg = "";

  // Summary types offered in the entity combo, indexed by the ordinal of the
  // current summary type. See buildEntityTypeCombo().
  private static final TASummaryType[][] entityTypes = {
      { TASummaryType.AutonomousSystem, TASummaryType.Conversation,
          TASummaryType.Endpoint, TASummaryType.Protocol,
          TASummaryType.Receiver, TASummaryType.Sender },
      { TASummaryType.Application, TASummaryType.Conversation,
          TASummaryType.Endpoint, TASummaryType.Protocol,
          TASummaryType.Receiver, TASummaryType.Sender },
      {},
      { TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Protocol },
      { TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Endpoint,
          TASummaryType.Protocol, TASummaryType.Receiver, TASummaryType.Sender },
      { TASummaryType.ExporterEqMgr, TASummaryType.ExporterSubComp,
          TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Endpoint,
          TASummaryType.Protocol, TASummaryType.Receiver,
          TASummaryType.Sender },
      { TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Endpoint,
          TASummaryType.Receiver, TASummaryType.Sender },
      { TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Sender },
      { TASummaryType.Application, TASummaryType.AutonomousSystem,
          TASummaryType.Conversation, TASummaryType.Receiver },
  };

  /**
   * Bit flags held in options. options starts with only OPT_SHOW_TITLE, so the legend-hiding and
   * transparent-background branches in buildSeriesChart run only after set() has added those bits.
   */
  private static final int OPT_SHOW_TITLE = 0x01;
  private static final int OPT_TRANSPARENT = 0x02;
  private static final int OPT_HIDE_LEGEND = 0x04;

  /**
   * Fixed colours of the two directions in a conversation detail: ACOLOR for "atoz" flows, ZCOLOR
   * for all others (see processDetailConversation).
   */
  private static final WebColor ACOLOR = WebColor.GREEN;
  private static final WebColor ZCOLOR = WebColor.BLUE;

  /**
   * Message-catalog key prefixes; labels and notifications are built by adding suffixes to them.
   */
  protected static final String MSGCAT_CHARTTYPE = "traffic.chart";
  protected static final String MSGCAT_DETAIL = "traffic.detail";
  protected static final String MSGCAT_VIEW = "traffic.view";
  protected static final String MSGCAT_TIMEFRAME = "traffic.timeframe";
  protected static final String MSGCAT_EXECUTE = "traffic.execute";

  protected static final String MSGCAT_VIEW_PORTLET = "traffic.view.portlet";

  /**
   * Created by timeframeAction only for the "custom" choice; loadPopup needs it to exist before it
   * places its component.
   */
  TATimeframePanel timeframePanel;
  /**
   * Chart data for non-pie charts. clearChartModel replaces it with a new instance, and
   * updateModels and processDetailConversation fill it.
   */
  TrafficSeries series;
  /**
   * Maps each series name to its colour. updateChart looks colours up by the names in seriesNames,
   * so the two must hold the same keys.
   */
  Map<String, WebColor> colorMap;

  /**
   * chartHolderPanel is the container whose children chartTypeChanged swaps; the two combo panels
   * are cleared and refilled when their combos are rebuilt.
   */
  HtmlPanelGroup chartHolderPanel;
  HtmlPanelGroup queryComboPanel;
  HtmlPanelGroup entityComboPanel;

  /**
   * Builder of the current non-pie chart. chartTypeChanged sets it to null when switching to pie;
   * formatLineChartXString and clearChartModel skip their work while it is null.
   */
  IBaseLineColumn<?, ?> lineChart;
  /**
   * Breadcrumb bar whose entries follow contextData. Its home label is bound to getNavHomeLabel
   * and its clicks go to onNavigation.
   */
  NavigationBarBuilder navComp;

  String title;

  /**
   * queryAttrCombo keeps the selected attribute in its retained input, and refreshAction reads it
   * from there; both combos are rebuilt, not edited, when their choices change.
   */
  ComboSelectBuilder queryAttrCombo;
  ComboSelectBuilder entityCombo;
  /**
   * Created lazily in getPopup. The search, select and settings panels are shown through it, and
   * the three close* callbacks close it.
   */
  protected GenericPopupController<List<BeanEntity>> pc;

  int options = OPT_SHOW_TITLE;

  /**
   * previousType holds the type that was active before the last setChartType; chartTypeChanged
   * uses it to decide whether the model must be reloaded and the chart refreshed.
   */
  protected ChartType chartType = ChartType.LINE; // default
  private ChartType previousType;

  /**
   * Names of the series in the order they were first added; updateChart adds series to the chart
   * in this order.
   */
  private List<String> seriesNames;

  /**
   * popupPanel hosts the custom timeframe editor; its rendered attribute is bound to
   * popupPanelVisible.
   */
  protected SimplePopupBuilder popupPanel;
  private boolean popupPanelVisible = false;

  /**
   * Runs parallel to contextData: each pushed context entry has a snapshot of the chart type, time
   * range, report type and attribute, which onNavigation restores when going back.
   */
  protected Stack<ReportSettings> reportSettings;

  // translated text
  private String allExporters;

  /**
   * Set from the selected entity in initialize(accessor, entity). A non-null entityOID makes
   * initDataModel load that entity's context instead of the default view.
   */
  private String ipAddr = null;
  private String entityOID = null;
  private String entityName = null;   // equipment manager, port or interface name

  /**
   * Holds the "oid" request parameter after URL decoding; initDataModel drills into it once and
   * then clears it.
   */
  private String requestParamID = null;

  /**
   * The parent initialises first, then the request parameters may set the time range. After that,
   * both stacks, the colour map and the series names are created fresh, so each call drops any
   * drill-down state. defaultReportType starts at TOP5, which buildEntityTypeCombo and the
   * ADD/VIEW search paths rely on being non-null.
   */
  @Override
  public void initialize(String accessor) throws Exception {
    super.initialize(accessor);
    // When no usable "tab" parameter is given, the range defaults to the last hour.
    if (!initializeFromRequestParams()) timeRange.setRange(1, TimeUnit.Hours);

    JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/js/min/netview.js");

    showPoints = true;
    colorMap = Maps.newHashMap();
    seriesNames = Lists.newArrayList();
    linksEnabled = true;
    contextData = new Stack<TAContextDataDTO>();
    defaultReportType = TARptType.TOP5; // default
    reportSettings = new Stack<ReportSettings>();
    exportAvailable = true;

    navComp = Component
        .navigation()
        .ve("value", getEL("navHomeLabel"), String.class)
        .listener(getEL("onNavigation"));

    // load System Properties

    if (properties == null) {
      // Loaded only while the static map is still null, so the first instance pays for the server
      // call.
      IServerInfo serverInfo = ServiceFactory.get(IServerInfo.class);
      properties = serverInfo.getSystemProperties( new String[]{PROP_CONVERSATIONS, PROP_ENDPOINTS} );
    }

    if (LOG.isDebugEnabled()) LOG.debug("TrafficDetailPortlet time range = " + timeRange);
  }

  /**
   * Tells the parent that this is the drill-down variant, not the plain summary.
   */
  @Override
  protected boolean isSummaryPortlet() {
    return false;
  }
  /**
   * Set defaults from the HttpServletRequest parameters if present, rather
   * than the default values.
   * Returns true if parameters are used, false if not.
   */
  private boolean initializeFromRequestParams() {
    // Example: tab=24_Hours splits at the underscore into "24" and "Hours" and sets a 24-hour
    // range. A non-numeric prefix or an unknown unit name throws from parseInt or valueOf, and
    // neither is caught here.
    boolean retval = false;
    FacesContext currentContext = FacesContext.getCurrentInstance();
    Map<String,String> params =
        currentContext.getExternalContext().getRequestParameterMap();
    if( MapUtils.isNotEmpty(params) ) {
      String id = params.get("oid");
      if(StringUtils.isNotEmpty(id) ) {
        try {
          // Decodes with UTF-8; if decoding fails, the raw parameter value is kept.
          id = URLDecoder.decode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          LOG.warn("Can't decode parameter: " + id, e);
        }
      }
      // Stored even when null or empty; initDataModel drills down only when it is non-empty.
      requestParamID = id;
      String timeFrameParam = params.get("tab");
      if(StringUtils.isNotEmpty(timeFrameParam) && timeFrameParam.contains("_") ) {
        Integer timeValueParam = Integer.parseInt(StringUtils.substringBefore(timeFrameParam, "_"));
        TimeUnit timeUnitParam = TimeUnit.valueOf(StringUtils.substringAfter(timeFrameParam, "_"));
        if(timeValueParam != null && timeUnitParam != null ) {
          timeRange.setRange(timeValueParam, timeUnitParam);
          retval = true;
        }
      }
    }
    return retval;
  }


  /**
   * Root and form ids end with entityType, so more than one instance can live on a page. Any
   * Throwable while building gives a panel with a fixed error label instead of the view.
   */
  @Override
  public UIComponent getView() {
    if (abort)
      return Component.panel().add(Component.label().error().value(abortMsg))
          .build();

    try {
      PanelBuilder viewPanel = Component.panel().id("root" + entityType)
          .sizePercent(100, 100);

      // popupPanel must exist before getTrafficView runs, because getTrafficView adds
      // this.popupPanel to the options area.
      popupPanel = Component
          .simplePopup("trafDetlPortletPopPanId")
          .ve("rendered", getEL("popupPanelVisible"), Boolean.class);

      viewPanel
          .add(getPopup())
          .add(
              Component.form().id("trfForm" + entityType)
                  .add(getTrafficView())
                  .add(getSelectionView()));

      // Runs after the tree is built so the section heading, bound to title, shows the current
      // context.
      updateTitle();

      return viewPanel.build();
    } catch (Throwable t) {
      LOG.error("Error creating view panel", t);
      return Component.panel()
          .add(Component.label().error().value(
              "Error building traffic view panel")).build();
    }
  }

  /**
   * There are two paths. For an entity, the service context replaces any drill-down state, with a
   * fixed 24-hour relative range and a line chart, and then the parent loads data. Otherwise the
   * parent loads data first, and a pending oid parameter is then drilled into once.
   */
  @Override
  public void initDataModel() {
    if (abort)
      return;

    // Fetched here because getNavHomeLabel shows it as the home label while the context stack is
    // empty.
    allExporters = msg.get(MSGCAT_DETAIL + ".allexporters");

    if (this.entityOID != null) {

      SimpleModelParams<TAContextDTO> params = getTrafficService()
          .getContextForEntity(this.entityOID, this.ipAddr,
              this.initialSummaryType);

      this.initialSummaryType = null;

      // The service result must hold at least one context, since get(0) is read without checking.
      TAContextDTO contextDTO = params.getModel().get(0);

      // A fixed 24-hour relative range replaces any range taken from the "tab" request parameter
      // for entity views.
      timeRange = new TimeRange(TimeRangeType.Relative);
      timeRange.setRange(24, TimeUnit.Hours);
      contextDTO.setTimeRange(timeRange);
      chartType = ChartType.LINE;
      updateContextData(contextDTO, chartType);
      super.initDataModel();
      if(tableModel.size() == 0) {
        LOG.info("No data found for traffic query");
      }
    }else {
      super.initDataModel();
      if(StringUtils.isNotEmpty(requestParamID) ) {
        doDrillDown(requestParamID);
      }
      requestParamID = null;
    }
  }

  /**
   * The clicked item's id is a TARollupType value string (see getDataPointTypeDropdown); bad ids
   * are logged, not rethrown.
   */
  public void dataPointTypeAction(ActionEvent event) {
    try {
      String id = event.getComponent().getId();
      setDataPointType(id);
    } catch (Exception e) {
      LOG.error("Error setting data point type", e);
    }
  }

  /**
   * Item ids are ChartType names (see getChartTypeDropdown), so valueOf maps them back; an unknown
   * id is only logged.
   */
  public void chartTypeAction(ActionEvent event) {
    try {
      String id = event.getComponent().getId();
      setChartType(ChartType.valueOf(id));
    } catch (Exception e) {
      LOG.error("Error setting chart type", e);
    }
  }

  /**
   * Refuses to export when there are no result objects. PDF asks the chart to print, and the image
   * comes back through printChart and exportPDF. CSV is built on the server from the current model
   * and a context DTO that mirrors the view state.
   */
  public void exportAction(ActionEvent event) {
    if ((dataModel == null) || (dataModel.getObjectList().isEmpty())) {
      String str = msg.get(MSGCAT_DETAIL + ".export.noData");
      Notify.getInstance().error(str);
      return;
    }
    try {
      // export menu item id is export format
      String id = event.getComponent().getId();
      if (id.equals(TAExportType.PDF.name())) {
        if(lineChart != null) {
          ((SVGLineChartBuilder)lineChart).print(true, 600, 400);
        }
        else if (pieChart != null){
          pieChart.print(true, 300, 300);
        }
      } else if (id.equals(TAExportType.CSV.name())) {
        if (dataModel != null) {
          TAContextDTO contextDTO = new TAContextDTO();
          contextDTO.setContextData(contextData);
          contextDTO.setSummaryType(summaryType);
          contextDTO.setCalculationType(calculationType);
          contextDTO.setDirection(direction);
          contextDTO.setDataPointType(dataPointType);
          // Points are marked as shown for every chart type except pie.
          contextDTO.setShowPoints(chartType != ChartType.PIE);
          contextDTO.setTimeRange(timeRange);
          // The limit is copied only when the report type has both a limit and a limit type.
          if (rptType != null && rptType.getLimit() != null && rptType.getLimitType() != null) {
            contextDTO.setLimit(rptType.getLimit());
            contextDTO.setLimitType(rptType.getLimitType().getResourceKey());
          }

          String title = getTimeDisplay();

          // Only the outcome is reported here; a success notification means the service call
          // returned without error.
          SimpleModelParams<String> params = getTrafficService().createCSV(dataModel, contextDTO,title, queryAttrName);
          if( params.hasError() ) {
            LOG.error("Error exporting data to CSV: " + params.getResponse().getMessage());
            Notify.getInstance().error("Error creating CSV: " + params.getResponse().getMessage());
          }else {
            Notify.getInstance().success(msg.get(MSGCAT_DETAIL + ".export." + TAExportType.CSV.name() + ".execute"));
          }
        }else {
          LOG.error("Error creating CSV");
          Notify.getInstance().error("Error creating CSV");
        }
      }
    } catch (Exception e) {
      LOG.error("Error attempting to export data", e);
    }
  }

  /**
   * All three popup panels share the one controller, so each close callback closes whatever it is
   * showing.
   */
  @Override
  public void closeSearchPanel() {
    this.pc.close(null);
  }

  @Override
  public void closeSelectPanel() {
    this.pc.close(null);
  }

  @Override
  public void closeSettingsPanel() {
    this.pc.close(null);
  }

  /**
   * Changes the default report type; rptTypeChanged applies it at once unless the view is in
   * DETAIL.
   */
  public void defRptTypeAction(ActionEvent event) {
    try {
      String id = event.getComponent().getId();
      defaultReportType = TARptType.valueOf(id);
      rptTypeChanged();
    } catch (Exception e) {
      LOG.error("Error setting report type", e);
    }
  }

  /**
   * Leaving the detail type resets rptType to the default (TOP5 if unset). setEntityType may
   * rebuild the attribute combo, so the default attribute is written into that new combo before
   * the refresh reads it back.
   */
  public void entityTypeChanged(ValueChangeEvent e) {
    if (e.getNewValue() != null) {
      String newType = (String)e.getNewValue();
      if (!isDetail(newType)) {
        rptType = (defaultReportType != null ? defaultReportType : TARptType.TOP5);
      }
      setEntityType(newType);
      queryAttrCombo.getRetainedInput().setValue(getQueryAttrNameForSummaryType(summaryType));
      refreshAction(null);
    }
  }

  /**
   * TOP_CONVERSATIONS and VIEW_DETAIL restart both stacks with the search result as their only
   * entry. ADD_TO_CURRENT stacks it on top, replacing a top entry of the same kind. Each case ends
   * with the same reload sequence, and the search popup is closed for every action, including
   * unknown ones and failures.
   */
  @Override
  public void executeAction(TrafficSearchAction action, TASearchResult result) {
    switch (action) {
    case TOP_CONVERSATIONS: {
      try {
        // Both stacks are cleared together so the breadcrumb and the saved settings start again
        // from this result.
        contextData.clear();
        reportSettings.clear();
        TAContextDataDTO data = new TAContextDataDTO();
        data.setContextKey(result.getObjectType());
        data.setContextValue(new TAContextValue(result.getName(),
            result.getValue()));
        contextData.push(data);
        navComp.clear();
        navComp.add(result.getName(), msg.get("traffic.summary.context." + data.getContextKey()) + " " + data.getContextValue().getName());
        // Top conversations uses the conversation summary with the default report type. It is a
        // summary, not a detail view.
        // defaultReportType must not be null here.
        setReportType(defaultReportType.name());
        // The type is set after setReportType so the combo rebuild below lists choices for
        // Conversation.
        setEntityType(TAContextKey.Conversation.name());
        refreshEntityTypeCombo(this.entityType, false);
        queryAttrName = getQueryAttrNameForSummaryType(summaryType);
        // The snapshot is taken after queryAttrName is reset, so navigating back restores the
        // conversation's default attribute.
        reportSettings.push(new ReportSettings(ChartType.LINE, timeRange,
            defaultReportType, queryAttrName));
        previousType = null;
        chartType = ChartType.LINE;
        showPoints = true;
        updateTitle();
        noData = true;
        clearChartModel();
        updateModel();
        super.updateSummaryPanel();
        chartTypeChanged();
      } catch (Throwable t) {
        LOG.error("Error in drillDown", t);
      }
      break;
    }
    case VIEW_DETAIL: {
      try {
        contextData.clear();
        reportSettings.clear();
        TAContextDataDTO data = new TAContextDataDTO();
        data.setContextKey(result.getObjectType());
        data.setContextValue(new TAContextValue(result.getName(),
            result.getValue()));
        contextData.push(data);
        navComp.clear();
        navComp.add(result.getName(), msg.get("traffic.summary.context." + data.getContextKey()) + " " + data.getContextValue().getName());
        // The type is set before DETAIL, so isDetail sees the top entry matching summaryType, and
        // the combo built by setReportType starts with the "<type> Detail" entry.
        setEntityType(data.getContextKey());
        queryAttrName = getQueryAttrNameForSummaryType(summaryType);
        reportSettings.push(new ReportSettings(ChartType.LINE, timeRange,
            defaultReportType, queryAttrName));
        setReportType(TARptType.DETAIL.name());
        refreshEntityTypeCombo(data.getContextKey(), false);
        previousType = null;
        chartType = ChartType.LINE;
        showPoints = true;
        updateTitle();
        noData = true;
        clearChartModel();
        updateModel();
        super.updateSummaryPanel();
        chartTypeChanged();
      } catch (Throwable t) {
        LOG.error("Error in drillDown", t);
      }
      break;
    }
    case ADD_TO_CURRENT: {
      try {
        if ((contextData != null) && (CollectionUtils.isNotEmpty(contextData))) {
          TAContextDataDTO dto = contextData.peek();
          // Example: stack [EqMgr A, Endpoint B]; choosing Endpoint C pops B and its settings and
          // then pushes C, giving [EqMgr A, Endpoint C].
          if (dto.getContextKey().equals(result.getObjectType())) {
            // If top of the stack is same as selected entity, remove it.
            contextData.pop();
            reportSettings.pop();
          }
        }
        TAContextDataDTO data = new TAContextDataDTO();
        data.setContextKey(result.getObjectType());
        data.setContextValue(new TAContextValue(result.getName(),
            result.getValue()));
        contextData.push(data);
        navComp.clear();
        // Stack iteration runs from the bottom entry to the top, so the breadcrumb is rebuilt in
        // drill order.
        for (TAContextDataDTO myContext : contextData) {
          navComp.add(myContext.getContextValue().getName(), msg.get("traffic.summary.context." + myContext.getContextKey()) + " " + myContext.getContextValue().getName());
        }
        setEntityType(data.getContextKey());
        queryAttrName = getQueryAttrNameForSummaryType(summaryType);
        reportSettings.push(new ReportSettings(ChartType.LINE, timeRange,
            defaultReportType, queryAttrName));
        setReportType(TARptType.DETAIL.name());
        refreshEntityTypeCombo(data.getContextKey(), false);
        previousType = null;
        chartType = ChartType.LINE;
        showPoints = true;
        updateTitle();
        noData = true;
        clearChartModel();
        updateModel();
        super.updateSummaryPanel();
        chartTypeChanged();
      } catch (Throwable t) {
        LOG.error("Error in drillDown", t);
      }
      break;
    }
    default:
      break;
    }
    // Runs after the switch, so the popup closes even when a case caught an error.
    closeSearchPanel();
  }

  public ChartType getChartType() {
    return chartType;
  }

  /**
   * The home crumb shows the "all exporters" text only when no context is stacked.
   */
  public String getNavHomeLabel() {
    return (CollectionUtils.isNotEmpty(this.contextData) ? "" : allExporters);
  }

  @Override
  public String getPortletTitle() {
    return portletTitle;
  }

  /**
   * TOP5 is reported while no report type is set.
   */
  public String getReportType() {
    if (rptType != null) {
      return rptType.name();
    }
    return TARptType.TOP5.name();
  }

  public TrafficSeries getSeries() {
    return series;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public ITrafficService getTrafficService() {
    return service;
  }

  /**
   * Builds the toolbar (chart type, timeframe, data point, search, report type, calculations,
   * direction, snapshot, optional settings, export, help), then the breadcrumb, the option combos
   * and the parent's summary panel. The panel is rendered only while isSelectionView is false,
   * which this class always returns.
   */
  public UIComponent getTrafficView() {

    ButtonBuilder buttonBuilder = NVHelpUtil.helpButton(Boolean.FALSE);
    if (buttonBuilder != null)
      buttonBuilder.styleCSS("padding: 0px 4px 0px 4px;vertical-align: top;");

    // The help button is optional; a null component is passed on when the helper gives no builder.
    UIComponent helpComp = buttonBuilder != null ? buttonBuilder.build() : null;

    PanelSectionBuilder sect = Component
        .panelSection()
        .headingVE(getEL("title"))
        .items()
        .add(getChartTypeDropdown())
        .add(getTimeframeButton(accessor, true))
        .add(getDataPointTypeDropdown())
        .add(getSearchButton())
        .add(getDefaultReportTypeDropdown())
        .add(getCalculationsDropdown())
        .add(getFlowDirectionDropdown())
        .add(getSnapshotDropdown())
        .add(isSettingsEnabled(), getSettingsButton())
        .add(getExportDropdown())
        .add(Component.panel().styleClass("ui-button-div").add(helpComp).build())
        .end();

    // The breadcrumb sits in a fixed 45-pixel panel; the options row also carries the timeframe
    // popup panel.
    sect
        .add(Component.panel().style().height(45).end().add(navComp))
        .add(Component.panel().add(getOptionsPanel()).add(this.popupPanel))
        .add(buildSummaryPanel());

    PanelBuilder pb = Component.panel()
        .ve("rendered", EL.not(accessor, "selectionView"), Boolean.class)
        .add(sect);
    return pb.build();
  }

  /**
   * Always false here, so getSelectionView builds its panel without the select button.
   */
  public boolean hasReadPermission() {
    // override this to check if the user can do anything
    return false;
  }

  /**
   * Entity fields are filled before the base initialize, and initialSummaryType defaults to
   * Endpoint. The entity's context then picks the title: an endpoint gets title 1 with the IP, and
   * an equipment manager or sub-component gets title 5 or 7 with the name, but only when that kind
   * was also the one asked for. Anything else falls back to the all-exporters view.
   */
  @Override
  public void initialize(String accessor, BeanEntity entity) throws Exception {
    if (LOG.isDebugEnabled())
      LOG.debug("initializing traffic detail portlet entity = " + entity);
    abort = false;

    this.entityOID = entity.getEntityID();
    this.ipAddr = getIPAddress(entity);
    this.entityName = getEntityName(entity);

    if (this.initialSummaryType == null)
      this.initialSummaryType = TASummaryType.Endpoint;

    initialize(accessor);

    if (this.entityOID != null) {
      if (LOG.isDebugEnabled())
        LOG.debug("getting context for entityOID: " + entityOID);

      SimpleModelParams<TAContextDTO> params = getTrafficService()
          .getContextForEntity(this.entityOID, this.ipAddr,
              this.initialSummaryType);

      // A null first element skips the title logic; an empty result list throws here.
      TAContextDTO contextDTO = params.getModel().get(0);
      if (contextDTO != null) {
        if (LOG.isDebugEnabled())
          LOG.debug("context type = " + contextDTO.getSummaryType());
        if (contextDTO.getSummaryType() == TASummaryType.Endpoint
            && (this.initialSummaryType == null || this.initialSummaryType == TASummaryType.Endpoint)) {
          portletTitle = msg.fetch("traffic.detail.portlet.title.1",
              new String[] { this.ipAddr });
        } else if (contextDTO.getSummaryType() == TASummaryType.ExporterEqMgr
            && this.initialSummaryType == TASummaryType.ExporterEqMgr) {
          portletTitle = msg.fetch("traffic.detail.portlet.title.5",
              new String[] { entityName, entityName });
        } else if (contextDTO.getSummaryType() == TASummaryType.ExporterSubComp
            && this.initialSummaryType == TASummaryType.ExporterSubComp) {
          portletTitle = msg.fetch("traffic.detail.portlet.title.7",
              new String[] { entityName, entityName });
        } else {
          if (LOG.isDebugEnabled())
            LOG.debug("setting for all exporters");
          portletTitle = msg.fetch("traffic.detail.portlet.title.4");
          // Clearing the entity fields makes initDataModel take the non-entity path, so the
          // exporter summary loads instead of the entity context.
          this.ipAddr = null;
          this.entityOID = null;
          this.entityName = null;
          if (LOG.isDebugEnabled())
            LOG.debug("set entity type to exporter");
          setEntityType(TASummaryType.ExporterEqMgr.name());
          updateTitle();
        }
      }
    }
  }

  /**
   * Called by the timeframe editor. UPDATE and ADD adopt the new range, ask the service for a data
   * point type that suits it, and reload. The popup is hidden after any action that gets past the
   * switch without error.
   */
  @Override
  public void invokeAction(IActionController.ACTION action, TimeRange range) {
    try {
      switch (action) {
      case UPDATE:
      case ADD:
        timeRange = range;
        dataPointType = service.getDataPointTypeForTimeRange(timeRange);
        clearChartModel();
        updateModel();
        updateSummaryPanel();
        break;
      default:
      }
      setPopupPanelVisible(false);
    } catch (Throwable t) {
      LOG.error("Error invoking action", t);
    }
  }

  /**
   * The current type's menu item is disabled. In a detail view PIE stays enabled even when it is
   * already current; for example, with LINE outside detail only LINE is disabled.
   */
  public boolean isChartTypeDisabled(String id) {
    if (isDetail()) {
      // enable PIE for drilldown
      if (id.equals(ChartType.PIE.name()))
        return false;
    }
    return id.equals(chartType.name());
  }

  /**
   * Disables the item for the current data point type; dataPointType must be non-null while the
   * menu renders.
   */
  public boolean isDataPointTypeDisabled(String id) {
    return id.equals(dataPointType.value());
  }

  public boolean isEntityTypeDisabled() {
    return false;
  }

  public boolean isPopupPanelVisible() {
    return popupPanelVisible;
  }

  /**
   * True only when the loaded property parses as true (case-insensitive); needs properties to have
   * been loaded by initialize.
   */
  public boolean isProcessConversations() {
    String s = properties.get(PROP_CONVERSATIONS);
    if (s != null && new Boolean(s) == true) {
      return true;
    }
    return false;
  }

  public boolean isProcessEndpoints() {
    String s = properties.get(PROP_ENDPOINTS);
    if (s != null && new Boolean(s) == true) {
      return true;
    }
    return false;
  }

  public boolean isSnapAllowed() {
    return true;
  }

  public boolean isSearchAllowed() {
    return true;
  }

  public boolean isExportAllowed() {
    return true;
  }

  public boolean isSelectionView() {
    return false;
  }

  /**
   * The report-type dropdown is disabled while in DETAIL, because the detail view is not limited
   * to a top or bottom count.
   */
  public boolean isRptTypeDisabled() {
    return rptType == TARptType.DETAIL;
  }

  @Override
  public void onMessage(Message message) {
    if (message.getTopic().equals(DestinationTopics.REPORT_PDF_GENERATED)) {
      if (LOG.isDebugEnabled())
        LOG.debug("PDF Generated msg = " + message.getMessage());
    }
  }

  /**
   * Home takes the bottom context entry and the first settings snapshot and then empties both
   * stacks; it needs at least one saved snapshot. A crumb click pops entries until the clicked
   * name is on top. The last entry popped decides the type shown under the remaining context.
   * Example: [A, B, C] and a click on A pops C, then B, and shows B's type in A's context. A click
   * on the current top pops nothing, so only an error is logged.
   */
  public void onNavigation(NavigationEvent e) {
    String id = null;
    TAContextDataDTO dto = null;
    ReportSettings settings = null;
    if (e.isHome()) {
      if (contextData != null && contextData.size() > 0) {
        dto = contextData.get(0);
      }
      contextData.clear();
      settings = reportSettings.get(0);
      reportSettings.clear();
    } else {
      id = (String) e.getSelection().getId();
      TAContextDataDTO top = contextData.peek();
      while (top != null
          && (top.getContextValue() == null || !top.getContextValue().getName()
              .equals(id))) {
        dto = contextData.pop();
        top = contextData.peek();
        settings = reportSettings.pop();
      }
    }

    if (dto != null && settings != null) {
      showPoints = true;
      setEntityType(dto.getContextKey());
      // The combo shows the restored type before it is rebuilt.
      if (entityCombo.getRetainedInput() != null) {
        entityCombo.getRetainedInput().setValue(entityType);
      }
      this.chartType = settings.chartType;
      this.timeRange = settings.timeRange;
      // Going back always leaves detail mode for the default report type; the rptType stored in
      // the snapshot is not used.
      this.rptType = defaultReportType;
      refreshEntityTypeCombo(entityType, false);
      queryAttrName = settings.queryAttrName;

      // this will rebuild the data table and charts
      refreshAction(null);
    } else {
      LOG.error("no context found for id: " + id);
    }
  }

  /**
   * Tells the user the export has started, subscribes to the PDF-generated topic so onMessage sees
   * the result, and then sends the printed image to the server.
   */
  public void printChart(PrintChartEvent event) {
    Notify
        .getInstance()
        .show(
            AlertType.INFO,
            msg.get(MSGCAT_EXECUTE, 1) /* summary */,
            msg.get(MSGCAT_EXECUTE, 2));

    Factory.getInstance(ListenerFactory.class).registerListener(
        DestinationTopics.REPORT_PDF_GENERATED, this);
    exportPDF(event.getImageData());
  }

  /**
   * The main reload sequence; it takes the attribute from the combo first. The parent's
   * updateSummaryPanel is called directly because the override here would rebuild a non-pie chart,
   * and chartTypeChanged does that rebuild next anyway.
   */
  public void refreshAction(ActionEvent event) {
    queryAttrName = (String)this.queryAttrCombo.getRetainedInput().getValue();
    updateTitle();
    noData = true;
    clearChartModel();
    updateModel();
    super.updateSummaryPanel();
    chartTypeChanged();
  }

  /**
   * Only sets the field; nothing is reloaded until the next refresh.
   */
  public void rptTypeAction(ActionEvent event) {
    try {
      String id = event.getComponent().getId();
      rptType = TARptType.valueOf(id);
    } catch (Exception e) {
      LOG.error("Error setting report type", e);
    }
  }

  /**
   * Opens the save-view panel in the shared popup and passes it the name of the currently loaded
   * view.
   */
  public void saveviewAction(ActionEvent event) {
    String icon = msg.get(MSGCAT_DETAIL + ".saveview.icon");
    SaveViewPanel sp = SaveViewPanel.create(this, this.loadedView);
    pc.display(new GenericPopup(msg.fetch(MSGCAT_DETAIL + ".saveview.title"),
        icon, sp));
  }

  public void searchAction(ActionEvent event) {
    String icon = msg.get(MSGCAT_DETAIL + ".search.icon");
    TrafficSearchPanel sp = TrafficSearchPanel.create(this);
    pc.display(new GenericPopup(msg.fetch(MSGCAT_DETAIL + ".search.title"),
        icon, sp));
  }

  public void selectviewAction(ActionEvent event) {
    String icon = msg.get(MSGCAT_DETAIL + ".select.icon");
    TrafficSelectViewPanel sp = TrafficSelectViewPanel.create(this);
    pc.display(new GenericPopup(
        msg.fetch(MSGCAT_DETAIL + ".select.title"), icon, sp));
  }

  /**
   * Reloads data at the new rollup. For non-pie charts, the updateSummaryPanel override rebuilds
   * the chart so the granularity and axis format match.
   */
  public void setDataPointType(String type) {
    dataPointType = TARollupType.decode(type);
    updateModel();
    updateSummaryPanel();
  }

  /**
   * previousType always records the old type, even when it is unchanged, but the chart is rebuilt
   * only on a real change. Example: LINE to PIE sets previousType to LINE and showPoints to false,
   * then builds the pie.
   */
  public void setChartType(ChartType type) {
    boolean typeChanged = chartType != type;
    previousType = chartType;
    chartType = type;
    showPoints = (chartType != ChartType.PIE ? true : false);
    if (typeChanged) {
      chartTypeChanged();
    }
  }

  /**
   * Blank names are ignored. entityType is assigned before parsing, so after an unknown name
   * entityType holds the new text while summaryType keeps its old value.
   */
  public void setEntityType(String entityType) {
    if (StringUtils.isEmpty(entityType)) {
      LOG.error("Entity type is empty current type is " + this.entityType);
      return;
    }
    try {
      TASummaryType oldType = summaryType;
      this.entityType = entityType;
      summaryType = TASummaryType.valueOf(entityType);
      // The attribute combo is rebuilt only on a real change of a known type; the first
      // assignment, from null, does not rebuild it.
      if (oldType != null && !oldType.equals(summaryType)) {
        refreshQueryAttrCombo();
      }
    } catch (Exception e) {
      LOG.error("Error setting summary type", e);
    }
  }

  /**
   * Null or empty names are ignored, so the current attribute stays.
   */
  public void setQueryAttrName(String queryAttr) {
    if (queryAttr != null && queryAttr.length() > 0) {
      queryAttrName = queryAttr;
    }
  }

  public void settingsAction(ActionEvent event) {
    String icon = msg.get(MSGCAT_DETAIL + ".settings.icon");
    TrafficSettingsPanel sp = TrafficSettingsPanel.create(this);
    pc.display(new GenericPopup(msg.fetch("traffic.detailsettings.title"),
        icon, sp));
  }

  /**
   * On a real change the entity combo is rebuilt with updateEntityType set. That can reset
   * entityType to the first entry of the current type's row, while summaryType stays as it was.
   * Unknown names are logged.
   */
  public void setReportType(String reportType) {
    try {
      TARptType oldType = rptType;
      rptType = TARptType.valueOf(reportType);
      if (rptType != oldType)
        refreshEntityTypeCombo(null, true);
    } catch (Exception e) {
      LOG.error("Error setting report type", e);
    }
  }

  public void setPopupPanelVisible(boolean popupPanelVisible) {
    this.popupPanelVisible = popupPanelVisible;
  }

  /**
   * Saves the current state as a named view. DETAIL is stored as the default report type, so the
   * view always has a Top or Bottom limit; for example, BOT10 gives "Bottom" and 10. The context
   * stack is copied into a new list, so later drills do not change the saved DTO.
   */
  public void setViewName(String viewName) {
    TAViewConfigDTO view = new TAViewConfigDTO();
    view.setViewName(viewName);
    TAContextDTO contextDTO = new TAContextDTO();
    contextDTO.setTimeRange(timeRange);
    contextDTO.setSortCriteria(queryAttrName);
    contextDTO.setSummaryType(summaryType);
    contextDTO.setShowPoints(showPoints);
    contextDTO.setDirection(direction);
    contextDTO.setCalculationType(calculationType);
    contextDTO.setDataPointType(dataPointType);
    String limitType;
    int limit;
    TARptType myRptType = rptType;
    if (myRptType == TARptType.DETAIL) {
      myRptType = defaultReportType;
    }
    switch (myRptType) {
    case TOP5:
      limitType = "Top";
      limit = 5;
      break;
    case TOP10:
      limitType = "Top";
      limit = 10;
      break;
    case TOP25:
      limitType = "Top";
      limit = 25;
      break;
    case BOT5:
      limitType = "Bottom";
      limit = 5;
      break;
    case BOT10:
      limitType = "Bottom";
      limit = 10;
      break;
    case BOT25:
      limitType = "Bottom";
      limit = 25;
      break;
    // Any other report type is saved with an empty limit type and a limit of 0.
    default:
      LOG.error("Unexpected report type: " + myRptType);
      limitType = "";
      limit = 0;
    }
    contextDTO.setLimitType(limitType);
    contextDTO.setLimit(limit);
    contextDTO.setContextData(Lists.newArrayList(contextData));
    view.setContext(contextDTO);
    TAChartViewDTO chartView = new TAChartViewDTO();
    String cs;
    // These strings are the ones getChartType reads back: DOUGHNUT returns as PIE, and LINE and
    // any other type are stored as XYLINE and return as LINE.
    switch (chartType) {
    case PIE:
    case DOUGHNUT:
      cs = "PIE";
      break;
    case COLUMN:
      cs = "COLUMN";
      break;
    case BAR:
      cs = "BAR";
      break;
    case BAR_STACKED:
      cs = "STACKEDBAR";
      break;
    default:
      cs = "XYLINE";
    }
    chartView.setChartType(cs);
    view.setCurrentView(chartView);
    TAGUIConfigDTO configDTO = new TAGUIConfigDTO();
    view.setGuiConfig(configDTO);

    // On success loadedView is updated, so the time display starts showing the view name.
    ReturnParams result = getTrafficService().saveTrafficView(view);
    if (result.hasError()) {
      LOG.error("Error saving view: " + result.getResponse().getMessage());
      Notify
          .getInstance()
          .error(msg.get(MSGCAT_VIEW, 1, new String[] {
              viewName,
              result.getResponse().getMessage() }));
    } else {
      loadedView = view.getViewName();
      Notify.getInstance().success(msg.get(MSGCAT_VIEW, 0, new String[] { viewName }));
    }
  }

  /**
   * "custom" opens the timeframe editor in the popup panel instead of changing the range.
   * Otherwise the id's two-digit value and unit set the range in place; for example, an id with
   * "06" at characters 1-2 followed by "Hours" gives 6 hours. Single-digit values must therefore
   * be zero-padded.
   */
  @Override
  public void timeframeAction(ActionEvent event) {
    try {
      String id = event.getComponent().getId();
      if (id.equals("custom")) {
        timeframePanel = TATimeframePanel.create(this, msg, timeRange);
        loadPopup();
        setPopupPanelVisible(true);
        return;
      }
      // Characters 1-2 hold the value and the rest is the unit name
      // See getTimeframeButton()
      int value = Integer.parseInt(id.substring(1, 3));
      TimeUnit unit = TimeUnit.valueOf(id.substring(3));
      // The range object is changed in place, so ReportSettings snapshots that hold the same
      // TimeRange see the change too.
      timeRange.setRange(value, unit);
      // Cleared before the reload, while invokeAction asks the service for a type instead.
      dataPointType = null;

      clearChartModel();
      updateModel();
      updateSummaryPanel();
    } catch (Exception e) {
      LOG.error("Error updating timeframe", e);
    }
  }

  /**
   * Copies the combo selection into entityType only; summaryType and the attribute combo are left
   * as they are.
   */
  public void updateEntityType(){
    this.entityType = (String)this.entityCombo.getRetainedInput().getValue();
  }

  /**
   * Pie keeps the parent's summary panel; every other type rebuilds the series chart, because its
   * model has just been reloaded.
   */
  @Override
  public void updateSummaryPanel() {
    if (chartType == ChartType.PIE) {
      super.updateSummaryPanel();
      return;
    }
    chartTypeChanged();
  }

  public void updateTitle() {
    try {
      if (isDetail()) {
        TAContextDataDTO dataDTO = contextData.peek();
        if (dataDTO != null) {
          TASummaryType type = TASummaryType.valueOf(dataDTO
              .getContextKey());
          title = "Detail for "
              + msg.get("traffic.summary.context." + type.name());
          if (dataDTO.getContextValue() != null) {
            title += " " + dataDTO.getContextValue().getName();
          }
          if (queryAttrName != null) {
            title += " (" + msg.get("traffic.summary.attrName." + queryAttrName)
                + ")";
          }
          return;
        }
      }
    } catch (Exception e) {
      LOG.error("Error getting title", e);
    }
    title = super.getTitle();
  }

  /**
   * Returns null for every action and range.
   */
  @Override
  public String validateAction(IActionController.ACTION action, TimeRange range) {
    return null;
  }

  /**
   * Closes the picker first, then loads the saved view. The saved limit becomes the default report
   * type, the stored chart string is mapped back to a ChartType, and displayView rebuilds the
   * context and reloads.
   */
  @Override
  public void viewSelected(String viewOID) {
    pc.close(null);
    try {
      TAViewConfigDTO view = getTrafficService().getTrafficView(viewOID);
      loadedView = view.getViewName();
      TAContextDTO contextDTO = view.getContext();
      defaultReportType = getRptType(contextDTO.getLimitType(),
          contextDTO.getLimit());
      rptTypeChanged();
      chartType = getChartType(view.getCurrentView().getChartType());
      displayView(contextDTO, chartType);
    } catch (Throwable e) {
      LOG.error("Error loading view", e);
    }
  }

  /**
   * Example: with loadedView "Core" the text becomes the catalog's view title, then "Core - ",
   * then the parent's time display.
   */
  @Override
  public String getTimeDisplay() {
    String contextDisplay = super.getTimeDisplay();
    if (StringUtils.isNotEmpty(this.loadedView))
      contextDisplay = msg.get("traffic.detail.viewTitle") + " " + loadedView
          + " - " + contextDisplay;
    return contextDisplay;
  }

  /**
   * Turns a ChartType into a select item whose value is the enum and whose label is its name.
   */
  public class ChartTypeSelectFunction implements ISelectItemFunction<ChartType> {
    @Override
    public SelectItem apply(ChartType from) {
      return new SelectItem(from, from.name());
    }
  }

  /**
   * Snapshot pushed with each context entry and restored by onNavigation. Fields hold references,
   * not copies, so a TimeRange changed in place later also changes every snapshot that holds it.
   */
  class ReportSettings {
    ChartType chartType;
    TimeRange timeRange;
    TARptType rptType;
    String queryAttrName;

    public ReportSettings(ChartType chartType, TimeRange timeRange,
        TARptType rptType, String queryAttrName) {
      this.chartType = chartType;
      this.timeRange = timeRange;
      this.rptType = rptType;
      this.queryAttrName = queryAttrName;
    }
  }

  /**
   * Picks the builder: COLUMN gives a 3D column chart, BAR and BAR_STACKED a 3D bar chart (stacked
   * for the latter), and anything else a line-area chart, which alone can use canvas mode. The id
   * ends with entityType. The gap-filled model is set as the chart value, and updateChart then
   * adds one series per name.
   */
  UIComponent buildSeriesChart() {
    String lineid = "lineChart" + entityType;
    switch (chartType) {
    case COLUMN:
      lineChart = Component.chart().column3D(lineid)
      .twentyFourHour(use24HrClock)
      .animation(false)
      .formatString("#xvalue - #label(#yvalue)")
      .listener(getEL("printChart"));
      break;
    case BAR:
      lineChart = Component.chart().bar3D(lineid)
      .twentyFourHour(use24HrClock)
      .animation(false)
      .formatString("#xvalue - #label (#yvalue)")
      .listener(getEL("printChart"));
      break;
    case BAR_STACKED:
      lineChart = Component.chart().bar3D(lineid)
      .typeStacked()
      .twentyFourHour(use24HrClock)
      .animation(false)
      .formatString("#xvalue - #label (#yvalue)")
      .listener(getEL("printChart"));
      break;
    case LINE:
    default:
      lineChart = Component.chart().lineArea3D(lineid)
      .twentyFourHour(use24HrClock)
      .formatString("#yvalue")
      .listener(getEL("printChart"));
      if (useCanvas) {
        ((SVGLineChartBuilder)lineChart).canvas();
        ((SVGLineChartBuilder)lineChart).legendHeight(30);
      }
      break;
    }
    formatLineChartXString();
    // processNoDataPoints appends its placeholder rows to series.getModel() itself and returns a
    // padded, sorted copy.
    List<Map<String, Comparable<?>>> allModel = processNoDataPoints(series.getModel(),timeRange);
    ((IBaseLineColumn)lineChart.xField(series.getModelPolledKey()).height(CHARTHEIGHT)).value(allModel);
    // options lacks OPT_HIDE_LEGEND unless set() added it, so by default the legend stays and a
    // warning is logged on each build.
    if (isSet(OPT_HIDE_LEGEND)) {
      lineChart.hideLegend();
    }
    else {
      LOG.warn("not hiding legend");
    }
    if (isSet(OPT_TRANSPARENT)) {
      lineChart.bgTransparent();
    }
    updateChart();

    return Component.panel()
        .style()
          .height(CHARTHEIGHT)
          .bgColor(WebColor.WHITE).end()
        .add(lineChart)
        .build();
  }

  boolean isLineChart() {
    return chartType == ChartType.LINE;
  }

  /**
   * Series are rebuilt from scratch in seriesNames order, with the mapped colour and LINESIZE
   * width. An empty model gets a single "No Available Data" series with a null value instead.
   * Granularity applies only to SVG line builders.
   */
  void updateChart() {
    if(lineChart instanceof SVGLineChartBuilder) {
      ((SVGLineChartBuilder)lineChart).granularity(getGranularity());
    }
    lineChart.clearSeries();
    formatLineChartXString();
    if (CollectionUtils.isNotEmpty(series.getModel())) {
      if (seriesNames != null) {
        for (String seriesName : seriesNames) {
          lineChart.addSeriesWithOptions(seriesName, series.getModelKey(seriesName))
          .color(colorMap.get(seriesName))
          .lineWidth(LINESIZE)
          .end();
        }
      }
      // The chart takes the gap-filled, time-ordered model whether or not there is an accessor.
      lineChart.value(processNoDataPoints(series.getModel(), timeRange));
    }
    else {
      lineChart.addSeries("No Available Data","").value(null);
    }
    updateChartTitles();
  }

  /**
   * Wraps either the pie or the series chart in chartHolderPanel and appends it to the parent's
   * chartPanel; it returns null when building fails.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected UIComponent buildChart() {
    try {
      if (chartType == ChartType.PIE) {
        chartHolderPanel = (HtmlPanelGroup)Component.panel().add(buildPieChart()).build();
      } else {
        chartHolderPanel = (HtmlPanelGroup)Component.panel().add(buildSeriesChart()).build();
      }
      chartPanel.getChildren().add(chartHolderPanel);

      return chartPanel;
    } catch (Throwable t) {
      LOG.error("Error building chart panel", t);
      return null;
    }
  }

  /**
   * Returns null when there is no pie data, and callers skip adding it. The pie's values are bound
   * to the trafficCount EL, not set directly, and its colours come from scheme 0 (see
   * getColorSchemeIndex).
   */
  @Override
  @SuppressWarnings("unchecked")
  protected UIComponent buildPieChart() {
    try {
      if (pieChartModel == null || pieChartModel.isEmpty()) {
        return null;
      }
      final int pieWidth = 400;
      final int pieHeight = 250;
      final int pieRadius = 40;

      pieChart = Component.chart()
          .pie3D("trfPie" + this.entityType).formatString("#label : #yvalue (#percentage)")
          .categoryField("countDesc").dataField("count")
          .height(pieHeight).width(pieWidth)
          .alpha(80)
          .radius(pieRadius)
          .enableLegend(Corner.RIGHT)
          .legendValues(true)
          .listener(getEL("printChart"))
          .labelStyle()
            .hideDataLabels()
            .end()
          .ve("value", getEL("trafficCount"), List.class)
          .colors(colors[getColorSchemeIndex()]);

      return Component.panel().id("trfChrt" + this.entityType)
      .style()
      .textAlign(TextAlign.CENTER)
      .end()
      .add(pieChart)
      .build();
    } catch (Throwable t) {
      LOG.error("Error building pie chart", t);
      return null;
    }
  }

  /**
   * The attributes offered depend on summaryType: bytes, packets and bit rate for flow-type
   * summaries; totals plus in and out for endpoints and AS; in-only for receivers; out-only for
   * senders. Other types get an empty combo. summaryType must be set, because the switch cannot
   * take null.
   */
  protected UIComponent buildQueryAttrCombo() {
    queryAttrCombo = Component.comboSelection("queryAttrCombo").retain();

    switch (summaryType) {
    case Application:
    case Conversation:
    case Protocol:
    case ExporterSubComp:
    case ExporterEqMgr:
      addElementToCombo(queryAttrCombo, "Bytes");
      addElementToCombo(queryAttrCombo, "Packets");
      addElementToCombo(queryAttrCombo, "BitsPerSec");
      break;
    case Endpoint:
    case AutonomousSystem:
      addElementToCombo(queryAttrCombo, "TotalBitsPerSec");
      addElementToCombo(queryAttrCombo, "BitsPerSecIn");
      addElementToCombo(queryAttrCombo, "BitsPerSecOut");
      addElementToCombo(queryAttrCombo, "TotalBytes");
      addElementToCombo(queryAttrCombo, "BytesIn");
      addElementToCombo(queryAttrCombo, "BytesOut");
      addElementToCombo(queryAttrCombo, "TotalPackets");
      addElementToCombo(queryAttrCombo, "PacketsIn");
      addElementToCombo(queryAttrCombo, "PacketsOut");
      break;
    case Receiver:
      addElementToCombo(queryAttrCombo, "BytesIn");
      addElementToCombo(queryAttrCombo, "PacketsIn");
      addElementToCombo(queryAttrCombo, "BitsPerSecIn");
      break;
    case Sender:
      addElementToCombo(queryAttrCombo, "BytesOut");
      addElementToCombo(queryAttrCombo, "PacketsOut");
      addElementToCombo(queryAttrCombo, "BitsPerSecOut");
      break;
    default:
      break;
    }
    return queryAttrCombo.build();
  }

  /**
   * Pie resets the parent's model. Otherwise the chart's series and guides are cleared and the
   * names and the series object start over; colorMap is kept, and its entries are overwritten as
   * names are added again.
   */
  @Override
  protected void clearChartModel() {
    if (chartType == ChartType.PIE) {
      super.clearChartModel();
      return;
    }
    if (lineChart != null) {
      lineChart.clearSeries();
      lineChart.clearGuides();
      formatLineChartXString();
    }
    seriesNames.clear();
    series = new TrafficSeries();
  }

  /**
   * A known id pushes its object's context entry and a breadcrumb, using the raw key when the
   * entry has no value. An unknown id builds an entry from the current summary type with the id as
   * both name and value, and adds no breadcrumb. The snapshot taken afterwards keeps the pre-drill
   * chart type, range, report type and attribute, so going back restores them, and the view then
   * switches to a DETAIL line chart.
   */
  @Override
  protected void doDrillDown(String id) {
    try {
      TAObjectDTO obj = objectMap.get(id);
      if (obj != null) {
        TAContextDataDTO data = obj.getContextData();
        contextData.push(data);

        if (data.getContextValue() != null)
          navComp.add(id, msg.get("traffic.summary.context."
              + data.getContextKey())
              + " " + data.getContextValue().getName());
        else
          navComp.add(id, data.getContextKey());
      } else {
        TAContextDataDTO data = new TAContextDataDTO();
        data.setContextKey(this.summaryType.getResourceKey());
        data.setClassName(this.summaryType.getSummaryClass().toString());
        data.setContextValue(new TAContextValue(id, id));
        contextData.push(data);
      }
    } catch (Throwable t) {
      LOG.error("Error in drillDown", t);
    }
    // This push is outside the try, so it happens even when the lookup above failed.
    reportSettings.push(new ReportSettings(chartType, timeRange, rptType,
        queryAttrName));
    setReportType(TARptType.DETAIL.name());
    previousType = null;
    chartType = ChartType.LINE;
    showPoints = true;
    updateTitle();
    noData = true;
    clearChartModel();
    updateModel();
    super.updateSummaryPanel();
    chartTypeChanged();
  }

  /**
   * Reads back the strings written by setViewName; "XYLINE" and anything unrecognised give LINE.
   */
  protected ChartType getChartType(String chartTypeString) {
    if (chartTypeString.equals("PIE"))
      return ChartType.PIE;
    if (chartTypeString.equals("BAR"))
      return ChartType.BAR;
    if (chartTypeString.equals("COLUMN"))
      return ChartType.COLUMN;
    if (chartTypeString.equals("STACKEDBAR"))
      return ChartType.BAR_STACKED;
    return ChartType.LINE; // Default
  }

  /**
   * Each item id is a ChartType name that chartTypeAction parses; DOUGHNUT is not offered.
   */
  protected UIComponent getChartTypeDropdown() {
    return Component
        .buttonDropDown("btnChart", msg.get("traffic.detail" + ".icon.edit"),
            false)
        .tooltip(msg.get(MSGCAT_CHARTTYPE + ".tooltip"))
        .addItem(
            ChartType.PIE.name(),
            msg.get(MSGCAT_CHARTTYPE + "." + ChartType.PIE.name()),
            getEL("chartTypeAction"), getEL("isChartTypeDisabled"))
        .addItem(
            ChartType.LINE.name(),
            msg.get(MSGCAT_CHARTTYPE + "." + ChartType.LINE.name()),
            getEL("chartTypeAction"), getEL("isChartTypeDisabled"))
        .addItem(
            ChartType.BAR.name(),
            msg.get(MSGCAT_CHARTTYPE + "." + ChartType.BAR.name()),
            getEL("chartTypeAction"), getEL("isChartTypeDisabled"))
        .addItem(
            ChartType.BAR_STACKED.name(),
            msg.get(MSGCAT_CHARTTYPE + "." + ChartType.BAR_STACKED.name()),
            getEL("chartTypeAction"), getEL("isChartTypeDisabled"))
        .addItem(
            ChartType.COLUMN.name(),
            msg.get(MSGCAT_CHARTTYPE + "." + ChartType.COLUMN.name()),
            getEL("chartTypeAction"), getEL("isChartTypeDisabled"))
        .build();
  }
  /**
   * The pie always uses the first colour scheme.
   */
  @Override
  protected int getColorSchemeIndex(){
    return 0;
  }

  /**
   * Item ids are TARptType names for defRptTypeAction; the whole dropdown is disabled in DETAIL
   * through rptTypeDisabled.
   */
  protected UIComponent getDefaultReportTypeDropdown() {
    return Component
        .buttonDropDown("btnReportType",
            msg.get("traffic.detail" + ".icon.rpt"), false)
        .tooltip(msg.get("traffic.reporttype.tooltip"))
        .ve("disabled", getEL("rptTypeDisabled"), Boolean.class)
        .addItem(TARptType.TOP5.name(),
            msg.get("traffic.rpttype", TARptType.TOP5.name()),
            getEL("defRptTypeAction"))
        .addItem(
            TARptType.TOP10.name(),
            msg.get("traffic.rpttype", TARptType.TOP10.name()),
            getEL("defRptTypeAction"))
        .addItem(
            TARptType.TOP25.name(),
            msg.get("traffic.rpttype", TARptType.TOP25.name()),
            getEL("defRptTypeAction"))
        .addItem(TARptType.BOT5.name(),
            msg.get("traffic.rpttype", TARptType.BOT5.name()),
            getEL("defRptTypeAction"))
        .addItem(
            TARptType.BOT10.name(),
            msg.get("traffic.rpttype", TARptType.BOT10.name()),
            getEL("defRptTypeAction"))
        .addItem(
            TARptType.BOT25.name(),
            msg.get("traffic.rpttype", TARptType.BOT25.name()),
            getEL("defRptTypeAction")).build();
  }

  /**
   * The PDF item is added only when canvas mode is off; the item ids are the TAExportType names
   * that exportAction compares.
   */
  protected UIComponent getExportDropdown() {
    return Component
        .buttonDropDown("btnExprt", msg.get(MSGCAT_DETAIL + ".export.icon"),
            false)
        .tooltip(msg.get(MSGCAT_DETAIL + ".export.tooltip"))
        .ve("rendered", getEL("exportAllowed"), Boolean.class)
        .addItem(
            !useCanvas,
            TAExportType.PDF.name(),
            msg.get(MSGCAT_DETAIL + ".export",
                TAExportType.PDF.name()),
            getEL("exportAction"))
        .addItem(
            TAExportType.CSV.name(),
            msg.get(MSGCAT_DETAIL + ".export",
                TAExportType.CSV.name()),
            getEL("exportAction")).build();
  }

  /**
   * buildQueryAttrCombo makes a new combo with no selection, so for entity views the attribute
   * that was current before is written back into it. The entity combo is set to entityType. The
   * grid has four columns but three children: entity combo, attribute combo and refresh button.
   */
  protected UIComponent getOptionsPanel() {
    String oldQueryAttr = queryAttrName;
    queryComboPanel = (HtmlPanelGroup)Component
        .panel()
        .add(buildQueryAttrCombo())
        .build();
    // if this is for an entity, try to set the retained input value
    if (entityOID != null && StringUtils.isNotEmpty(oldQueryAttr)) {
      queryAttrName = oldQueryAttr;
      queryAttrCombo.getRetainedInput().setValue(queryAttrName);
    }
    entityComboPanel = (HtmlPanelGroup)Component
        .panel()
        .add(buildEntityTypeCombo(false))
        .build();

    if(this.entityCombo!=null&&this.entityCombo.getRetainedInput()!=null){
      this.entityCombo.getRetainedInput().setValue(this.entityType);
    }
    return Component
        .grid()
        .cols(4)
        .add(entityComboPanel)
        .add(queryComboPanel)
        .add(Component.buttonGroup().addTitleImageButton(null, false,
            getEL("refreshAction"), ButtonImageType.REFRESH).end()).build();
  }

  /**
   * The controller is created once and reused each time getView rebuilds the tree.
   */
  protected UIComponent getPopup() {
    if (this.pc == null)
      this.pc = GenericPopupController.create("trfspc", null);

    return this.pc.getComponent();
  }

  /**
   * Only 10 and 25 are matched; every other limit, including 0, maps to the 5-row type. "Bottom"
   * selects BOT and any other text selects TOP. For example, ("Bottom", 25) gives BOT25 and
   * ("Top", 7) gives TOP5.
   */
  protected TARptType getRptType(String limitType, int limit) {
    TARptType myRptType;

    switch (limit) {
    case 10:
      myRptType = limitType.equals("Bottom") ? TARptType.BOT10
          : TARptType.TOP10;
      break;
    case 25:
      myRptType = limitType.equals("Bottom") ? TARptType.BOT25
          : TARptType.TOP25;
      break;
    case 5:
    default:
      myRptType = limitType.equals("Bottom") ? TARptType.BOT5
          : TARptType.TOP5;
    }

    return myRptType;
  }

  /**
   * immediate(true) runs the listener in the apply-request-values phase, so opening search skips
   * form validation; the settings button below does the same.
   */
  protected UIComponent getSearchButton() {
    return Component.button().ve("rendered", getEL("searchAllowed"), Boolean.class)
        .image(ButtonImageType.SEARCH, msg.get(MSGCAT_DETAIL + ".search"))
        .style()
        .valign(VAlignType.TOP)
        .end()
        .immediate(true)
        .actionListener(getEL("searchAction"))
        .build();
  }

  protected UIComponent getSettingsButton() {
    return Component.button()
        .image(ButtonImageType.WRENCH, msg.get(MSGCAT_DETAIL + ".settings"))
        .style()
        .valign(VAlignType.TOP)
        .end()
        .immediate(true)
        .actionListener(getEL("settingsAction"))
        .build();
  }

  /**
   * Item ids are TARollupType value strings, which setDataPointType decodes back.
   */
  protected UIComponent getDataPointTypeDropdown() {
    return Component
        .buttonDropDown("btnDataPointType",
            msg.get(MSGCAT_DETAIL + ".datapointtype.icon"), false)
        .tooltip(msg.get(MSGCAT_DETAIL + ".datapointtype.tooltip"))
        .addItem(
            TARollupType.MINUTE.value(),
            msg.get("traffic.datapointtypeview." + TARollupType.MINUTE.value()),
            getEL("dataPointTypeAction"), getEL("isDataPointTypeDisabled"))
        .addItem(
            TARollupType.TEN_MINUTE.value(),
            msg.get("traffic.datapointtypeview." + TARollupType.TEN_MINUTE.value()),
            getEL("dataPointTypeAction"), getEL("isDataPointTypeDisabled"))
        .addItem(TARollupType.HOURLY.value(),
            msg.get("traffic.datapointtypeview." + TARollupType.HOURLY.value()),
            getEL("dataPointTypeAction"), getEL("isDataPointTypeDisabled"))
        .addItem(TARollupType.DAILY.value(),
            msg.get("traffic.datapointtypeview." + TARollupType.DAILY.value()),
            getEL("dataPointTypeAction"), getEL("isDataPointTypeDisabled"))
        .addItem(TARollupType.WEEKLY.value(),
            msg.get("traffic.datapointtypeview." + TARollupType.WEEKLY.value()),
            getEL("dataPointTypeAction"), getEL("isDataPointTypeDisabled"))
        .build();
  }

  /**
   * LoadSnap opens the saved-view picker and SaveSnap opens the save panel; the whole menu is
   * hidden when isSnapAllowed is false.
   */
  protected UIComponent getSnapshotDropdown() {
    return Component
        .buttonDropDown("btnSnap", msg.get(MSGCAT_DETAIL + ".snapshot.icon"), false)
        .ve("rendered", getEL("snapAllowed"), Boolean.class)
        .tooltip(msg.get(MSGCAT_DETAIL + ".snapshot.tooltip"))
        .addItem("LoadSnap", msg.get(MSGCAT_DETAIL + ".loadView"),
            getEL("selectviewAction"))
        .addItem("SaveSnap", msg.get(MSGCAT_DETAIL + ".saveView"),
            getEL("saveviewAction")).build();
  }

  /**
   * Column names must match the keys that updateModels and processDetailConversation put into each
   * row. A conversation detail replaces all columns with time, the two colour keys and direction.
   * Other details extend the parent's list with the exporter column (except for exporter types),
   * plus IfIndex for sub-components. Summaries use colour and name plus type-specific identity
   * columns.
   */
  @Override
  protected void initColumnNames() {
    if (isDetail()) {
      // Detailed Report
      if (summaryType == TASummaryType.Conversation) {
        columnNames.clear();
        columnNames.add("TimeBucket");
        columnNames.add("EndpointA");
        columnNames.add("Direction");
        columnNames.add("EndpointZ");
      } else {
        super.initColumnNames();
        if (summaryType != TASummaryType.ExporterEqMgr && summaryType != TASummaryType.ExporterSubComp) {
          columnNames.add("ExporterSubComp");
        }
        if (summaryType == TASummaryType.ExporterSubComp) {
          columnNames.add("IfIndex");
        }
      }
    } else {
      // Summary Report
      columnNames.clear();
      columnNames.add("ColorHex");
      columnNames.add("Name");
      if (summaryType == TASummaryType.AutonomousSystem) {
        columnNames.add("ASN");
      }
      if (summaryType == TASummaryType.ExporterEqMgr) {
        columnNames.add("IPAddress");
      }
      if (summaryType == TASummaryType.ExporterSubComp) {
        columnNames.add("IfIndex");
        columnNames.add("EqMgrName");
        columnNames.add("IPAddress");
      }
    }
  }

  /**
   * Detail means the top context entry is of the same kind as the current summary type. For
   * example, top Endpoint with summaryType Endpoint is a detail, while summaryType Protocol lists
   * protocols filtered by that endpoint.
   */
  @Override
  protected boolean isDetail() {
    if (CollectionUtils.isNotEmpty(contextData)) {
      TAContextDataDTO dataDTO = contextData.peek();
      if (dataDTO != null) {
        TASummaryType type = TASummaryType.valueOf(dataDTO.getContextKey());
        return summaryType.equals(type);
      }
    }
    return false;
  }

  protected boolean isSettingsEnabled() {
    return true;
  }

  /**
   * Does nothing until getOptionsPanel has created entityComboPanel. Otherwise it replaces the
   * combo and, when a type is given, selects it.
   */
  protected void refreshEntityTypeCombo(String entityType, boolean updateEntityType) {
    if (entityComboPanel != null && entityComboPanel.getChildren() != null) {
      entityComboPanel.getChildren().clear();
      entityComboPanel.getChildren().add(buildEntityTypeCombo(updateEntityType));
      if (entityType != null) {
        entityCombo.getRetainedInput().setValue(entityType);
      }
    }
  }

  /**
   * Outside DETAIL the default report type takes over. The combo is rebuilt on a change because
   * its labels include the report type name.
   */
  protected void rptTypeChanged() {
    if (rptType != TARptType.DETAIL) {
      TARptType oldType = rptType;
      rptType = defaultReportType;
      if (rptType != oldType) {
        refreshEntityTypeCombo(entityType, false);
      }
    }
  }

  /**
   * Resets both stacks and refills them from the DTO. The range and report type are set before
   * updateNavigation so its snapshots capture them. A named relative range is turned into a plain
   * relative one; any other kind leaves timeRange null. If the restored context ends on the
   * summary type itself, the view becomes DETAIL.
   */
  protected void updateContextData(TAContextDTO contextDTO, ChartType chartType) {
    try {
      contextData.clear();
      reportSettings.clear();
      this.timeRange = getTimeRange(contextDTO.getTimeRange());
      this.rptType = getRptType(contextDTO.getLimitType(),
          contextDTO.getLimit());
      this.showPoints = true;
      updateNavigation(contextDTO);
      // update summaryType accordingly
      setEntityType(contextDTO.getSummaryType().name());
      if (entityCombo != null && entityCombo.getRetainedInput() != null) {
        entityCombo.getRetainedInput().setValue(entityType);
      }
      if (isDetail()) {
        rptType = TARptType.DETAIL;
      }
      if (entityCombo != null)
        refreshEntityTypeCombo(entityType, false);
      // This default replaces the "Bytes" that updateNavigation set; displayView later replaces it
      // again with the view's saved sort criteria.
      this.queryAttrName = getQueryAttrNameForSummaryType(summaryType);
      this.direction = contextDTO.getDirection();
      this.calculationType = contextDTO.getCalculationType();
      this.dataPointType = contextDTO.getDataPointType();
    } catch (Throwable e) {
      LOG.error("Error updating context data", e);
    }
  }

  /**
   * Conversation details go to processDetailConversation, and pie data to the parent. Otherwise
   * each object adds one table row and one line. In a detail the line is named after the exporter,
   * so each exporter gets its own series. A repeated name keeps its first colour but still adds a
   * line.
   */
  @Override
  protected void updateModels(TAObjectDTO obj, String columnID, WebColor color,
      boolean isDetail) {
    if (isDetail && summaryType == TASummaryType.Conversation) {
      processDetailConversation(obj, columnID);
      return;
    }
    if (obj == null) {
      LOG.error("updateModels object is null");
      return;
    }
    if (chartType == ChartType.PIE) {
      super.updateModels(obj, columnID, color, isDetail);
      return;
    }
    Map<String, Comparable<?>> totalsMap = new LinkedHashMap<String, Comparable<?>>();
    List<TATotalDTO> totals = obj.getTotals();
    totalsMap.put("Name", obj.getDisplayName());
    totalsMap.put("ColorHex", getColorHex(color));
    if (summaryType == TASummaryType.AutonomousSystem) {
      totalsMap.put("ASN", obj.getAsn());
    }
    if (summaryType == TASummaryType.ExporterEqMgr) {
      totalsMap.put("IPAddress", obj.getExporterIP());
    }
    if (summaryType == TASummaryType.ExporterSubComp) {
      totalsMap.put("IPAddress", obj.getExporterIP());
      totalsMap.put("IfIndex", obj.getExporterIfIndex());
      totalsMap.put("EqMgrName", obj.getExporterNameEqMgr());
    }
    String seriesName = "";
    if (isDetail) {
      if (summaryType != TASummaryType.Conversation && obj.getExporter() != null) {
        totalsMap.put("ExporterSubComp", obj.getExporter().getName());
      }
      if (obj.getExporter() != null) {
        seriesName = obj.getExporter().getName();
      } else {
        seriesName = obj.getDisplayName();
      }
    } else {
      seriesName = obj.getDisplayName();
    }
    if (series == null) {
      series = new TrafficSeries();
    }
    if (!seriesNames.contains(seriesName)) {
      seriesNames.add(seriesName);
      series.addMetricName(seriesName);
      colorMap.put(seriesName, color);
    }
    series.addLine(obj, seriesName);
    // Totals are stored under their attribute names, which is how queryAttrName later picks the
    // plotted value.
    for (TATotalDTO total : totals) {
      totalsMap.put(total.getAttributeName(),
          getComparableValue(total.getAttributeName(), total.getValue()));
    }
    tableModel.add(totalsMap);
  }

  /**
   * Pushes the DTO's entries in order, each with a snapshot of the current chart type, range,
   * report type and "Bytes". Entries without a value are still pushed but get no breadcrumb. The
   * caller must clear the stacks first; only the breadcrumb is cleared here.
   */
  protected void updateNavigation(TAContextDTO contextDTO) {
    List<TAContextDataDTO> myContextData = contextDTO.getContextData();
    String contextKey = null;

    navComp.clear();
    if (myContextData != null) {
      for (TAContextDataDTO dataDTO : myContextData) {
        contextData.push(dataDTO);
        queryAttrName = "Bytes";
        ReportSettings settings = new ReportSettings(chartType, timeRange,
            rptType, queryAttrName);
        reportSettings.push(settings);
        contextKey = dataDTO.getContextKey();

        TAContextValue val = dataDTO.getContextValue();
        if (val != null) {
          navComp.add(val.getName(), msg.get("traffic.summary.context."
              + contextKey)
              + " " + val.getName());
        }
      }
    }
  }

  /**
   * The item value is the attribute name itself; the label comes from the attrName catalog.
   */
  private void addElementToCombo(ComboSelectBuilder combo, String elementName) {
    combo.addItem(elementName, msg
        .get("traffic.summary.attrName." + elementName));
  }
  /**
   * The row is chosen by the top context entry's type. With no context it is ExporterEqMgr outside
   * DETAIL, or summaryType in DETAIL. DETAIL first adds a "<type> Detail" item and selects it.
   * Exporter types appear as "Summary" items only with an empty stack, or for the sub-component
   * when the top entry is an equipment manager. Conversation and the endpoint kinds depend on the
   * server flags, and the rest are labelled with the default report type.
   */
  @SuppressWarnings("unchecked")
  private UIComponent buildEntityTypeCombo(boolean updateEntityType) {
    entityCombo = Component
        .comboSelection("entityTypeCombo")
        .retain()
        .onChange(getEL("entityTypeChanged"), true).partialSubmit(true)
        .ve("disabled", getEL("entityTypeDisabled"), Boolean.class);

    TAContextDataDTO dataDTO = null;
    if(CollectionUtils.isNotEmpty(contextData)){
      dataDTO = contextData.peek();
    }
    TASummaryType currentType = null;
    if (dataDTO != null) {
      currentType = TASummaryType.valueOf(dataDTO.getContextKey());
    }
    if(currentType==null){
      if(rptType!= TARptType.DETAIL){
        currentType = TASummaryType.ExporterEqMgr;
      }else{
        currentType = this.summaryType;
      }
    }
    if(rptType == TARptType.DETAIL){
      entityCombo.addItem(currentType.name(),
          msg.get("traffic.summary.title." + currentType.name()) + " Detail");
      this.entityType = currentType.name();
    }
    int index = currentType.ordinal();
    for (int i = 0; i < entityTypes[index].length; i++) {
      TASummaryType myType = entityTypes[index][i];
      boolean skip = false;
      // The third test is reached only after the second failed, so for ExporterSubComp the stack
      // is non-empty there and peek cannot throw.
      if (
          (myType == TASummaryType.ExporterEqMgr && CollectionUtils.isEmpty(contextData)) ||
          (myType == TASummaryType.ExporterSubComp && CollectionUtils.isEmpty(contextData)) ||
          (myType == TASummaryType.ExporterSubComp && contextData != null && contextData.peek().getContextKey().equals(TASummaryType.ExporterEqMgr.getResourceKey()))
         ) {
        entityCombo.addItem(myType.name(),
            msg.get("traffic.summary.title." + myType.name()) + " Summary");
        skip = true;
      } else if (myType == TASummaryType.ExporterEqMgr || myType == TASummaryType.ExporterSubComp) {
        skip = true;
      } else if (!isProcessConversations() && myType == TASummaryType.Conversation) {
        skip = true;
      } else if (!isProcessEndpoints() &&
          (myType == TASummaryType.Endpoint || myType == TASummaryType.Receiver || myType == TASummaryType.Sender) ) {
        skip = true;
      }
      if (!skip) {
        entityCombo.addItem(myType.name(), msg.get("traffic.rpttype",
            defaultReportType.name())
            + " "
            + msg.get("traffic.summary.title." + myType.name()));
      }
    }
    // Selects the row's first type even if that entry was left out of the combo above.
    if (updateEntityType) {
      if (entityTypes[index].length > 0) {
        this.entityType = entityTypes[index][0].name();
      }
    }
    return entityCombo.build();
  }

  /**
   * Empties the holder first. Pie drops the series builder, reloads and adds the pie if it has
   * data. Series charts reload only when coming from pie or when no series chart exists, because
   * the two chart kinds use different models. A new series chart is then built, and refreshModel
   * runs only when the previous type was also a series type.
   */
  private void chartTypeChanged() {
    if (chartHolderPanel != null && chartHolderPanel.getChildren() != null) {
      chartHolderPanel.getChildren().clear();
    }
    if (chartType == ChartType.PIE) {
      lineChart = null;
      updateModel();
      UIComponent pie = buildPieChart();
      if (pie != null) {
        chartHolderPanel.getChildren().add(pie);
      }
    } else {
      if (previousType == ChartType.PIE || lineChart == null) {
        updateModel();
      }
      if (chartHolderPanel == null) {
        chartHolderPanel = (HtmlPanelGroup)Component
            .panel()
            .add(buildSeriesChart())
            .build();
      } else {
        chartHolderPanel.getChildren().add(buildSeriesChart());
      }
      if (isSeriesType(previousType) && lineChart != null) {
        try {
          lineChart.refreshModel();
        } catch (Throwable t) {
          LOG.error("Error refreshing line chart", t);
        }
      }
    }

  }

  /**
   * The view's sort criteria replace the default attribute. It must also be written into the
   * combo, because refreshAction reads the attribute back from there.
   */
  private void displayView(TAContextDTO contextDTO, ChartType chartType) {
    try {
      updateContextData(contextDTO, chartType);
      this.queryAttrName = contextDTO.getSortCritieria();
      queryAttrCombo.getRetainedInput().setValue(this.queryAttrName);
      refreshAction(null);
    } catch (Throwable e) {
      LOG.error("Error loading view", e);
    }
  }

  /**
   * Sends the chart image with a context DTO and every result object to the server. DETAIL is
   * stored as the default limit, as in setViewName. COLUMN and BAR both map to BAR. Failures are
   * reported; success is only seen later through onMessage.
   */
  private void exportPDF(byte[] image) {
    TAContextDTO contextDTO = new TAContextDTO();
    contextDTO.setTimeRange(timeRange);
    contextDTO.setSortCriteria(queryAttrName);
    contextDTO.setSummaryType(summaryType);
    contextDTO.setShowPoints(showPoints);

    String limitType;
    int limit;
    TARptType myRptType = rptType;
    if (myRptType == TARptType.DETAIL) {
      myRptType = defaultReportType;
    }
    switch (myRptType) {
    case TOP5:
      limitType = "Top";
      limit = 5;
      break;
    case TOP10:
      limitType = "Top";
      limit = 10;
      break;
    case TOP25:
      limitType = "Top";
      limit = 25;
      break;
    case BOT5:
      limitType = "Bottom";
      limit = 5;
      break;
    case BOT10:
      limitType = "Bottom";
      limit = 10;
      break;
    case BOT25:
      limitType = "Bottom";
      limit = 25;
      break;
    default:
      LOG.error("Unexpected report type: " + myRptType);
      limitType = "";
      limit = 0;
    }
    contextDTO.setLimitType(limitType);
    contextDTO.setLimit(limit);
    contextDTO.setContextData(Lists.newArrayList(contextData));
    TAChartType taChartType;
    switch (chartType) {
    case PIE:
    case DOUGHNUT:
      taChartType = TAChartType.PIE;
      break;
    case COLUMN:
    case BAR:
      taChartType = TAChartType.BAR;
      break;
    case BAR_STACKED:
      taChartType = TAChartType.BAR_STACKED;
      break;
    default:
      taChartType = TAChartType.LINE;
    }
    try {
      SimpleModelParams<String> result = getTrafficService().createPDF(
          taChartType, contextDTO, Lists.newArrayList(objectMap.values()),
          image);
      if (result.hasError()) {
        LOG.error("Error saving view: " + result.getResponse().getMessage());
        Notify.getInstance().error(
            "Error creating PDF: " + result.getResponse().getMessage());
      }
    } catch (Throwable t) {
      LOG.error("Error creating PDF", t);
      Notify.getInstance().error("Error creating PDF: " + t.getMessage());
    }
  }

  /**
   * Only SVG column and line builders take an x-axis format string; any other builder is left
   * unformatted, and only a debug line is logged.
   */
  private void formatLineChartXString() {
    if (lineChart == null)
      return;
    if (lineChart instanceof SVGColumnChartBuilder)
      ((SVGColumnChartBuilder)lineChart).formatXString(getXFormatString());
    else if (lineChart instanceof SVGLineChartBuilder)
      ((SVGLineChartBuilder)lineChart).formatXString(getXFormatString());
    else if (LOG.isDebugEnabled())
      LOG.debug("Unexpected chart type: " + lineChart.getClass().getName());
  }

  /**
   * Only two entity types have an IP attribute name; the attribute value is returned when present,
   * otherwise null.
   */
  private String getIPAddress(BeanEntity selection) {
    String ipAttrName = null;

    if (selection.getEntityType().equals("STORAGE-StorageArray"))
      ipAttrName = "STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress";
    else if (selection.getEntityType().equals("EquipmentManager"))
      ipAttrName = "RedCell.Config.EquipmentManager_IPAddress";

    BeanAttribute ipAddress = selection.getAttribute(ipAttrName);
    if (ipAddress != null && ipAddress.getValue() != null)
      return ipAddress.getValue();

    return null;
  }

  /**
   * Only equipment managers, ports and interfaces have a name attribute here; the value is
   * returned when present, otherwise null.
   */
  private String getEntityName(BeanEntity selection) {
    String entityNameAttrName = null;

    if (selection.getEntityType().equals("EquipmentManager"))
      entityNameAttrName = "RedCell.Config.EquipmentManager_Name";
    else if (selection.getEntityType().equals("Port"))
      entityNameAttrName = "RedCell.Config.Port_Name";
    else if (selection.getEntityType().equals("Interface"))
      entityNameAttrName = "RedCell.Config.Interface_Name";

    BeanAttribute entityNameAttr = selection.getAttribute(entityNameAttrName);
    if (entityNameAttr != null && entityNameAttr.getValue() != null)
      return entityNameAttr.getValue();

    return null;
  }

  /**
   * Uses catalog text 0 when error is set and text 1 otherwise. The select button is added only
   * when hasReadPermission is true, which it is not in this class. The panel renders only when
   * isSelectionView is true.
   */
  private UIComponent getSelectionView() {

    boolean isError = (error != null);

    String text = (isError ? msg.get(MSGCAT_VIEW_PORTLET, 0) : msg.get(
        MSGCAT_VIEW_PORTLET, 1))
        + " ";

    if (!hasReadPermission()) {
      return Component.panel()
          .ve("rendered", getEL("selectionView"), Boolean.class)
          .add(Component.label().largefont().value(text).error(isError))
          .build();
    }

    return Component
        .panel()
        .ve("rendered", getEL("selectionView"), Boolean.class)
        .add(Component.label().largefont().value(text).error(isError))
        .add(
            Component.button(ButtonType.SELECT).actionListener(
                EL.get(accessor, "selectViewAction"))).build();
  }

  /**
   * Absolute and relative ranges pass through unchanged. Named ones become relative equivalents;
   * for example, LastHour becomes 60 Minutes, not 1 Hour, so getXFormat gives it minute labels.
   * Any other kind, or an exception, yields null.
   */
  private TimeRange getTimeRange(TimeRange range) {
    try {
      if (range.isAbsolute() || range.isRelative()) {
        return range;
      } else if (range.isNamedRelative()) {
        TimeRange ret = new TimeRange(TimeRangeType.Relative);
        switch (range.getTimeFrame()) {
        case Last15Minutes:
          ret.setRange(15, TimeUnit.Minutes);
          break;
        case LastHour:
          ret.setRange(60, TimeUnit.Minutes);
          break;
        case Last6Hours:
          ret.setRange(6, TimeUnit.Hours);
          break;
        case Last24Hours:
          ret.setRange(24, TimeUnit.Hours);
          break;
        case Last5Days:
          ret.setRange(5, TimeUnit.Days);
          break;
        case Last30Days:
          ret.setRange(30, TimeUnit.Days);
          break;
        case Last12Months:
          ret.setRange(12, TimeUnit.Months);
          break;
        }
        return ret;
      } else {
        return null;
      }
    } catch (Exception e) {
      LOG.error("Error getting time range", e);
    }
    return null;
  }

  /**
   * Fixed value per rollup passed to the SVG line chart; MINUTE and TEN_MINUTE share 8.
   * dataPointType must be non-null here.
   */
  private int getGranularity() {
    int granularity = 0;
    // set point range now based on data point type
    switch (dataPointType) {
    case MINUTE:
      granularity = 8;
      break;
    case TEN_MINUTE:
      granularity = 8;
      break;
    case HOURLY:
      granularity = 10;
      break;
    case DAILY:
      granularity = 13;
      break;
    case WEEKLY:
      granularity = 15;
    }
    return granularity;
  }

  /**
   * Absolute ranges are judged by length. For example, a 3-day range is 259,200,000 ms, more than
   * TWO_DAYS (172,800,000), so HOURLY data gets date-plus-hour labels and DAILY data gets day
   * labels. Relative hours, or a single day, use hour labels. Longer days and months depend on
   * whether the rollup is below a day. Other units and errors fall through to minute labels.
   */
  private XFormat getXFormat() {
    try {
      if (timeRange.isAbsolute()) {
        long elapsed = timeRange.getEndTime().getTime()
            - timeRange.getStartTime().getTime();
        if (elapsed < ONE_HOUR) {
          return XFormat.DATE_MINUTES;
        } else if (elapsed <= TWO_DAYS) {
          return XFormat.DATE_HOURS;
        } else if ((dataPointType == TARollupType.HOURLY) || (dataPointType == TARollupType.MINUTE) || (dataPointType
                    == TARollupType.TEN_MINUTE)) {
          return XFormat.DATE_DATE_HOURS;
        }
        return XFormat.DATE_DAY;
      } else if (timeRange.getRelativeTimeUnit() == TimeUnit.Hours) {
        return XFormat.DATE_HOURS;
      } else if (timeRange.getRelativeTimeUnit() == TimeUnit.Days) {
        if (timeRange.getRelativeTimeValue() == 1) {
          return XFormat.DATE_HOURS;
        } else if ((dataPointType == TARollupType.HOURLY) || (dataPointType == TARollupType.MINUTE) || (dataPointType
                    == TARollupType.TEN_MINUTE)) {
          return XFormat.DATE_DATE_HOURS;
        }
        return XFormat.DATE_DAY;
      } else if (timeRange.getRelativeTimeUnit() == TimeUnit.Months) {
        if ((dataPointType == TARollupType.HOURLY) || (dataPointType == TARollupType.MINUTE) || (dataPointType
                    == TARollupType.TEN_MINUTE)) {
          return XFormat.DATE_DATE_HOURS;
        }
        return XFormat.DATE_DAY;
      }
    } catch (Exception e) {
      LOG.error("Error getting x format", e);
    }

    return XFormat.DATE_MINUTES;
  }

  /**
   * Day and minute formats come from dedicated settings; the other formats are converted through
   * getJavaScriptFormat.
   */
  private String getXFormatString() {
    XFormat xFormat = getXFormat();
    if (xFormat == XFormat.DATE_DAY) {
      return PerformanceViewSettings.getDayXFormat();
    } else if (xFormat == XFormat.DATE_MINUTES) {
      return PerformanceViewSettings.getMinuteXFormat();
    }
    return PerformanceViewSettings.getJavaScriptFormat(xFormat);
  }

  /**
   * Unlike isDetail(), this compares the candidate name with the current summaryType, not with the
   * top entry's key; it only needs a non-empty stack. Example: stack non-empty, summaryType
   * Endpoint, candidate "Endpoint" gives true.
   */
  private boolean isDetail(String entityType) {
    if (CollectionUtils.isNotEmpty(contextData)) {
      TAContextDataDTO dataDTO = contextData.peek();
      if (dataDTO != null) {
        return this.summaryType.name().equals(entityType);
      }
    }
    return false;
  }

  /**
   * A null type, which is what previousType holds after a reset, does not count as a series chart.
   */
  private boolean isSeriesType(ChartType type) {
    return (type != null) && (type != ChartType.PIE);
  }

  private boolean isSet(int bit) {
    return BuilderUtil.isSet(options, bit);
  }

  /**
   * timeframePanel must already exist; timeframeAction creates it just before calling this.
   */
  private void loadPopup() {
    popupPanel.header(null, null,
        msg.get(MSGCAT_TIMEFRAME, "title.edit"));
    popupPanel.body(timeframePanel.getComponent());
  }

  /**
   * Each call resets the names and colours to exactly two series, EndpointA and EndpointZ. Every
   * flow becomes one table row and one point. The row's two endpoint columns hold colour codes,
   * and the point's value is the row's queryAttrName total. Flows with direction "atoz" go to A,
   * and all others to Z.
   */
  private void processDetailConversation(TAObjectDTO obj, String columnID) {
    if (obj == null) {
      LOG.error("processDetailConversation object is null");
      return;
    }
    if (series == null) {
      series = new TrafficSeries();
    }
    colorMap.clear();
    String seriesName = "";
    seriesNames.clear();
    seriesName = "EndpointA";
    seriesNames.add("EndpointA");
    series.addMetricName(seriesName);
    colorMap.put(seriesName, ACOLOR);
    seriesName = "EndpointZ";
    seriesNames.add("EndpointZ");
    series.addMetricName(seriesName);
    colorMap.put(seriesName, ZCOLOR);
    List<TAPointDTO> aSeries = Lists.newArrayList();
    List<TAPointDTO> zSeries = Lists.newArrayList();
    List<TAFlowDTO> flows = obj.getFlows();
    for (TAFlowDTO flow : flows) {
      Map<String, Comparable<?>> totalsMap = new LinkedHashMap<String, Comparable<?>>();
      List<TATotalDTO> totals = flow.getTotals();

      totalsMap.put("EndpointA", getColorHex(ACOLOR));
      totalsMap.put("EndpointZ", getColorHex(ZCOLOR));
      totalsMap.put("Direction", flow.getDirection());
      totalsMap.put("TimeBucket", new Date(flow.getTimeBucket()));
      for (TATotalDTO total : totals) {
        totalsMap.put(total.getAttributeName(),
            getComparableValue(total.getAttributeName(), total.getValue()));
      }
      TAPointDTO pt = new TAPointDTO();
      pt.setTime(new Date(flow.getTimeBucket()));
      // The selected total must be a Double or a Long; any other Comparable fails the cast.
      Comparable val = totalsMap.get(queryAttrName);
      pt.setValue(val instanceof Double ? (Double)val : (Long)val);
      if (flow.getDirection().equals("atoz")) {
        aSeries.add(pt);
      } else {
        zSeries.add(pt);
      }
      tableModel.add(totalsMap);
    }
    series.addLine("EndpointA", aSeries);
    series.addLine("EndpointZ", zSeries);
  }

  /**
   * Does nothing until the panel exists. The new combo has no selection, so callers such as
   * entityTypeChanged set one afterwards.
   */
  private void refreshQueryAttrCombo() {
    if (this.queryComboPanel != null) {
      queryComboPanel.getChildren().clear();
      queryComboPanel.getChildren().add(buildQueryAttrCombo());
    }
  }

  private void set(boolean expression, int bit) {
    options = BuilderUtil.set(expression, options, bit);
  }

  private void updateChartTitles() {
    // Fixed margins for every series chart; the bottom one is the no-legend value.
    lineChart.margins(12, 50, BOTTOM_MARGIN_NO_LEGEND, 75);
  }

  /**
   * Walks from the first model row's "dt" to the last in steps set by the rollup, and removes each
   * step that already has a row. Daily and weekly rows are first moved to midnight, or to Sunday
   * midnight. The remaining steps are appended to the given list as rows with every data key set
   * to Double.MAX_VALUE. Rows are then padded to full keys and sorted. Example: MINUTE rows at
   * 10:00 and 10:03 gain rows at 10:01 and 10:02.
   */
  private List<Map<String, Comparable<?>>> processNoDataPoints(List<Map<String, Comparable<?>>> model, TimeRange ntimeRange) {

    Calendar cstart = Calendar.getInstance();
    Calendar cend = Calendar.getInstance();

    List<Date> allDates = Lists.newArrayList();
    List<String> keySet = Lists.newArrayList();
    List<Map<String, Comparable<?>>> newModel = Lists.newArrayList();
    String time_unit = "";

    try {

      if (ntimeRange != null) {
        cstart.setTime(ntimeRange.getStartTime());
        cend.setTime(ntimeRange.getEndTime());
      }

      // Stays at 1 ms when the rollup matches no case, which makes the walk one step per
      // millisecond.
      long interval = 1;

      switch (this.dataPointType) {
      case MINUTE:
        cstart.set(Calendar.SECOND, 0);
        cend.set(Calendar.SECOND, 0);
        interval *= MINUTE;
        break;
      case TEN_MINUTE:
        cstart.set(Calendar.SECOND, 0);
        cend.set(Calendar.SECOND, 0);
        interval *= TEN_MINUTES;
        break;
      case HOURLY:
        cstart.set(Calendar.MINUTE, 0);
        cend.set(Calendar.MINUTE, 0);
        cstart.set(Calendar.SECOND, 0);
        cend.set(Calendar.SECOND, 0);
        interval *= HOUR;
        break;
      case DAILY:
        cstart.set(Calendar.HOUR_OF_DAY, 0);
        cend.set(Calendar.HOUR_OF_DAY, 0);
        cstart.set(Calendar.MINUTE, 0);
        cend.set(Calendar.MINUTE, 0);
        cstart.set(Calendar.SECOND, 0);
        interval *= DAY;
        time_unit = "Daily";
        break;
      case WEEKLY:
        cstart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cstart.set(Calendar.HOUR_OF_DAY, 0);
        cend.set(Calendar.HOUR_OF_DAY, 0);
        cstart.set(Calendar.MINUTE, 0);
        cend.set(Calendar.MINUTE, 0);
        cstart.set(Calendar.SECOND, 0);
        interval *= WEEK;
        time_unit = "Weekly";
        break;
      default:
        break;
      }

      Calendar mstart = Calendar.getInstance();
      Calendar mend = Calendar.getInstance();

      if (CollectionUtils.isNotEmpty(model)) {
        Map<String,Comparable<?>> startMap = model.get(0);
        Map<String,Comparable<?>> endMap = model.get(model.size()-1);

        if (startMap != null && endMap != null) {
          // The model's time key is "dt", and its value must be a Date. Every other key of the
          // first row is treated as a data key that gap rows must carry.
          mstart.setTime((Date)startMap.get("dt"));
          mend.setTime((Date)endMap.get("dt"));

          if (time_unit.equals("Daily")) {
            mstart.set(Calendar.HOUR_OF_DAY, 0);
            mend.set(Calendar.HOUR_OF_DAY, 0);
          }

          if (time_unit.equals("Weekly")) {
            mstart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            mstart.set(Calendar.HOUR_OF_DAY, 0);
            mend.set(Calendar.HOUR_OF_DAY, 0);
          }

          for (String key : startMap.keySet()) {
            if (!key.equals("dt")) keySet.add(key);
          }
        }
      }
      // collect every expected point in time between the first and last model entries
      long curTime = mstart.getTimeInMillis();
      long endTime = mend.getTimeInMillis();

      allDates.add(new Date(curTime));
      // Example: mstart 10:00, mend 10:03 and a one-minute interval add 10:01, 10:02 and 10:03
      // after the 10:00 seed. An empty model starts and ends at the current time, so only one date
      // is collected and no gap rows are added.
      while (curTime <= endTime && (endTime - curTime) >= interval) {
        curTime = curTime + interval;
        allDates.add(new Date(curTime));
      }
      if (CollectionUtils.isNotEmpty(model)) {
        for (Map<String,Comparable<?>> modelMap : model) {
          if (time_unit.equals("Daily")) {
            Calendar ctemp = Calendar.getInstance();
            ctemp.setTime((Date)modelMap.get("dt"));
            ctemp.set(Calendar.HOUR_OF_DAY, 0);
            if (allDates.indexOf(new Date(ctemp.getTimeInMillis())) > -1) {
              allDates.remove(new Date(ctemp.getTimeInMillis()));
            }
          } else if (time_unit.equals("Weekly")) {
            Calendar ctemp = Calendar.getInstance();
            ctemp.setTime((Date)modelMap.get("dt"));
            ctemp.set(Calendar.HOUR_OF_DAY, 0);
            ctemp.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            if (allDates.indexOf(new Date(ctemp.getTimeInMillis())) > -1) {
              allDates.remove(new Date(ctemp.getTimeInMillis()));
            }
          } else {
            // Undated rows are matched by exact Date equality, so rows must fall exactly on
            // interval steps counted from the first row to be recognised.
            if (allDates.indexOf(modelMap.get("dt")) > -1) {
              allDates.remove(modelMap.get("dt"));
            }
          }
        }

        // fill the remaining gaps with placeholder values
        for (Date gap : allDates) {
          Map<String, Comparable<?>> tempMap = Maps.newHashMap();
          tempMap.put("dt", gap);
          for (String key : keySet) {
            tempMap.put(key, Double.MAX_VALUE);
          }
          model.add(tempMap);
        }

      }
      // Any exception before this point leaves newModel as the empty list it started as, so the
      // chart gets no rows.
      newModel = modelIntegrityCheck(model,keySet);
      if (CollectionUtils.isNotEmpty(newModel)){
        Collections.sort(newModel, new SeriesComparator());
      }

    }catch (Exception e) {
      e.printStackTrace();
    }

    return newModel;
  }

  /**
   * Replaces every row that has fewer data keys than keySet (its size minus one, for "dt") with a
   * copy padded with Double.MAX_VALUE. putAll runs after the padding, so existing values win.
   * Example: keySet [A, B] and row {dt, A} give {dt, A, B=MAX_VALUE}.
   */
  private List<Map<String, Comparable<?>>> modelIntegrityCheck(List<Map<String, Comparable<?>>> model, List<String> keySet){
    List<Map<String, Comparable<?>>> tempModel = Lists.newArrayList();
    List<Map<String, Comparable<?>>> removeModel = Lists.newArrayList();
    Map<String, Comparable<?>> newSupMap;

    if(CollectionUtils.isNotEmpty(model)){
      tempModel.addAll(model);
      for(Map<String,Comparable<?>> supMap: model){
        if(supMap.keySet().size()-1 < keySet.size()){
          newSupMap = Maps.newHashMap();
          for(String key: keySet){
            if(!supMap.containsKey(key)){
              newSupMap.put(key, Double.MAX_VALUE);
            }
          }
          newSupMap.putAll(supMap);
          tempModel.add(newSupMap);
          removeModel.add(supMap);
        }
        tempModel.removeAll(removeModel);
      }
    }
    return tempModel;
  }

  /**
   * The help link points to the exporters-by-managed-equipment entry of Portlets.
   */
  @Override
  public String getHelpMarker() {
      return Portlets.TRAFFIC_FLOW_EXPORTERS_BY_MANAGED_EQUIPMENT.getHelpMax();
  }

}
