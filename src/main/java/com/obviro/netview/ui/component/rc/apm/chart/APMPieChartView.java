/*
 * Renders an APMResult as a 3D pie chart. Each data-map entry becomes one slice, labelled through
 * labelsMap and sized by the entry's first data point. setResult stores the result, and refresh
 * rebuilds the slice list and running total. getComponent builds the chart lazily and binds its
 * values and centre label through EL expressions on pieID. So setId must come before getComponent,
 * and this view must be reachable under that id. Title and height are read only at that first
 * build.
 */
package com.obviro.netview.ui.component.rc.apm.chart;

import com.obviro.broadscope.pmi.performance.APMDataPoint;
import com.obviro.broadscope.pmi.performance.APMResult;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

public class APMPieChartView implements ICustomComponent<UIComponent> {

    /**
     * The chart reads category and count through these getters, matching the "category" and
     * "count" fields set in getComponent.
     */
    static class ChartModel {

        String category;
        long   count;

        ChartModel(String category, double count)
        {
            this.category = category;
            // The value is truncated to a whole number: 12.9 becomes 12. totalValue keeps the
            // unrounded sum.
            this.count = (long) count;
        }

        public String getCategory()
        {
            return category;
        }

        public long getCount()
        {
            return count;
        }
    }

    List<ChartModel>        chartModel = Lists.newArrayList();
    IMessages                     msg;
    String                        pieID;
    APMResult                     result;
    UIComponent                   piePanel;
    Map<String, String>           labelsMap;
    private String                title;
    private double                totalValue = 0.0D;
    private int                   chartHeight = 100;

    public APMPieChartView(Map<String, String> labelsMap) {
        // Copies the caller's map, so later changes to it do not alter slice labels.
        this.labelsMap = Maps.newHashMap(labelsMap);
    }

    @Override
    public UIComponent getComponent()
    {
        if (piePanel == null)
        {
            // Built once and cached. The chart id has '[', ']' and '.' replaced: "views[2].pie"
            // becomes "views_2__pie". The EL bindings keep the unmodified pieID.
            piePanel = Component.panel().sizePercent(99, 99)
               .add(Component.panel()
               .add((IBaseBuilder)Component.chart()
                 .pie3D(this.pieID.replace('[', '_').replace(']', '_').replace('.', '_'))
                 .formatString("#label : #yvalue (#percentage)")
                 .categoryField("category")
                 .dataField("count")
                 .animation(false)
                 .label().textEL(EL.get(this.pieID, "totalLabel"))
                   .alignCenter()
                   .end().title(this.title)
                 .excludeZeroPies(false)
                 .noDecimal(true)
                 .height(this.chartHeight)
                 .width(400)
                 .labelStyle()
                   .formatDataLabel("#label - #yvalue")
                   .end()
                 .ve("value", EL.get(this.pieID, "model"), List.class)))
               .build();
        }
        return piePanel;
    }

    public String getTitleLabel()
    {
        return title;
    }

    public String getTotalLabel()
    {
        // %.0f rounds the total to a whole number, so 41.6 shows as "Total: 42". The title is
        // bolded with an HTML tag and followed by a line break.
        return "<b>" + title + "</b>\n" + String.format("Total: %.0f", totalValue);
    }

    public String getTotalLabel2()
    {
        return String.format("Total: %.0f", totalValue);
    }

    public void setId(String id)
    {
        pieID = id;
    }

    public String getPieID()
    {
        return pieID;
    }

    public void setResult(APMResult result)
    {
        this.result = result;
        refresh();
    }

    /**
     * The list and total are reset first, so repeated calls do not accumulate. Each entry's point
     * list must be non-empty. A key missing from labelsMap yields a null category.
     */
    public void refresh()
    {
        chartModel.clear();
        totalValue = 0.0D;
        if ((result != null) && (result.getDataMap() != null))
        {
            for (Map.Entry<String, List<APMDataPoint>> entry : result.getDataMap()
                    .entrySet())
            {
                double val = entry.getValue()
                        .get(0)
                        .getValue();
                totalValue += val;
                chartModel.add(new ChartModel(labelsMap.get(entry.getKey()), val));
            }
        }
    }

    public List<ChartModel> getModel()
    {
        return chartModel;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setChartHeight(int chartHeight)
    {
        this.chartHeight = chartHeight;
    }
}
