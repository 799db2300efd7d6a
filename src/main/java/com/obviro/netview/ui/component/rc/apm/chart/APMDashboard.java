/*
 * Builds, lays out and periodically refreshes a dashboard of performance line charts, pies, gauges
 * and top tables for the selected entities. The charts come either from a saved or template
 * dashboard view's components or from the metric definitions the performance service reports.
 * After selection or setDashboardView, initializeCharts runs createCharts, which feeds
 * processMetricDefinition and getComponentData; each adds a ChartContainer to charts through
 * createModel. getComponent then lays the charts out with buildChartGrid and starts
 * scheduleRefresh, whose asynchronous getData result arrives in serviceAction, goes through
 * updateCharts and schedules the next poll. A chart's position in charts is the index carried by
 * its request and by its result.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.broadscope.pmi.dashboard.APMDashboardViewComponent;
import com.obviro.broadscope.pmi.dashboard.APMThresholdInfo;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs;
import com.obviro.broadscope.pmi.dashboard.IDashboardDefs.ComponentType;
import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.common.collections.Tuples;
import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.SummaryViewFunction;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.schedule.ScheduledItem;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.builder.redcell.APMChartType;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.apm.IAPMDefs;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardUtils;
import com.obviro.netview.ui.component.rc.apm.dashboard.DashboardViewEditPanel;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.core.LayoutUtils;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.monitor.IDashboardService;
import com.obviro.nvsi.monitor.IMonitorDefs;
import com.obviro.nvsi.performance.APMCompositeDataParams;
import com.obviro.nvsi.performance.APMDataParams;
import com.obviro.nvsi.performance.APMDataResult;
import com.obviro.nvsi.performance.APMMetricInfo;
import com.obviro.nvsi.performance.APMRTDashboardView;
import com.obviro.nvsi.performance.CSVExportParams;
import com.obviro.nvsi.performance.IPerformance;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.gauges.GaugeBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.chart3d.ChartSeries;
import com.obviro.web.component.gauges.style.JSGaugeStyle;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.icesoft.faces.context.DisposableBean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Acts as the JSF-bound controller for one dashboard: dispose stops polling, invokeAction receives
 * date-panel and edit-panel actions, serviceAction receives asynchronous data, and
 * isClosePermitted stops polling when the hosting popup closes. Its getters are reached through EL
 * expressions rooted at accessor.
 */
