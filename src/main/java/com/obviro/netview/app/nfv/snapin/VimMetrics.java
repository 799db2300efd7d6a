/*
 * Shows the CPU, memory and disk capacity of one VIM as three 3D pie charts under a shared
 * Used/Free/Reserved legend. create() builds the charts and binds each one to a list of
 * CapacityPieInfo slices through an expression built from the widget's accessor and a property
 * name, which the get...Model getters serve. retrieveDiskCapacityData() empties and refills the
 * three lists from a single service call, so the lists bound at creation keep holding the current
 * values. refresh() feeds it the first selected entity, or empties the lists when nothing is
 * selected.
 */
package com.obviro.netview.app.nfv.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.nfv.IVimSnapinDataService;
import com.obviro.nvsi.inventory.nfv.VimMetricParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLineChartBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

public class VimMetrics extends AbstractSnapinWidget
{
  public static final String SNAP_ID = "NfvVimDiskSnpId";
  public static final String MSG_CAT = "snapin.nfvVimMetric";
  IMessages msg;
  IVimSnapinDataService service;
  IDataSourceHandler<List<BeanEntity>> handler;
  String accessor;
  PanelBuilder root;
  SVGLineChartBuilder diskPanel;
  /**
   * The three slice lists are created once in create() and afterwards only cleared and refilled,
   * never replaced.
   */
  List<CapacityPieInfo> cpuModel;
  List<CapacityPieInfo> memModel;
  List<CapacityPieInfo> diskModel;
  String categorySelection;
  String levelSelection;
  PanelBuilder tablePanel;
  private PanelBuilder chartCpuPanel;
  static final String CHART_CONTAINER_STYLE = "width: 500px; float: left;";

