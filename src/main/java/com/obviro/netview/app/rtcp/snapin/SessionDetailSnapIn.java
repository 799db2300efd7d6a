/*
 * Base for snap-ins that chart one detail metric of a single RTCP session as a line over polled
 * time, with coloured bands from its domain's warning and error thresholds. A subclass constructor
 * calls init with the snap id, metric name, unit and domain threshold attribute names. create
 * builds the panels, loads messages and runs updateSession, and refresh runs it again.
 * updateSession resolves the session and its domain, appends the metric's detail points to an
 * RTCPSeries, then replaces the chart inside the holder panel.
 */
package com.obviro.netview.app.rtcp.snapin;

import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.rtcp.model.RTCPSeries;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.nvsi.rtcp.IRTCPDefs;
import com.obviro.nvsi.rtcp.IRTCPService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.chart.XFormat;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public abstract class SessionDetailSnapIn extends AbstractSnapinWidget implements IRTCPDefs {

    private static final int CHARTHEIGHT = 250;
    private static final int LINESIZE = 2;
    private static final int BOTTOM_MARGIN_NO_LEGEND = 30;

    /**
     * Read once, when the snap-in is constructed.
     */
    private boolean use24HrClock = PerformanceViewSettings.isUse24HrClock();

    private String snapID;
    private IRTCPService rtcpService;
    private List<String> seriesNames;
    private BeanEntity currentSession;
    private BeanEntity currentDomain;
    private String currentDomainName = "";
    private String currentSessionID;
    private IDSIService dsiService;

    private String warnAttr;
    private String errorAttr;


    /**
     * Must run before create or refresh, because updateSession uses both services and the series
     * name list created here.
     */
    protected void init(String snapID, String attrID, String units, String warnAttr, String errorAttr) {
        this.snapID = snapID;
        // Serves both as the metric requested from getDetailData and as the line name in the
        // series.
        this.attrID = attrID;
        this.units = units;
        this.warnAttr = warnAttr;
        this.errorAttr = errorAttr;

        //-- Grab instances of our services
        this.rtcpService = ServiceFactory.get( IRTCPService.class );

        dsiService = ServiceFactory.get( IDSIService.class );
        this.seriesNames = Lists.newArrayList();

    }

    IMessages msg;
    List<BeanEntity> model;
    PanelBuilder bRoot;
    String accessor;

    // Chart
    IBaseLineColumn<?, ?> lineChart;
    RTCPSeries series;
    String attrID;
    String units;
    HtmlPanelGroup chartHolderPanel;

    /**
     * The holder panel and messages must exist before updateSession, which fills the holder and
     * labels the lines with msg.
     */
    @Override
    public UIComponent create( String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler ) {
        this.accessor = accessor;
        this.handler = handler;

        bRoot = Component.panel().id( snapID ).retain();
        chartHolderPanel = (HtmlPanelGroup) Component.panel().build();

        msg = MessageFactory.load( "localization.rtcp_messages" );
        this.updateSession();
        bRoot.add(Component.panel().style().margin( Corner.TOP, 7 ).end()
        	.add( chartHolderPanel ));
        return bRoot.build();
    }


    private IDataSourceHandler<List<BeanEntity>> handler;

    public RTCPSeries getSeries() {
        return this.series;
    }

    @Override
    public String getTitle() {
        // For example, the key is "SesDtlJitterSnap.title" for the jitter detail snap-in.
        return msg.get(snapID + ".title");
    }

    @Override
    public void refresh() {
        // For the same session, new points are added to the existing series, and a repeated
        // timestamp overwrites that point's value. A different session starts a fresh series.
        this.updateSession();
    }

    @Override
    public void setContext(IWebContext ctx) {
        // When a context is set, updateSession takes the session from it instead of the handler
        // selection.
        this.context = ctx;
    }

    private UIComponent buildSeriesChart() {

        // Create line chart
        String lineid = "lineChartDetl";
        // Uses the series' "dt" key as the x field, so points are plotted against polled time.
        lineChart = Component.chart().lineArea3D(lineid).twentyFourHour(use24HrClock).hideLegend()
                .formatXString(this.getXFormat().javaScriptFormat()).xField(series.getModelPolledKey());
        // Must follow the assignment above, because updateChart works on lineChart.
        updateChart();

        // Create container panel
        PanelBuilder builder = Component.panel().style().height(CHARTHEIGHT).end();
        builder.add(lineChart);
        UIComponent panel = builder.build();

        return panel;
    }

    /**
     * Create an {@link XFormat} for the chart. The format should match the
     * presentation version of the X value that will be displayed.
     *
     * @return the transformation of X data to presentation X values. 
     */
    private XFormat getXFormat() {
		return XFormat.DATE_MINUTES;
    }

    private void updateChart() {
        lineChart.clearSeries();
        lineChart.clearGuides();
        // Elements
        if (CollectionUtils.isNotEmpty(series.getModel())) {
            if( seriesNames != null ) {
                for( String seriesName : seriesNames ) {
                    // Each line is labelled from "attr.label" with the metric name and reads
                    // values under its generated key, for example "msv1".
                    lineChart.addSeriesWithOptions(msg.get("attr.label", seriesName), series.getModelKey(seriesName))
                            .color(WebColor.BLACK).lineWidth(LINESIZE);
                }
            }
            if(accessor != null) {
                // With an accessor, the chart's value is an EL binding to this snap-in's
                // series.model, read through getSeries. Without one, the current list is set
                // directly.
                lineChart.ve("value", EL.get(accessor, "series.model"), Object.class);
            } else {
                lineChart.value(series.getModel());
            }

            // Set guideline values from the domain thresholds
            int warn = SessionUtil.getDataValueInt(currentDomain, warnAttr);
            int error = SessionUtil.getDataValueInt(currentDomain, errorAttr);
            // The green band from 0 to warn is always added. Yellow is added only when warn is
            // above 0 and below the series maximum, and red only when error is above 0 and below
            // it. Example: with warn 30, error 50 and a maximum of 40, the chart shows green 0 to
            // 30 and yellow 30 to 50, with no red band.
            lineChart.guide().range(0, warn).fillColor(WebColor.GREEN).titleText("Normal").end();
            if( warn > 0 && warn < series.getMaxValue() )
                lineChart.guide().range(warn, error).fillColor(WebColor.YELLOW).titleText("Warning").lineDashed( true ).lineWidth( LINESIZE ).end();
            if( error > 0 && error < series.getMaxValue() )
                lineChart.guide().range(error, series.getMaxValue()).fillColor(WebColor.RED).titleText("Error").lineDashed( true ).lineWidth( LINESIZE ).end();
        } else {
            lineChart.addSeries("No Available Data", "").value(null);
        }

        // Chart margins
        lineChart.margins(12, 50, BOTTOM_MARGIN_NO_LEGEND, 60);

        ((SVGLineChartBuilder)lineChart).unitY(units);
    }


    /**
     * If no session is resolved, the series is left unchanged, but the chart is still rebuilt.
     */
    private void updateSession() {
        // Creating the series lazily gives buildSeriesChart a model even before any session is
        // found.
        if (series == null)
            series = new RTCPSeries();

        // The session comes from the context if set, otherwise from a single selection in the handler
        String sessionID = null;

        // The context path looks the session up under the context's entity type. The handler path
        // uses "RTCPSession" and only acts on exactly one selected row. With no or several
        // selected rows, currentSession keeps its previous value.
        if( context != null ) {
            sessionID = context.getId();
            ReturnParams params = dsiService.getBeanObj(context.getEntityType(), sessionID);
            currentSession = params.getResults().get(0);

        } else {
            if( handler.getCurrentSelection().size() == 1 ) {
                sessionID = handler.getCurrentSelection().get(0).getEntityID();
                ReturnParams params = dsiService.getBeanObj("RTCPSession", sessionID);
                currentSession = params.getResults().get(0);
            }
        }

        if (currentSession != null) {
            BeanAttribute domainNameAttr = currentSession.getAttribute("com.obviro.rtcp.session.RTCPSession_DomainName");
            String domainName = domainNameAttr.getValue();
            
            // The domain is looked up only when the name changes. currentDomainName starts as "",
            // so the first session always triggers a lookup.
            if( ! currentDomainName.equals(domainName)) {
                currentDomainName = domainName;
                currentDomain = null;
                
                List<BeanEntity> model = null;
                // Matches domains by exact name, fetching at most 100, and takes the first.
                ReturnParams p = dsiService.getEntitiesFromFilter(100, new Filter("RTCPDomain",
                    new FilterValueCriteria("com.obviro.rtcp.domain.RTCPDomain_Name", FilterOperator.EQUAL, domainName)));
                if (p.isSuccess() && CollectionUtils.isNotEmpty(p.getResults())) {
                    model = p.getResults();
                    // A successful, non-empty result supplies the domain.
                    currentDomain = model.get(0);
                }
                // When the lookup fails or finds nothing, a new domain entity with default values supplies the
                // thresholds.
                if (currentDomain == null) {
                    // No domain found, create one with default values
                    p = dsiService.createBeanEntity("RTCPDomain");
                    model = p.getResults();
                    currentDomain = model.get(0);
                }
            }
        }

        if (sessionID != null) {
            // A different session starts a new series.
            if( ! sessionID.equals( currentSessionID )) {
                currentSessionID = sessionID;
                series = new RTCPSeries();
                this.seriesNames.clear();
            }
            // The metric is registered once per session. Later refreshes only add points to the existing line.
            if( ! this.seriesNames.contains( attrID )) {
                this.seriesNames.add( attrID );
                series.addMetricName( attrID );
            }

            // An empty or null result adds nothing, leaving earlier points in place.
            List<KPIPoint> points = rtcpService.getDetailData( sessionID, attrID );
            if( CollectionUtils.isNotEmpty(points)) {
                this.series.addLine( attrID, points );
            }
        }

        // Replaces the holder's contents with a freshly built chart on every update.
        chartHolderPanel.getChildren().clear();
        chartHolderPanel.getChildren().add( buildSeriesChart() );
    }

}
