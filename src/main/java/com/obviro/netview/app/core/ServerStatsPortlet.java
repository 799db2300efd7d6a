/*
 * Builds a cluster-status portlet with four parts: a 3D bar chart of the selected server's total,
 * used and free memory; a paged table of the cluster's servers; a line chart of the selected
 * server's active thread count over time; and a popup holding a ServerLogPanel. Data comes from
 * IServerInfo, using the first authentication from the auth provider. The call order is
 * initialize, then initDataModel (which creates the thread series), then getView. The first
 * getView starts a 30-second cycle in NVThreadService, whose renderView refills the data and
 * reschedules until dispose. Selecting a table row switches both charts to that server, and the
 * log panel reports back through invokeAction.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.Factory;
import com.obviro.mbeans.model.ASClusterStatus;
import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.core.IServerInfo;
import com.obviro.nvsi.core.model.ServerStats;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.context.DisposableBean;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ServerStatsPortlet implements IPortletView, IAsyncView<Boolean>, RowSelectionListener, IActionController<String>,
    DisposableBean {
  public static final String PV_KEY = "ServerStats";
  /**
   * Passed to ThreadSeries, and also used as the per-server height step of the bar chart.
   */
  private static final int CHART_SIZE_CONSTANT = 60;
  private static final String MSGCAT = "portlet.serverstats";
  private static final int LINESIZE = 2;
  private BeanTableBuilder serverTable;

  /**
   * lineChart and barChart stay null until the view is built, and the refresh code skips them
   * until then.
   */
  IBaseLineColumn<?, ?> lineChart;

  /**
   * Set by dispose; once it is true, renderView stops rescheduling.
   */
  boolean disposed;

  /**
   * Keeps getView from starting a second refresh cycle; renderView clears it when a refresh fails.
   */
  private boolean scheduled;

  IMessages msg;
  List<IAuthentication> auths;
  PanelBuilder detailsPanel;
  /**
   * The EL name of this portlet, used by the bindings built here.
   */
  String accessor;
  ServerStats selectedServer;
  /**
   * The row of the selected server in clusterModel, kept across refreshes.
   */
  int serverIndex;
  IAuthProvider provider;
  SVGLineChartBuilder barChart;
  ThreadSeries series;

  private List<ServerStats> clusterModel;
  private SimplePopupBuilder popupPanel;
  private boolean popupPanelVisible = false;
  private ServerLogPanel serverLogPanel = null;
  
  @Override
  public UIComponent getView() {
    // The first call to getView schedules the refresh cycle. renderView then keeps the cycle
    // going.
    if (!scheduled) {
      scheduled = true;
      reschedule();
    }
    return Component.panel()
        .add(buildBarChart())
        .add(buildBottomPanel())
        .build();
  }

  /**
   * Does nothing until initialize has loaded the authentications. An empty server list makes
   * clusterModel.get(0) throw, and renderView turns that into a stopped cycle. Each call appends
   * one point to the series: the current time and the selected server's active thread count.
   */
  @Override
  public void initDataModel() {
    if (auths == null)
      return;

    IServerInfo service = ServiceFactory.get(IServerInfo.class, auths.get(0));
    ASClusterStatus clusterStatus = service.getASClusterStatus();
    setClusterModel(clusterStatus);

    // serverIndex comes from an earlier row selection. If the cluster shrinks below that index,
    // the first server is used instead.
    if (serverIndex >= clusterModel.size())
      serverIndex = 0;
    selectedServer = clusterModel.get(serverIndex);

    if (barChart != null) {
      // after chart built, this can be called to re-read series and make reuse a slice
      barChart.refreshModel();
      barChart.refreshSeries();
    }

    if (series == null) series = new ThreadSeries(CHART_SIZE_CONSTANT);

    double threadCount = clusterModel.get(serverIndex).getActiveThreads();
    series.add(new Date(), threadCount);
    if (lineChart != null) {
      lineChart.refreshModel();
      lineChart.refreshSeries();
    }
  }

  /**
   * accessor is the EL name that later bindings use, and auths must be set here before
   * initDataModel does anything.
   */
  @Override
  public void initialize(String accessor)
      throws Exception {
    this.accessor = accessor;
    msg = MessageFactory.loadAppBundle();
    provider = Factory.getInstance(IAuthProvider.class);
    auths = provider.getAuthentication();
  }

  /**
   * Lays out two columns at 50 percent each: the details panel with the table on the left and the
   * thread chart on the right.
   */
  public UIComponent buildBottomPanel() {
    return Component.panel()
        .style().padding(5).end()
        .add(
            Component
                .grid()
                .cols(2)
                .widthPercent(100)
                .colStyle().widthPercent(50).on(0)
                .colStyle().widthPercent(50).on(1)
                .add(buildDetailsPanel())
                .add(buildLineChart())
        )
        .build();
  }

  /**
   * The panel and popup are created once and retained. Each call clears the panel and adds the
   * form again, so rowSelectionChange can rebuild it. The log button reaches logAction through the
   * accessor EL name.
   */
  private UIComponent buildDetailsPanel() {
    if (detailsPanel == null) {
      detailsPanel = Component.panel()
          .style()
          .bgColor(WebColor.LIGHT_GRAY)
          .border(Border.SOLID.rounded().color(WebColor.LIGHTMED_GRAY))
          .padding(5)
          .margin(Corner.RIGHT, 10)
          .height(220)
          .end()
          .retain();

      popupPanel =
          Component.simplePopup("srvStatsPtltPopPanId")
              .ve("rendered", getAttributeEL("popupPanelVisible"), Boolean.class);
    }
    detailsPanel.clear();

    // The table is built only once and keeps the list that clusterModel held at that time.
    // The periodic refresh refills that same list in place, so the table sees the current servers.
    if (serverTable == null) {
      serverTable =
          Component
              .table()
              .bean("serverTable")
              .paginated(5)
              .rowSelectListener(this)
              .column("partitionName", msg.get(MSGCAT, "servertable.partitionName"))
              .column("current", msg.get(MSGCAT, "servertable.current"), UserColumnFunctions
                  .boolIconState(BoolState.TRUE_ONLY), 60)
              .column("serverType", msg.get(MSGCAT, "servertable.type"))
              .column("server", msg.get(MSGCAT, "servertable.name"))
              .model(clusterModel)
              ;
      serverTable.selectFirstRow();
    }

    detailsPanel.add(
        Component
            .form()
            .add(popupPanel)
            .add(Component
                .panel()
                .style()
                .floating(FloatType.RIGHT)
                .end()
                .add(Component
                    .button()
                    .title(msg.get(MSGCAT, "actions.log"))
                    .image(ButtonImageType.DOCUMENT, msg.get(MSGCAT,
                        "actions.log.tooltip"))
                    .actionListener(EL.get(accessor, "logAction"))))
            .add(serverTable)
    );

    return detailsPanel.build();
  }

  /**
   * numServers is fixed at 1, so the height is 1 * 60 + 100 = 160. The chart's value is bound to
   * selectedServer, which getSelectedServer wraps in a one-element list. A new chart is built on
   * every getView.
   */
  private UIComponent buildBarChart() {
    int numServers = 1;
    String xField = "server";
    barChart = Component.chart()
        .bar3D("stChrt")
        .xField(xField)
        .formatString("#xvalue - #label (#yvalue)")
        .addSeries(msg.get("portlet.serverstats", 4), "totalMemory", WebColor.SKY_BLUE)
        .addSeries(msg.get("portlet.serverstats", 5), "usedMemory", WebColor.RED)
        .addSeries(msg.get("portlet.serverstats", 6), "freeMemory", WebColor.GREEN)
        .animation(false)
        .width(600)
        .height(numServers * CHART_SIZE_CONSTANT + 100)
        .ve("value", getAttributeEL("selectedServer"), List.class);

    return Component.form().add(barChart).build();
  }

  public boolean supportsMultiDomain() {
    return true;
  }

  private String getAttributeEL(String attribute) {
    return EL.get(accessor, attribute);
  }

  private long bytesToMB(long bytes) {
    // values are currently passed through unconverted
    return bytes;
  }

  public PreferenceHook getPreferences() {
    return null;
  }

  /**
   * Pauses for 200 ms; an interrupt is swallowed without restoring the thread's interrupt flag.
   */
  public void onAsyncExecute(Boolean userObject) {
    try {
      Thread.sleep(200);
    }
    catch (InterruptedException e) {}
  }

  /**
   * A refresh that completes schedules the next one 30 seconds later unless dispose has run. The
   * data refresh itself still runs after dispose.
   */
  public void renderView(Boolean userObject) {
    try {
      initDataModel();
    }
    catch (RuntimeException e) {
      // The cycle ends with a failed refresh; the next getView starts it again.
      scheduled = false;
      throw e;
    }
    if (!disposed)
      reschedule();
  }

  /**
   * Asks NVThreadService to schedule this view with a 30-second delay.
   */
  private void reschedule() {
    NVThreadService.scheduleSubmit(this, true, 30L, TimeUnit.SECONDS);
  }

  public boolean isAsyncPreferred() {
    return true;
  }

  /**
   * Only sets the flag, so a refresh already scheduled still runs once and then does not
   * reschedule.
   */
  public void dispose()
      throws Exception {
    disposed = true;
  }

  public List<ServerStats> getClusterModel() {
    return clusterModel;
  }

  /**
   * Copies into a new list, so a server table built earlier keeps the old list and does not see
   * these entries.
   */
  public void setClusterModel(List<ServerStats> clusterModel) {
    this.clusterModel = Lists.newArrayList();
    this.clusterModel.addAll(clusterModel);
  }

  /**
   * Refills the existing list in place so that the table built on it sees the new servers. A node
   * whose name equals the cluster's primary server gets the type "primary appserver", and every
   * other node gets "appserver". Memory values pass through bytesToMB.
   */
  public void setClusterModel(ASClusterStatus stats) {
    if (clusterModel == null)
      clusterModel = Lists.newArrayList();
    else
      clusterModel.clear();
    for (ASClusterStatus.Server server : stats.getServers()) {
      ServerStats node = new ServerStats();
      node.setServer(server.getNodeName());
      node.setCurrent(server.isCurrent());
      node.setActiveThreads(server.getThreadCount());
      node.setMemory(bytesToMB(server.getTotalMem()), bytesToMB(server.getFreeMem()));
      node.setPartitionName(stats.getPartitionName());
      String serverType =
          stats.getPrimaryServer().equals(server.getNodeName()) ? "primary appserver"
              : "appserver";
      node.setServerType(serverType);
      clusterModel.add(node);
    }
  }

  /**
   * Each click makes a new ServerLogPanel with this portlet as its controller, and that panel's
   * Close button comes back through invokeAction. Errors are printed and leave the popup state
   * unchanged.
   */
  public void logAction(ActionEvent e) {
    try {
      serverLogPanel = ServerLogPanel.create(this);
      loadPopup();
      setPopupPanelVisible(true);
    }
    catch (Throwable ex) {
      ex.printStackTrace();
    }
  }

  /**
   * A negative row means no selection and is ignored. The thread series is cleared so the line
   * chart restarts with one point for the newly selected server rather than mixing servers.
   */
  public void rowSelectionChange(SelectionEvent e) {
    int row = e.getSelectedRow();
    if (row >= 0) {
      serverIndex = row;
      selectedServer = clusterModel.get(row);
      buildDetailsPanel();
      if (barChart != null) {
        // after chart built, this can be called to re-read series and make reuse a slice
        barChart.refreshModel();
        barChart.refreshSeries();
      }

      if (lineChart != null) {
        series.clearModel();
        double threadCount = selectedServer.getActiveThreads();
        series.add(new Date(), threadCount);
        lineChart.refreshModel();
        lineChart.refreshSeries();
      }
    }
  }

  /**
   * The bar chart binds its value as a List, so the single selected server is wrapped in a
   * one-element list.
   */
  public List<ServerStats> getSelectedServer() {
    return Lists.newArrayList(selectedServer);
  }

  public boolean isPopupPanelVisible() {
    return popupPanelVisible;
  }

  public void setPopupPanelVisible(boolean popupPanelVisible) {
    this.popupPanelVisible = popupPanelVisible;
  }

  /**
   * Any action from the log panel, including CANCEL from its Close button, just hides the popup.
   */
  public void invokeAction(ACTION action, String model) {
    setPopupPanelVisible(false);
  }

  public String validateAction(ACTION action, String model) {
    return null;
  }

  /**
   * popupPanel exists only after buildDetailsPanel has run, so the view must be built before
   * logAction.
   */
  private void loadPopup() {
    popupPanel.header(null, null, msg.get(MSGCAT, "log.title"));
    popupPanel.body(serverLogPanel.getComponent());
  }

  /**
   * series must exist before this runs, and initDataModel ensures it does. The chart reads its
   * points through the series.model binding, from the same series that initDataModel and
   * rowSelectionChange add to.
   */
  private UIComponent buildLineChart() {
    String lineid = "tcLineChart";
    lineChart =
        Component.chart().lineArea3D(lineid).formatXString(PerformanceViewSettings.getMinuteXFormat())
            .xField(series.getModelPolledKey())
            .height(200)
            .title(msg.get(MSGCAT, 7), "center", 14, WebColor.BLACK).width(300)
                .addSeriesWithOptions("threadcount", series.getModelKey())
                .color(WebColor.SKY_BLUE).lineWidth(LINESIZE).end();
    lineChart.hideLegend();
    lineChart.updateFormatX(XFormat.DATE_MINUTES);
    lineChart.ve("value", getAttributeEL("series.model"), Object.class);
    
    return Component.panel()
        .style()
        .height(220)
        .bgColor(WebColor.WHITE)
        .border(Border.SOLID.rounded().color(WebColor.LIGHTMED_GRAY))
        .padding(5)
        .margin(Corner.RIGHT, 10)
        .end()
        .add(lineChart)
        .build();
  }

  public ThreadSeries getSeries() {
    return series;
  }
}
