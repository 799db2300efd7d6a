/*
 * Wraps a pie chart builder in a legend tooltip builder and adds two tooltips. It then returns to
 * the pie builder through end() and builds the chart, which must hold both tooltips in the order
 * they were added. Adapters are bound and a test context is made before each test, and the context
 * is released after it.
 */
package com.obviro.web.component.builders.svgcharts;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.svgcharts.SVGPieChart;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Legend tooltips added through the tooltip builder reach the pie chart built after end().
 */
public class SVGPieChartLegendTooltipBuilderTest {

    private ComponentTest.TestContext context;

    @Before
    public void request() {
        AdapterFactory.bind();
        context = new ComponentTest.TestContext();
    }

    @After
    public void release() {
        context.release();
    }

    @Test
    public void tooltipsReachThePie() {
        SVGPieChartBuilder pie = new SVGPieChartBuilder("sales");
        SVGPieChart chart = new SVGPieChartLegendTooltipBuilder(pie)
            .addTooltip("January is the 1st month.")
            .addTooltip("February is the 2nd month.")
            .end().build();

        assertEquals(Arrays.asList("January is the 1st month.", "February is the 2nd month."), chart.getLegendTooltips());
    }
}