public class APMDashboard implements DisposableBean, IActionController<String>, IAsyncComponent<UIComponent>,
		IPopupContext, IServiceCallback, IPopupCloseHook, IDropinPortletView {

	private static Log LOG = Logger.getLogger(APMDashboard.class);
	/**
	 * Cap on charts in show-performance mode. processMetricDefinition stops once charts holds 12
	 * on the initial build, and getComponentData stops after the chart that brings the count to
	 * 11, because it tests charts.size() + 1.
	 */
	private static final int MAX_CHARTS = 12;
	/**
	 * Read from the show.perf.csvbutton property, default true. When set, every chart cell gets a
	 * CSV export button, and line-chart bodies use the shorter height reserved for a header row.
	 */
	private static boolean showCSVButton;
	/**
	 * Floor for row height in the automatic layout; ColumnStyle.rowHeight never returns less for
	 * it.
	 */
	private static final int MIN_ROW_HEIGHT = 250;
	/**
	 * Floor for row height when a LayoutStyle other than NONE is in use, and also the height
	 * returned when the layout reports zero rows.
	 */
	private static final int MIN_ROW_HEIGHT_CUSTOM = 200;
	/**
	 * Pixels taken from the dashboard height before buildChartGrid shares it among rows.
	 */
	private static final int PADDING = 55;
	/**
	 * Combo value meaning no template. setCurrentTemplate drops the dashboard view when it is
	 * chosen, and the combo shows it as No Template.
	 */
	private static final String DEFAULT_TEMPLATE = "PMDefaultTemplate";
	/**
	 * Edit-mode values. While editMode is EDIT, scheduleRefresh and serviceAction do nothing and
	 * the edit popup renders. DISPLAY is also the id of the dashboard panel.
	 */
	private static final String EDIT = "dashEdit";
	private static final String DISPLAY = "dashDisplay";
	/**
	 * Message category for every numbered msg.get lookup in this class.
	 */
	private static final String MSGCAT = "performance.dashboards";
	/**
	 * Separator inside attribute IDs, series keys and target OIDs. getBaseAttributeID keeps the
	 * text before the third one, and extractAttrName drops the text up to the second one.
	 */
	private static final char DELIM = '~';
	/**
	 * Number of series requested and charted for top-talker dashboards.
	 */
	private static final int TOP_TALKER_COUNT = 5;
	/**
	 * Left margins in pixels. The short one is used for metrics whose units are %, which are also
	 * pinned to a 0 to 100 axis.
	 */
	private static final int DEFAULT_LEFT_MARGIN = 75;
	private static final int SHORT_LEFT_MARGIN = 45;
	/**
	 * Seconds between data polls while the dashboard is displayed.
	 */
	private static final int REFRESH_RATE = 30;
	/**
	 * Time spans in milliseconds. processNoDataPoints picks its step from the cutoffs: spans under
	 * 3 hours get no points, spans under 3 days get hourly points, spans under 210 days get daily
	 * points, and longer spans get none.
	 */
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = MINUTE * 60;
	private static final long DAY = HOUR * 24;
	private static final long PERIOD_MINUTE_CUTOFF = HOUR * 3;
	private static final long PERIOD_HOURLY_CUTOFF = DAY * 3;
	private static final long LAST_SEVEN_MONTH = DAY * 210;
	/**
	 * Static caches, shared by all instances and filled on first use. They map a port or interface
	 * common-type attribute value to the string that createCharts passes as the template ID.
	 */
	private static Map<String, String> portTypeValues;
	private static Map<String, String> interfaceTypeValues;

	static {

		// Evaluated once when the class loads, so later property changes do not reach
		// showCSVButton.
		showCSVButton = AdapterFactory.getProperties().getAsBoolean(
				"show.perf.csvbutton", Boolean.TRUE);
	}

	/**
	 * Column layouts for the automatic grid. Each constant pairs its column count with one CSS
	 * class per column, which buildChartGrid applies through colClasses.
	 */
	enum ColumnStyle {
		ONE(1, new String[] { "apmDash1Col1" }),
		TWO(2, new String[] { "apmDash2Col1", "apmDash2Col2" }),
		THREE(3, new String[] { "apmDash3Col1", "apmDash3Col2", "apmDash3Col3" }),
		FOUR(4, new String[] { "apmDash4Col1", "apmDash4Col2", "apmDash4Col3",
				"apmDash4Col4" });

		int colCount;
		String[] styles;

		ColumnStyle(int colCount, String[] styles) {

			this.colCount = colCount;
			this.styles = styles;
		}

		public int colCount() {
			return colCount;
		}

		public String[] styles() {
			return styles;
		}

		/**
		 * Row height for the automatic layout: the usable height divided by ceil(childCount /
		 * colCount) rows, less 22 pixels, but never below MIN_ROW_HEIGHT. Example: with 1200
		 * usable pixels, 2 charts in TWO make 1 row of 1178, and 5 charts make 3 rows of 1200 / 3
		 * - 22 = 378. No charts, or any error, gives 250.
		 */
		public int rowHeight(int height, int width, int childCount) {

			try {
				if (childCount == 0) {
					return MIN_ROW_HEIGHT;
				}

				int rows = (int) Math.ceil((double) childCount / colCount);
				return Math.max(MIN_ROW_HEIGHT, ((height / rows) - 22));
			} catch (Throwable t) {
				LOG.error("Error calculating rowHeight childCount = "
						+ childCount + " colcount = " + colCount, t);
			}
			return MIN_ROW_HEIGHT;
		}
		/**
		 * Row height for a LayoutStyle grid, where the layout supplies the row count. Zero rows
		 * gives 200, and a single row in portlet mode is fixed at 600. Otherwise it is the usable
		 * height per row less 22, with a floor of 200; for example 545 over 2 rows gives 272 - 22
		 * = 250.
		 */
		public int rowHeight(int height, int rows, boolean isPortletMode) {

			if (rows == 0) {
				return MIN_ROW_HEIGHT_CUSTOM;
			}

			if (isPortletMode & rows == 1) {
				return 600;
			}

			return Math.max(MIN_ROW_HEIGHT_CUSTOM, ((height / rows) - 22));
		}
	}

	/**
	 * Moves BAR components after all other types and treats every other pair as equal.
	 * Collections.sort is stable, so the remaining charts keep their order.
	 */
	private class ChartComparator implements Comparator<ChartContainer> {
		public int compare(ChartContainer o1, ChartContainer o2) {

			IDashboardDefs.ComponentType c1 = o1.componentType;
			IDashboardDefs.ComponentType c2 = o2.componentType;

			if (c1 != c2) {
				if (c1 == IDashboardDefs.ComponentType.BAR) {
					return 1;
				} else if (c2 == IDashboardDefs.ComponentType.BAR) {
					return -1;
				}
			}
			return 0;
		}
	}

	/**
	 * Orders thresholds by ascending minimum, with null minimums last. The difference is cast to
	 * int, so minimums less than 1 apart compare as equal and keep their input order.
	 */
	private class ThresholdComparator implements
			Comparator<APMThresholdInfo> {
		public int compare(APMThresholdInfo o1, APMThresholdInfo o2) {

			Double d1 = o1.getMinValue();
			Double d2 = o2.getMinValue();

			if (d1 != null && d2 != null) {
				return (int) (d1 - d2);
			} else if (d1 != null) {
				return -1;
			} else if (d2 != null) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Per-chart state. Exactly one of chartView, pieChartView, tableView or gauge is filled by the
	 * builder that adds the container. The request fields (attributeIDs, localEntityOIDs,
	 * seriesIDs, compositeMap, topTalkerCount, top, forceOverall, isAggregate) are what
	 * getDataParams turns into a new request on each poll.
	 */
	public class ChartContainer {

		APMChartView chartView = null;
		APMPieChartView pieChartView = null;
		APMTableView tableView = null;
		/**
		 * Metric definitions keyed by base attribute ID, used for titles and pie labels when a
		 * component has several attributes.
		 */
		Map<String, APMMetricInfo> defsMap = null;
		/**
		 * Base attribute ID mapped to composite series names. When present on a composite chart,
		 * getDataParams sends an APMCompositeDataParams built from it.
		 */
		Map<String, List<String>> compositeMap = null;
		boolean showLabel = false;
		/**
		 * Targets for this chart. Null makes getDataParams and updateCharts fall back to the
		 * dashboard's entityOids.
		 */
		List<String> localEntityOIDs = null;
		/**
		 * Composite series to keep. With forceOverall set, updateCharts drops any returned key
		 * that contains '~' and is not listed here.
		 */
		List<String> seriesIDs = null;
		String componentTitle = null;
		ComponentType componentType = ComponentType.LINE;
		GaugeBuilder gauge = null;
		List<String> attributeIDs = null;
		boolean forceOverall = false;
		boolean isBool = false;
		boolean isAggregate = false;
		/**
		 * Series count, used by getRowHeights to enlarge rows for charts with many series.
		 */
		int numSeries = 1;
		int topTalkerCount;
		boolean isComposite = false;
		boolean isSpecialTargets = false;
		boolean isComponentTitleSet = false;
		/**
		 * Flags read once the first data arrive in getComponentData. They tell it to recount
		 * series from the result, to drop result keys that the single series ID does not end with,
		 * and, when the first attribute is a VRF one, to replace the targets with the result's
		 * keys.
		 */
		boolean isUpdateSeries = false;
		boolean isRemoveUnusedKeys = false;
		boolean isCheckSpecialTargets = true;
		int percentile;
		double minValue;
		double maxValue;
		/**
		 * Set for multi-attribute composite components, whose seriesIDs are filled from the keys
		 * of the first result.
		 */
		boolean isUpdateCompositeSeriesIDs = false;
		String tosValue = null;
		/**
		 * Sort direction sent with top-talker requests; getComponentData sets it to true when the
		 * component's at-risk order is 1.
		 */
		boolean top = true;

		public APMChartView getChartView() {

			return chartView;
		}

		public APMPieChartView getPieChartView() {

			return pieChartView;
		}
	}

	/**
	 * Defaults to a standalone dashboard with every mode flag off and the default date range.
	 */
	public APMDashboard() {

		this(false, false, false, null);
	}

	public APMDashboard(boolean isPortletMode, boolean isShowPerformance) {

		this(isPortletMode, isShowPerformance, false, null);
	}

	public APMDashboard(boolean isPortletMode, boolean isShowPerformance,
			boolean isTopTalkers) {

		this(isPortletMode, isShowPerformance, isTopTalkers, null);
	}

	public APMDashboard(boolean isPortletMode, boolean isShowPerformance,
			Date start, Date end) {

		this(isPortletMode, isShowPerformance, false, new APMDateRange(start,
				end));
	}

	/**
	 * Registers this object under accessor, the root of every EL expression that getEL builds. The
	 * performance and DSI services are looked up eagerly, and a null date range becomes the
	 * default APMDateRange.
	 */
	public APMDashboard(boolean isPortletMode, boolean isShowPerformance,
			boolean isTopTalkers, APMDateRange dateRange) {

		ComponentRegistry.register(accessor, this);
		this.isPortletMode = isPortletMode;
		this.isShowPerformance = isShowPerformance;
		this.isTopTalkers = isTopTalkers;
		charts = Lists.newArrayList();
		this.dateRange = dateRange;

		if (this.dateRange == null) {
			this.dateRange = new APMDateRange();
		}

		getService();
		getDSIService();
		msg = MessageFactory.loadByType("PMDashboardView");
	}

	/**
	 * Listener of the pencil button. It switches to edit mode, which fills and shows the edit
	 * popup.
	 */
	public void actionProps(ActionEvent e) {

		setEditMode(EDIT);
	}

	/**
	 * Cancels the pending poll and clears schedule. serviceAction treats a null schedule as the
	 * signal to ignore any result still on its way.
	 */
	public void cancelSchedule() {

		if (LOG.isDebugEnabled()) {
			LOG.debug("entering cancelSchedule");
		}

		if (schedule != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cancelling schedule");
			}

			ServiceExecutor.cancelSchedule(schedule, true);
		}
		schedule = null;
	}

	/**
	 * Stores the new context. Only when a poll is pending and there are charts does it cancel the
	 * poll, fetch data synchronously for the new context, apply the results and restart the
	 * 30-second cycle, so an idle dashboard is not started here.
	 */
	public void changeWebContext(IWebContext webContext) {

		this.webContext = webContext;

		if (schedule != null) {
			cancelSchedule();

			if (!charts.isEmpty()) {
				List<APMDataParams> params = getDataParams();
				List<APMDataResult> results = perfService.getData(webContext,
						pollingPeriod, params);
				updateCharts(results);
				scheduleRefresh(REFRESH_RATE);
			}
		}
	}

	public void clearCharts() {

		if (charts != null) {

			charts.clear();
		}
	}

	// cleanup when component is going away
	public void dispose() throws Exception {

		// Cancelling first keeps a new poll from being queued; shutDown then makes updateCharts
		// and serviceAction stop before clearCharts empties the list.
		cancelSchedule();
		shutDown = true;
		clearCharts();
	}

	public List<ChartContainer> getCharts() {

		return charts;
	}

	/**
	 * Message set by createCharts when a single-entity top-talker dashboard has nothing to show;
	 * null while no abort is pending.
	 */
	public String getAbortMsg() {

		if (isAbort) {
			return abortMsg;
		} else {
			return null;
		}
	}

	/**
	 * Builds the whole dashboard UI and starts polling. The date panel and template combo are
	 * created once and reused, while the chart grid and legend are rebuilt into chartHolderPanel
	 * and legendPanel, which updateDashboardView later clears and refills. Portlet mode returns
	 * the panel alone. Otherwise the pencil button and legend are added, and everything is wrapped
	 * together with the edit popup that setEditMode needs.
	 */
	public UIComponent getComponent() {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Entering getComponent");
		}

		// An aborted build shows the message, closes the hosting popup and returns an empty label
		// instead of a dashboard.
		if (isAbort) {
			Notify.getInstance().error(abortMsg);
			close();
			return Component.label().build();
		}

		if (datePanel == null) {
			datePanel = new APMDashboardDateTimePanel(EL.chain(accessor,
					"dashDatePanel"), this);
		}

		if (templateCombo == null) {
			// The combo's value binding goes through getCurrentTemplate and setCurrentTemplate,
			// and partialSubmit submits each change at once.
			templateCombo = Component.comboSelection("templateCombo").retain()
					.ve("disabled", getEL("comboDisabled"), Boolean.class)
					.ve("value", getEL("currentTemplate"), String.class)
					.partialSubmit(true);
		}

		// The title can change after a template is applied, so the popup title is refreshed on
		// every build.
		if (popup != null) {
			popup.setTitle(getTitle());
		}

		// The grid must exist before updateTemplateCombo runs. That method may call
		// setCurrentTemplate and so updateDashboardView, which clears chartHolderPanel and
		// legendPanel.
		GridBuilder grid = buildChartGrid();
		chartHolderPanel = (HtmlPanelGroup) Component.panel().add(grid).build();
		legendPanel = (HtmlPanelGroup) Component.panel().add(getLegend())
				.build();
		updateTemplateCombo();
		String style = null;

		// A drop-in portlet fills its host's width. Otherwise a positive height fixes the panel
		// height with vertical scrolling; for example, height 600 gives
		// height:600px;overflow-x:hidden; overflow-y:auto;.
		if (isDropinPortlet) {
			style = "width:100%;overflow-x:hidden;";
		} else {
			style = height > 0 ? String.format("height:%dpx;", height) : "";
			style = style.concat("overflow-x:hidden; overflow-y:auto;");
		}
		UIComponent dashPanel = null;

		if (isPortletMode) {

			// Portlet layout: the date and template header is left out for drop-in portlets, there
			// is no edit button or legend, and the whole panel renders only while
			// isDashPanelVisible holds.
			dashPanel = Component
					.panel()
					.id(DISPLAY)
					.styleCSS(style)
					.ve("rendered", getEL("dashPanelVisible"), Boolean.class)
					.add(!isDropinPortlet,
							Component.panel().hoverHighlightStyle()
									.styleCSS("margin-bottom:30px;padding-bottom:10px;")
									.add(Component.grid().cols(2).style().widthPercent(98).end()
											.add(datePanel.getComponent())
									.add(Component
											.grid()
											.cols(2)
											.ve("rendered",
													getEL("template"),
													Boolean.class)
											.style()
											.floating(FloatType.RIGHT)
											.end()
											 .add(Component.text().h4().value("Template: "))
											.add(templateCombo)))).add(chartHolderPanel).build();
		}
		 else {

			dashPanel = Component
					.panel()
					.id(DISPLAY)
					.styleCSS(style)
					.add(Component
							.panel()
							
							.hoverHighlightStyle()
							.add(Component
									.grid()
									.cols(2)
									.style()
									.widthPercent(98)
									.end()
									.add(datePanel.getComponent())
									.add(Component
											.panel()
											.ve("rendered", getEL("editButtonVisible"),
													Boolean.class)
											.style()
											.floating(FloatType.RIGHT)
											.end().add(Component.button().image(ButtonImageType.PENCIL, msg.get(MSGCAT, 4))
											.immediate(true).actionListener(getEL("actionProps"))))
									.add(Component
											.grid()
											.cols(2)
											.ve("rendered",
													getEL("template"),
													Boolean.class)
											.style()
											.floating(FloatType.RIGHT)
											.end()
											 .add(Component.text().h4().value("Template: "))
											.add(templateCombo))).add(legendPanel))
					.add(chartHolderPanel).build();
		}

		// Starts the 30-second poll. scheduleRefresh does nothing while there are no charts or the
		// editor is open.
		scheduleRefresh(REFRESH_RATE);

		if (isPortletMode) {
			return dashPanel;
		} else {
			// The popup renders only in edit mode, and setEditMode fills its header and body, so
			// it has to be built before the pencil button is used.
			popupPanel = Component.simplePopup("APMDashPopPanId").ve(
					"rendered", EL.get(accessor, "popupPanelVisible"),
					Boolean.class);

			PanelBuilder pnl = Component.panel().autoPanelWidth().add(dashPanel)
					.add(popupPanel);
			UIComponent comp = pnl.build();

			if (LOG.isDebugEnabled()) {
				LOG.debug("Leaving getComponent");
			}
			return comp;
		}
	}

	public String getCurrentTemplate() {

		return currentTemplate;
	}

	public APMDashboardDateTimePanel getDashDatePanel() {

		return datePanel;
	}

	public String getDateDisplayString() {

		return dateDisplayString;
	}

	public String getEditMode() {

		return editMode;
	}

	public DashboardViewEditPanel getEditPanel() {

		return editPanel;
	}

	/**
	 * Resolves the context's ID through getBeanEntity. An ID that cannot be resolved leaves the
	 * list empty, and get(0) then throws.
	 */
	public String getEntityDisplayString(IWebContext context) {

		BeanEntity entity = getEntityList(
				Lists.newArrayList(context.getId())).get(0);
		return getEntityDisplayString(entity);
	}

	/**
	 * Resolves each ID through the getBeanEntity cache and drops those that do not resolve, so the
	 * result can be shorter than the input and positions need not match. Any error is logged, and
	 * the entities found so far are returned.
	 */
	public List<BeanEntity> getEntityList(List<String> entityIDs) {

		List<BeanEntity> entityList = Lists.newArrayList();
		try {
			if (entityIDs.size() > 0) {

				for (String myEntityID : entityIDs) {

					BeanEntity beanEntity = getBeanEntity(myEntityID);
					if (beanEntity != null) {
						entityList.add(beanEntity);
					} else {
						if (LOG.isDebugEnabled()) {
							LOG.debug("beanEntity for id: " + myEntityID
									+ " is null");
						}
					}
				}
			}
		} catch (Throwable t) {
			LOG.error("Error getting entity list", t);
		}

		return entityList;
	}

	/**
	 * Picks the legend. With no charts it shows a message. Custom dashboards get a legend for the
	 * equipment or container context, or a message when nothing is selected or the legend is off.
	 * One selected entity gets a single-entity legend, and several entities with displayLegend set
	 * get an eight-column grid of color swatches and names.
	 */
	public UIComponent getLegend() {

		if (charts.size() == 0) {
			return Component
					.panel()
					.add(Component.label().value(msg.get(MSGCAT, 7)))
					.build();
		}

		if (isCustom) {
			if (webContext != null) {
				// An equipment context shows that entity with label 15, even when the selection
				// holds other entities.
				if ("EquipmentManager".equals(webContext.getEntityType())) {
					return getSingleEntityLegend(getEntityList(
							Lists.newArrayList(webContext
									.getId())).get(0), msg.get(MSGCAT, 15));
				} else if ("Container".equals(webContext.getEntityType())) {

					BeanSummary summary = (BeanSummary) Registry.getValue(
							RegistryType.SUMMARY_BEAN, webContext.getId());
					if (summary != null) {
						if (!isPortletMode) {
							return Component
									.panel()
									.add(Component.label().value(
											msg.get(MSGCAT, 8,
													summary.getName())))
									.build();
						} else {
							return Component.grid().cols(2).add(
									Component.label().value(msg.get(MSGCAT, 15))
											.style().margin(Corner.RIGHT, 4)
											.end()).add(
									SummaryViewFunction.create()
											.noIconFloat(true).apply(summary))
									.build();
						}

					}
				}
			}

			// Reached for custom dashboards whose context is neither equipment nor a container
			// with a registered summary, or that have no context at all.
			if (selection.size() == 0 || !displayLegend) {

				return Component.panel()
						.add(Component.label().value(msg.get(MSGCAT, 9)))
						.build();
			}
		}

		// One selected entity gets its legend whatever displayLegend is; several entities without
		// displayLegend get an empty panel.
		if (selection.size() == 1) {

			return getSingleEntityLegend(selection.get(0));

		} else if (selection.size() > 1 && displayLegend) {

			GridBuilder titleGrid = Component.grid().cols(2)
					.colStyle().width(40).on(0);
			titleGrid.add(Component.label().style().margin(0, -10, 0, 0).end()
					.value("Legend:"));
			GridBuilder legend = Component.grid().id("apmDashlgnd").cols(
					8);
			// The swatch color is the palette entry at the entity's first index in selection,
			// modulo the palette size, so with a palette of n colors the entity after the nth
			// repeats the first color.
			for (BeanEntity entity : selection) {

				legend.add(Component
						.grid()
						.cols(2)
						.add(Component.panel().style().size(10, 10)
								.padding(0).margin(0, 0, 0, 10)
								.border(Border.SOLID.rounded(5))
								.bgColor(IAPMDefs.colors.get(selection.indexOf(entity) % IAPMDefs.colors.size()))
								.end())
						.add(getLegendLabel(entity)));
			}
			return titleGrid.add(legend).build();
		}
		return Component.panel().build();
	}

	public String getLoadingText() {

		return msg.get(MSGCAT, 17);
	}

	public String getPortletTitle() {

		return getTitle();
	}

	/**
	 * Title precedence: the template title or saved view name when a view is loaded. Otherwise it
	 * is a selected dashboard-view entity's name (wrapped by message 3 when copying), a top-talker
	 * or single-entity title, a summary of several entities, or message 16 when nothing is
	 * selected.
	 */
	public String getTitle() {

		if (dashboardView != null) {
			if (isTemplate) {
				return templateTitle;
			} else {

				return dashboardView.getViewName();
			}
		} else {
			if (selection != null && selection.size() != 0) {

				if (selection.size() == 1) {
					BeanEntity entity = selection.get(0);
					if (entity.getEntityType().equals("PMDashboardView")) {
						if (isCopy) {
							return msg.get(MSGCAT, 3, entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name"));
						} else {
							return entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
						}
					} else if (isTopTalkers) {
						return msg.get(MSGCAT, 11,
								getEntityDisplayString(selection.get(0)));
					} else {

						return msg.get(MSGCAT, 1,
								getEntityDisplayString(selection.get(0)));
					}
				} else {

					return getMultiSelectDisplayString();
				}
			} else {

				return msg.get(MSGCAT, 16);
			}
		}
	}

	/**
	 * Stacks a grey legend bar, the date footer and the dashboard itself. getComponent runs here,
	 * so this also starts polling.
	 */
	public UIComponent getView() {

		return Component.panel()
				.add(
						Component
								.panel()
								.style()
								.margin(Corner.BOTTOM, 5)
								.end()
								.hoverHighlightStyle()
								.background(WebColor.LIGHT_GRAY)
								.border(
										Border.SOLID.color(WebColor.BLACK))
								.add(
										Component
												.panel()
												.add(getLegend())
												.styleCSS(
														"float:left;line-height:200%;"))
								.add(
								Component.panel().styleCSS(
										"height:0px;width:0px;clear:both;"))).add(getFooter()).add(getComponent()).build();
	}

	/**
	 * Entry point for building the chart models. It has to run before getComponent, which only
	 * lays out the charts already in charts.
	 */
	public void initDataModel() {

		initializeCharts();
	}

	/**
	 * Sets up a drop-in portlet. It repeats the constructor's setup under the given accessor, with
	 * portlet mode on and show-performance and top-talker modes off, then selects the entity,
	 * which loads its dashboard view when the entity is one.
	 */
	public void initialize(String accessor, BeanEntity entity) throws Exception {

		this.accessor = accessor;
		isDropinPortlet = true;
		ComponentRegistry.register(accessor, this);
		isPortletMode = true;
		isShowPerformance = false;
		isTopTalkers = false;
		charts = Lists.newArrayList();
		dateRange = new APMDateRange();
		getService();
		getDSIService();
		msg = MessageFactory.loadByType("PMDashboardView");
		selection(Lists.newArrayList(entity));
	}

	/**
	 * Reads the comma-separated show.perf.exclude property into excludeAttrs, trimming each entry;
	 * when the property is absent, a single display name is excluded. createCharts consults the
	 * list only in show-performance mode, and any error during the build is logged rather than
	 * thrown.
	 */
	public void initializeCharts() {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Entering initalizeCharts");
		}

		try {
			excludeAttrs = Lists.newArrayList();
			String excludeList = AdapterFactory.getProperties().get(
					"show.perf.exclude");
			if (excludeList != null) {
				StringTokenizer tokens = new StringTokenizer(excludeList, ",");

				while (tokens.hasMoreTokens()) {
					excludeAttrs.add(tokens.nextToken().trim());
				}
			} else {
				excludeAttrs.add("Availability Confidence (%)");
			}
			createCharts(true);
		} catch (Throwable t) {

			LOG.error("Error initializing charts", t);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Out of initializeCharts");
		}
	}

	/**
	 * Called before the hosting popup closes. It stops polling and allows the close.
	 */
	public boolean isClosePermitted() {

		cancelSchedule();
		return true;
	}

	public boolean isComboDisabled() {

		return comboDisabled;
	}

	/**
	 * Custom and template dashboards hide the pencil button.
	 */
	public boolean isEditButtonVisible() {

		return !(isCustom || isTemplate);
	}

	public boolean isPopupPanelVisible() {

		return editMode.equals(EDIT);
	}

	public boolean isTemplate() {

		return isTemplate;
	}

	/**
	 * handles the actions of the date panel and of the edit panel
	 */
	public void invokeAction(IActionController.ACTION action, String model)

	{

		// Date-panel actions come first. An UPDATE with a changed range stores it in the view,
		// tells the listener and keeps it in overrideDateRange so a later createCharts reuses it.
		// It then re-derives the axis format and polls again after one second. Any other
		// date-panel action is ignored.
		if (model.equals("dateTimePanel")) {

			if (action == IActionController.ACTION.UPDATE) {

				APMDateRange myDateRange = datePanel.getDateRange();

				if (!myDateRange.equals(dateRange)) {

					dateRange = myDateRange;
					// setDateRange writes into the view, so a dashboard view must be loaded when
					// the range changes.
					setDateRange(dashboardView, dateRange);

					if (dateChangeListener != null) {
						overrideDateRange = dateRange;
						dateChangeListener.rangeChanged(dashboardView,
								dateRange);
					}

					cancelSchedule();

					XFormat oldXFormat = xFormat;
					updateXFormat(dateRange.getStart(), dateRange.getEnd());

					// When the axis format changes, show-performance mode rebuilds the dashboard
					// for the first selected entity. Otherwise each line chart just switches its
					// format, format string and granularity.
					if (oldXFormat != xFormat) {
						if (isShowPerformance) {
							if (dashboardView != null) {
								BeanEntity myEntity = selection.get(0);
								dashboardView
										.setEntityIDs(Lists
												.newArrayList(myEntity
														.getEntityID()));
							}
							updateDashboardView();
						} else {

							for (ChartContainer chartContainer : charts) {
								if (chartContainer.chartView != null) {
									chartContainer.chartView
											.updateXFormat(xFormat);
									chartContainer.chartView
											.updateXFormatString(xFormatString);
									chartContainer.chartView
											.updateGranularity(granularity);
								}
							}
						}
					}
					// One second rather than 30, so the new range shows almost at once.
					scheduleRefresh(1);
				}
			}
			return;
		}

		// Edit-panel actions: UPDATE saves the view with a notice and rebuilds the dashboard.
		// CANCEL closes the popup only when createCharts opened the editor for a new view. Every
		// path then returns to display mode and resumes polling.
		if (action == IActionController.ACTION.UPDATE) {

			saveView(true);
			updateDashboardView();
		} else if (action == IActionController.ACTION.CANCEL) {

			if (switchToEdit) {

				close();
			}
		} else {

			LOG.warn("Unexpected action: " + action);
		}

		switchToEdit = false;
		setEditMode(DISPLAY);
		scheduleRefresh(REFRESH_RATE);
	}

	/**
	 * A single dashboard-view entity loads that view instead of being charted. Its layout, its
	 * top-talker type and its entities (the default entity when set, else the view's list) replace
	 * the selection. In copy mode the view is renamed to defaultViewName and keeps its entities as
	 * an explicit list. Any other input, including null, is stored as the selection unchanged.
	 */
	public void selection(List<BeanEntity> selection) {

		if (selection != null && selection.size() == 1) {

			BeanEntity entity = selection.get(0);
			if (entity != null && entity.getEntityType().equals("PMDashboardView")) {

				findView = false;
				dashboardView = getDashboardService()
						.getDashboardView(selection.get(0).getEntityID());
				int layoutType = dashboardView.getLayoutType();

				if (layoutType > 0) {

					// layoutType indexes LayoutStyle by ordinal; 0 leaves the current layoutStyle
					// unchanged.
					layoutStyle = LayoutStyle.values()[layoutType];
				}

				if (dashboardView.getViewType() == IDashboardDefs.DashboardViewType.TOP_TALKERS) {

					isTopTalkers = true;
				}

				List<String> entityIDs = Lists.newArrayList();
				String entityID = dashboardView.getDefaultEntity();

				if (entityID != null && !entityID.isEmpty()) {
					entityIDs.add(entityID);
				} else {
					entityIDs.addAll(dashboardView.getEntityIDs());
				}

				if (isCopy) {
					dashboardView.setViewName(defaultViewName);
					dashboardView.setDefaultEntity("");
					dashboardView.setEntityIDs(entityIDs);
				}
				updateEntityList(entityIDs);
				return;
			}
		}
		this.selection = selection;
	}

	/**
	 * Callback for a scheduled getData. Results arriving in edit mode or after cancelSchedule are
	 * dropped. Otherwise the charts are updated and the next 30-second poll is scheduled, unless
	 * the dashboard has been disposed. A missing result schedules nothing, which ends the polling
	 * cycle until another caller schedules one.
	 */
	public void serviceAction(IServiceEvent event) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Entering serviceAction");
		}

		if (editMode.equals(EDIT)) {
			return;
		}

		if (schedule == null) {
			return;
		}

		if (event != null && event.getResult() != null) {

			@SuppressWarnings("unchecked")
			List<APMDataResult> results = (List<APMDataResult>) event
					.getResult();
			updateCharts(results);

			if (shutDown) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("serviceAction shutting down");
				}
				return;
			}
			scheduleRefresh(REFRESH_RATE);
		}
	}

	public void setComboDisabled(boolean comboDisabled) {

		this.comboDisabled = comboDisabled;
	}

	public void setCopy(boolean isCopy) {

		this.isCopy = isCopy;
	}

	/**
	 * Bound to the template combo; choosing the current value does nothing. Otherwise the combo is
	 * disabled, polling stops and the selection is narrowed to the view's first entity. Then
	 * either the view is dropped for the default date range (No Template), or the named template
	 * is loaded for the first selected entity. The dashboard is rebuilt and polled after one
	 * second; errors are printed, and the combo is enabled again.
	 */
	public void setCurrentTemplate(String currentTemplate) {

		if (currentTemplate != null && currentTemplate.equals(this.currentTemplate)) {

			return;
		}

		setComboDisabled(true);

		try {

			this.currentTemplate = currentTemplate;
			cancelSchedule();
			if (dashboardView != null
					&& dashboardView.getEntityIDs().size() > 0) {
				String entityID = dashboardView.getEntityIDs().get(0);
				updateEntityList(Lists.newArrayList(entityID));
			}

			if (this.currentTemplate.equals(DEFAULT_TEMPLATE)) {

				dashboardView = null;
				dateRange = new APMDateRange();
				if (datePanel == null) {
					datePanel = new APMDashboardDateTimePanel(EL.chain(
							accessor, "dashDatePanel"), this);
				}
				datePanel.setDisplayString(dateRange.toString());
				datePanel.updateDateRange(dateRange);
				setDateDisplayString(dateRange.toString());
			} else {

				dashboardView = getDashboardService()
						.getDashboardFromTemplateByName(this.currentTemplate);
				if (CollectionUtils.isNotEmpty(selection)) {
					BeanEntity myEntity = selection.get(0);
					dashboardView.setEntityIDs(Lists
							.newArrayList(myEntity.getEntityID()));
				}
			}
			updateDashboardView();
			scheduleRefresh(1);

		} catch (Throwable t) {

			t.printStackTrace();
		}

		setComboDisabled(false);
	}

	/**
	 * Looks up a saved view by name. A null or unknown name leaves dashboardView null and returns
	 * false.
	 */
	public boolean setDashboardView(String view) {

		boolean success = false;
		findView = false;
		dashboardView = view == null ? null : getDashboardService()
				.getDashboardViewByName(view);

		if (dashboardView != null) {

			setDashboardView(dashboardView);
			success = true;
		}
		return success;
	}

	/**
	 * Installs a view directly. findView is cleared so createCharts does not search for a
	 * template, the view's layout is applied, and its default entity, or else its entity list,
	 * becomes the selection.
	 */
	public void setDashboardView(APMDashboardView view) {

		findView = false;
		dashboardView = view;

		if (dashboardView != null) {

			int layoutType = dashboardView.getLayoutType();

			if (layoutType > 0) {

				layoutStyle = LayoutStyle.values()[layoutType];
			}

			List<String> entityIDs = Lists.newArrayList();
			String entityID = dashboardView.getDefaultEntity();

			if (entityID != null && !entityID.isEmpty()) {
				entityIDs.add(entityID);
			} else {
				entityIDs.addAll(dashboardView.getEntityIDs());
			}
			updateEntityList(entityIDs);
		}
	}

	public void setDateChangeListener(
			IAPMDateRangeChangeListener dateRangeChangeListener) {

		dateChangeListener = dateRangeChangeListener;
	}

	public void setDateDisplayString(String dateDisplayString) {

		this.dateDisplayString = dateDisplayString;
	}

	public void setDefaultViewName(String defaultViewName) {

		this.defaultViewName = defaultViewName;
	}

	/**
	 * Keeps a copy, so labels that updateLabelsMap adds later do not change the caller's map.
	 */
	public void setLabelsMap(Map<String, String> lblMap) {

		labelsMap = Maps.newHashMap(lblMap);
	}

	/**
	 * Entering EDIT builds the 780 by 600 edit panel once, loads the current view into it and
	 * fills the popup. That popup is built by getComponent, which must therefore have run in
	 * non-portlet mode.
	 */
	public void setEditMode(String editMode) {

		if (editMode.equals(EDIT)) {

			if (editPanel == null) {
				editPanel = new DashboardViewEditPanel(EL.chain(accessor,
						"editPanel"), EDIT, this);
				editPanel.height(600);
				editPanel.width(780);
			}
			editPanel.setDashboardView(dashboardView);
			popupPanel.header(null, null, msg.get(MSGCAT, 13));
			popupPanel.body(editPanel.getComponent());
		}
		this.editMode = editMode;
	}

	public void setEditPanel(DashboardViewEditPanel editPanel) {

		this.editPanel = editPanel;
	}

	public void setHandler(IDataSourceHandler<List<BeanEntity>> handler) {

		this.handler = handler;
	}

	public void setoverrideDateRange(APMDateRange overrideDateRange) {

		this.overrideDateRange = overrideDateRange;
	}

	/**
	 * Registers this object as the popup's close hook, so the popup can consult isClosePermitted,
	 * which stops polling.
	 */
	public void setPopupReference(IPopupPanel<?, ?> popup) {

		this.popup = popup;
		this.popup.registerCloseHook(this);
	}

	/**
	 * Empties the current selection list in place, then selects the resolved entity. An ID that
	 * does not resolve leaves a selection holding one null entry.
	 */
	public void setSelectionFromEntityID(String entityID) {

		if (selection == null) {

			selection = Lists.newArrayList();
		}
		selection.clear();
		selection(Lists.newArrayList(getBeanEntity(entityID)));
	}

	public void setSize(int width, int height) {

		this.height = height;
		this.width = width;
	}

	public void setSuppressTableForm(boolean suppressTableForm) {

		this.suppressTableForm = suppressTableForm;
	}

	public void setWebContextForTarget(String targetOID) {
		webContext = createWebContextForTarget(targetOID);
	}

	public void setWebContext(IWebContext webContext) {
		this.webContext = webContext;
	}

	public void showTitle(boolean showTitle) {

		this.showTitle = showTitle;
	}

	/**
	 * Accepts every action by returning null for each.
	 */
	public String validateAction(IActionController.ACTION action,
			String model) {

		return null;
	}

	boolean showTitle = true;
	/**
	 * Set by createCharts when it creates a new view for lack of metrics; a CANCEL from the editor
	 * then closes the popup.
	 */
	boolean switchToEdit = false;
	boolean transparent;
	/**
	 * Entities being charted. Their order sets entityOids, the legend colors, and which entity
	 * counts as first for templates and top-talker requests.
	 */
	List<BeanEntity> selection;
	IPerformance perfService;
	IDashboardService dashboardService;
	IDSIService dsiService;
	/**
	 * Reset to true at the start of createCharts, then taken from the view. Composite requests and
	 * composite series building run only while it is true.
	 */
	boolean showComposites = true;
	private IWebContext webContext;
	IMessages msg;
	/**
	 * Either EDIT or DISPLAY.
	 */
	String editMode = DISPLAY;
	HtmlPanelGroup chartHolderPanel;
	HtmlPanelGroup legendPanel;
	String defaultViewName = "";
	String dateDisplayString = "None";
	boolean isCopy = false;
	private int height = 600;
	private int width = 800;
	/**
	 * Built charts. A chart's position is the index on its data request and on the matching
	 * result, and it is also part of its EL id and its export-button id.
	 */
	List<ChartContainer> charts;
	/**
	 * True when several entities are selected. It hides each chart's own legend in favour of the
	 * shared swatch legend.
	 */
	private boolean displayLegend;
	/**
	 * Window last used for data. getDataParams stores it already shifted by 30 seconds, and
	 * updateCharts uses it for chart date ranges and gap points.
	 */
	private Date startDate = null;
	private Date endDate = null;
	/**
	 * Target OID mapped to the display label of a special-target series, filled by setLabelsMap
	 * and updateLabelsMap.
	 */
	private Map<String, String> labelsMap = null;

	/**
	 * EL root of this controller; only initialize changes it.
	 */
	String accessor = "apmDashController";
	/**
	 * OIDs of the selection, refreshed by createCharts; the default targets for charts that carry
	 * none.
	 */
	List<String> entityOids;
	IPopupPanel<?, ?> popup;
	/**
	 * Pending poll, or null when none; serviceAction ignores results while it is null.
	 */
	ScheduledItem schedule;

	private boolean suppressTableForm = false;
	private XFormat xFormat = XFormat.DATE_MINUTES;
	private String xFormatString = null;

	private APMDateRange dateRange;

	// if specified will override dateRange when creating dash - used to set
	// date range on draw to a different time than dateRange
	private APMDateRange overrideDateRange;
	/**
	 * True until a view is installed explicitly. While it is set, createCharts searches for a
	 * template or default view, and only on the initial build.
	 */
	private boolean findView = true;
	private boolean isPortletMode;
	/**
	 * Cache of resolved entities keyed by ID. getBeanEntity stores only successful lookups, so
	 * unresolved IDs are retried each time.
	 */
	private Map<String, BeanEntity> entityMap = Maps.newHashMap();
	private boolean isTopTalkers = false;

	private IAPMDateRangeChangeListener dateChangeListener = null;
	/**
	 * Display settings read once, when the instance is created.
	 */
	private boolean yAxisClip = PerformanceViewSettings.isYAxisClip();
	private boolean use24HrClock = PerformanceViewSettings.isUse24HrClock();
	private int equipDisplay = PerformanceViewSettings.getEqpDisplay();
	private int portDisplay = PerformanceViewSettings.getPortDisplay();
	private boolean showThresholds = PerformanceViewSettings
			.isShowThresholds();
	private boolean useCanvas = PerformanceViewSettings.isUseCanvas();
	/**
	 * Data source of a custom view. getDataParams maps 0 to automatic rollup, 2 to hourly and 3 to
	 * daily. processNoDataPoints makes no gap points for 1, and updateXFormat keys the axis format
	 * on this value.
	 */
	private int pollingPeriod = 0;
	/**
	 * Granularity passed to the charts. updateXFormat sets it to 0 unless the data source or
	 * DashboardUtils gives another value.
	 */
	private int granularity = 0;
	private String currentTemplate = DEFAULT_TEMPLATE;
	private String templateTitle;
	private boolean comboDisabled;
	private boolean isTemplate;
	/**
	 * When set, isDashPanelVisible hides the portlet dashboard while there are no charts.
	 */
	private boolean hideDatePanelIfNoData = false;

	/**
	 * Grid id, and the prefix of each chart cell's id.
	 */
	static final String DashboardID = "apmDash";

	private DashboardViewEditPanel editPanel;
	private SimplePopupBuilder popupPanel;
	private APMDashboardDateTimePanel datePanel = null;
	private ComboSelectBuilder templateCombo = null;
	/**
	 * Other template names offered in the combo. They are taken from a template view's entity list
	 * before that list is pointed at the selected entities.
	 */
	private List<String> alternateTemplates = null;

	private APMDashboardView dashboardView;
	private boolean showSummaryTable = false;

	private boolean shutDown = false;
	/**
	 * Column count of the last grid built, passed to each line chart.
	 */
	private int gridColumnCount = 0;

	/**
	 * Attributes that sortDefs puts ahead of all others in the automatic dashboard.
	 */
	private static final String[] preferredAttrArray = {
			"Calc.Recv Bandwidth Use", "Calc.Packets Total Count",
			"Calc.Xmit Bandwidth Use", "1.3.6.1.2.1.2.2.1.14",
			"Calc.BW Xmit bps",
			"1.3.6.1.2.1.2.2.1.10",
			"Calc.BW Xmit",
			"Calc.BW Recv",
			"Calc.Percent Packet Loss",
			"Calc.Overall Bandwidth Use",
			"1.3.6.1.2.1.2.2.1.16",
			"1.3.6.1.2.1.2.2.1.20",
			"Calc.BW Recv bps" };

	private static final List<String> preferredAttrs = Lists
			.newArrayList(preferredAttrArray);

	/**
	 * True when the loaded view supplies its own components. It changes legends and titles, and
	 * whether charts are re-sorted.
	 */
	private boolean isCustom = false;

	private boolean isShowPerformance = false;
	/**
	 * Cleared for automatic layouts that contain an at-risk component or a component with more
	 * than two entities; getColumnStyle then allows three columns only in portlet mode.
	 */
	private boolean allowThreeColumns = true;

	/**
	 * Set by initialize. A drop-in portlet omits the header and the per-chart title rows, and may
	 * use four columns.
	 */
	private boolean isDropinPortlet = false;

	private IDataSourceHandler<List<BeanEntity>> handler;

	private List<String> excludeAttrs;

	/**
	 * Null or NONE means the automatic ColumnStyle layout. Any other value comes from the view and
	 * drives LayoutUtils.
	 */
	private LayoutStyle layoutStyle;

	/**
	 * Set by createCharts when a single top-talker entity yields no charts; getComponent then
	 * shows abortMsg and closes the popup.
	 */
	private boolean isAbort;

	private String abortMsg;

	private void close() {

		if (popup != null) {

			popup.close();
		}
	}

	/**
	 * True when both lists hold the same entity IDs in the same order; a size difference returns
	 * false at once. updateCharts uses it to rebuild an at-risk chart when its top entities
	 * change, even if only their order does.
	 */
	private boolean compareEntities(List<BeanEntity> oldEntities,
			List<BeanEntity> newEntities) {

		if (oldEntities != null && newEntities != null
				&& oldEntities.size() != newEntities.size()) {

			return false;
		}

		for (int i = 0; i < oldEntities.size(); i++) {

			if (!oldEntities.get(i).getEntityID()
					.equals(newEntities.get(i).getEntityID())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * White panel around a chart's body. It takes 89% of the cell height when a title row sits
	 * above it, else 99%, and outside portlet mode it also gets a rounded border.
	 */
	private PanelBuilder componentPanel(boolean showLabel) {

		if (isPortletMode) {
			return Component.panel().style().bgColor(WebColor.WHITE)
					.heightPercent(showLabel ? 89 : 99).end();
		} else {
			return Component.panel().style().bgColor(WebColor.WHITE)
					.border(Border.SOLID.rounded())
					.heightPercent(showLabel ? 89 : 99).end();
		}
	}

	/**
	 * Context whose type and sender are EquipmentManager and whose ID is the target. It is used
	 * where a component must be fetched for a single target.
	 */
	private IWebContext createWebContextForTarget(String targetOID)
	{
		IWebContext wc = new WebContext("EquipmentManager");
		wc.setEntityType("EquipmentManager");
		wc.setSenderType("EquipmentManager");
		wc.setId(targetOID);

		return wc;
	}

	/**
	 * Appends the chart and gives its view an id built from its position; for example, the third
	 * chart gets an EL path ending in charts[2].chartView or charts[2].pieChartView, and table
	 * views get the position as their index. The position is fixed at the moment the chart is
	 * added.
	 */
	private void createModel(ChartContainer chartContainer) {

		charts.add(chartContainer);

		if (chartContainer.pieChartView != null) {

			String chartAccessor = EL.chain(accessor, "charts["
					+ (charts.size() - 1) + "].pieChartView");
			chartContainer.pieChartView.setId(chartAccessor);
		} else if (chartContainer.tableView != null) {

			chartContainer.tableView.setTableIndex(charts.size() - 1);
		} else {

			String chartAccessor = EL.chain(accessor, "charts["
					+ (charts.size() - 1) + "].chartView");
			if (chartContainer.chartView != null) {

				chartContainer.chartView.setId(chartAccessor);
				chartContainer.chartView.setTableIndex(charts.size() - 1);
			}
		}
	}

	/**
	 * Drops everything up to and including the second '~'. Example: A~B~C~D gives C~D. With fewer
	 * separators, indexOf returns -1 and substring(0) keeps the string, so A~B gives B and A stays
	 * A.
	 */
	private String extractAttrName(String attrName) {

		String s = attrName;
		for (int i = 0; i < 2; i++) {

			int index = s.indexOf(DELIM);
			s = s.substring(index + 1);
		}

		return s;
	}

	/**
	 * When a result carries no data, gives every key one zero-valued point stamped now, so a pie
	 * over several attributes still gets an entry for each. A result with data is left alone. All
	 * keys share the same point object.
	 */
	private void fixEmptyResult(APMResult result, Set<String> keySet) {

		Map<String, List<APMDataPoint>> m = result.getDataMap();
		Date now = new Date();
		APMDataPoint pt = new APMDataPoint();
		pt.setTimePolled(now);
		pt.setValue(0D);

		if (m == null || m.isEmpty()) {

			if (m == null) {

				m = Maps.newHashMap();
				result.setDataMap(m);
			}

			for (String key : keySet) {

				m.put(key, Lists.newArrayList(pt));
			}
		}
	}

	// return base attribute part
	private String getBaseAttributeID(String attributeID) {

		// Keeps the text before the third '~', which strips a composite series suffix. Example:
		// m~x~y~s1 gives m~x~y, while m~x~y and anything with fewer separators come back
		// unchanged.
		String baseID = new String(attributeID);
		int fromIndex = 0;
		for (int i = 0; i < 3; i++) {

			int index = baseID.indexOf(DELIM, fromIndex);
			if (index < 0) {

				break;
			}

			if (i == 2) {

				baseID = baseID.substring(0, index);
				break;
			}
			fromIndex = index + 1;
		}

		return baseID;
	}

	/**
	 * Resolves an entity by ID. It tries the cache first, then the type from the registry's
	 * summary (FCSwitch is fetched as EquipmentManager) with the DSI service, and as a last try
	 * the type from DSI summaries. Only successful lookups are cached, and null is returned when
	 * none succeeds.
	 */
	private BeanEntity getBeanEntity(String entityID) {

		BeanEntity beanEntity = entityMap.get(entityID);

		if (beanEntity != null) {
			return beanEntity;
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("getting bean summary for entityID: " + entityID);
		}

		BeanSummary summary = (BeanSummary) Registry.getValue(
				RegistryType.SUMMARY_BEAN, entityID);

		if (LOG.isDebugEnabled()) {
			LOG.debug("bean summary = " + summary);
		}

		String type = null;
		if (summary != null) {
			type = summary.getEntityType();

			if (LOG.isDebugEnabled()) {
				LOG.debug("entity type = " + type);
			}

			if (type.equals("FCSwitch")) {
				type = "EquipmentManager";
			}
		}

		if (type != null) {

			if (LOG.isDebugEnabled()) {
				LOG.debug("calling getEntityByID type = " + type
						+ " entityID = " + entityID);
			}

			beanEntity = getDSIService().getEntityByID(
					type, null, entityID);
			if (LOG.isTraceEnabled()) {
				LOG.trace("after getEntityByID beanEntity = " + beanEntity);
			}
		}

		if (beanEntity != null) {
			entityMap.put(entityID, beanEntity);
		} else {

			if (LOG.isDebugEnabled()) {
				LOG.debug("getting entity type from DSI");
			}

			Map<String, BeanSummary> sums = getDSIService()
					.getSummaries(Lists.newArrayList(entityID));

			if (sums != null && sums.size() > 0) {
				BeanSummary sum = sums.get(entityID);
				type = sum.getEntityType();

				if (type != null) {

					beanEntity = getDSIService().getEntityByID(
							type, null, entityID);
					if (beanEntity != null) {

						entityMap.put(entityID, beanEntity);
					}
				}
			}
		}
		return beanEntity;
	}

	/**
	 * Column choice for the automatic layout. Four columns are used only for a drop-in portlet
	 * with more than 12 charts. Three are used for 7 or more charts when three are allowed or in
	 * portlet mode, two for any other count of 2 or more, and one otherwise. Top-talker dashboards
	 * never get more than two.
	 */
	private ColumnStyle getColumnStyle(int chartCount) {

		if (!isTopTalkers && isDropinPortlet && chartCount > 12) {
			return ColumnStyle.FOUR;
		} else if (!isTopTalkers && (allowThreeColumns || isPortletMode)
				&& chartCount >= 7) {
			return ColumnStyle.THREE;
		} else if (chartCount >= 2) {
			return ColumnStyle.TWO;
		} else {
			return ColumnStyle.ONE;
		}
	}

	private IDashboardService getDashboardService() {

		if (dashboardService == null) {

			dashboardService = ServiceFactory
					.get(IDashboardService.class);
		}

		return dashboardService;
	}

	/**
	 * Reads the view's stored range, the reverse of setDateRange. Timespan type 1 is a relative
	 * duration of timeBack in timespanUnits, type 2 is a fixed start and end, and anything else
	 * gives the default range.
	 */
	public static APMDateRange getDateRange(APMDashboardView dashboardView) {

		APMDateRange dateRange = null;
		if (dashboardView.getTimespanType() == 1) {
			TimeDuration duration = new TimeDuration(dashboardView.getTimeBack(),
					TimeUnit.fromIntValue(dashboardView.getTimespanUnits()));
			dateRange = new APMDateRange(duration);
		} else if (dashboardView.getTimespanType() == 2) {
			dateRange = new APMDateRange(dashboardView.getStartDate(),
					dashboardView.getEndDate());
		} else {
			dateRange = new APMDateRange();
		}
		return dateRange;
	}

	/**
	 * Rebuilds one request per chart for each poll. The range is refreshed and then shifted 30
	 * seconds later, so 12:00:00 to 12:30:00 is requested as 12:00:30 to 12:30:30, and that window
	 * is kept in startDate and endDate for updateCharts. index counts every chart, including
	 * skipped ones, so each request's index is its chart's position.
	 */
	private List<APMDataParams> getDataParams() {

		// pollingPeriod values other than 0, 2 and 3 leave the rollup cleared.
		dateRange.clearRollup();

		if (pollingPeriod == 0) {
			dateRange.rollupAuto();
		} else if (pollingPeriod == 2) {
			dateRange.rollupHourly();
		} else if (pollingPeriod == 3) {
			dateRange.rollupDaily();
		}

		dateRange.update();
		Date start = dateRange.getStart();
		Date end = dateRange.getEnd();
		start = new Date(start.getTime() + 30000);
		end = new Date(end.getTime() + 30000);
		startDate = start;
		endDate = end;
		List<APMDataParams> params = Lists.newArrayList();
		int index = -1;

		for (ChartContainer chartContainer : charts) {
			index++;
			List<String> localEntityOIDs = null;
			if (chartContainer.localEntityOIDs != null) {
				localEntityOIDs = Lists.newArrayList(chartContainer.localEntityOIDs);
			} else {
				localEntityOIDs = Lists.newArrayList(entityOids);
			}
			// Dial, pie and top-table charts use the same operators that their builder in
			// getComponentData chose; line charts rebuild their request from the chart view's
			// metrics and flags.
			if (chartContainer.componentType == ComponentType.DIAL) {
				APMDataParams ps = new APMDataParams(
						APMDataParams.OperatorType.ByAttr,
						chartContainer.attributeIDs, localEntityOIDs,
						null, start, end, 0, false);
				ps.setIndex(index);
				ps.setTitle(chartContainer.componentTitle);
				params.add(ps);
			} else if (chartContainer.componentType == ComponentType.PIE) {
				APMDataParams ps;

				// A pie over several attributes is requested per equipment. A single composite
				// attribute uses the chart's own targets and its series filter.
				if (chartContainer.attributeIDs.size() > 1) {

					ps = new APMDataParams(
							APMDataParams.OperatorType.ByEquip,
							chartContainer.attributeIDs, localEntityOIDs, null, start,
							end, 0, false, 1);
				} else {
					if (chartContainer.isComposite) {

						ps = new APMDataParams(
								APMDataParams.OperatorType.Composite,
								chartContainer.attributeIDs, chartContainer.localEntityOIDs,
								chartContainer.seriesIDs, start, end, 0,
								chartContainer.forceOverall);
					} else {

						ps = new APMDataParams(
								APMDataParams.OperatorType.ByAttr,
								chartContainer.attributeIDs, localEntityOIDs,
								null, start, end, 0, false, 1);
					}
				}
				ps.setIndex(index);
				ps.setTitle(chartContainer.componentTitle);
				params.add(ps);
			} else if (chartContainer.componentType == IDashboardDefs.ComponentType.TOP_TABLE) {
				APMDataParams ps = new APMDataParams(
						APMDataParams.OperatorType.Table,
						chartContainer.attributeIDs, localEntityOIDs,
						null, start, end, chartContainer.topTalkerCount,
						false, 1);
				ps.setIndex(index);
				ps.setTitle(chartContainer.componentTitle);
				params.add(ps);
			} else {
				APMChartView chartView = chartContainer.chartView;
				try {

					int aggregate = chartContainer.isAggregate ? 2 : 0;
					APMDataParams dataParam = null;

					// A chart without a line view gets no request. The loop index still advances,
					// so later requests keep their chart positions.
					if (chartView == null) {

						if (LOG.isDebugEnabled()) {
							LOG.debug("chartView is null");
						}
						continue;
					} else if (chartContainer.componentType == ComponentType.AT_RISK) {

						// At-risk charts ask for the top talkers of their first metric with no
						// entity list, using the configured count and direction.
						dataParam = new APMDataParams(
								APMDataParams.OperatorType.TopTalker,
								Lists.newArrayList(chartView.getMetrics()[0]), null,
								null, start, end, chartContainer.topTalkerCount,
								false, 0, chartContainer.top);
					} else if (chartContainer.componentType == ComponentType.AT_RISK_CHILDREN) {

						// At-risk-children charts ask for the top children of their first target;
						// with no target, no request is built.
						if (localEntityOIDs != null && !localEntityOIDs.isEmpty()) {

							dataParam = new APMDataParams(
									APMDataParams.OperatorType.TopChildren,
									Lists.newArrayList(chartView.getMetrics()[0]),
									Lists.newArrayList(localEntityOIDs.get(0)), null, start,
									end, chartContainer.topTalkerCount, false, 0, chartContainer.top);
						}

					} else if (chartView.isSpecialTargets()) {
						
						// Special-target charts: composite requests keep their series filter, a
						// single target is requested per equipment with all metrics, and several
						// targets are requested by the first metric.
						if (chartView.isComposite() && showComposites) {
							
							dataParam = new APMDataParams(
									APMDataParams.OperatorType.Composite,
									Lists.newArrayList(chartView.getMetrics()),
									localEntityOIDs,
									chartContainer.seriesIDs, start, end, 0,
									chartContainer.forceOverall, aggregate);
						} else if (chartView.getSpecialTargetOids().size() == 1) {

							dataParam = new APMDataParams(
									APMDataParams.OperatorType.ByEquip,
									Lists.newArrayList(chartView.getMetrics()),
									chartView.getSpecialTargetOids(), null, start,
									end, 0, false);
						} else {
							dataParam = new APMDataParams(
									APMDataParams.OperatorType.ByAttr,
									Lists.newArrayList(chartView.getMetrics()[0]),
									chartView.getSpecialTargetOids(), null, start,
									end, 0, false);
						}
					} else if (localEntityOIDs == null || localEntityOIDs.isEmpty()) {
						
						// Without targets, only aggregate charts get a request, sent with a single
						// empty entity ID.
						if (chartContainer.isAggregate) {
							dataParam = new APMDataParams(
									APMDataParams.OperatorType.ByEquip,
									Lists.newArrayList(chartView.getMetrics()),
									Lists.newArrayList(""), null, start,
									end, 0, false, aggregate);
						}
					} else {
						// Composite charts send their composite map whole when they have one, and
						// otherwise a composite request by the first metric. Several metrics are
						// requested per equipment for the first target, and a single metric across
						// all targets. The final argument is 2 for aggregate charts and 0
						// otherwise, as in getComponentData.
						if (chartView.isComposite() && showComposites) {
							if (chartContainer.compositeMap != null) {
								dataParam = new APMCompositeDataParams(
										chartContainer.compositeMap,
										chartContainer.localEntityOIDs, 
										start, end);
							}
							else {
							dataParam = new APMDataParams(
									APMDataParams.OperatorType.Composite,
									Lists.newArrayList(chartView.getMetrics()[0]),
									localEntityOIDs,
									chartContainer.seriesIDs, start, end, 0,
									chartContainer.forceOverall, aggregate);
							}
						} else if (chartView.getMetrics().length > 1) {

							dataParam = new APMDataParams(
									APMDataParams.OperatorType.ByEquip,
									Lists.newArrayList(chartView.getMetrics()),
									Lists.newArrayList(localEntityOIDs
											.get(0)), null, start, end, 0, false,
									aggregate);
						} else {
							dataParam = new APMDataParams(
									APMDataParams.OperatorType.ByAttr,
									Lists.newArrayList(chartView.getMetrics()[0]),
									localEntityOIDs, null, start, end, 0, false, aggregate);
						}
					} 

					if (dataParam == null) {

						LOG.error("params is null");
					} else {
						dataParam.setIndex(index);
						dataParam.setTitle(chartContainer.componentTitle);
					}
					params.add(dataParam);
				} catch (Exception ex) {

					ex.printStackTrace();
				}
			}
		}
		return params;
	}

	/**
	 * Last point of the first series in the map's iteration order, or 0 when there is none.
	 */
	private double getDialValue(APMResult result) {

		double value = 0;
		Map<String, List<APMDataPoint>> data = result.getDataMap();

		if (data != null && data.size() > 0) {

			List<APMDataPoint> l = data.values().iterator().next();
			if (l.size() > 0) {

				APMDataPoint pt = l.get(l.size() - 1);
				value = pt.getValue();
			}
		}

		return value;
	}

	private IDSIService getDSIService() {

		if (dsiService == null) {

			dsiService = ServiceFactory
					.get(IDSIService.class);
		}

		return dsiService;
	}

	/**
	 * EL expression for a property of this controller under accessor; for example,
	 * getEL("comboDisabled") binds through isComboDisabled.
	 */
	private String getEL(String attribute) {
		return EL.get(accessor, attribute);
	}

	/**
	 * Label for an entity by type. Ports and interfaces use their device description when
	 * portDisplay is 1 and it is not empty, and their name otherwise. A few types use one fixed
	 * attribute. Everything else uses the equipment IP address, or its name when there is no
	 * address or equipDisplay is 1. Null gives an empty string.
	 */
	private String getEntityDisplayString(BeanEntity beanEntity) {

		if (beanEntity == null) {
			return "";
		}

		if (beanEntity.getEntityType().equals("Port")) {
			String name = null;
			if (portDisplay == 1) {

				name = beanEntity
						.getValue("RedCell.Config.Port_DeviceDescription");
			}

			if (StringUtils.isNotEmpty(name)) {
				return name;
			} else {
				return beanEntity
						.getValue("RedCell.Config.Port_Name");
			}
		}

		if (beanEntity.getEntityType().equals("Interface")) {
			String name = null;
			if (portDisplay == 1) {

				name = beanEntity
						.getValue("RedCell.Config.Interface_DeviceDescription");
			}

			if (StringUtils.isNotEmpty(name)) {
				return name;
			} else {
				return beanEntity
						.getValue("RedCell.Config.Interface_Name");
			}
		}

		if (beanEntity.getEntityType().equals("STORAGE-StorageArray")) {
			return beanEntity.getValue("STORAGE-StorageArray$$RedCell.Config.EquipmentManager_IPAddress");
		}

		if (beanEntity.getEntityType().equals("OWServerStatus")) {
			return beanEntity
					.getValue("com.obviro.broadscope.monitor.serverstatus.model.ServerStatus_ipAddress");
		}

		if (beanEntity
				.getEntityType()
				.equals("com.obviro.redcell.inventory.group.EquipmentGroupObject")) {
			return beanEntity.getValue("RC_EquipmentGroup_Name");
		}

		if (beanEntity.getEntityType().equals("OWServerStatus")) {
			return beanEntity
					.getValue("com.obviro.broadscope.monitor.serverstatus.model.ServerStatus_ipAddress");
		}

		if (beanEntity.getEntityType().equals("SC_Service")) {
			return beanEntity.getValue("com.obviro.redcell.service.Service_Name");
		}

		String name = beanEntity.getValue("RedCell.Config.EquipmentManager_IPAddress");
		if (name == null || equipDisplay == 1) {

			name = beanEntity.getValue("RedCell.Config.EquipmentManager_Name");
		}
		return name;
	}

	/**
	 * Calendar icon followed by the current date-range text.
	 */
	private UIComponent getFooter() {

		return Component
				.panel()
				.style()
				.margin(Corner.TOP, 5)
				.end()
				.add(Component.image()
						.imagePath("/images/application/calendar-blue.png")
						.textRight())
				.add(Component.label().value(getDateDisplayString())
						.largefont().noLineHeight()).build();
	}

	/**
	 * Port and interface labels carry the registry summary name as a tooltip, so a summary must be
	 * registered for them.
	 */
	private LabelBuilder getLegendLabel(BeanEntity entity) {

		if (entity.getEntityType().equals("Interface")
				|| entity.getEntityType().equals("Port")) {

			BeanSummary sum = (BeanSummary) Registry.getValue(
					RegistryType.SUMMARY_BEAN, entity.getEntityID());
			return Component.label().value(getEntityDisplayString(entity))
					.title(sum.getName()).style().margin(0, 0, 0, 5).end();
		}

		return Component.label().value(getEntityDisplayString(entity)).style()
				.margin(0, 0, 0, 5).end();
	}

	/**
	 * Lists the first names and counts the rest. Two or three entities are all listed and use
	 * message 1. Four or more list only the first two, so five entities give "a, b" with 3 others
	 * through message 2.
	 */
	private String getMultiSelectDisplayString() {

		BeanEntity entity = selection.get(0);
		StringBuffer buf = new StringBuffer("");
		int others = selection.size() - 2;
		for (int i = 0; i < selection.size(); i++) {

			entity = selection.get(i);
			buf.append(getEntityDisplayString(entity));

			if (selection.size() > 3 && i == 1) {
				break;
			} else if (i < selection.size() - 1) {
				buf.append(", ");
			}
		}

		if (others > 1) {
			return msg.get(MSGCAT, 2, buf.toString(), others + "");
		} else {
			return msg.get(MSGCAT, 1, buf.toString());
		}
	}
	/**
	 * Computes one height per layout row from the base height. Aggregate charts raise their row by
	 * 15 pixels per series. When neither the shared legend nor canvas is used, charts with more
	 * than 4 series add numSeries / divisor * 24. Example: base 250 in two columns (divisor 3)
	 * with a 9-series chart gives 250 + 3 * 24 = 322. A row's height is stored when the next
	 * position starts a new row or the last chart is reached.
	 */
	private List<Integer> getRowHeights(int rh, int numcols) {

		List<Integer> rowHeights = Lists.newArrayList();
		int row = 0;
		int col = 0;
		int currentRowHeight = rh;
		// Three or more columns use divisor 2 and fewer use 3; the smaller divisor adds more
		// height per series.
		int divisor = numcols >= 3 ? 2 : 3;

		for (int i = 0; i < charts.size(); i++) {

			ChartContainer chartContainer = charts.get(i);

			if (chartContainer.isAggregate) {

				int newHeight = rh + chartContainer.numSeries * 15;
				currentRowHeight = Math.max(currentRowHeight, newHeight);
			} else if (!displayLegend && !useCanvas
					&& chartContainer.numSeries > 4) {

				int newHeight = rh
						+ (int) (((double) chartContainer.numSeries / divisor) * 24);
				currentRowHeight = Math.max(currentRowHeight, newHeight);
			}

			Tuples.T2<Integer, Integer> next = LayoutUtils
					.getNextRowAndColumn(layoutStyle, numcols, row, col);

			if (next.e0 > row || i == charts.size() - 1) {

				rowHeights.add(currentRowHeight);
				currentRowHeight = rh;
			}

			row = next.e0;
			col = next.e1;
		}

		return rowHeights;
	}

	private IPerformance getService() {

		if (perfService == null) {

			perfService = ServiceFactory
					.get(IPerformance.class);
		}

		return perfService;
	}

	private UIComponent getSingleEntityLegend(
			BeanEntity entity) {

		return getSingleEntityLegend(entity, msg.get(MSGCAT, 10));
	}

	/**
	 * Outside portlet mode, only ports and interfaces with a summary get the summary view; in
	 * portlet mode any entity with a summary does. Everything else gets message 8 with the entity
	 * label.
	 */
	private UIComponent getSingleEntityLegend(
			BeanEntity entity, String label) {

		BeanSummary summary = (BeanSummary) Registry.getValue(
				RegistryType.SUMMARY_BEAN, entity.getEntityID());

		if (!isPortletMode) {
			if ((entity.getEntityType().equals("Port") || entity.getEntityType()
					.equals("Interface"))
					&& summary != null) {
				return Component
						.grid()
						
						.cols(2)
						.add(Component.label().value(label).style()
								.margin(Corner.RIGHT, 4).end())
						.add(SummaryViewFunction.create(true).apply(summary))
						.build();
			}
		} else if (summary != null) {
			return Component
					.grid()
					
					.cols(2)
					.add(Component.label().value(label).style()
							.margin(Corner.RIGHT, 4).end())
					.add(SummaryViewFunction.create().noIconFloat(true)
							.apply(summary)).build();
		}

		return Component
				.panel()
				
				.add(Component.label().value(
						msg.get(MSGCAT, 8, getEntityDisplayString(entity))))
				.build();
	}

	/**
	 * Sets the axis format and granularity from pollingPeriod. 2 (hourly) shows date and hours for
	 * spans of a day or more, and hours otherwise. 3 uses days with granularity 13. 4 falls
	 * through to the day format of 5 and 6 while keeping granularity 15. Any other value lets
	 * DashboardUtils derive both from the span.
	 */
	private void updateXFormat(Date start, Date end) {

		granularity = 0;

		switch (pollingPeriod) {
		case 2:
			long elapsed = end.getTime() - start.getTime();

			if (elapsed >= DAY) {

				xFormat = XFormat.DATE_DATE_HOURS;
				xFormatString = getXFormatString(xFormat);
			} else {

				xFormat = XFormat.DATE_HOURS;
				xFormatString = XFormat.DATE_HOURS.javaScriptFormat();
			}
			break;
		case 3:

			granularity = 13;
			xFormat = XFormat.DATE_DAY;
			xFormatString = getXFormatString(xFormat);
			break;
		case 4:
			granularity = 15;
		case 5:
		case 6:
			xFormat = XFormat.DATE_DAY;
			xFormatString = getXFormatString(xFormat);
			break;
		default:
			xFormat = DashboardUtils.getXFormat(start, end);
			granularity = DashboardUtils.getGranularity(start, end);
			xFormatString = getXFormatString(xFormat);
		}
	}

	/**
	 * Day, minute and date-hour formats come from the performance view settings; any other format
	 * uses its own JavaScript pattern.
	 */
	private String getXFormatString(XFormat xFormat) {

		if (xFormat == XFormat.DATE_DAY) {
			return PerformanceViewSettings.getDayXFormat();
		} else if (xFormat == XFormat.DATE_MINUTES) {
			return PerformanceViewSettings.getMinuteXFormat();
		} else if (xFormat == XFormat.DATE_DATE_HOURS) {
			return PerformanceViewSettings.getJavaScriptFormat(xFormat);
		}

		return xFormat.javaScriptFormat();
	}

	/**
	 * Cell panel at the row's height. Outside portlet mode it is a bordered blue box whose padding
	 * differs when a title row is shown.
	 */
	private PanelBuilder gridPanel(int height, boolean showLabel) {

		if (isPortletMode) {
			return Component.panel().style().height(height).end();
		} else {
			return Component
					.panel()
					
					.style()
					.height(height)
					.margin(2)
					.bgColor(WebColor.DIGG_BLUE)
					.border(Border.SOLID.color(WebColor.BLACK).rounded())
					.padding(showLabel ? new int[] { 0, 8, 9 }
							: new int[] { 8 }).end();
		}
	}

	/**
	 * Removes a point whose poll time equals the one just before it; for example, times 10:00,
	 * 10:00, 10:05 become 10:00, 10:05. The lists are changed in place through their iterators, so
	 * the data map must not be null.
	 */
	private void removeDuplicates(APMResult equipmentMetrics) {

		long prevDate = -1;
		Map<String, List<APMDataPoint>> m = equipmentMetrics.getDataMap();

		for (String key : m.keySet()) {

			List<APMDataPoint> pts = m.get(key);
			Iterator<APMDataPoint> iter = pts.iterator();
			for (; iter.hasNext();) {

				APMDataPoint pt = iter.next();
				long now = pt.getTimePolled().getTime();

				if (now == prevDate) {

					iter.remove();
				}
				prevDate = now;
			}
		}
	}

	private void printEquipmentMetrics(String header, APMResult equipmentMetrics) {

		Map<String, List<APMDataPoint>> m = equipmentMetrics.getDataMap();
		if (m != null && !m.isEmpty()) {

			LOG.debug(header + " result map size = " + m.size());
			for (String key : m.keySet()) {

				LOG.debug("key = " + key + " points = " + m.get(key));
			}
		} else {
			LOG.debug(header + " result map is empty");
		}
	}

	/**
	 * Builds one line chart for a metric definition in the automatic dashboard. Top-talker mode
	 * fetches the top children of the first entity; a single composite selection fetches composite
	 * data, falling back to plain data when empty; otherwise plain data comes for every entity,
	 * with VRF attributes marked as special targets. No chart is made when the result is empty. It
	 * returns true once the show-performance cap is reached, which stops the caller's loop.
	 */
	private boolean processMetricDefinition(APMMetricInfo def,
			boolean isMultiSelect, Date start, Date end, boolean isInit) {

		APMResult equipmentMetrics = null;
		int numSeries = 0;
		boolean isSpecialTargets = false;
		startDate = start;
		endDate = end;
		// Fills open threshold bounds before the definition reaches the chart.
		updateThresholds(def);
		boolean isComposite = !isMultiSelect && def.isComposite();

		try {
			if (entityOids != null) {

				if (isTopTalkers) {
					numSeries = TOP_TALKER_COUNT;
					equipmentMetrics = getService().getTopTalkerChildData(entityOids.get(0),
							def.getAttributeID(), pollingPeriod, start, end, true,
							TOP_TALKER_COUNT);
				} else if (isComposite && showComposites) {

					equipmentMetrics = getService()
							.getCompositeDataByAttributeForEquipment(
									def.getAttributeID(), entityOids.get(0),
									null, pollingPeriod, start, end, false);
					if ((isShowPerformance && equipmentMetrics == null)||
						(equipmentMetrics.getDataMap().values().size() == 0)) {
						equipmentMetrics = getService().getDataByAttributeForEquipment(def.getAttributeID(), 
								entityOids, pollingPeriod, start, end);
					}
					numSeries = equipmentMetrics.getDataMap().size();
				} else {

					numSeries = entityOids.size();
					equipmentMetrics = getService().getDataByAttributeForEquipment(
							def.getAttributeID(), entityOids, pollingPeriod,
							start, end);

					if (def.getAttributeID().startsWith("com.obviro.broadscope.dsi.VRF")) {

						isSpecialTargets = true;
					}
				}
			}
		} catch (Exception e) {

			// A fetch error is logged; a chart is then built only if a non-empty result had
			// already been obtained.
			LOG.error("Error", e);
		}

		if (equipmentMetrics != null && equipmentMetrics.getDataMap() != null
				&& equipmentMetrics.getDataMap().values().size() > 0) {

			if (LOG.isDebugEnabled()) {
				printEquipmentMetrics("processMetricDefinition",
						equipmentMetrics);
			}

			List<String> localEntityOIDs = Lists.newArrayList();

			if (isSpecialTargets) {

				// Special-target results are keyed by target, so their keys become the chart's
				// targets.
				localEntityOIDs = Lists.newArrayList(equipmentMetrics.getDataMap().keySet());
			}

			APMChartView apmView = (APMChartView) Component
					.rc().apmChart().container();
			apmView.setPortletMode(isPortletMode);
			apmView.setShowUnits(false);
			apmView.setShowSummaryTable(this.showSummaryTable);
			int lm = DEFAULT_LEFT_MARGIN;
			if (def.getUnits() != null && def.getUnits().equals("%")) {

				lm = SHORT_LEFT_MARGIN;
			}

			apmView.setLeftMargin(lm);
			apmView.setTopTalkers(isTopTalkers);
			apmView.setUseEL(true);
			apmView.setUse24HrClock(use24HrClock);
			// The per-chart legend is hidden when the shared legend, the summary table or
			// device-description port labels are shown.
			apmView.hideLegend(displayLegend | showSummaryTable | portDisplay == 1);

			if (showThresholds) {
				apmView.addDefinition(def);
			}

			apmView.setTitleOnChart(isPortletMode);

			// % metrics get a 0 to 100 axis, and others get their definition's range when the
			// minimum is below the maximum; setYAxis skips both while clipping is on.
			if (def.getUnits() != null && def.getUnits().equals("%")) {

				setYAxis(apmView, 0D, 100D);
			} else if (def.getMinValue() < def.getMaxValue()) {
				setYAxis(apmView, def.getMinValue(), def.getMaxValue());
			}

			// A composite result with a single key that lacks '~' holds only an overall series, so
			// it is drawn as a plain chart.
			if (isComposite && showComposites && equipmentMetrics.getDataMap().size() == 1) {
				String key = equipmentMetrics.getDataMap().keySet().iterator().next();
				if (!key.contains("~")) {
					isComposite = false;
				}
			}
			apmView.composite(isComposite);
			boolean isBool = (def.getMetricType() == IMonitorDefs.MetricType.BOOL.value());
			MetricSeries metricSeries;
			if (isComposite && showComposites) {
				metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(def.getAttributeID()))
						.applyComposite(equipmentMetrics, entityOids.get(0), selection.size(),
								processNoDataPoints(start,end));
				
			}
			else {
				Map<String, List<APMDataPoint>> dataMap = equipmentMetrics.getDataMap();
				if (LOG.isDebugEnabled()) {
					LOG.debug("attribute = " + def.getAttributeID() + " dataMap.size = "
							+ dataMap.size());
					for (String key : dataMap.keySet()) {
						
						LOG.debug("key = " + key);
						LOG.debug("points = " + dataMap.get(key));
					}
				}

				// Number of series to plot: 5 for top talkers, the selection size otherwise, or
				// the number of special targets.
				int maxEquipment = isTopTalkers ? TOP_TALKER_COUNT : selection.size();
				if (isSpecialTargets) {
					maxEquipment = localEntityOIDs.size();
				}

				if (isBool) {

					metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(def.getAttributeID()))
							.applyBoolean(equipmentMetrics, maxEquipment);

				} else {

					metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(def.getAttributeID()))
							.apply(equipmentMetrics, maxEquipment, processNoDataPoints(start,end));
				}				
				
			}
			
			// Axis title with units; for example, display name Throughput with units bps gives
			// Throughput (bps). Names that already contain the units, or have no units, stay as
			// they are.
			String label = def.getUnits() == null || def.getDisplayName().contains(def.getUnits()) ? def.getDisplayName() : String.format("%s (%s)",
					def.getDisplayName(), def.getUnits());

			apmView.series(metricSeries);

			if (LOG.isTraceEnabled()) {
				LOG.trace("processMetricDefinition setting entities = "
						+ selection);
			}

			apmView.entities(selection);

			if (isSpecialTargets) {

				apmView.multiMetric(null);
				apmView.specialTargetOids(localEntityOIDs);
			} else {

				apmView.multiMetric(def.getAttributeID());
			}

			apmView.metrics(def.getAttributeID());
			apmView.setTransparent(true);

			 // Single-selection charts name their series. Composite series take the text after the
			 // first '~'. Special targets take their labelsMap entry, or the OID after its first
			 // '~' with the remaining separators turned into spaces. A plain metric takes its
			 // label.
			 if (!isMultiSelect) {
			
			 final Map<String, String> titles = new HashMap<>();
			
			 if (isComposite && showComposites) {
			
			 for(String seriesName: equipmentMetrics.getDataMap().keySet()) {
				 
			 String lbl = seriesName;
			
			 int index = seriesName.indexOf(DELIM);
			 if (index >= 0) {
			 lbl = lbl.substring(index + 1);
			 }
			 titles.put(seriesName, lbl);
			 }
			
			 } else if (isSpecialTargets) {
			
			 for(String localOid: localEntityOIDs) {
			
			if (labelsMap != null && labelsMap.containsKey(localOid)) {
				
				titles.put(localOid, labelsMap.get(localOid));
				continue;
			}
				
			 int index = localOid.indexOf(DELIM);
			 if (index > -1) {
			 String lbl = localOid.substring(index + 1).replace(DELIM, ' ');
			 titles.put(localOid, lbl);
			 }
			 }
			 } else {
			
			 titles.put(def.getAttributeID(), label);
			 }
			 apmView.setTitleOverride(titles);
			 }

			if (xFormatString == null) {
				xFormatString = getXFormatString(xFormat);
			}

			apmView.setXFormat(xFormat);
			apmView.setXFormatString(xFormatString);
			apmView.showTitle(displayLegend);
			apmView.updateGranularity(granularity);

			// Top-talker charts take their entities from the keys of the result, which are the
			// children that were returned.
			if (isTopTalkers) {
				List<BeanEntity> entities = Lists.newArrayList();
				List<String> newEntityOIDs = Lists.newArrayList(equipmentMetrics
						.getDataMap().keySet());

				if (LOG.isDebugEnabled()) {
					LOG.debug("processMetricDefinitions top talkers newEntityOIDs = "
							+ newEntityOIDs);
				}

				entities.addAll(getEntityList(newEntityOIDs));

				if (LOG.isDebugEnabled()) {
					LOG.debug("entities = " + entities);
				}
				apmView.entities(entities);
			}

			ChartContainer chartContainer = new ChartContainer();
			chartContainer.isBool = isBool;
			chartContainer.numSeries = numSeries;

			if (isTopTalkers) {

				// Top-talker charts are refreshed as at-risk-children requests for the top 5
				// children of the first target.
				chartContainer.componentType = ComponentType.AT_RISK_CHILDREN;
				chartContainer.topTalkerCount = TOP_TALKER_COUNT;
			}

			chartContainer.chartView = apmView;
			chartContainer.componentTitle = label;
			// Added before the cap check, so the chart that reaches the cap is kept.
			createModel(chartContainer);

			if (startDate != null && endDate != null) {
				apmView.setDateRange(startDate, endDate);
			}

			// On the initial show-performance build, without a template or with the default
			// template, the 12th chart ends the loop and the metrics shown are saved as the view's
			// attribute list.
			if (isInit
					&& isShowPerformance
					&& (!isTemplate || currentTemplate != null && currentTemplate
							.equals(DEFAULT_TEMPLATE))
					&& charts.size() >= MAX_CHARTS) {

				saveMaxCharts(dashboardView);
				return true;
			}
		}
		return false;
	}

	// store the first metric of every chart as the view's attributes
	private void saveMaxCharts(APMDashboardView dashboardView) {

		// The list replaces the view's own attribute list, so doSkipCheck in the next createCharts
		// keeps only these metrics. Every chart in the list must have a line view.
		List<String> attributes = Lists.newArrayList();

		for (ChartContainer chartContainer : charts) {

			attributes.add(chartContainer.chartView.getMetrics()[0]);
		}

		dashboardView.setAttributeIDs(attributes);
	}

	/**
	 * Saves the view. Success marks it as no longer new, and notices are shown only when notify is
	 * set. The data-source handler is refreshed after each save that returns, and errors are
	 * logged.
	 */
	private void saveView(boolean notify) {

		try {

			if (dashboardView != null) {

				BaseOutParams params = getDashboardService()
						.saveDashboardView(dashboardView);
				if (params.isSuccess()) {

					if (notify) {
						Notify.getInstance().success(
								msg.get(MSGCAT, 6, dashboardView.getViewName()));
					}
					dashboardView.setNewView(false);
				} else {
					if (notify) {
						Notify.getInstance().error(
								msg.get(MSGCAT, 14, dashboardView.getViewName(),
										params.getResponse().getMessage()));
					}
				}

				if (this.handler != null) {
					this.handler.refresh();
				}
			}
		} catch (Exception e) {

			LOG.error("Error", e);
		}
	}

	/**
	 * Schedules the next poll after the given seconds. Nothing is scheduled in edit mode or with
	 * no charts. Any pending poll is cancelled first so only one stays queued. The request window
	 * is computed now, when the poll is scheduled, and ServiceExecutor later runs
	 * perfService.getData and passes its result to serviceAction.
	 */
	private void scheduleRefresh(int seconds) {

		if (LOG.isDebugEnabled()) {

			LOG.debug("Entering scheduleRefresh seconds = " + seconds);
		}

		if (editMode.equals(EDIT) || charts.isEmpty()) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("Aborting edit mode or empty charts");
			}
			return;
		}

		cancelSchedule();
		schedule = ScheduledItem.asSeconds(seconds);
		List<APMDataParams> params = getDataParams();

		try {

			if (LOG.isDebugEnabled()) {
				LOG.debug("creating schedule for " + seconds + " seconds");
			}

			ServiceExecutor.schedule(this, schedule).call(perfService)
					.getData(webContext, pollingPeriod, params);
		} catch (Throwable t) {

			t.printStackTrace();
		}
	}

	/**
	 * Stores a range in the view, the reverse of getDateRange. TIMESPAN becomes type 1 with its
	 * duration and unit, and RANGE becomes type 2 with its dates; other modes and a null range
	 * change nothing.
	 */
	private void setDateRange(APMDashboardView dashboardView,
			APMDateRange dateRange) {

		if (dateRange != null) {

			if (dateRange.getMode() == APMDateRange.MODE.TIMESPAN) {

				dashboardView.setTimespanType(1);
				TimeDuration duration = dateRange.getDuration();
				// The duration is cast to int when it is stored.
				dashboardView.setTimeBack((int) duration.getDuration());
				dashboardView.setTimespanUnits(duration.getUnit().intValue());
			} else if (dateRange.getMode() == APMDateRange.MODE.RANGE) {

				dashboardView.setTimespanType(2);
				dashboardView.setStartDate(dateRange.getStart());
				dashboardView.setEndDate(dateRange.getEnd());
			}
		}
	}

	/**
	 * With Y-axis clipping on, the chart keeps its own axis range.
	 */
	private void setYAxis(APMChartView chart, double minY, double maxY) {

		if (!yAxisClip) {
			chart.setChartMiny(minY);
			chart.setChartMaxy(maxY);
		}
	}

	/**
	 * Preferred attributes come first. Ties, between two preferred or two other metrics, are
	 * ordered by display name ignoring case.
	 */
	private void sortDefs(List<APMMetricInfo> defs) {

		Comparator<APMMetricInfo> comparator = new Comparator<APMMetricInfo>() {

			public int compare(APMMetricInfo metric1, APMMetricInfo metric2) {

				if (preferredAttrs.contains(metric1.getAttributeName()) &&
					!preferredAttrs.contains(metric2.getAttributeName())) {
					
					return -1;
				} else if (preferredAttrs.contains(metric2.getAttributeName()) &&
						!preferredAttrs.contains(metric1.getAttributeName())) {
					return 1;
				}
				else {
					 return metric1.getDisplayName().toLowerCase().compareTo
				     (metric2.getDisplayName().toLowerCase());
				}
		     }
		};

		Collections.sort(defs, comparator);
	}

	/**
	 * Applies the results of a poll. Results are sorted by index with nulls last, and each result
	 * updates the chart at its index: dials get a new value, pies a summed result, tables their
	 * rows, and line charts a new series built the same way as at build time. The first index
	 * beyond the chart list ends the loop, since every later one is larger.
	 */
	private void updateCharts(List<APMDataResult> results) {

		if (LOG.isDebugEnabled()) {
			for (int i = 0; i < results.size(); i++) {
				APMDataResult r = results.get(i);
				LOG.debug("updateCharts before sort i = " + i
						+ " result index = " + r.getIndex());
			}
		}
		// make sure results are sorted correctly as per chart index
		sortResults(results);
		if (LOG.isDebugEnabled()) {
			for (int i = 0; i < results.size(); i++) {
				APMDataResult r = results.get(i);
				LOG.debug("updateCharts after sort i = " + i + " result index = " + r.getIndex());
			}
		}
		ChartContainer chartContainer = null;
		
		if (LOG.isDebugEnabled() && results.size() != charts.size()) {
			LOG.debug(String.format("mismatch between charts (%d) and results (%d)", charts.size(), results.size()));
		}
		
		for (APMDataResult dataResult : results) {

			if (dataResult == null) {

				if (LOG.isDebugEnabled()) {
					LOG.debug("data result null");
				}
				continue;
			}

			APMResult equipmentMetrics = dataResult.getResult();

			if (LOG.isDebugEnabled()) {
				LOG.debug("updateCharts result index = " + dataResult.getIndex()
						+ " dataResult title = " + dataResult.getTitle());
				printEquipmentMetrics("updateCharts", equipmentMetrics);
			}

			if (shutDown) {

				LOG.debug("updateCharts top of loop shutting down");
				return;
			} else if (dataResult.getIndex() < charts.size()) {
				chartContainer = charts.get(dataResult.getIndex());
				if (chartContainer.componentType == ComponentType.DIAL) {

					chartContainer.gauge.value(getDialValue(equipmentMetrics));
					continue;
				} else if (chartContainer.componentType == ComponentType.PIE) {
					APMResult aggregatedMetrics = aggregateMetrics(equipmentMetrics);
					chartContainer.pieChartView.setResult(aggregatedMetrics);
					continue;
				} else if (chartContainer.componentType == IDashboardDefs.ComponentType.TOP_TABLE) {
					chartContainer.tableView.setResult(equipmentMetrics);
					continue;
				}

				APMChartView chartView = chartContainer.chartView;
				chartView.updateXFormat(xFormat);
				chartView.updateGranularity(granularity);
				List<String> localEntityOIDs = null;
				if (chartContainer.localEntityOIDs != null) {
					localEntityOIDs = Lists.newArrayList(chartContainer.localEntityOIDs);
				} else {
					localEntityOIDs = Lists.newArrayList(entityOids);
				}
				
				
				// At-risk charts whose top entities differ from the last poll, in membership or in
				// order, are rebuilt; other charts just take the new series.
				boolean rebuildChart = false;
				if (chartContainer.componentType == ComponentType.AT_RISK) {

					List<String> newEntityOIDs = Lists.newArrayList(equipmentMetrics
							.getDataMap().keySet());

					List<BeanEntity> oldEntities = chartView.getEntities();
					List<BeanEntity> newEntities = getEntityList(newEntityOIDs);
					if (!compareEntities(oldEntities, newEntities)) {
						
							rebuildChart = true;
					}

					chartView.entities(getEntityList(newEntityOIDs));
				} else if (chartContainer.componentType == ComponentType.AT_RISK_CHILDREN
						&& !localEntityOIDs.isEmpty()) {

					List<String> newEntityOIDs = Lists.newArrayList(equipmentMetrics
							.getDataMap().keySet());
					chartView.entities(getEntityList(newEntityOIDs));
				}

				MetricSeries metricSeries;
				if (!localEntityOIDs.isEmpty() && chartView.isComposite() && showComposites) {

					// Forced-overall composites keep the overall keys and the series they asked
					// for, and drop any other key that contains '~'.
					if (chartContainer.forceOverall) {

						List<String> keys = Lists.newArrayList(equipmentMetrics
								.getDataMap().keySet());
						for (String key : keys) {
							if (key.contains("~") && 
								!chartContainer.seriesIDs.contains(key)) {

								equipmentMetrics.getDataMap().remove(key);
							}

						}
					}

					if (chartView.getMetrics().length > 1) {
						if (CollectionUtils.isNotEmpty(localEntityOIDs)) {
							// Targets containing ~RPM~ are built as a composite over all of the
							// chart's attributes.
							boolean isRPM = CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs) && chartContainer.localEntityOIDs.get(0).contains("~RPM~");
							if (isRPM) {
								metricSeries = PerformanceFunctions.toChartSeries(chartContainer.attributeIDs).
										applyComposite(equipmentMetrics, chartContainer.localEntityOIDs.get(0), selection.size(), 
												processNoDataPoints(startDate,endDate));
							}
							else {
								metricSeries = PerformanceFunctions.toChartSeries(Lists.newArrayList(chartView.getMetrics()))
										.applyMultiAttribute(equipmentMetrics, localEntityOIDs.get(0));
							}
						} else {
							metricSeries = PerformanceFunctions.toChartSeries(Lists.newArrayList(chartView.getMetrics()))
		                      .applyMultiAttribute(equipmentMetrics, "1");
						}
					} else if (localEntityOIDs.size() == 1) {

						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
								.applyComposite(equipmentMetrics, localEntityOIDs.get(0), selection.size(),								
										processNoDataPoints(startDate,endDate));
					}
					else {
						String metric = chartView.getMetrics()[0];
						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(metric))
								.applyComposite(equipmentMetrics, localEntityOIDs, metric, selection.size(),
										processNoDataPoints(startDate,endDate));
						
					}
				} else if (chartView.isSpecialTargets()) {
					
					if (chartView.getSpecialTargetOids().size() == 1) {
						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()))
								.applyMultiAttribute(equipmentMetrics, chartView.getSpecialTargetOids().get(0));
					} else if (chartContainer.isBool) {
						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
						        .applyBoolean(equipmentMetrics, chartView.getSpecialTargetOids().size());			
					} else {

						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
								.apply(equipmentMetrics, chartView.getSpecialTargetOids().size(), processNoDataPoints(startDate,
										endDate));			
					}
				} else if (!localEntityOIDs.isEmpty() && chartView.getMetrics().length > 1) {
					metricSeries = PerformanceFunctions.toChartSeries(Lists.newArrayList(chartView.getMetrics()))
							.applyMultiAttribute(equipmentMetrics, localEntityOIDs.get(0));	
				} else if (chartContainer.isAggregate) {

					int maxEquipment = localEntityOIDs.size();
					metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
							.apply(equipmentMetrics, maxEquipment, processNoDataPoints(startDate,
									endDate));						
				}
				else {

					int maxEquipment = isTopTalkers ? TOP_TALKER_COUNT : localEntityOIDs.size();
					if (chartContainer.isBool) {

						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
								.applyBoolean(equipmentMetrics, maxEquipment);
					} else {

						metricSeries = PerformanceFunctions.toChartSeries(Arrays.asList(chartView.getMetrics()[0]))
								.apply(equipmentMetrics, maxEquipment, processNoDataPoints(startDate,
										endDate));
					}
				}

				if (shutDown) {
					LOG.warn("updateCharts bottom of loop shutting down");
				
				}

				if (startDate != null && endDate != null) {
					chartView.setDateRange(startDate, endDate);
				}
				
				// A rebuild passes false to series and redraws the chart; otherwise series gets
				// true and no rebuild happens.
				if (rebuildChart) {
					chartView.series(metricSeries,false);
					chartView.setPortletMode(isPortletMode);
					chartView.rebuildChart();
				}
				else {
					chartView.series(metricSeries,true);
				}

				if (shutDown) {
					LOG.warn("updateDashboardView before refreshModel shutting down");
				
				}

				chartView.refreshModel(true);
			}	else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("index " + dataResult.getIndex()
							 + " out of bounds charts size = " + charts.size());
				}
				break;
			}
		}
	}


	/**
	 * Reloads the dashboard after its view has changed. The view's range and entities replace the
	 * current ones, the charts are rebuilt, and the grid and legend are refilled. chartHolderPanel
	 * and legendPanel must already exist, so getComponent has to have run; build errors are
	 * logged.
	 */
	private void updateDashboardView()
	{
		if (dashboardView != null) {

			dateRange = getDateRange(dashboardView);

			if (dateRange != null) {

				dateRange.update();

				if (datePanel == null) {
					datePanel = new APMDashboardDateTimePanel(EL.chain(
							accessor, "dashDatePanel"), this);
				}
				datePanel.setDisplayString(dateRange.toString());
				datePanel.updateDateRange(dateRange);
				setDateDisplayString(dateRange.toString());
			}

			updateEntityList(dashboardView.getEntityIDs());
		}
		
		chartHolderPanel.getChildren().clear();
		legendPanel.getChildren().clear();

		try {
			if (shutDown) {

				LOG.warn("updateDashboardView before createCharts shutting down");
			
			}
			createCharts(false);
			if (shutDown) {

				LOG.warn("updateDashboardView aftere createCharts shutting down");
			
			}

			chartHolderPanel.getChildren().add(buildChartGrid().build());
			legendPanel.getChildren().add(getLegend());
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}

	/**
	 * Unresolved IDs are dropped from the selection.
	 */
	private void updateEntityList(List<String> entityIDs) {

		this.selection = Lists.newArrayList(getEntityList(entityIDs));
	}

	
	/**
	 * Fetches QOS labels when some target lacks an entry in labelsMap. Each label is the display
	 * string of the entity named before the first '~', a space, then " QOS " and the service's
	 * name without its first two characters, so it reads "name  QOS x" with two spaces. Every OID
	 * the service returns must contain '~'.
	 */
	private void updateLabelsMap(List<String> targetOIDs) {

		List<String> oids = Lists.newArrayList(targetOIDs);
		if (labelsMap != null) {

			oids.removeAll(labelsMap.keySet());
		}

		if (!oids.isEmpty()) {			

			Map<String, String> result = perfService.getTargetDisplayNames(targetOIDs);
			if (result != null && result.size() > 0 && labelsMap == null) {

				labelsMap = Maps.newHashMap();
			}
			for (Map.Entry<String, String> entry : result.entrySet()) {
				
				final String localOid = entry.getKey();
				final int index = localOid.indexOf(DELIM);
				
				String lbl = getEntityDisplayString(getBeanEntity(localOid.substring(0, index))) + " ";
				lbl = lbl + " QOS " + entry.getValue().substring(2);
				labelsMap.put(localOid, lbl);
			}
		}
	}
	
	/**
	 * Refills the combo. For template dashboards it lists No Template, the current template and
	 * any alternates, and if the template produced no charts the dashboard switches to No Template
	 * at once. For other saved views the view name only becomes currentTemplate.
	 */
	private void updateTemplateCombo() {

		templateCombo.clearItems();

		if (isTemplate && dashboardView != null) {

			currentTemplate = dashboardView.getViewName();
			templateCombo.addItem(DEFAULT_TEMPLATE, "No Template");
			templateCombo.addItem(dashboardView.getViewName(),
					dashboardView.getViewName());
			if (CollectionUtils.isNotEmpty(alternateTemplates)) {

				for (String name : alternateTemplates) {
					templateCombo.addItem(name, name);
				}
			}

			if (charts.size() == 0) {

				setCurrentTemplate(DEFAULT_TEMPLATE);

				if (currentTemplate.equals(DEFAULT_TEMPLATE)) {

					dashboardView = null;
					dateRange = new APMDateRange();

					if (datePanel == null) {
						datePanel = new APMDashboardDateTimePanel(EL.chain(
								accessor, "dashDatePanel"), this);
					}
					datePanel.setDisplayString(dateRange.toString());
					datePanel.updateDateRange(dateRange);
					setDateDisplayString(dateRange.toString());
				}
			}
		}
		else if (dashboardView != null) {
			currentTemplate = dashboardView.getViewName();
		}
	}

	/**
	 * Gives threshold intervals without an upper bound the metric's maximum. When that maximum is
	 * not positive, it becomes 100 for % metrics; otherwise types 8, 9 and 10 get the largest
	 * float, long and double, and any other type the largest int. An interval's maximum is
	 * replaced when it is null, or when it is not positive and not above its minimum; for example,
	 * min 80 and max 0 on a % metric becomes 80 to 100.
	 */
	private void updateThresholds(APMMetricInfo def) {

		if (def != null && CollectionUtils.isNotEmpty(def.getThresholdIntervals())) {

			double max = def.getMaxValue();
			if (max <= 0) {
				if (def.getUnits() != null && def.getUnits().equals("%")) {

					max = 100D;
				} else {
					switch (def.getType()) {
					case 8:
						max = Float.MAX_VALUE;
						break;
					case 9:
						max = Long.MAX_VALUE;
						break;
					case 10:
						max = Double.MAX_VALUE;
						break;
					default:
						max = Integer.MAX_VALUE;
					}
				}
			}

			for (APMThresholdInfo interval : def.getThresholdIntervals()) {

				if (interval.getMaxValue() == null || (interval.getMaxValue() <= 0 && interval.getMaxValue() <= interval.getMinValue())) {

					interval.setMaxValue(max);
				}
			}
		}
	}

	@Override
	public String getHelpMarker() {

		return null;
	}

	/**
	 * Returns timestamps inside the window at a step chosen by span, for the series builders.
	 * Spans under 3 hours give an empty list, because the step equals the span. Under 3 days both
	 * ends are cut to the hour and stepped hourly. Under 210 days both are cut to midnight in the
	 * default time zone and stepped daily. Longer spans use the end time itself as the step and so
	 * give none.
	 */
	private List<Date> processNoDataPoints(Date start, Date end)
	{
		// no gap points for the raw polling period
		if (pollingPeriod == 1) {
			return Lists.newArrayList();
		}
		
		Calendar cstart = Calendar.getInstance();
		Calendar cend = Calendar.getInstance();
		
		cstart.setTime(start);
		cend.setTime(end);
		
		
		
		List<Date> allPoints = Lists.newArrayList();
		List<Date> dates = Lists.newArrayList();
		
		long interval = 1;
		long timeSpan = cend.getTimeInMillis() - cstart.getTimeInMillis();
		 

		if (timeSpan < PERIOD_MINUTE_CUTOFF) {
			interval *= timeSpan;
		} else if (timeSpan < PERIOD_HOURLY_CUTOFF) {
			cstart.set(Calendar.MILLISECOND, 0);
			cend.set(Calendar.MILLISECOND, 0);
			cstart.set(Calendar.MINUTE, 0);
			cend.set(Calendar.MINUTE, 0);
			cstart.set(Calendar.SECOND, 0);
			cend.set(Calendar.SECOND, 0);
			interval *= HOUR;
		} else if (timeSpan < LAST_SEVEN_MONTH) {
			cstart.set(Calendar.MILLISECOND, 0);
			cend.set(Calendar.MILLISECOND, 0);
			cstart.set(Calendar.HOUR_OF_DAY, 0);
			cend.set(Calendar.HOUR_OF_DAY, 0);
			cstart.set(Calendar.MINUTE, 0);
			cend.set(Calendar.MINUTE, 0);
			cstart.set(Calendar.SECOND, 0);
			cend.set(Calendar.SECOND, 0);
			interval *= DAY;
		} else {
			interval *= cend.getTimeInMillis();
		}
		
		long curTime = cstart.getTimeInMillis();
		long endTime = cend.getTimeInMillis();
		// A point is added only while more than one step remains. Example: 09:17 on day 1 to 09:40
		// on day 3 is cut to 09:00 and 09:00, giving hourly points from 10:00 on day 1 to 08:00 on
		// day 3, 47 in all.
		while (curTime < endTime && endTime - curTime > interval) {
			
			curTime = curTime + interval;
			dates.add(new Date(curTime));
		}
		for (Date date : dates) {
			
			allPoints.add(new Date(date.getTime()));
		}
		return allPoints;
	}

	public boolean isShowSummaryTable() {
		return showSummaryTable;
	}

	public void setShowSummaryTable(boolean showSummaryTable) {
		this.showSummaryTable = showSummaryTable;
	}

	/**
	 * Hidden only when hiding is requested and no chart was built.
	 */
	public boolean isDashPanelVisible() {
		return !hideDatePanelIfNoData || charts.size() > 0;
	}

	public void setHideDatePanelIfNoData(boolean hideDatePanelIfNoData) {
		this.hideDatePanelIfNoData = hideDatePanelIfNoData;
	}
	
	/**
	 * Builds every chart model for the current selection. A view with components makes a custom
	 * dashboard; otherwise metric definitions and special components come from the services. When
	 * nothing is found, it either aborts or prepares a new view for the editor. It then settles
	 * the view (template, default or new), the date range and the axis format, turns the filtered
	 * definitions into charts, and hands the components to getComponentData. isInit is true only
	 * when called from initializeCharts.
	 */
	private void createCharts(boolean isInit)
	{
		if (LOG.isDebugEnabled()) {
			LOG.debug("Entering createCharts isInit = " + isInit + " charts size = " + charts.size());
		}

		// Records whether this is the first build before charts is cleared.
		boolean checkMax = charts.size() == 0 ? true : false;
		charts.clear();
		switchToEdit = false;
		allowThreeColumns = true;

		if (selection == null) {
			return;
		}

		// entityOids follows the selection's order.
		entityOids = EntityFunctions.toOid().each(selection);

		List<APMMetricInfo> metricDefs = Lists.newArrayList();
		List<APMDashboardViewComponent> dashboardComps = Lists
				.newArrayList();

		boolean doSkipCheck = false;
		showComposites = true;

		final Map<String, APMMetricInfo> metricMap = Maps.newHashMap();

		if (dashboardView !=null && dashboardView.getViewType() == IDashboardDefs.DashboardViewType.TOP_TALKERS) {
			isTopTalkers = true;
		}

		if (dashboardView != null
				&& !dashboardView.getViewComponents().isEmpty()) {

			isCustom = true;
			pollingPeriod = dashboardView.getDataSource();
			dashboardComps.addAll(dashboardView.getViewComponents());
			DashboardUtils.sortDashboardComponents(dashboardComps);

			Map<String, APMMetricInfo> metricInfo = null;
			if (dashboardView instanceof APMRTDashboardView) {
				metricInfo = ((APMRTDashboardView) dashboardView)
						.getMetricInfo();

			}
			if (metricInfo != null) {
				metricMap.putAll(metricInfo);
			}

			// Layout type 0 is the automatic layout; three columns are then refused for at-risk
			// components or for components with more than two entities.
			if (dashboardView.getLayoutType() == 0) {
				for (APMDashboardViewComponent comp : dashboardComps) {

					if (comp.getComponentType() == ComponentType.AT_RISK
							||
							comp.getComponentType() == ComponentType.AT_RISK_CHILDREN) {

						allowThreeColumns = false;
						break;
					}

					if (comp.getEntityIDs().size() > 2) {

						allowThreeColumns = false;
						break;
					}
				}
			}

		} else {

			isCustom = false;

			// A single top-talker entity is charted by its children's metrics.
			if (isTopTalkers && entityOids.size() == 1) {
				metricDefs = getService().getChildMetricDefinitions(entityOids.get(0));
			}
			else {
			    metricDefs = getService().getEquipmentMetricDefinitions(entityOids,
					false, !isShowPerformance);
			}
			if (CollectionUtils.isNotEmpty(metricDefs)) {
			    sortDefs(metricDefs);
			}
			dashboardComps = Lists.newArrayList();

			if (metricDefs == null) {

				metricDefs = Lists.newArrayList();
			}
			
			try {

				// Special components for these entities join the automatic charts. A failure here
				// is logged and leaves only the metric charts.
				APMDashboardView tempView = getDashboardService()
						.getSpecialDashboardComponents(entityOids);
				if (tempView != null) {


					dashboardComps.addAll(tempView.getViewComponents());

					if (tempView instanceof APMRTDashboardView) {
						Map<String, APMMetricInfo> metricInfo = ((APMRTDashboardView) tempView).getMetricInfo();
						if (metricInfo != null) {
							metricMap.putAll(metricInfo);
						}
					}
				}
			} catch (Throwable e) {
				LOG.error("Error", e);
			}

		}

		// no metric definitions or layout has been found
		if (metricDefs.size() == 0 && dashboardComps.size() == 0) {

			// abort if there are no charts for topTalkers otherwise go into edit mode
			if (isInit && isTopTalkers && entityOids.size() == 1) {

				// Only a first build of a single top-talker entity aborts; getComponent then
				// reports abortMsg.
				isAbort = true;
				abortMsg = msg.get(MSGCAT, 12);
				return;
			}

			switchToEdit = false;

			// Without a view, a new one is created for the editor and switchToEdit is set, so
			// cancelling the editor closes the popup.
			if (dashboardView == null) {
				dashboardView = new APMDashboardView(defaultViewName);
				dashboardView.setEntityIDs(entityOids);
				switchToEdit = true;
			}
			dateRange = getDateRange(dashboardView);

			if (dateRange != null) {

				dateRange.update();

				if (datePanel == null) {
					datePanel = new APMDashboardDateTimePanel(EL.chain(
							accessor, "dashDatePanel"), this);
				}
				datePanel.setDisplayString(dateRange.toString());
				datePanel.updateDateRange(dateRange);
				setDateDisplayString(dateRange.toString());
			}
			return;
		}

		boolean isMultiSelect = selection.size() > 1;
		displayLegend = selection.size() > 1;
		// The last half hour is only a provisional window; the override or the view's range
		// replaces it below.
		Date end = new Date();
		Date start = new Date(end.getTime() - (30 * MINUTE)); // start time is
																// half an hour
																// back
		updateXFormat(start, end);
		isMultiSelect = selection.size() > 1;

		if (!isMultiSelect) {
			// Only the first build with no explicitly installed view searches for a template or a
			// default view.
			if (findView && isInit) {

				BeanEntity myEntity = selection.get(0);
				String id = null;
				BeanAttribute attr = null;
				int templateType = 0;			

				if (!isTopTalkers) {
					// Ports and interfaces look up a template by common type, with template types
					// 2 and 1; other entities use their SysObjectID attribute with type 0.
					if (myEntity.getEntityType().equals("Port")) {
						if (portTypeValues == null) {
							portTypeValues = NVManager.getInstance()
									.getEntityMap().get("Port")
									.getAttribute("RedCell.Config.Port_CommonType")
									.getCombinedValidValues();
						}
						attr = myEntity.getAttribute("RedCell.Config.Port_CommonType");
						templateType = 2;

						if (attr != null) {
							id = (String) attr.getTypedValue();

							if (id != null) {
								id = portTypeValues.get(id);
							}
						}
					} else if (myEntity.getEntityType().equals("Interface")) {
						if (interfaceTypeValues == null) {
							interfaceTypeValues = NVManager.getInstance()
									.getEntityMap().get("Interface")
									.getAttribute("RedCell.Config.Interface_CommonType")
									.getCombinedValidValues();
						}
						attr = myEntity.getAttribute("RedCell.Config.Interface_CommonType");
						templateType = 1;
						if (attr != null) {
							id = (String) attr.getTypedValue();
							if (id != null) {
								id = interfaceTypeValues.get(id);
							}
						}
					} else {
						attr = myEntity.getAttribute("RedCell.Config.EquipmentManager_SysObjectID");
						if (attr != null) {
							id = attr.getValue();
						}
					}
					
					if (id != null) {
						dashboardView = getDashboardService()
								.getDashboardFromTemplate(id, templateType);

						// A template view replaces any components found so far with the special
						// components for the entities. Its entity list, read as alternate template
						// names, is saved before the list is pointed at the selected entity.
						if (dashboardView != null) {
							isTemplate = true;
							dashboardComps.clear();
							metricMap.clear();

							APMDashboardView tempView = getDashboardService().getSpecialDashboardComponents(entityOids);
							if (tempView != null) {

								dashboardComps.addAll(tempView.getViewComponents());
							}
							if (tempView instanceof APMRTDashboardView) {

								Map<String, APMMetricInfo> metricInfo = ((APMRTDashboardView) tempView).getMetricInfo();
								if (metricInfo != null) {
									metricMap.putAll(metricInfo);
								}
							}
							templateTitle = msg
									.get(MSGCAT, 1,
											getEntityDisplayString(myEntity));

							if (popup != null) {
								popup.setTitle(getTitle());
							}

							if (CollectionUtils.isNotEmpty(dashboardView.getEntityIDs())) {

								alternateTemplates = Lists.newArrayList(dashboardView.getEntityIDs());
							}
							dashboardView.setEntityIDs(Lists.newArrayList(myEntity.getEntityID()));
						}
					}

					if (dashboardView == null) {
						dashboardView = getDashboardService().getDefaultDashboardView(selection.get(0).getEntityID());
					}
				}

				// With neither a template nor a default view, a new view is created for the
				// entity. It becomes a top-talker view that lists the entity, or a view with the
				// entity as default, and is marked new with the current range.
				if (dashboardView == null) {
					dashboardView = new APMDashboardView(defaultViewName);
					dashboardView.setShowComposites(true);
					
					if (isTopTalkers) {
						
						dashboardView.setViewType(IDashboardDefs.DashboardViewType.TOP_TALKERS);
						dashboardView.setDefaultEntity("");
						dashboardView.setEntityIDs(Lists.newArrayList(selection.get(0).getEntityID()));
					} else {
						
						dashboardView.setDefaultEntity(selection.get(0).getEntityID());
					}
					setDateRange(dashboardView, dateRange);
					try {

						dashboardView.setNewView(true);
					} catch (Throwable t) {
						LOG.error("Error", t);
					}
				}
			}

			else if (isTemplate && !isInit) {
				// Rebuilding a template view keeps the current range in it.
				if (dashboardView == null) {
					dashboardView = new APMDashboardView(
							defaultViewName);
				}
				setDateRange(dashboardView, dateRange);
			}
		} else {
			// Several entities share a template only through their SysObjectIDs; otherwise a new
			// view lists all of them.
			if (dashboardView == null) {
				if (findView && isInit && !isTopTalkers) {

					List<String> entityIDs = Lists.newArrayList();
					Set<String> sysObjectIDs = Sets.newHashSet();
					for (BeanEntity myEntity : selection) {

						entityIDs.add(myEntity.getEntityID());
						BeanAttribute attr = myEntity.getAttribute("RedCell.Config.EquipmentManager_SysObjectID");
						if (attr != null) {
							sysObjectIDs.add(attr.getValue());
						}
					}

					if (sysObjectIDs.size() > 0) {
						dashboardView = getDashboardService()
								.getDashboardFromTemplateList(
										Lists.newArrayList(sysObjectIDs));

						if (dashboardView != null) {
							isTemplate = true;
							templateTitle = getMultiSelectDisplayString();

							if (popup != null) {
								popup.setTitle(getTitle());
							}
							if (CollectionUtils.isNotEmpty(dashboardView.getEntityIDs())) {
								alternateTemplates = Lists.newArrayList(dashboardView.getEntityIDs());
							}
							dashboardView.setEntityIDs(Lists.newArrayList(entityIDs));
						}
					}
				}
				if (dashboardView == null) {
					dashboardView = new APMDashboardView(
							defaultViewName);
					setDateRange(dashboardView, dateRange);
					dashboardView.setEntityIDs(entityOids);

					try {

						dashboardView.setNewView(true);
					} catch (Throwable t) {
						LOG.error("Error", t);
					}
				}
			}
		}

		// A view with its own attribute list restricts both the metric charts and the components
		// to those attributes.
		doSkipCheck = (dashboardView != null && !dashboardView.getAttributeIDs().isEmpty());

		// An override set from the date panel wins over the view's stored range.
		if (overrideDateRange != null) {

			dateRange = overrideDateRange;
		} else {

			dateRange = getDateRange(dashboardView);
		}

		if (dateRange != null) {

			dateRange.update();

			if (datePanel == null) {
				datePanel = new APMDashboardDateTimePanel(EL.chain(accessor,
						"dashDatePanel"), this);
			}

			datePanel.setDisplayString(dateRange.toString());
			datePanel.updateDateRange(dateRange);
			setDateDisplayString(dateRange.toString());
			start = dateRange.getStart();
			end = dateRange.getEnd();
			updateXFormat(start, end);
		}

		showComposites = dashboardView.isShowComposites();
		Set<String> displayNames = Sets.newHashSet();
		List<String> attrIDs = dashboardView.getAttributeIDs();
		List<APMMetricInfo> processDefs = Lists.newArrayList();
		// In show-performance mode, definitions are limited to the view's attributes when it lists
		// any, repeated display names are skipped, and excluded names are dropped unless the view
		// lists them.
		for (APMMetricInfo def : metricDefs) {

			if (isShowPerformance) {
				if (CollectionUtils.isNotEmpty(attrIDs) && 
					!attrIDs.contains(def.getAttributeID())) {

					continue;
				}

				if (displayNames.contains(def.getDisplayName())) {

					continue;
				}
				displayNames.add(def.getDisplayName());
			}
			if (isShowPerformance 
					&& !excludeAttrs.isEmpty()
					&& excludeAttrs.contains(def.getDisplayName()) &&
					!attrIDs.contains(def.getAttributeID())) {

				continue;
			}

			if (doSkipCheck && dashboardView != null &&
				!dashboardView.getAttributeIDs().contains(
						def.getAttributeID())) {

				continue;
			}
			
			processDefs.add(def);
		}
		
		// With no usable definition, view attributes starting with SystemMetrics are looked up in
		// the basic metric info by the text after their first '~'.
		if (CollectionUtils.isEmpty(processDefs)) {

			Map<String, APMMetricInfo> basicInfo = perfService.getBasicMetricInfo();
			for (String id : attrIDs) {

				if (id.startsWith("SystemMetrics")) {

					APMMetricInfo def = basicInfo.get(id.substring(id.indexOf(DELIM) + 1));
					if (def != null) {

						processDefs.add(def);
					}
				}
			}
		}

		for (APMMetricInfo def : processDefs) {

			// Stops at the show-performance cap.
			boolean isMaxDefs = processMetricDefinition(def, isMultiSelect, start, end, isInit);
			if (isMaxDefs) {

				break;
			}
		}
		
		this.startDate = start;
		this.endDate = end;

		getComponentData(checkMax, dashboardComps, doSkipCheck, metricMap, start, end);

		// A single top-talker entity that still has no chart aborts on the first build.
		if (charts.size() == 0 && isInit && isTopTalkers && entityOids.size() == 1) {

			isAbort = true;
			abortMsg = msg.get(MSGCAT, 12);
			return;
		}

		// Automatic dashboards put bar charts last. A lone line chart shows its own legend unless
		// port labels use device descriptions.
		if (!isCustom) {

			Collections.sort(charts, new ChartComparator());

			if (charts.size() == 1 && charts.get(0).chartView != null) {

				displayLegend = false;
				charts.get(0).chartView.hideLegend(portDisplay == 1);
			}
		}

		if (LOG.isDebugEnabled()) {

			LOG.debug("Leaving createCharts");
		}
	}

	/**
	 * Finds the display name for a series key. The text before the first '~' is matched against
	 * each metric's attribute name in a linear scan, and null is returned when none matches.
	 */
	private String getAttrNameFromMetricMap(String seriesName, Map<String, APMMetricInfo> metricMap) {

		String attrName = null;
		String attrID = seriesName;
		int index = attrID.indexOf(DELIM);
		if (index > -1) {
			
			attrID = attrID.substring(0, index);
		}
		APMMetricInfo mi = null;
		
		for (String key : metricMap.keySet()) {
			APMMetricInfo info = metricMap.get(key);
			if (info.getAttributeName().equals(attrID)) {
				mi = info;
				break;
			}
		}
		if (mi != null) {
			attrName = mi.getDisplayName();
		}
		return attrName;
	}

	/**
	 * Turns view components into charts in two passes. The first builds a ChartContainer and one
	 * request per kept component, each request's index being its container's position in
	 * chartList. One getData call then fetches them all; after sorting by index, result ii belongs
	 * to chartList ii and params ii, so every branch must add to both lists together. The second
	 * pass builds the gauge, pie, table or line view and adds it through createModel.
	 */
	private void getComponentData(
			boolean checkMax,
			List<APMDashboardViewComponent> dashboardComps,
			boolean doSkipCheck, final Map<String, APMMetricInfo> metricMap, Date start,
			Date end) {

		APMMetricInfo def;

		if (LOG.isDebugEnabled()) {

			LOG.debug("Entering getComponentData");
		}

		Map<String, APMMetricInfo> allDefs = Maps.newHashMap();

		// With no web context and one of these four layouts, line charts with empty data are still
		// placed and show their title.
		boolean allowEmpty = webContext == null && layoutStyle != null
				&& (layoutStyle == LayoutStyle.C123070
						|| layoutStyle == LayoutStyle.C127030
						|| layoutStyle == LayoutStyle.C121 || layoutStyle == LayoutStyle.C133);

		boolean isMultiSelect = selection.size() > 1;
		String baseID;
		Map<String, BeanEntity> localEntityMap = Maps.newHashMap();

		List<APMDataParams> params = Lists.newArrayList();
		List<ChartContainer> chartList = Lists.newArrayList();

		for (APMDashboardViewComponent comp : dashboardComps) {

			def = null;
			List<String> attributeIDs = Lists.newArrayList();
			List<String> localEntityOIDs = Lists.newArrayList();
			Map<String, List<String>> compositeMap;
			localEntityOIDs.clear();

			APMDataParams param = null;
			attributeIDs.clear();
			localEntityOIDs.addAll(comp.getEntityIDs());

			isMultiSelect = localEntityOIDs.size() > 1;
			IWebContext wc = null;
			attributeIDs.addAll(comp.getAttributeIDs());
			BeanEntity localEntity = null;

			// When the view restricts attributes, components whose first attribute's base ID is
			// not in the view's list are skipped.
			if ((doSkipCheck && dashboardView != null && !dashboardView
					.getAttributeIDs().contains(
							getBaseAttributeID(attributeIDs.get(0))))) {

				continue;
			}

			// A custom view with no selection resolves a component's single target for use in its
			// title.
			if (isCustom && selection.isEmpty() && localEntityOIDs.size() == 1) {

				localEntity = getBeanEntity(localEntityOIDs.get(0));
				localEntityMap.put(localEntityOIDs.get(0), localEntity);
			}

			ChartContainer chartContainer = new ChartContainer();
			chartContainer.componentType = comp.getComponentType();
			chartContainer.percentile = comp.getPercentile();
			chartContainer.isSpecialTargets = comp.isSpecialTargets();
			chartContainer.componentType = comp.getComponentType();
			chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
			chartContainer.defsMap = Maps.newHashMap();
			chartContainer.tosValue = comp.getTosValue();

			if (chartContainer.componentType == ComponentType.DIAL) {

				// Dial definitions are looked up by base ID but stored in allDefs under the full
				// attribute ID that the second pass reads.
				def = metricMap.get(getBaseAttributeID(comp.getAttributeIDs().get(0)));
				allDefs.put(comp.getAttributeIDs().get(0), def);
				chartContainer.attributeIDs = Lists.newArrayList(def.getAttributeID());
				chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
				chartContainer.minValue = comp.getMinChartValue();
				chartContainer.maxValue = comp.getMaxChartValue();

				param = new APMDataParams(
						APMDataParams.OperatorType.ByAttr,
						chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start, end,
						0, false);

				param.setIndex(chartList.size());
				params.add(param);
				chartList.add(chartContainer);

				if (isCustom) {
					if (comp.isShowTitle()) {
						chartContainer.componentTitle = comp.getTitle();
						chartContainer.showLabel = true;
						chartContainer.isComponentTitleSet = true;
					} else if (localEntity != null) {

						chartContainer.componentTitle = getEntityDisplayString(localEntity);
						chartContainer.isComponentTitleSet = true;
					} else {

						chartContainer.componentTitle = null;
					}
				}
				continue;
			} else if (chartContainer.componentType == ComponentType.PIE) {

				// Pies fetch through the dashboard's context, or through one built for their first
				// target.
				wc = webContext;
				chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
				if (wc == null && CollectionUtils.isNotEmpty(localEntityOIDs)) {
					chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
					wc = createWebContextForTarget(chartContainer.localEntityOIDs.get(0));
				}
				chartContainer.componentTitle = comp.getTitle();
				chartContainer.showLabel = comp.isShowTitle();

				if (chartContainer.attributeIDs.size() > 1) {

					param = new APMDataParams(
							APMDataParams.OperatorType.ByEquip,
							chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
							end, 0, false, 1);

				} else {
					def = metricMap.get(getBaseAttributeID(comp.getAttributeIDs().get(0)));
					String attrID = attributeIDs.get(0);

					// A composite single-attribute pie asks for one series. The text after the
					// second '~' must contain a '~' that is not its last character, and a trailing
					// '~' is removed. Example: m~x~c~s~ gives c~s~ and then c~s.
					if (def.isComposite()) {

						String seriesID = extractAttrName(attrID);
						int index = seriesID.indexOf(DELIM);
						if (index > -1 && index < seriesID.length()-1) {
							if (seriesID.endsWith("~")) {
								seriesID = seriesID.substring(0, seriesID.length() - 1);
							}
							displayLegend = false;
							chartContainer.isComposite = true;
							chartContainer.seriesIDs = Lists
									.newArrayList(seriesID);
							chartContainer.forceOverall = true;
							chartContainer.attributeIDs = Lists
									.newArrayList(attrID);

							chartContainer.localEntityOIDs = Lists
									.newArrayList(localEntityOIDs);
							chartContainer.isRemoveUnusedKeys = (chartContainer.localEntityOIDs.size() <= 1);
							param = new APMDataParams(
									APMDataParams.OperatorType.Composite,
									chartContainer.attributeIDs, chartContainer.localEntityOIDs,
									chartContainer.seriesIDs, 
									start,	end, 0, chartContainer.forceOverall);
						}
					}

					if (param == null) {

						param = new APMDataParams(
								APMDataParams.OperatorType.ByAttr,
								chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
								end, 0, false, 1);
					}
				}

				param.setIndex(chartList.size());
				param.setLocalWebContext(wc);
				params.add(param);
				chartList.add(chartContainer);
				continue;
			} else if (chartContainer.componentType == IDashboardDefs.ComponentType.TOP_TABLE) {
				chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
				chartContainer.topTalkerCount = comp.getAtRiskMaxCount();
				chartContainer.componentTitle = comp.getTitle();
				chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);

				if (comp.isShowTitle()) {
					chartContainer.showLabel = true;
				}

				// Top tables are requested with no entity list and with the component's maximum
				// count.
				param = new APMDataParams(
						APMDataParams.OperatorType.Table,
						chartContainer.attributeIDs, null, null, start,
						end, chartContainer.topTalkerCount, false, 1);
				params.add(param);
				param.setIndex(chartList.size());
				chartList.add(chartContainer);
				continue;
			}

			// Other component types need at least one attribute.
			if (comp.getAttributeIDs().isEmpty()) {

				continue;
			}

			def = metricMap.get(getBaseAttributeID(comp.getAttributeIDs().get(0)));
			allDefs.put(comp.getAttributeIDs().get(0), def);
			updateThresholds(def);
			compositeMap = Maps.newHashMap();
			chartContainer.componentTitle = comp.getTitle();
			if (isCustom && comp.isShowTitle()) {
				chartContainer.componentTitle = comp.getTitle();
				chartContainer.isComponentTitleSet = true;
			}

			// Several attributes: IDs with a series suffix are grouped by base ID with their
			// series names, so m~x~y~s1 and m~x~y~s2 give {m~x~y: [y~s1, y~s2]}. Every base ID's
			// definition goes into defsMap, and a single distinct definition also supplies the
			// default title.
			if (attributeIDs.size() > 1) {

				for (String id : attributeIDs) {
					
					baseID = getBaseAttributeID(id);
					if (!baseID.equals(id)) {
						chartContainer.numSeries++;
						
						List<String> compositeIDs = compositeMap.get(baseID);
						if (compositeIDs == null) {
							compositeIDs = Lists.newArrayList();
							compositeMap.put(baseID, compositeIDs);
						}
						
						String seriesID = extractAttrName(id);
						if (seriesID.endsWith("~"))
						{
							seriesID = seriesID.substring(0, seriesID.length() - 1);
						}
						compositeIDs.add(seriesID);
					}

					chartContainer.defsMap.put(baseID, metricMap.get(baseID));
				}
				def = null;

				if (chartContainer.defsMap.size() == 1) {

					APMMetricInfo defEntry = chartContainer.defsMap
							.values().iterator().next();

					if (!chartContainer.isComponentTitleSet) {

						chartContainer.componentTitle = defEntry.getDisplayName();
						chartContainer.isComponentTitleSet = true;
					}

					def = defEntry;
					allDefs.put(def.getAttributeID(), def);
				}

				// Grouped series are requested together through APMCompositeDataParams; the series
				// list is filled from the result later.
				if (!compositeMap.isEmpty()) {
					chartContainer.numSeries = 0;
					chartContainer.forceOverall = true;
					chartContainer.seriesIDs = Lists.newArrayList();
					chartContainer.attributeIDs = Lists.newArrayList(compositeMap.keySet());
					chartContainer.localEntityOIDs = Lists
							.newArrayList(localEntityOIDs);
					chartContainer.isUpdateCompositeSeriesIDs = true;
					
					chartContainer.compositeMap = Maps.newHashMap(compositeMap);
					APMCompositeDataParams compositeParams = new APMCompositeDataParams(compositeMap, localEntityOIDs, 
																						start, end);
					params.add(compositeParams);
					if (LOG.isDebugEnabled()) {
						
						LOG.debug("case 1 setting index = " + chartList.size());
					}
					
					compositeParams.setIndex(chartList.size());
					chartList.add(chartContainer);
				} else {

					// Plain multi-attribute charts are requested per equipment, or by attribute
					// with 2 when aggregated, and their series count is then taken from the
					// result.
					chartContainer.numSeries = attributeIDs.size();

					if (comp.isAggregateData()) {

						chartContainer.isAggregate = true;
						chartContainer.attributeIDs = Lists
								.newArrayList(attributeIDs);
						chartContainer.isUpdateSeries = true;

						param = new APMDataParams(
								APMDataParams.OperatorType.ByAttr,
								chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
								end, 0, false, 2);

						if (LOG.isDebugEnabled()) {
							
							LOG.debug("case 2 setting index = " + chartList.size());
						}
						param.setIndex(chartList.size());
						params.add(param);
						chartList.add(chartContainer);
					} else {

							chartContainer.localEntityOIDs = Lists
									.newArrayList(localEntityOIDs);
							chartContainer.attributeIDs = Lists
									.newArrayList(attributeIDs);

							param = new APMDataParams(
									APMDataParams.OperatorType.ByEquip,
									chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
									end, 0, false, 0);

							if (LOG.isDebugEnabled()) {
								
								LOG.debug("case 3 setting index = " + chartList.size());
							}
							param.setIndex(chartList.size());
							params.add(param);
							chartList.add(chartContainer);
					}
				}
				def = null;
				// Multi-attribute charts always name their series the way single-selection charts
				// do.
				isMultiSelect = false;
			} else {

				def = null;
				
				if (CollectionUtils.isNotEmpty(comp.getAttributeIDs())) {
					
					def = metricMap.get(getBaseAttributeID(comp.getAttributeIDs().get(0)));
					allDefs.put(comp.getAttributeIDs().get(0), def);
				}
				
				if (def != null) {

					if (!localEntityOIDs.isEmpty()) {
						// A composite definition is charted as composite only for one target or
						// one attribute.
						chartContainer.isComposite = def.isComposite() && (!isMultiSelect || attributeIDs.size() == 1);

						if (chartContainer.componentType == ComponentType.AT_RISK_CHILDREN) {
							
								chartContainer.localEntityOIDs = 
																	 Lists.newArrayList(chartContainer.localEntityOIDs);
								chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
								chartContainer.topTalkerCount = comp.getAtRiskMaxCount();
								chartContainer.top = comp.getAtRiskOrder() == 1 ? true : false;
								param = new APMDataParams(
										APMDataParams.OperatorType.TopChildren,
										chartContainer.attributeIDs, 
										chartContainer.localEntityOIDs, 
										null, start, end,
										chartContainer.topTalkerCount, false, 0, chartContainer.top);
								if (LOG.isDebugEnabled()) {
									
									LOG.debug("case 4 setting index = " + chartList.size());
								}
								param.setIndex(chartList.size());
								params.add(param);
								chartList.add(chartContainer);

						} else if (chartContainer.isComposite && showComposites) {

							String attrID = attributeIDs.get(0);
							String seriesID =  extractAttrName(attrID);	
							// Special-target composites use the whole attribute ID as the series
							// when its extract holds a '~', and no series otherwise.
							if (comp.isSpecialTargets()) {
								if (seriesID.contains("~")) {
									seriesID = attrID;
								} else {
									seriesID = "";
								}
							}
							int index = seriesID.indexOf(DELIM);
							// A series ID with '~' requests that one series with forceOverall.
							// When there is at most one target, the second pass later keeps only
							// the keys that this ID ends with. Without a '~', the composite is
							// requested whole.
							if (index > -1 && index < seriesID.length()) {

								if (seriesID.endsWith("~")) {
									seriesID = seriesID.substring(0, seriesID.length() - 1);
								}
								displayLegend = false;
								chartContainer.seriesIDs = Lists.newArrayList(seriesID);
								chartContainer.forceOverall = true;
								chartContainer.attributeIDs = Lists.newArrayList(attrID);
								chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
								chartContainer.isRemoveUnusedKeys = (chartContainer.localEntityOIDs.size() <= 1);
								param = new APMDataParams(
										APMDataParams.OperatorType.Composite,
										chartContainer.attributeIDs, chartContainer.localEntityOIDs,
										chartContainer.seriesIDs, start, end, 0,
										chartContainer.forceOverall);

								if (LOG.isDebugEnabled()) {
									
									LOG.debug("case 5 setting index = " + chartList.size());
								}
								param.setIndex(chartList.size());
								params.add(param);
								chartList.add(chartContainer);
							} else {
									chartContainer.attributeIDs = Lists.newArrayList(attrID);
									chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
									param = new APMDataParams(
											APMDataParams.OperatorType.Composite,
											chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
											end, 0, false);
									
									if (LOG.isDebugEnabled()) {
										
										LOG.debug("case 6 setting index = " + chartList.size());
									}
									param.setIndex(chartList.size());
									params.add(param);
									chartList.add(chartContainer);
								}
						} else if (comp.isAggregateData()) {

								chartContainer.isAggregate = true;
								chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
								param = new APMDataParams(
									APMDataParams.OperatorType.ByAttr, 
									chartContainer.attributeIDs, chartContainer.localEntityOIDs,
									null, start, 
									end, 0, false, 2);
								if (LOG.isDebugEnabled()) {
									
									LOG.debug("case 7 setting index = " + chartList.size());
								}
								param.setIndex(chartList.size());
								params.add(param);
								chartList.add(chartContainer);
						} else {
								chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
								chartContainer.localEntityOIDs = Lists.newArrayList(localEntityOIDs);
							chartContainer.isCheckSpecialTargets = true;
								// VRF attributes mark the component as special targets; the second
								// pass then takes the targets from the result keys.
								if (attributeIDs.get(0).startsWith("com.obviro.broadscope.dsi.VRF")) {
									comp.setSpecialTargets(true);
								}
								param = new APMDataParams(
										APMDataParams.OperatorType.ByAttr,
										chartContainer.attributeIDs, chartContainer.localEntityOIDs, null, start,
										end, 0, false, 0);
								
								if (LOG.isDebugEnabled()) {
									
									LOG.debug("case 8 setting index = " + chartList.size());
								}
								param.setIndex(chartList.size());
								params.add(param);
								chartList.add(chartContainer);
						}
					} else {
						// Without targets, only at-risk components get a chart, asking for top
						// talkers with no entity list.
						if (comp.getComponentType() == ComponentType.AT_RISK) {
							
							chartContainer.attributeIDs = Lists.newArrayList(attributeIDs);
							chartContainer.topTalkerCount = comp.getAtRiskMaxCount();
							chartContainer.top = comp.getAtRiskOrder() == 1 ? true : false;
							param = new APMDataParams(
									APMDataParams.OperatorType.TopTalker,
									chartContainer.attributeIDs, null, null, start, end,
									chartContainer.topTalkerCount, false, 0, chartContainer.top);
							
							if (LOG.isDebugEnabled()) {
								
								LOG.debug("case 9 setting index = " + chartList.size());
							}
							param.setIndex(chartList.size());
							params.add(param);
							chartList.add(chartContainer);
						}
					}
				}
			}
		}

		if (LOG.isDebugEnabled()) {
			
			for (int i = 0; i < params.size(); i++) {
				APMDataParams p = params.get(i);				
				LOG.debug("getComponentData before getData i = " + i + " params index = "
						 + p.getIndex());
			}
		}
		// A single synchronous fetch through webContext; pies carry their own context on their
		// requests.
		final List<APMDataResult> metricsList = perfService.getData(webContext, pollingPeriod, params);
		sortResults(metricsList);

		if (LOG.isDebugEnabled()) {
			for (int i = 0; i < metricsList.size(); i++) {
				APMDataResult r = metricsList.get(i);
				LOG.debug("getComponentData i = " + i + " result index = " + r.getIndex());
			}
		}

		// Relies on the service returning one result per request.
		for (int ii = 0; ii < metricsList.size(); ii++) {

			MetricSeries metricSeries = null;
			APMDataResult dataResult = metricsList.get(ii);
			APMResult equipmentMetrics = dataResult.getResult();
			List<BeanEntity> entities = Lists.newArrayList();
			ChartContainer chartContainer = chartList.get(ii);

			if (LOG.isDebugEnabled()) {
				
				LOG.debug("chart index = " + ii + " attributeIDs = " + chartContainer.attributeIDs + " entity oids = " +
				           chartContainer.localEntityOIDs);
			}

			APMDataParams param = params.get(ii);

			if (LOG.isDebugEnabled()) {

				LOG.debug("index = " + ii);
				printEquipmentMetrics("getComponentData", equipmentMetrics);
				LOG.debug("chartContainer = " + chartContainer);
				LOG.debug("param = " + param);
				LOG.debug("ii = " + ii + " chart title = " + chartContainer.componentTitle + 
						" chartContainer.param index = " + param.getIndex() + " param title = " + param.getTitle());
			}
			
			String multiMetric = null;
			if (equipmentMetrics != null) {				

				if (chartContainer.componentType == ComponentType.DIAL) {

					def = allDefs.get(chartContainer.attributeIDs.get(0));
					JSGaugeStyle gaugeStyle = JSGaugeStyle.options()
							.addLabel(def.getDisplayName())
							.embeddedLabel(def.getUnits()).alertLineFine();

					if (CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs)) {

						String entityID = chartContainer.localEntityOIDs.get(0);
						String lbl = getEntityDisplayString(getBeanEntity
								(entityID));
						if (lbl != null) {
							gaugeStyle.addBottomLabel(lbl);
						}
					}

					// The component's range wins, and % caps its maximum at 100. Equal bounds,
					// such as both left at 0, fall back to the definition's range, or 0 to 100 for
					// %. Thresholds, sorted by minimum, each add an alert at their maximum, or at
					// the current maximum when open, and the dial widens to the largest: 0 to 100
					// with bounds 80 and 120 ends at 120.
					double min = chartContainer.minValue;
					double max = chartContainer.maxValue;

					if ("%".equals(def.getUnits())) {
						max = 100D;						
					}

					if (min == max) {

						min = def.getMinValue();
						if ("%".equals(def.getUnits())) {
							max = 100D;
						}
						else {	
							max = def.getMaxValue();
						}
					}

					gaugeStyle.minValue((int) min);
					gaugeStyle.maxValue((int) max);
					List<APMThresholdInfo> intervals = def.getThresholdIntervals();

					if (intervals != null && intervals.size() > 0) {

						Collections.sort(intervals, new ThresholdComparator());
						for (APMThresholdInfo interval : intervals) {

							double val = interval.getMaxValue() != null ? interval.getMaxValue() : max;
							gaugeStyle.addAlert((int) val,
									WebColor.colorOf(interval.getColor()));
							max = Math.max(val, max);
						}
					}
					gaugeStyle.maxValue((int) max);

					chartContainer.gauge = Component.svggauge().diameter(200)
							.style(gaugeStyle).value(getDialValue(equipmentMetrics));
					createModel(chartContainer);

				} else if (chartContainer.componentType == ComponentType.PIE) {

					if (LOG.isDebugEnabled()) {
						printEquipmentMetrics("getComponentData for pie chart",
								equipmentMetrics);
					}

					Map<String, String> pieLabelsMap = Maps.newHashMap();

					// Multi-attribute pies label each attribute by the first word of its display
					// name, so Recv Bandwidth Use becomes Recv, and get zero entries per base ID
					// when no data came back. Single-attribute pies label each returned entity.
					if (chartContainer.attributeIDs.size() > 1) {
						for (String id : chartContainer.attributeIDs) {

							baseID = getBaseAttributeID(id);
							String displayName = metricMap.get(baseID).getDisplayName();
							int index = displayName.indexOf(' ');
							if (index > -1) {

								displayName = displayName.substring(0, index);
							}

							pieLabelsMap.put(id, displayName);
							chartContainer.defsMap.put(baseID,metricMap.get(baseID));
						}
						fixEmptyResult(equipmentMetrics,chartContainer.defsMap.keySet());
					} else {

						entities = Lists.newArrayList();
						List<String> newEntityOIDs = Lists.newArrayList(equipmentMetrics
										.getDataMap().keySet());
						entities.addAll(getEntityList(newEntityOIDs));

						for (BeanEntity entity : entities) {

							pieLabelsMap.put(entity.getEntityID(),getEntityDisplayString(entity));
						}
					}

					chartContainer.pieChartView = new APMPieChartView(pieLabelsMap);
					chartContainer.pieChartView.setTitle(chartContainer.componentTitle);
					// Each series becomes one summed value.
					APMResult aggregatedMetrics = aggregateMetrics(equipmentMetrics);

					chartContainer.pieChartView
							.setResult(aggregatedMetrics);
					createModel(chartContainer);
				} else if (chartContainer.componentType ==
						IDashboardDefs.ComponentType.TOP_TABLE) {

					chartContainer.tableView = new APMTableView(
							!isPortletMode || suppressTableForm,
							isPortletMode);

					chartContainer.tableView.setTitle(chartContainer.componentTitle);
					// Column headings come from the message catalog, falling back to the metric's
					// display name and to Name.
					String attrName = metricMap.get(chartContainer.attributeIDs.get(0)).getDisplayName();
					String countColName = msg.fetchWithDefault(MSGCAT +
							"." + attrName, attrName);
					String nameColName = msg.fetchWithDefault("performance.dashboards" +
							"." + attrName + ".name", "Name");
					chartContainer.tableView.setCountColumnDisplayName(countColName);
					chartContainer.tableView.setNameColumnDisplayName(nameColName);
					chartContainer.tableView.setResult(equipmentMetrics);
					createModel(chartContainer);
				} else {

					// For line charts, the result refines the container before the view is built.
					if (chartContainer.isUpdateSeries) {

						chartContainer.numSeries = equipmentMetrics.getDataMap().size();
					}

					if (chartContainer.isUpdateCompositeSeriesIDs) {

						chartContainer.seriesIDs.addAll(
								                            equipmentMetrics.getDataMap().keySet());
						chartContainer.numSeries = chartContainer.seriesIDs.size();
						chartContainer.isComposite = true;
						showComposites = true;
					}

					boolean isRPM = CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs) && chartContainer.localEntityOIDs.get(0).contains("~RPM~");

					// Keeps only the keys that the requested series ID ends with; for example,
					// series c~s keeps s and c~s. RPM targets then take their series IDs from what
					// is left.
					if (chartContainer.isRemoveUnusedKeys) {

						List<String> keys = Lists.newArrayList(equipmentMetrics
								.getDataMap().keySet());
						final String seriesID = chartContainer.seriesIDs.get(0);							

						for (String key : keys) {
							if (!seriesID.endsWith(key)) {

								equipmentMetrics.getDataMap().remove(key);
							}
						}
						
						if (isRPM) {
							chartContainer.seriesIDs = Lists.newArrayList(equipmentMetrics.getDataMap().keySet());
						}
					}

					if (chartContainer.isCheckSpecialTargets && CollectionUtils.isNotEmpty(chartContainer.attributeIDs) &&
						chartContainer.attributeIDs.get(0).startsWith("com.obviro.broadscope.dsi.VRF")) {

						chartContainer.localEntityOIDs = Lists.newArrayList(equipmentMetrics.getDataMap().keySet());
					}

					removeDuplicates(equipmentMetrics);
					if (LOG.isDebugEnabled()) {
						printEquipmentMetrics("getComponentData #3", equipmentMetrics);
					}

					if (equipmentMetrics.hasError() && LOG.isDebugEnabled()) {
						LOG.debug("Error getting data: "
								+ equipmentMetrics.getError()
										.getMessage());
					}

					// Charts without data are dropped unless allowEmpty is set, in which case they
					// show their title.
					if (!equipmentMetrics.getDataMap().isEmpty()
							|| allowEmpty) {

						if (equipmentMetrics.getDataMap().isEmpty()) {
							chartContainer.showLabel = true;
						}

						chartContainer.numSeries = equipmentMetrics.getDataMap().size();
						boolean isBool = false;
						APMChartView apmView = (APMChartView) Component
								.rc().apmChart().container();
						apmView.setShowUnits(false);
						apmView.setShowSummaryTable(showSummaryTable);
						apmView.setLeftMargin(DEFAULT_LEFT_MARGIN);
						apmView.setTopTalkers(isTopTalkers
								| chartContainer.componentType == ComponentType.AT_RISK
								| chartContainer.componentType == ComponentType.AT_RISK_CHILDREN);						
						apmView.setUseEL(true);
						apmView.setUse24HrClock(use24HrClock);
						// BAR components draw columns, and every other type draws lines.
						apmView.setChartType(chartContainer.componentType == ComponentType.BAR ? APMChartType.COLUMN
								: APMChartType.LINE);
						apmView.hideLegend(displayLegend | showSummaryTable | portDisplay == 1);	
						apmView.composite(chartContainer.isComposite);
						apmView.setTitleOnChart(isPortletMode);
						apmView.setTosValue(chartContainer.tosValue);
						if (isCustom && chartContainer.percentile > 0) {

							apmView.setPercentileValue(chartContainer.percentile);
						}

				        // At-risk charts take their entities from the result keys. Special targets
				        // keep the selection and record their targets, and other charts resolve
				        // their own targets.
				        if (chartContainer.componentType == ComponentType.AT_RISK || 
				            chartContainer.componentType == ComponentType.AT_RISK_CHILDREN  ) {
				        	entities = Lists.newArrayList();
				        	List<String> newEntityOIDs = Lists.newArrayList(equipmentMetrics.getDataMap().keySet());
				        	entities.addAll(getEntityList(newEntityOIDs));				        				        	
				        	apmView.entities(entities);		        	
						} else {
							if (chartContainer.isSpecialTargets) {
								
								apmView.specialTargetOids(chartContainer.localEntityOIDs);									
								apmView.entities(selection);
							}
							else {

								entities = Lists.newArrayList();
								entities.addAll(getEntityList(chartContainer.localEntityOIDs));
								apmView.entities(entities);
							}
						}

						String label = null;
						if (LOG.isDebugEnabled()) {
							LOG.debug("attributeIDs = " + chartContainer.attributeIDs 
									+ " localEntityOIDs = " + chartContainer.localEntityOIDs);
						}
						
						def = null;
						// A definition is used only for single-attribute charts; multi-attribute
						// charts build per-attribute series instead.
						if (chartContainer.attributeIDs.size() == 1) {
							
							def = allDefs.get(chartContainer.attributeIDs.get(0));
						}
						
						if (LOG.isDebugEnabled()) {
							LOG.debug("def = " + def);
						}
						if (def != null) {							
							if (def.getMinValue() < def.getMaxValue()) {
									setYAxis(apmView, def.getMinValue(),def.getMaxValue());
							}
							if (def.getUnits() != null && def.getUnits().equals("%")) {

								apmView.setLeftMargin(SHORT_LEFT_MARGIN);
								setYAxis(apmView, 0D, 100D);
							}

							if (showThresholds) {
								apmView.addDefinition(def);
							}

							isBool = def.getMetricType() == IMonitorDefs.MetricType.BOOL.value();

							// Composite series: RPM targets plot all attributes for one target, or
							// the first metric across several. Otherwise one target gets its
							// composite series, and several targets share the first metric, which
							// then becomes the chart's metric.
							if (chartContainer.isComposite && showComposites) {
								if (isRPM) {
									if (chartContainer.localEntityOIDs.size() == 1) {
										apmView.resetSpecialTargetOids();
										apmView.entity(chartContainer.localEntityOIDs.get(0));									
										metricSeries = PerformanceFunctions
												.toChartSeries(chartContainer.attributeIDs)
												.applyComposite(equipmentMetrics,
														chartContainer.localEntityOIDs.get(0), 
														selection.size(),
														processNoDataPoints(start,end));
									} else if (chartContainer.localEntityOIDs.size() > 1) {
										String metric = chartContainer.attributeIDs.get(0);
										metricSeries = PerformanceFunctions
												.toChartSeries(Arrays.asList(metric))
												.applyComposite(equipmentMetrics,
														Lists.newArrayList(chartContainer.localEntityOIDs), metric, selection.size(),
														processNoDataPoints(start,end));
										multiMetric = metric;
										chartContainer.forceOverall = false;
										apmView.metrics(metric);
									}
								}
								else if (chartContainer.localEntityOIDs.size() == 1) {
									
									metricSeries = PerformanceFunctions
											.toChartSeries(Arrays.asList(def.getAttributeID()))
											.applyComposite(equipmentMetrics,
													chartContainer.localEntityOIDs.get(0), selection.size(),
													processNoDataPoints(start,end));
								}
								else {
									String metric = chartContainer.attributeIDs.get(0);
									metricSeries = PerformanceFunctions
											.toChartSeries(Arrays.asList(metric))
											.applyComposite(equipmentMetrics,
													Lists.newArrayList(chartContainer.localEntityOIDs), metric, selection.size(),
													processNoDataPoints(start,end));
									multiMetric = metric;
								}
							}
							else {
								// maxEquipment is the target count, or the requested top count for
								// top-talker requests.
								int maxEquipment = 
										chartContainer.localEntityOIDs.size();									
								if (param.getOperator() == APMDataParams.OperatorType.TopTalker || 
										param.getOperator() == APMDataParams.OperatorType.TopChildren) {
									maxEquipment = param.getTopTalkerCount();
								}	
								if (isBool) {	
	
									metricSeries = PerformanceFunctions
											.toChartSeries(Arrays.asList(def.getAttributeID()))
											.applyBoolean(equipmentMetrics, maxEquipment);	
	
								}
								else {
									metricSeries = PerformanceFunctions
											.toChartSeries(Arrays.asList(def.getAttributeID()))
											.apply(equipmentMetrics, maxEquipment, processNoDataPoints(start,end));
									
								}
							}
							
							label = def.getUnits() == null || def.getDisplayName().contains(def.getUnits()) ?
									def.getDisplayName()
									: String.format("%s (%s)", def.getDisplayName(),def.getUnits());
									
							// Custom charts without an explicit title use their resolved target's
							// name, with the parent added for at-risk children, or no title for a
							// plain single-entity chart.
							if (!chartContainer.isComponentTitleSet) {
								
								chartContainer.componentTitle = label;
								if (isCustom) {

									BeanEntity localEntity = null;

									if (CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs)) {
										localEntity = localEntityMap.get(chartContainer.localEntityOIDs.get(0));
									}

									if (localEntity != null) {

										if (chartContainer.componentType == ComponentType.AT_RISK_CHILDREN) {
											chartContainer.componentTitle = def.getDisplayName() + " parent = " +
													getEntityDisplayString(localEntity);
										} else {

											chartContainer.componentTitle = getEntityDisplayString(localEntity);	
										}										
									} else if (selection.size() == 1 && (!chartContainer.isComposite || !showComposites)) {

										chartContainer.componentTitle = null;
									}									
								}
							}
						}
						else if (isRPM) {
								apmView.resetSpecialTargetOids();
								apmView.entity(chartContainer.localEntityOIDs.get(0));
								metricSeries = PerformanceFunctions
										.toChartSeries(chartContainer.attributeIDs)
										.applyComposite(equipmentMetrics,
												chartContainer.localEntityOIDs.get(0), 
												selection.size(),
												processNoDataPoints(start,end));
						}
						else {
							if (CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs)) {
								metricSeries = PerformanceFunctions
										.toChartSeries(chartContainer.attributeIDs).applyMultiAttribute(
												equipmentMetrics, chartContainer.localEntityOIDs.get(0));
							}
							else {
								metricSeries = PerformanceFunctions
										.toChartSeries(chartContainer.attributeIDs).applyMultiAttribute(
												equipmentMetrics, "1");
							}							
							// Multi-attribute charts are titled by their resolved target, when
							// there is one.
							BeanEntity localEntity = null;
							
							if (CollectionUtils.isNotEmpty(chartContainer.localEntityOIDs)) {
								localEntity = localEntityMap
									.get(chartContainer.localEntityOIDs.get(0));
							}
							
							label = localEntity == null ? null
									: getEntityDisplayString(localEntity);
							if (!chartContainer.isComponentTitleSet) {
								
								chartContainer.componentTitle = label;
							}
						}

						if (LOG.isDebugEnabled()) {

							LOG.debug("calling apmView.series metricSeries = " + metricSeries);
						}
						apmView.series(metricSeries);

						// Charts with one definition are keyed by that metric; special targets and
						// multi-attribute charts are keyed by all their attribute IDs.
						if (def != null && !chartContainer.isSpecialTargets) {
							if (multiMetric == null) {
								multiMetric = def.getAttributeID(); 
							}
							apmView.multiMetric(multiMetric);
							apmView.metrics(multiMetric);
						} else {
							apmView.multiMetric(null);
							String[] metricIDs = new String[chartContainer.attributeIDs.size()];
							for (int i = 0; i < chartContainer.attributeIDs.size(); i++) {
								metricIDs[i] = chartContainer.attributeIDs.get(i);
							}							
							apmView.metrics(metricIDs);
						}
						apmView.setTransparent(true);
						int numSeries;
						// Single-entity charts get a title per series.
						if (!isMultiSelect) {

							Map<String, String> titles = new HashMap<>();
							if (chartContainer.isComposite && showComposites) {

								if (apmView.isSpecialTargets()) {

									for (String localOid : chartContainer.localEntityOIDs) {

										final int index = localOid.indexOf(DELIM);
										if (index > -1) {

											final String lbl = localOid.substring(
													index + 1).replace(DELIM, ' ');
											titles.put(localOid, lbl);
										}
									}
								} else {
									numSeries = equipmentMetrics.getDataMap().keySet().size();
									for (String seriesName : equipmentMetrics.getDataMap().keySet()) {

										String lbl = seriesName;

										// Custom composites read "Display : suffix", or "Display :
										// Overall" for the plain key when several series exist.
										// Automatic ones show the suffix, or Overall.
										if (isCustom && chartContainer.attributeIDs != null && 
												chartContainer.attributeIDs.size() >= 1) {
											
											String attrName = getAttrNameFromMetricMap(seriesName, metricMap);
											if (attrName == null) {
												attrName = seriesName;
											}
											int index = seriesName.indexOf(DELIM);
											if (index > 0)  {
												lbl = attrName + " : " + seriesName.substring(index + 1);
											}
											else {
												lbl = attrName;
												if (numSeries > 1) {
												lbl = lbl + " : Overall";
												}
											}
										} else {

										int index = seriesName.indexOf(DELIM);
										if (index >= 0) {
											lbl = lbl.substring(index + 1);
										}
										else {
											lbl = "Overall";
											}
										}
										titles.put(seriesName, lbl);
									}
								}
							} else if (apmView.isSpecialTargets()) {

								// Special targets with at least as many attributes as targets are
								// titled per attribute. A single attribute takes its labelsMap
								// entry or the target's text after its first '~', and when that
								// text starts with QOS a fetched label is used. With fewer
								// attributes than targets, each target is titled.
								if (chartContainer.attributeIDs.size() >= 
										chartContainer.localEntityOIDs.size()) {

									if (!chartContainer.defsMap.isEmpty()) {

										for (APMMetricInfo myDef : chartContainer.defsMap.values()) {
											titles.put(myDef.getAttributeID(),myDef.getDisplayName());
										}
									}
									else
									if (chartContainer.attributeIDs.size() == 1) {
										String localOid = chartContainer.localEntityOIDs.get(0);
										final int index = localOid.indexOf(DELIM);
										if (index > -1) {
											if (labelsMap != null && labelsMap.containsKey(localOid)) {												
												titles.put(chartContainer.attributeIDs.get(0), labelsMap.get(localOid));
											}
											else 
											 { 
												String lbl = localOid.substring(index + 1).replace(DELIM, ' ');
												if (lbl.startsWith("QOS")) {
													updateLabelsMap(Lists.newArrayList(localOid));
													if (labelsMap.containsKey(localOid)) {
														titles.put(chartContainer.attributeIDs.get(0), labelsMap.get(localOid));
													}
													else {
														titles.put(chartContainer.attributeIDs.get(0),lbl);
													}
												}
												else { 													
													titles.put(chartContainer.attributeIDs.get(0), lbl);
												}
											}
										}
									} else {
										for (String attrID : chartContainer.attributeIDs) {

											titles.put(attrID, metricMap.get(attrID).getDisplayName());
										}
									}

								} else {
									for (String localOid : chartContainer.localEntityOIDs) {

										final int index = localOid.indexOf(DELIM);
										if (index > -1) {

											final String lbl = localOid.substring(
													index + 1).replace(DELIM, ' ');
											titles.put(localOid, lbl);
										}
									}
								}
							}
							else if (def != null) {

								titles.put(def.getAttributeID(),label);
							}
							else if (!chartContainer.defsMap.isEmpty()) {
								for (APMMetricInfo myDef : chartContainer.defsMap.values()) {
									titles.put(myDef.getAttributeID(),myDef.getDisplayName());
								}
							}
							apmView.setTitleOverride(titles);
						} else { 									
						 // Multi-target special charts fetch QOS labels when the first target
						 // contains QOS. Each target is then named by its labelsMap entry, or by
						 // its entity name plus the rest of the OID.
						 Map<String, String> titles = new HashMap<>();
						 if (apmView.isSpecialTargets()) {
						 if (chartContainer.localEntityOIDs 
								 .get(0).contains("QOS")) {
					 			updateLabelsMap(chartContainer.localEntityOIDs);
						 }
						 for (String localOid : chartContainer.localEntityOIDs) {
						
						 if (labelsMap != null && labelsMap.containsKey(localOid)) {
							
							titles.put(localOid, labelsMap.get(localOid));
							continue;
						 } 						
						 
						 final int index = localOid.indexOf(DELIM);
						 if (index > -1) {
							 
							 String lbl = "";
							 if (chartContainer.localEntityOIDs.size() > 1) {
					 		 	lbl = getEntityDisplayString(getBeanEntity(localOid.substring(0, index)))+ " ";
							 }
							 lbl = lbl + localOid.substring(index+1).replace(DELIM, ' ');
							 titles.put(localOid, lbl);
							 }
						 	}
						 }						
						 if (!titles.isEmpty()) {
							 apmView.setTitleOverride(titles);
						 	}
						}
						if (xFormatString == null) {
							xFormatString = getXFormatString(xFormat);
						}
						apmView.setXFormat(xFormat);
						apmView.setXFormatString(xFormatString);
						apmView.updateGranularity(granularity);
						apmView.showTitle(displayLegend);	
						if (startDate != null && endDate != null) {
							apmView.setDateRange(startDate, endDate);
						}
						chartContainer.chartView = apmView;
						chartContainer.localEntityOIDs = Lists.newArrayList(chartContainer.localEntityOIDs);
						chartContainer.isBool = isBool;
						if (chartContainer.isSpecialTargets) {
							chartContainer.showLabel = true;
						}
						createModel(chartContainer);
						
						// Show-performance mode stops after the chart that brings charts to 11,
						// saving the metrics shown.
						if (isShowPerformance && charts.size() + 1 >= MAX_CHARTS) {
							
							saveMaxCharts(dashboardView);
							break;
						}
					}
				}				
			}
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("Leaving getComponentData");
		}
	}

	/**
	 * Ascending index with nulls last, so result positions line up with chart positions.
	 */
	private void sortResults(List<APMDataResult> results) {
		
		Comparator<APMDataResult> comparator = new Comparator<APMDataResult>() {

			public int compare(APMDataResult result1, APMDataResult result2) {

				if (result1 != null && result2 != null) {
					return (result1.getIndex() - result2.getIndex());
				}
				else if (result1 == null && result2 != null) {
					return 1;
				}
				else if (result2 == null) {
					return -1;
				}
				return 0;
			}
		};

		Collections.sort(results, comparator);
	}
	/**
	 * Collapses each series into one point whose value is the sum and whose time is the last
	 * point's; for example, 2, 3 and 5 give 10. Null lists are left out, and an empty list gives 0
	 * with no time.
	 */
	private APMResult aggregateMetrics(APMResult result) {

		APMResult aggregatedResult = new APMResult();
		Map<String, List<APMDataPoint>> data = Maps.newHashMap();

		for (Map.Entry<String, List<APMDataPoint>> entry : result.getDataMap().entrySet()) {

			Date date = null;
			List<APMDataPoint> points = entry.getValue();
			double sum = 0D;

			if (points != null) {

				for (APMDataPoint point : points) {

					date = point.getTimePolled();
					sum += point.getValue();
				}
				
				APMDataPoint pt = new APMDataPoint();
				pt.setTimePolled(date);
				pt.setValue(sum);
				data.put(entry.getKey(), Lists.newArrayList(pt));
			}
		}

		aggregatedResult.setDataMap(data);
		return aggregatedResult;	
	}
	
	/**
	 * Lays out the charts. Automatic layouts use getColumnStyle and ColumnStyle.rowHeight, while
	 * other layouts take rows and columns from LayoutUtils. Each chart becomes a cell with a title
	 * and export-button row above its body, sized by its row's height from getRowHeights, and
	 * LayoutUtils also gives the next cell position.
	 */
	private GridBuilder buildChartGrid() {

		int idx = 0;
		int numCharts = charts.size();
		ColumnStyle colStyle = getColumnStyle(charts.size());
		int colCount = colStyle.colCount();
		int rowCount = 0;
		int rh = 0;

		// Without a selection, the grid is empty.
		if (selection == null) {
			return Component.grid().id(DashboardID);
		}

		if (layoutStyle == null || layoutStyle == LayoutStyle.NONE) {

			rh = colStyle.rowHeight(height - PADDING, width, numCharts);
		} else {

			Tuples.T2<Integer, Integer> dim = LayoutUtils.getLayoutDimensions(layoutStyle, charts.size());
			rowCount = dim.e0;
			colCount = dim.e1;
			rh = colStyle.rowHeight(height - PADDING, rowCount, isPortletMode);
		}
		
		gridColumnCount = colCount;
		boolean isMultiSelect = selection.size() > 1;
		GridBuilder grid = Component.grid().id(DashboardID)
				
				.cols(colCount)
				.style()
				
				.width(100, ValueType.PERCENT)
				.end()
				.colClasses(colStyle.styles());

		if (layoutStyle != null && layoutStyle != LayoutStyle.NONE) {

			LayoutUtils.setGridForLayout(grid, layoutStyle, rowCount);
		}

		int row = 0;
		int col = 0;

		List<Integer> rowHeights = getRowHeights(rh, colCount);			
		for (ChartContainer chartContainer : charts) {

			int currentRowHeight = rh;
			if (!rowHeights.isEmpty()) {
				currentRowHeight = rowHeights.get(row);
			}
			boolean showLabel = false;			
			APMChartView apmView = chartContainer.chartView;
			GaugeBuilder gauge = chartContainer.gauge;
			PanelBuilder compPanel = null;

			if (apmView != null) {

				// Line charts are kept 20 pixels shorter than their row.
				apmView.setMaxHeight(currentRowHeight - 20);
				apmView.setColumnCount(gridColumnCount);
			}

			if (apmView != null) {

				// Line charts show a title when they have one and any of these conditions holds;
				// in portlet mode the title is drawn on the chart instead of in the header row.
				showLabel = chartContainer.componentTitle != null && 
						(isShowPerformance || chartContainer.showLabel
						|| chartContainer.localEntityOIDs != null
						|| isMultiSelect || isTopTalkers || 
						apmView.isComposite() && showComposites);

				if (showLabel && this.isPortletMode) {
					
					apmView.setTitleOnChart(true);
					final Map<String, String> temp = Maps.newHashMap();
					temp.put("title", chartContainer.componentTitle);
					apmView.addTitleOverride(temp);
				}
				apmView.setPortletMode(isPortletMode);
				apmView.updateGranularity(granularity);
				compPanel = componentPanel(
						showLabel |	showCSVButton).add(apmView.getComponent());

			} else if (chartContainer.pieChartView != null) {

				chartContainer.pieChartView.setChartHeight(currentRowHeight);
				showLabel = chartContainer.componentTitle != null && 						
												 chartContainer.showLabel;

				compPanel = componentPanel(showLabel)
						.add(chartContainer.pieChartView.getComponent());
			} else if (chartContainer.tableView != null) {

				showLabel = chartContainer.componentTitle != null && chartContainer.showLabel;
				compPanel = componentPanel(showLabel).add(chartContainer.tableView.getComponent());
			} else if (gauge != null) {
				showLabel = chartContainer.componentTitle != null && 
						(chartContainer.showLabel
						|| chartContainer.localEntityOIDs != null
						|| isMultiSelect || isTopTalkers);

							
				// The dial's diameter is 80% of the smaller of row height and column width,
				// centred vertically. A 300-pixel row at width 800 in 2 columns gives 240 and 320,
				// so a diameter of 240 with a top offset of 30.
				long h = Math.round((double) currentRowHeight * 0.8);
				long w = (long) ((width / colCount) * .8);
				int d = (int) Math.min(h, w);

				if (d > 0) {
					
					if (currentRowHeight - d > 0) {
						
						gauge.top((currentRowHeight - d) / 2);
					}
					gauge.diameter(d).center();
				} 
				compPanel = componentPanel(showLabel).add(gauge.<UIComponent>build());
			}

			
			// The export button id carries the same idx as its cell, which exportActionComp turns
			// back into the chart's position.
			GridBuilder gb = Component.grid()
				.widthPercent(100)
				.cols(2)
				.add(
						showLabel
								&& !isPortletMode,
						Component.label()
								.value(chartContainer.componentTitle)
								.color(WebColor.WHITE))
				.add(
						showCSVButton,
						Component.panel().add(

								Component
										.button()
										.id("apmDashexpBtn" + idx)
										.style()
										.floating(FloatType.RIGHT)
										.end()
										.ve("rendered",
												getEL("exportAllowed"),
												Boolean.class)
										.image(ButtonImageType.DISK,
												msg.get("csv.export"))									
										.style().valign(VAlignType.TOP)
										.end()
										.immediate(true)
										.actionListener(
												getEL(
														"exportActionComp")))
								);
			// Drop-in portlets skip the header row.
			grid.add(gridPanel(currentRowHeight, showLabel)
					.id(DashboardID + idx++)
					.add(!isDropinPortlet, gb)
					.add(compPanel));
			Tuples.T2<Integer, Integer> next = LayoutUtils.getNextRowAndColumn(layoutStyle,
					colCount, row, col);

			row = next.e0;
			col = next.e1;
		}
		return grid;
	}

	public boolean isExportAllowed() {
		return true;
	}

	/**
	 * Recovers the chart position from the button id: in apmDashexpBtn3, expBtn starts at 7, so
	 * the text from 13 on is 3.
	 */
	public void exportActionComp(ActionEvent event) {

		ChartContainer chartContainer = null;

		final String id = event.getComponent().getId();
		final int index = id.indexOf("expBtn");

		if (index > 0) {
			final int chartIndex = Integer.parseInt(id.substring(index + 6));
			chartContainer = charts.get(chartIndex);
			if (chartContainer != null) {
				exportAction(chartContainer.componentTitle, chartContainer.chartView);
			}
		}
	}
	
	/**
	 * Exports only SVG line charts. A chart for one entity names that entity as the target. Each
	 * series' tooltip, or else its label, becomes a column heading, and the chart's rows are
	 * merged by their dt date into a map sorted by time. The chart title is used when no component
	 * title is set, and the service's outcome is shown as a notice.
	 */
	private void exportAction(String componentTitle, APMChartView chartView) {

		IBaseLineColumn<?, ?> chart = chartView != null ? chartView.chart : null;

		if (chart != null) {
         if (chart instanceof SVGLineChartBuilder) {
			List<BeanEntity> entities = chartView.getEntities();
			String target = null;

			if (entities != null && entities.size() == 1) {
				final BeanSummary sum = (BeanSummary) Registry.getValue(
						RegistryType.SUMMARY_BEAN, entities.get(0).getEntityID());
				target = sum.getName();
			}

			final List<ChartSeries> series = ((SVGLineChartBuilder) chart).getSeries();
			final Map<String, String> labelMap = Maps.newHashMap();
			final Map<Date, Map<String, Serializable>> dataMap = Maps.newTreeMap();

			for (ChartSeries cs : series) {

				String label = cs.getTooltip() != null ? cs.getTooltip() : cs.getLabel();
				labelMap.put(cs.getProperty(), label);
			}

		    final List<Object> data = (List<Object>) ((SVGLineChartBuilder) chart).getValue();

		    if (data != null) {
		    	for(Object o : data) {
		    		final Map<String, ?> entry = (Map<String, ?>) o;
                    final Date d = (Date) entry.get("dt");
                    Map<String, Serializable> row = dataMap.get(d);
                    
                    if (row == null) {
                    	row = Maps.newHashMap();
                    	dataMap.put(d, row);
                    }
              
                    for(String key: entry.keySet()) {
                    	if (key.equals("dt")) {
                    		continue;
                    	}
                    	row.put(key, (Serializable) entry.get(key));
                    }
		    	}
		    	String title = componentTitle;
				if (StringUtils.isEmpty(title)) {
				  title = ((SVGLineChartBuilder) chart).getTitle();
				}

				CSVExportParams exportParams = new CSVExportParams(title, labelMap, dataMap, target);
				SimpleModelParams<String> params = getService().createPerformanceCSV(exportParams, title);
				if (params.hasError()) {
					LOG.error("Error exporting data to CSV: " + params.getResponse().getMessage());
					Notify.getInstance().error("Error creating CSV: " + params.getResponse().getMessage());
				} else {
					Notify.getInstance().success(msg.get("performance.dashboards.export.CSV.execute"));
				}
		    }
          }
		}
	}
}
