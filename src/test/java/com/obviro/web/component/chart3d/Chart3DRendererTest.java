/*
 * Renders a 3D pie chart twice inside one div of a DOM response writer and expects that div to end
 * up with exactly one child node. The div's markup serves as the failure message.
 */
package com.obviro.web.component.chart3d;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.util.DOMUtils;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A chart rendered again, as after a partial page update, shows its notice once.
 */
public class Chart3DRendererTest {

    private ComponentTest.DomContext context;

    @After
    public void release() {
        // The context is made inside the test, so it is still null here if the test failed before
        // making it.
        if (context != null)
            context.release();
    }

    @Test
    public void renderedAgainShowsTheNoticeOnce() throws Exception {
        AdapterFactory.bind();
        final Chart3DRenderer renderer = new Chart3DRenderer();
        context = new ComponentTest.DomContext(UIChart3D.COMPONENTFAMILY, UIChart3D.COMPONENTTYPE, renderer);
        DOMResponseWriter writer = context.dom;
        PieDoughnutChart chart = new Pie3DBuilder("jobs").build();
        chart.setId("jobs");

        writer.startElement("div", null);
        renderer.encodeEnd(context, chart);
        renderer.encodeEnd(context, chart);
        writer.endElement("div");

        // The first child of the document element is the div opened above, and both renders wrote
        // into it.
        Element root = (Element) writer.getDocument().getDocumentElement().getFirstChild();
        assertEquals(DOMUtils.nodeToString(root), 1, root.getChildNodes().getLength());
    }
}
