package com.obviro.web.component.chart3d;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.ui.builder.ComponentTest;
import com.obviro.nva.AdapterFactory;
import com.obviro.web.component.builders.chart3d.Pie3DBuilder;
import com.icesoft.faces.context.DOMResponseWriter;
import com.icesoft.faces.context.DOMSerializer;
import com.icesoft.faces.util.DOMUtils;
import com.icesoft.faces.webapp.http.common.Configuration;
import com.icesoft.faces.webapp.http.common.ConfigurationException;
import com.sun.faces.renderkit.RenderKitImpl;

import java.util.ArrayList;

import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A chart rendered again, as after a partial page update, shows its notice once.
 */
public class Chart3DRendererTest {

    private ComponentTest.TestContext context;

    @After
    public void release() {
        if (context != null)
            context.release();
    }

    @Test
    public void renderedAgainShowsTheNoticeOnce() throws Exception {
        AdapterFactory.bind();
        final Chart3DRenderer renderer = new Chart3DRenderer();
        context = new ComponentTest.TestContext() {
            private ResponseWriter writer;
            private RenderKit renderKit;
            public RenderKit getRenderKit() { // where the DOM context looks the chart's renderer up
                if (renderKit == null) {
                    renderKit = new RenderKitImpl();
                    renderKit.addRenderer(UIChart3D.COMPONENTFAMILY, UIChart3D.COMPONENTTYPE, renderer);
                }
                return renderKit;
            }
            public ResponseWriter getResponseWriter() { return writer; }
            public void setResponseWriter(ResponseWriter writer) { this.writer = writer; }
        };
        DOMResponseWriter writer = new DOMResponseWriter(null, new DOMSerializer() {
            public void serialize(Document document) {
            }
        }, new Configuration() {
            public String getName() { return "test"; }
            public Configuration getChild(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public Configuration[] getChildren(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getAttribute(String name) throws ConfigurationException { throw new ConfigurationException(name); }
            public String getValue() throws ConfigurationException { throw new ConfigurationException("value"); }
        }, new ArrayList<Object>(), new ArrayList<Object>(), null);
        context.setResponseWriter(writer);
        PieDoughnutChart chart = new Pie3DBuilder("jobs").build();
        chart.setId("jobs");

        writer.startElement("div", null);
        renderer.encodeEnd(context, chart);
        renderer.encodeEnd(context, chart);
        writer.endElement("div");

        Element root = (Element) writer.getDocument().getDocumentElement().getFirstChild();
        assertEquals(DOMUtils.nodeToString(root), 1, root.getChildNodes().getLength());
    }
}