  public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler)
  {
    this.accessor = accessor;
    this.handler = handler;

    this.msg = MessageFactory.load("localization.nfv_messages");

    // These lists must exist before the charts bind to them and before any retrieve or refresh
    // call, which clears them.
    this.cpuModel = Lists.newArrayList();
    this.memModel = Lists.newArrayList();
    this.diskModel = Lists.newArrayList();

    this.chartCpuPanel = Component.panel().retain();
    // Builds a legend row of five texts: Free in green, Used in red and Reserved in blue, with
    // colons between them. Its colours match the slice colours the charts are given below.
    this.chartCpuPanel.add(
      Component.panel().style().margin(Corner.BOTTOM, 40).textAlign(TextAlign.CENTER).end()
      .add(Component.text()
      .id("pieVimMetLegend1")
      .value("Free").styleCSS("font-weight: bold; font-size: 120%;")
      .style().color(WebColor.GREEN).textAlign(TextAlign.CENTER).end())
      .add(Component.text()
      .id("pieVimMetLegend2")
      .value(":").styleCSS("font-weight: bold; font-size: 120%;")
      .style().textAlign(TextAlign.CENTER).end())
      .add(Component.text()
      .id("pieVimMetLegend3")
      .value("Used").styleCSS("font-weight: bold; font-size: 120%;")
      .style().color(WebColor.RED).textAlign(TextAlign.CENTER).end())
      .add(Component.text()
      .id("pieVimMetLegend4")
      .value(":").styleCSS("font-weight: bold; font-size: 120%;")
      .style().textAlign(TextAlign.CENTER).end())
      .add(Component.text()
      .id("pieVimMetLegend5")
      .value("Reserved").styleCSS("font-weight: bold; font-size: 120%;")
      .style().color(WebColor.DIGG_BLUE).textAlign(TextAlign.CENTER).end()));

    // Builds a grid of three 200-pixel columns holding the memory, disk and CPU pies. Each chart
    // reads the category and value properties of the CapacityPieInfo objects in its bound list.
    this.chartCpuPanel.add(Component.grid().style().margin(Corner.BOTTOM, 40).end()
      .cols(3).colStyle().width(200).on(0).colStyle().width(200).on(1).colStyle()
      .width(200).on(2)
      .add(Component.chart().pie3D("NfvMemie")
      .formatString("#yvalue (#percentage)")
      .title(new StringBuilder().append(this.msg.get("snapin.nfvVimMetric.totalMem", new Object[0])).append(" ").append("#no_total_label").toString())
      .categoryField("category").dataField("value")
      .colors(new WebColor[] { WebColor.RED, WebColor.GREEN, WebColor.DIGG_BLUE })
      .ve("value", EL.get(accessor, "memModel"), List.class)
      .excludeZeroPies(true).height(110))
      .add(Component.chart().pie3D("NfvDiskie")
      .formatString("#yvalue (#percentage)")
      .title(new StringBuilder().append(this.msg.get("snapin.nfvVimMetric.totalDisk", new Object[0])).append(" ").append("#no_total_label").toString())
      .categoryField("category").dataField("value")
      .colors(new WebColor[] { WebColor.RED, WebColor.GREEN, WebColor.DIGG_BLUE })
      .ve("value", EL.get(accessor, "diskModel"), List.class)
      .excludeZeroPies(true).height(110))
      .add(Component.chart().pie3D("NfvCPUie")
      .formatString("#yvalue (#percentage)")
      .title(new StringBuilder().append(this.msg.get("snapin.nfvVimMetric.totalCpu", new Object[0])).append(" ").append("#no_total_label").toString())
      .categoryField("category").dataField("value")
      .colors(new WebColor[] { WebColor.RED, WebColor.GREEN, WebColor.DIGG_BLUE })
      .ve("value", EL.get(accessor, "cpuModel"), List.class)
      .excludeZeroPies(true).height(110)).<UIComponent>build());

    // The root panel wraps the chart panel. Both are marked retain().
    this.root = Component.panel().add(this.chartCpuPanel).retain();

    // Unlike the table snap-ins, this initial load uses the context id without checking for a
    // context key.
    if (this.context != null) {
      retrieveDiskCapacityData(this.context.getId());
    }
    return this.root.build();
  }

  public void refresh()
  {
    // Any non-empty selection is enough here, and only its first entity is charted. For example,
    // with two VIMs selected, the first one's metrics are shown.
    if ((this.handler.getCurrentSelection() != null) && (
      ((List<?>)this.handler.getCurrentSelection()).size() > 0))
      retrieveDiskCapacityData(((BeanEntity)((List<? extends BeanEntity>)this.handler.getCurrentSelection()).get(0)).getEntityID());
    else
    {
      // With no selection, the lists are emptied so the charts show nothing rather than the last
      // VIM's values.
      this.cpuModel.clear();
      this.memModel.clear();
      this.diskModel.clear();
    }
  }

  void retrieveDiskCapacityData(String vimOid)
  {
    // Clearing first keeps repeated calls from piling up slices. Without it, a second load would
    // leave six entries in each list.
    this.cpuModel.clear();
    this.memModel.clear();
    this.diskModel.clear();

    // One service call supplies all nine figures for the three charts.
    VimMetricParams results = getService().getVimMetrics(vimOid);

    // Slices are added in U, F, R order, which lines up with the RED, GREEN, DIGG_BLUE colour
    // array. Used is red, free is green and reserved is blue, as in the legend.
    this.cpuModel.add(new CapacityPieInfo("U", results.getUsedCpu()));
    this.cpuModel.add(new CapacityPieInfo("F", results.getFreeCpu()));
    this.cpuModel.add(new CapacityPieInfo("R", results.getReservedCpu()));

    this.memModel.add(new CapacityPieInfo("U", results.getUsedMem()));
    this.memModel.add(new CapacityPieInfo("F", results.getFreeMem()));
    this.memModel.add(new CapacityPieInfo("R", results.getReservedMem()));

    this.diskModel.add(new CapacityPieInfo("U", results.getUsedDisk()));
    this.diskModel.add(new CapacityPieInfo("F", results.getFreeDisk()));
    this.diskModel.add(new CapacityPieInfo("R", results.getReservedDisk()));
  }

  /**
   * The chart expressions reach the slice lists through these getters, so the lists are exposed by
   * reference.
   */
  public List<CapacityPieInfo> getCpuModel()
  {
    return this.cpuModel;
  }

  public List<CapacityPieInfo> getMemModel()
  {
    return this.memModel;
  }

  public List<CapacityPieInfo> getDiskModel()
  {
    return this.diskModel;
  }

  /**
   * Looks up the message key with "title" passed as its single argument.
   */
  public String getTitle() {
    return this.msg.get("snapin.nfvVimMetric", new String[] { "title" });
  }

  /**
   * Fetches the service on first use and caches it in the field for later calls.
   */
  private IVimSnapinDataService getService() {
    if (this.service == null) {
      this.service = ServiceFactory.get(IVimSnapinDataService.class);
    }
    return this.service;
  }

  /**
   * Lets a caller set the context before create(), so that create() performs the initial load from
   * it.
   */
  public void setContext(IWebContext ctx) {
    this.context = ctx;
  }

  /**
   * One pie slice, made of a category label, a numeric value and a descriptive text.
   */
  public static class CapacityPieInfo {
    String category;
    String descript;
    float value;

    public CapacityPieInfo(String category, float value) {
      this.category = category;
      this.value = value;
      // The description is derived only here. For ("U", 12.5f) it becomes "U 12.5". Later
      // setCategory or setValue calls leave it unchanged unless setDescript is also called.
      this.descript = (category + " " + value);
    }

    public String getCategory() {
      return this.category;
    }

    public void setDescript(String descript) {
      this.descript = descript;
    }

    public String getDescript() {
      return this.descript;
    }

    public void setCategory(String category) {
      this.category = category;
    }

    public float getValue() {
      return this.value;
    }

    public void setValue(float value) {
      this.value = value;
    }
  }
}
