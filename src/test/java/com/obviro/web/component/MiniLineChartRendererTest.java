package com.obviro.web.component;

import static org.junit.Assert.assertEquals;

import com.obviro.web.component.chart.line.MiniLineChart;
import com.obviro.web.component.chart.line.MiniLineChartRenderer;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A mini line chart rendered again shows one bar, as the first time.
 */
public class MiniLineChartRendererTest {

  private FacesContext context;

  @After
  public void release() {
    // Null when the test failed before building the context.
    if (context != null)
      context.release();
  }

  @Test
  public void renderedAgainShowsOneBar() throws Exception {
    Map<String, Renderer> renderers = new HashMap<String, Renderer>();
    renderers.put(MiniLineChart.COMPONENT_TYPE, new MiniLineChartRenderer());
    context = new GridRendererTest.TestContext(renderers);
    // The serializer writes nothing, because the test reads the DOM document straight from the
    // writer.
    DOMResponseWriter writer = new DOMResponseWriter(null, new DOMSerializer() {
      public void serialize(Document document) {
      }
    }, new GridRendererTest.NoConfiguration(), new ArrayList<Object>(), new ArrayList<Object>(), null);
    context.setResponseWriter(writer);

    // A plain horizontal chart, with no label setting.
    MiniLineChart chart = new MiniLineChart();
    chart.setId("m");
    chart.setWidth(100);
    chart.setHeight(10);
    chart.setValue(40);
    // The chart sits in a holder, as in a form.
    writer.startElement("div", null);
    chart.encodeBegin(context);
    chart.encodeEnd(context);
    // The second render, with a new value, must replace the first bar rather than add a second
    // one.
    chart.setValue(60);
    chart.encodeBegin(context);
    chart.encodeEnd(context);

    writer.endElement("div");

    Element root = (Element) writer.getDocument().getDocumentElement().getFirstChild();
    // One child under the holder means the second render did not leave the first chart's elements
    // behind.
    assertEquals(1, root.getChildNodes().getLength());
    Element bar = (Element) root.getFirstChild().getFirstChild();
    assertEquals("m:bar", bar.getAttribute("id"));
    // The bar shows the second value, 60, not the first, 40.
    assertEquals("width:60.00%; ", bar.getAttribute("style"));
  }
}
