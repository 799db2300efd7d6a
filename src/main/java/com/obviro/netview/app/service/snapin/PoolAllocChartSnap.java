/*
 * Draws a 3D pie chart of free versus used allocation for one selected pool. refresh fetches the
 * pool again through the inventory service and fills chartModel, which the chart reads through a
 * value expression on the accessor. Any case it cannot chart becomes a single Not Applicable
 * slice. The static color map uses the same category strings as chartModel, which ties each slice
 * to its color.
 */
package com.obviro.netview.app.service.snapin;

import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * A snap-in that displays a pie chart of the free and used allocation of a pool.
 */
public class PoolAllocChartSnap
        extends AbstractPoolSnap
{
    /**
     * Message catalog.
     */
    public static final String MSG_CAT = "snapin.pool.alloc";

    /** Snap ID */
    public static final String SNAP_ID = "poolAllocSnapID";

    static final String NOT_APPLICABLE = "Not Applicable";

    static final String SIZE = "Free";

    static final String USED = "Used";

    List<ChartModel> chartModel;

    /**
     * The keys are the same constants used as ChartModel categories, so each slice category maps
     * to a color.
     */
    static Map<String, WebColor> colors;
    static {
        colors = Maps.newHashMap();
        colors.put(USED, WebColor.RED);
        colors.put(SIZE, WebColor.GREEN);
        colors.put(NOT_APPLICABLE, WebColor.DIGG_BLUE);
    }

    /**
     * Builds the panel holding the allocation pie chart.
     */
    @Override
    public UIComponent create() {
        return Component
                .panel()
                .size(300, 300)
                .style()
                .textAlign(TextAlign.CENTER)
                .end()
                .add(Component
                        .chart()
                        .pie3D("allocpiechart")
                        .formatString("#label : #yvalue (#percentage)")
                        .categoryField("category")
                        .dataField("count")
                        .animation(false)
                        .labelsWithTitleAndPercent(true)
                        .colors(colors).ve("value", EL.get(accessor, "chartModel"),
                                List.class)).build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return msg.get(MSG_CAT, 0);
    }

    /**
     * @return the chart data
     */
    public List<ChartModel> getChartModel() {
        return chartModel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Charts only when exactly one entity is selected; no selection or several selections fall
        // through to the Not Applicable slice.
        if (handler.getCurrentSelection() != null && handler.getCurrentSelection().size() == 1) {
            String oid = handler.getCurrentSelection().get(0).getEntityID();

            // The pool is fetched again by entity type and id instead of using the selected bean,
            // with null as the second argument.
            BeanEntity pool =
                    ServiceFactory.get(IDSIService.class).getEntityByID(
                            handler.getCurrentSelection().get(0).getEntityType(), null, oid);

            // Pool_Size is not checked here; an unlimited pool without it gets the "Not Applicable"
            // chart below. Pool_MaxAlloc is checked but only read for limited pools.
            if (pool.hasValue("Pool_MaxAlloc")
                    && pool.hasValue("Pool_Used")
                    && pool.hasValue("Pool_Unlimited")) {

                boolean hasUnlimited = (Boolean) pool.getTypedValue("Pool_Unlimited");

                // A limited pool uses Pool_MaxAlloc as its total and an unlimited pool uses
                // Pool_Size. For example, MaxAlloc 100 and Used 30 give the slices Free 70 and
                // Used 30.
                Long size = !hasUnlimited ? (Long) pool.getTypedValue("Pool_MaxAlloc")
                        : (Long) pool.getTypedValue("Pool_Size");

                Long used = (Long) pool.getTypedValue("Pool_Used");

                // A null or negative total, such as -1, skips the chart and falls through to the
                // Not Applicable slice.
                if (size != null && size > -1) {

                    // The existing list is reused when there is one, and it is cleared before the
                    // two new slices are added.
                    if (chartModel == null) {
                        chartModel = Lists.newArrayList();
                    }
                    else {
                        chartModel.clear();
                    }

                    chartModel.add(new ChartModel(SIZE, size - used));
                    chartModel.add(new ChartModel(USED, used));
                    return;
                }
            }
        }
        // A single slice with the value 100 fills the whole pie. This replaces the list instead of
        // clearing it.
        chartModel = Lists.newArrayList(new ChartModel(NOT_APPLICABLE, 100L));
    }

    /**
     * Wraps PIE diagram data.
     */
    static class ChartModel {
        /**
         * The chart reads category and count through these getters, as named by categoryField and
         * dataField in create.
         */
        String category;

        long count;

        ChartModel(String category, long count) {
            this.category = category;
            this.count = count;
        }

        public String getCategory() {
            return category;
        }

        public long getCount() {
            return count;
        }
    }
}
