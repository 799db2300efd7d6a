/*
 * Shows KPI metrics for one entity in a popup with two tabs: a table of current values for every
 * defined KPI, and a line chart of up to three chosen KPIs that polls for new points.
 * initDataModel loads the definitions first. getComponent then fetches data for all KPIs to fill
 * the table, and that data model supplies the options in the chart's selection form. The chart
 * starts in configuring mode; saveAction reads the three combo selections into selectedKpiList,
 * fetches their data, rebuilds the series and starts polling. Each poll result arrives in
 * serviceAction, is merged into dataModel and schedules the next poll, until configureAction or
 * closing the popup clears the schedule or configuringChart becomes true again.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.netview.app.core.cpanel.settings.panels.PerformanceViewSettings;
import com.obviro.netview.app.performance.function.PerformanceFunctions;
import com.obviro.netview.app.performance.model.MetricSeries;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.schedule.ScheduledItem;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.rc.apm.APMFunctions;
import com.obviro.netview.ui.component.rc.apm.IAPMDefs;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.config.popup.IPopupCloseHook;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.performance.IKPIService;
import com.obviro.nvsi.performance.KPIData;
import com.obviro.nvsi.performance.KPIDefinition;
import com.obviro.nvsi.performance.KPIPoint;
import com.obviro.nvsi.performance.KPIReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.chart3d.IBaseLineColumn;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.style.domain.OverFlowType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class KPIChartView implements IAsyncComponent<UIComponent>, IController, IAPMDefs, IPopupContext, IServiceCallback, IPopupCloseHook {
    /**
     * Message category for view labels such as tab titles, column headers and the loading text;
     * VIEWCFG_MSG_CAT below localizes the configuration form.
     */
    static final String VIEW_MSG_CAT = "view.kpi";

    static final String VIEWCFG_MSG_CAT = "view.kpi.cfg";

    /**
     * Pixel height of the root panel; the chart holder uses 100 less and the summary table 50
     * less.
     */
    public final static int BASE_HEIGHT = 500;

    IMessages msg;

    String entityId;

    String entityType;

    /**
     * Key under which the constructor registers this instance and which every EL expression built
     * here names, so bound values and actions resolve to this object.
     */
    private static String CONTROLLER_ID = "kpiChartCtlr";

    IKPIService kpiService;

    /**
     * KPI name to definition; stays null unless getDefinitions succeeds, and every build and fetch
     * method does nothing while it is null.
     */
    Map<String, KPIDefinition> kpiDefs;

    /**
     * KPI name to its option number in the combos; filled only when the options are built from
     * dataModel, otherwise an option number is a position in defItems.
     */
    Map<String, Integer> attrToIndex;

    String selectedKpi;

    List<String> selectedKpiList;

    /**
     * Combo position 0 to 2 mapped to the chosen option value, bound to the three combos; "-1"
     * means nothing chosen.
     */
    Map<Integer, String> selectMap;

    List<KPIDefinition> defItems;

    /**
     * True shows the configuration form and hides the chart and its configure button;
     * scheduleRefresh does not poll while it is true.
     */
    boolean configuringChart = true;

    PanelBuilder chartRootPanel;

    PanelBuilder theChartPanel;

    IBaseLineColumn<?, ?> chart;

    PanelBuilder cfgPanel;

    /**
     * KPI name to its data; each KPIData maps a sub key, or the KPI's own name for a plain KPI, to
     * its points. Null until the first fetch and reset by configureAction.
     */
    Map<String, KPIData> dataModel;

    /**
     * Chart series derived from dataModel; the chart's value is bound to its model through EL.
     */
    MetricSeries series;

    /**
     * Seconds between polls; the form limits it to 1 to 3600.
     */
    int pollingInterval = 10;

    PanelTabSet tabSet;

    /**
     * Pending poll; null means polling is stopped, and serviceAction ignores results while it is
     * null.
     */
    ScheduledItem schedule;

    IPopupPanel<?, ?> popup;

    /**
     * Time in milliseconds at which the pending poll is due; 0 means none since the last save, so
     * the next wait is the full interval.
     */
    long scheduleTime = 0;

    public static KPIChartView create(BeanEntity beanEntity) {
        return new KPIChartView(beanEntity);
    }

    KPIChartView(BeanEntity beanEntity) {
        this.entityId = beanEntity.getEntityID();
        this.entityType = beanEntity.getEntityType();
        this.msg = MessageFactory.loadByType("pm");
        selectedKpiList = Lists.newArrayList();
        // Registration must happen before any component is built, since their EL bindings look
        // this instance up by CONTROLLER_ID.
        ComponentRegistry.register(CONTROLLER_ID, this);
        getService();
    }

    @Override
    public void initDataModel() {
        // Definitions must be loaded before getComponent, which builds nothing without them.
        getDefinitions();
    }


    @Override
    public UIComponent getComponent() {
        try {
            // Without definitions, or when the summary returns null because no data came back,
            // control falls through to the not-supported panel.
            if (kpiDefs != null) {
                // Fresh insertion-ordered map; buildConfigurePanel fills entries 0 to 2 with "-1"
                // when it first builds the form.
                selectMap = new LinkedHashMap<>();
                // Built before the chart tab because it calls getData(true), which fills
                // dataModel; buildConfigurePanel then derives its combo options and attrToIndex
                // from that model.
                UIComponent summaryPanel = buildSummaryPanel();
                if (summaryPanel != null) {
                    tabSet = Component.tabset().tabsTop()
                            .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "tabMetrics")).add(summaryPanel))
                            .add(Component.tab().label(msg.get(VIEW_MSG_CAT, "tabChart")).add(buildChartPanel()))
                            .build();
                    PanelBuilder root = Component.panel().id("zkpiPanel").size(600, BASE_HEIGHT)
                            .style().overflow(OverFlowType.HIDDEN).valign(VAlignType.TOP).end()
                            .add(tabSet);
                    return root.build();
                }
            }
            // Fall-through: not supported
            return Component.panel().style().width(300).end()
                    .add(Component.label().value(msg.fetch("view.kpi.cfg.not.supported"))).build();
        } catch (Exception e) {
            // Any failure while building is logged and null is returned instead of a component.
            Log logger = Logger.getLogger(KPIChartView.class);
            logger.error("KPI Error:   ", e);
            e.printStackTrace();
            return null;
        }
    }

    private UIComponent buildChartPanel() {
        if (kpiDefs != null) {
            // The root panel, button, chart holder and form are built once and retained; later
            // calls only reset and re-add series for the current selectedKpiList.
            if (chartRootPanel == null) {
                // Partial-submit button calling configureAction; its title, image and rendered
                // state come from getters on this controller, so it shows only while the chart is
                // displayed.
                ButtonBuilder configButton = Component.button().id("kpiCfgBtn").immediate(false).partialSubmit(true)
                        .actionListener(EL.get(CONTROLLER_ID, "configureAction")).ve("title", EL.get(CONTROLLER_ID, "buttonTitle"), String.class)
                        .ve("image", EL.get(CONTROLLER_ID, "buttonImage"), String.class).ve("rendered", EL.not(CONTROLLER_ID, "configuringChart"), Boolean.class)
                        .styleCSS("margin: 3px; vertical-align: top;");
                theChartPanel = Component.panel().id("kpiChrtVw").style().height(BASE_HEIGHT - 100).end().retain();
                Component.chart().loadResources();
                chartRootPanel = Component.panel().styleClass("nvKpiChartPanel").add(configButton).add(buildConfigurePanel()).retain();
            }
            // Chart panels
            boolean hasPct = false;
            // hasPct is set if any selected KPI is measured in "%"; then every non-percent series
            // goes to the secondary axis. Example: CPU in % and throughput in Mbps puts throughput
            // on the secondary axis.
            for (String attribute : selectedKpiList) {
                // Loop through attrDefs
                KPIDefinition attrDef = kpiDefs.get(attribute);
                if ("%".equals(attrDef.getUnits())) {
                    hasPct = true;
                }
            }
            if (chart != null) {
                chart.clearSeries();
            } else {
                // The chart is created only on the first call, so the "%" Y unit is applied only
                // if a percent KPI is selected at that moment.
                chart = Component.chart().lineArea3D("kpiChtDvZ").xField("dt").addSeries("No row selected", "total")
                        .formatXString(PerformanceViewSettings.getMinuteXFormat())
                        .ve("value", EL.get(CONTROLLER_ID, "series.model"), Object.class)
                        .ve("rendered", EL.not(CONTROLLER_ID, "configuringChart"), Boolean.class);
                if (hasPct) {
                    ((SVGLineChartBuilder) chart).unitY("%");
                }
                chartRootPanel.add(theChartPanel.add(chart.<UIComponent>build()));
            }
            // colorIndex counts series added across all KPIs; once it reaches colors.size() no
            // more are added, so the colors list caps the number of lines.
            int colorIndex = 0;
            for (String attribute : selectedKpiList) {
                if (colorIndex >= colors.size()) {
                    break;
                }
                // Loop through attrDefs
                KPIDefinition attrDef = kpiDefs.get(attribute);
                // Must loop through all returned data and add series to graph
                if (attrDef.isComposite()) {
                    // Option values for this composite are this number alone, for the whole KPI,
                    // or "number:subKey" for one sub key.
                    String index = "" + attrToIndex.get(attribute);
                    boolean ignoreSubKeys = false;
                    Set<String> validSubKeys = Sets.newHashSet();
                    // Example: values "2" and "2:eth0" set ignoreSubKeys, so every sub key is
                    // plotted; "2:eth0" and "2:eth1" alone restrict plotting to eth0 and eth1.
                    for (String attr : selectMap.values()) {
                        if (attr.equals(index)) {
                            ignoreSubKeys = true;
                        }
                        if (StringUtils.contains(attr, ":") && StringUtils.equals(index, attr.substring(0, attr.indexOf(":")))) {
                            validSubKeys.add(attr.substring(attr.indexOf(":") + 1));
                        }
                    }
                    // Series come only from sub keys present in dataModel, so a composite without
                    // fetched values adds no lines.
                    if (dataModel != null && dataModel.containsKey(attribute) && dataModel.get(attribute).getValues() != null && dataModel.get(attribute).getValues().size() > 0) {
                        for (String subKey : dataModel.get(attribute).getValues().keySet()) {
                            if (colorIndex >= colors.size()) {
                                break;
                            }
                            // If not selected, dont return
                            if (!ignoreSubKeys) {
                                if (!CollectionUtils.isEmpty(validSubKeys)) {
                                    if (!validSubKeys.contains(subKey)) {
                                        continue;
                                    }
                                }
                            }
                            // KPI name and sub key joined by "$$" form the series model key, e.g.
                            // ifUtil with sub key eth0 gives "ifUtil$$eth0".
                            String newCompKey = attribute + "$$" + subKey;
                            chart.addSeriesWithOptions(String.format("%s - %s (%s)", attrDef.getDisplayName(), subKey, attrDef.getUnits()), series
                                    .getModelKey(newCompKey, newCompKey))
                                    .color(colors.get(colorIndex++ % colors.size()))
                                    .lineWidth(2)
                                    .secondary(hasPct && !"%".equals(attrDef.getUnits()));
                        }
                    }
                } else {
                    // A plain KPI uses its own name as the model key and gets one series.
                    chart.addSeriesWithOptions(String.format("%s - (%s)", attrDef.getDisplayName(), attrDef.getUnits()), series.getModelKey(attribute, attribute))
                            .color(colors.get(colorIndex++ % colors.size()))
                            .lineWidth(2)
                            .secondary(hasPct && !"%".equals(attrDef.getUnits()));
                }
            }
            // Reloads chart data from series, then re-reads the series list since KPIs may have
            // been added or removed.
            this.refreshChartModel();
            // Refresh the series in case there are new or fewer. as well as colors
            chart.refreshSeries();
            // Emptying the holder before re-adding makes the rebuilt chart replace the previous
            // one rather than sit beside it.
            theChartPanel.clear();
            theChartPanel.add(chart.<UIComponent>build());

            // Starts polling unless configuringChart is still true, as it is during getComponent.
            scheduleRefresh();
            return chartRootPanel.build();
        }
        return null;
    }

    private UIComponent buildConfigurePanel() {
        if (kpiDefs != null) {
            // The form is built once and cached, so its options reflect the data present when it
            // was first built.
            if (cfgPanel == null) {
                FormLayoutBuilder formPanel = Component.formLayout().id("kpiCfgFrmLyt").localization(msg, VIEWCFG_MSG_CAT)
                        .columnStyle(ColumnStyle.INLINE_LABELS_LEFT);
                // Attribute Selection
                FormLayoutBuilder.FormColumnBuilder column = formPanel.column().widthPercent(100).titleId("column");
                if (defItems == null) {
                    // defItems keeps kpiDefs iteration order; updateSelectedKpiList falls back to
                    // positions in this list.
                    defItems = Lists.newArrayList(kpiDefs.values());
                }
                List<SelectItem> selectItems = null;
                if (dataModel != null) {
                    selectItems = Lists.newArrayList();
                    int index;
                    SelectItem temp;
                    attrToIndex = Maps.newHashMap();
                    index = 0;
                    // Each KPI with a definition gets the next number; a composite with several
                    // sub keys also gets one option per sub key valued "number:subKey". Example:
                    // ifUtil at number 2 with eth0 and eth1 yields "2", "2:eth0" and "2:eth1".
                    for (Map.Entry<String, KPIData> entry : dataModel.entrySet()) {
                        KPIData data = entry.getValue();
                        String key = entry.getKey();
                        KPIDefinition def = kpiDefs.get(key);
                        // Entries without a definition are skipped and use up no number.
                        if (def == null) {
                            continue;
                        }
                        // A composite with no values offers nothing to choose, so it is skipped.
                        if (def.isComposite() && (data == null || data.getValues() == null)) {
                            continue;
                        }
                        // A composite with a single sub key is offered as one plain option.
                        boolean singleComposite = def.isComposite() && data.getValues().size() == 1;
                        List<KPIPoint> p = singleComposite
                                ? data.getValues().values().iterator().next()
                                : data.getValues().get(key);
                        temp = new SelectItem();
                        temp.setLabel(def.displayName);
                        temp.setValue(index);
                        selectItems.add(temp);
                        // For composite, add sub selects
                        if (def.isComposite() && !singleComposite) {
                            for (Map.Entry<String, List<KPIPoint>> points : data.getValues().entrySet()) {
                                temp = new SelectItem();
                                temp.setLabel(def.displayName + " -- " + points.getKey());
                                temp.setValue(index + ":" + points.getKey());
                                selectItems.add(temp);
                            }
                        }
                        attrToIndex.put(def.getName(), index);
                        index++;
                    }
                } else {
                    // Without data, options come from every definition through APMFunctions, and
                    // attrToIndex stays as it was.
                    selectItems = Functions.foreach(defItems, APMFunctions.kpiDefSelection().resetIndex());
                }
                // Three combos bound to selectMap entries 0 to 2, each starting at "-1"; only the
                // first is auto-sorted and offers the "--" none item.
                for (int index = 0; index < 3; index++) {
                    selectMap.put(index, "-1");
                    column.addField(Component.comboSelection("kpiAtr" + index).autoSort(index == 0).initValue(index == 0, "-1", "--").addItems(selectItems)
                            .ve("value", this, "selectMap['" + index + "']", String.class).partialSubmit(true));
                }
                // Numeric-only field bound to pollingInterval, validated to 1 to 3600 seconds.
                column.addField(Component.inputText("pInterval").filterNumericOnly().validate().range(1L, 3600L).ve("value", EL.get(CONTROLLER_ID, "pollingInterval"), Integer.class));
                column.end();
                formPanel.addButton(Component.button(ButtonType.SAVE).actionListener(EL.get(CONTROLLER_ID, "saveAction")));
                // Rendered only while configuringChart is true, the opposite of the button and
                // chart.
                cfgPanel = Component.panel().id("kpiCfgVw").ve("rendered", EL.get(CONTROLLER_ID, "configuringChart"), Boolean.class).retain();
                cfgPanel.add(formPanel);
            }
            return cfgPanel.build();
        }
        return null;
    }

    private UIComponent buildSummaryPanel() {
        if (kpiDefs != null) {
            // getData(true) fetches every defined KPI and sets dataModel; a null or empty result
            // returns null so getComponent shows the not-supported panel.
            Map<String, KPIData> data = getData(true);
            if (data == null || data.size() == 0) {
                return null;
            }
            // One row per definition key with values taken from data, ordered by
            // KPIRecordComparator.
            return Component.panel().id("ksttblPnl").style().widthPercent(98).height(BASE_HEIGHT - 50).overflow().Y(OverFlowType.AUTO).end()
                    .add(Component.table()
                            .group("kst")
                            .column("displayName", msg.get(VIEW_MSG_CAT, "colAttribute"))
                            .column("value", msg.get(VIEW_MSG_CAT, "colValue"), APMFunctions.kpiColumnView())
                            .dataModel(kpiDefs.keySet(), APMFunctions.kpiDataToTable(kpiDefs, data), new APMFunctions.KPIRecordComparator())
                            .style(SkinType.SIMPLE_CLEAN)
                    ).build();
        }
        return null;
    }

    private void refreshChartModel() {
        this.chart.refreshModel();
    }

    /**
     * ActionEvent processing
     *
     * @param event
     */
    public void configureAction(ActionEvent event) {
        // Acts only while the chart is shown: cancels the pending poll, returns to the form and
        // drops dataModel so the next fetch starts a fresh model instead of merging into old
        // points.
        if (!configuringChart) {
            if (schedule != null) {
                ServiceExecutor.cancelSchedule(schedule, true);
            }
            // A null schedule also makes serviceAction drop a result already in flight.
            schedule = null;
            configuringChart = true;
            dataModel = null;
        }
    }

    public void saveAction(ActionEvent event) {
        // configuringChart must be false before buildChartPanel so scheduleRefresh starts polling;
        // scheduleTime 0 gives the first poll the full interval; getData(false) reads selections
        // and fetches them before series are rebuilt.
        configuringChart = false;
        if (!configuringChart) {
            scheduleTime = 0;
            getData(false);
            buildChartPanel();
        }
    }

    private void updateSelectedKpiList() {
        selectedKpiList.clear();
        // Each selectMap value is "-1" for none, "N" for a whole KPI, or "N:subKey" for one sub
        // key of a composite KPI. The sub key is dropped here, and N is read as the option index,
        // which is a position in defItems unless the options were built from dataModel.
        // Duplicates collapse, so at most three names remain.
        for (String attrIndex : selectMap.values()) {
            // Empty values and any value containing "-1" anywhere are skipped.
            if (attrIndex.length() > 0 && attrIndex.indexOf("-1") == -1) {
                if (attrIndex.indexOf(":") != -1) {
                    attrIndex = attrIndex.substring(0, attrIndex.indexOf(":"));
                }
                String attName = null;
                if (attrToIndex != null) {
                    // Finds the KPI whose option number equals N; without attrToIndex or a match,
                    // N is read as a defItems position.
                    for (Map.Entry<String, Integer> idx : attrToIndex.entrySet()) {
                        if (idx.getValue().equals(Integer.valueOf(attrIndex))) {
                            attName = idx.getKey();
                        }
                    }
                }
                if (attName == null) {
                    attName = defItems.get(Integer.valueOf(attrIndex)).getName();
                }
                if (!selectedKpiList.contains(attName) && attName.length() > 0) {
                    selectedKpiList.add(attName);
                }
            }
        }
    }

    private void updateResults(KPIReturnParams kpiResults, boolean allData) {
        // The first result becomes the model as is. Later poll results are appended point by point
        // under the same KPI and sub key, so each series grows with every poll. A returned KPI key
        // not yet present in dataModel is added as is.
        if (dataModel == null) {
            dataModel = kpiResults.getValues();
        } else {
            // Merge data
            if (kpiResults.getValues() != null) {
                // KPIs returned without values are skipped and keep their stored data.
                for (Map.Entry<String, KPIData> entry : kpiResults.getValues().entrySet()) {
                    if (entry.getValue() == null || entry.getValue().getValues() == null) {
                        continue;
                    }
                    if (dataModel.get(entry.getKey()) == null || dataModel.get(entry.getKey()).getValues() == null) {
                        dataModel.put(entry.getKey(), entry.getValue());
                        continue;
                    }
                    for (Map.Entry<String, List<KPIPoint>> pointsEntry : entry.getValue().getValues().entrySet()) {
                        String pointsKey = pointsEntry.getKey();
                        if (dataModel.get(entry.getKey()).getValues().containsKey(pointsKey)) {
                            // Appends to the list held in dataModel, e.g. stored [p1, p2] plus
                            // polled [p3] gives [p1, p2, p3].
                            dataModel.get(entry.getKey()).getValues().get(pointsKey).addAll(pointsEntry.getValue());
                        } else {
                            dataModel.get(entry.getKey()).getValues().put(pointsKey, pointsEntry.getValue());
                        }
                    }
                }
            } else {
                // With nothing returned the model is left unchanged and a message goes to standard
                // output.
                System.out.println("No data returned for attributes..." + selectedKpiList);
            }
        }
        // Always loop thru attr definitions here... Some may not have returned data
        List<KPIDefinition> attributesDefs = new ArrayList<>();
        // The series covers only selected KPIs for chart fetches and polls, or every definition
        // for the summary fetch.
        if (!allData) {
            for (String attribute : selectedKpiList) {
                if (attribute.length() > 0) {
                    attributesDefs.add(kpiDefs.get(attribute));
                }
            }
        } else {
            attributesDefs.addAll(kpiDefs.values());
        }
        // The series is rebuilt from the whole merged model each time, not just the new points.
        series = PerformanceFunctions.toKpiSeries(attributesDefs).applyKpiSeries(dataModel);
    }

    public Map<String, KPIData> getData(boolean allData) {
        if (kpiDefs != null) {
            // Selections are read only for a chart fetch; the summary fetch asks for every
            // definition key.
            if (!allData) {
                updateSelectedKpiList();
            }
            KPIReturnParams kpiResults = null;
            // Port, Interface and Equipment entities use the interface variant; scheduleRefresh
            // makes the same split.
            if (entityType.equals("Port") || entityType.equals("Interface") || entityType.equals("Equipment")) {
                kpiResults = getService().getKpiDataByInterface(entityId, allData ? Lists.newArrayList(kpiDefs.keySet()) : selectedKpiList);
            } else {
                kpiResults = getService().getKpiData(entityId, allData ? Lists.newArrayList(kpiDefs.keySet()) : selectedKpiList);
            }
            updateResults(kpiResults, allData);
            // Returns the merged model, not only this fetch's result.
            return dataModel;
        }
        return null;
    }

    public MetricSeries getSeries() {
        return series;
    }

    public void setSeries(MetricSeries series) {
        this.series = series;
    }

    public void getDefinitions() {
        KPIReturnParams kpiResults = getService().getKpiDefinitions(entityId);
        // Only success with KPI support sets kpiDefs; every other outcome notifies an error and
        // leaves kpiDefs null. Unsupported is checked before errors, so its message wins.
        if (kpiResults.isSuccess() && kpiResults.isKpiSupported()) {
            kpiDefs = kpiResults.getDefinitions();
        } else if (!kpiResults.isKpiSupported()) {
            Notify.getInstance().error(msg.fetch("view.kpi.cfg.not.supported"));
        } else if (kpiResults.hasError()) {
            Notify.getInstance().error(kpiResults.getResponse().getMessage());
        } else {
            Notify.getInstance().error(msg.fetch("view.kpi.cfg.unknown.error"));
        }
    }

    private IKPIService getService() {
        // Resolved once and cached; the constructor calls this so the service exists before the
        // first fetch.
        if (kpiService == null) {
            kpiService = ServiceFactory.get(IKPIService.class);
        }
        return kpiService;
    }

    /**
     * Title and image are read through EL by the configure button.
     */
    public String getButtonTitle() {
        return "Configure";
    }

    public String getButtonImage() {
        return "/images/buttons/configure.png";
    }

    /**
     * Exposed so the combos' EL can read and write entries by position.
     */
    public Map<Integer, String> getSelectMap() {
        return selectMap;
    }

    @Override
    public String getELName() {
        return CONTROLLER_ID;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }


    public boolean isPolling() {
        // Side effect: with the metrics tab (index 0) selected, switches back to configuring, so
        // the next scheduleRefresh returns without scheduling; a pending poll is not cancelled and
        // its result still merges.
        if (tabSet != null && tabSet.getSelectedIndex() == 0) {
            configuringChart = true;
            return false;
        }
        return !configuringChart;
    }

    public boolean isConfiguringChart() {
        return configuringChart;
    }

    public void setConfiguringChart(boolean configuringChart) {
        this.configuringChart = configuringChart;
    }

    @Override
    public String getLoadingText() {
        return msg.get(VIEW_MSG_CAT, "loading");
    }

    /*
     * IServiceCallback
     */

    @Override
    public void serviceAction(IServiceEvent event) {
        // A null schedule means configureAction or closing the popup stopped polling, so a late
        // result is dropped.
        if (schedule == null) {
            return;
        }
        if (event != null && event.getResult() != null) {
            // The result comes from the call scheduleRefresh registered, so it holds KPI data for
            // the selected KPIs.
            KPIReturnParams kpiResults = (KPIReturnParams) event.getResult();
            updateResults(kpiResults, false);
            refreshChartModel();
        }
        // Rescheduling happens even with no result, so an empty poll does not end polling.
        scheduleRefresh();
    }

    /**
     * Polling for new data
     */
    private void scheduleRefresh() {
        // Time is read first so the due time below is measured from the moment this call began.
        long current = System.currentTimeMillis();
        if (configuringChart) {
            return;
        }
        if (kpiDefs != null) {
            updateSelectedKpiList();
            int interval = pollingInterval;
            // Shortens the wait by time already past the previous due time. Example: interval 10
            // s, result handled 3.4 s after the due time rounds to 3, so the next wait is 7 s; 9.5
            // s or more late gives the 1 s floor.
            if (scheduleTime > 0) {
                long elapsedTime = current - scheduleTime;
                if (elapsedTime > 0) {
                    int seconds = Math.round(elapsedTime / 1000f);
                    interval = Math.max(pollingInterval - seconds, 1);
                }
            }
            schedule = ScheduledItem.asSeconds(interval);
            // Records when this poll is due so the next call can measure how late its result
            // arrived.
            scheduleTime = current + interval * 1000;
            // The polled call uses the same service call as getData for the selected KPIs. The result comes back
            // through serviceAction, which schedules the next round, so polling continues until
            // schedule is cleared.
            if (entityType.equals("Port") || entityType.equals("Interface") || entityType.equals("Equipment")) {
                ServiceExecutor.schedule(this, schedule).call(getService()).getKpiDataByInterface(entityId, this.selectedKpiList);
            } else {
                ServiceExecutor.schedule(this, schedule).call(getService()).getKpiData(entityId, this.selectedKpiList);
            }
        }
    }

    /*
     * IPopupContext methods
     */
    @Override
    public void setPopupReference(IPopupPanel<?, ?> popup) {
        this.popup = popup;
        // Registering the close hook makes isClosePermitted run when the popup closes.
        this.popup.registerCloseHook(this);
    }

    /*
     * IPopupCloseHook method
     */
    @Override
    public boolean isClosePermitted() {
        // Stops polling on close; closing is always permitted.
        if (schedule != null) {
            ServiceExecutor.cancelSchedule(schedule, true);
        }
        schedule = null;
        return true;
    }
}
